package com.baidu;

import android.content.Context;

import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.DeviceInfo;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Class that handles the saving operation of key-value pairs mapping.<br>
 * The file is only written after at least one byte has been set.
 * */
public final class SettingsFileWriter {

    // file to save.
    private String filePath;

    // indicate the file to write.
    private byte fileType = -1;

    // lenth of set bytes values.
    private int len;

    // setting values, 8 different possible items.
    private byte[] buffer;

    /**
     * Contructs SettingsFileWriter instance.
     * */
    public SettingsFileWriter(Context c, byte type) {
    		// type selects the file by adding 78 to it as an index into FileInfo.fileNames.
    		fileType = type;
    		len = 0;
        buffer = new byte[8];

        // The storage dirs and file names are loaded before the path is built, because the path
        // depends on both.
        DeviceInfo.initStorageDirs(c);
        AppStrings.load(c, false);
        filePath = AppState.sysFilePath + AppStrings.fileNames[fileType + 78];
    }
    
    /**
     * Save all the bytes at one time, just firstly new an instance if need.
     * */
    public static void writeAll(Context c, SettingsFileWriter fw, byte type, byte[] data) {
    	if (fw == null) {
    		fw = new SettingsFileWriter(c, type);
    	}
    	if (fw != null) {
    		// data must hold at least 8 bytes. Each of the 8 slots is set once, so len becomes 8.
    		for (byte i = 0; i < 8; i++) {
    			fw.setByte(i, data[i]);
    		}
    		fw.save();
    	}
    }

    /**
     * Sets a byte value with given index.
     * 
     * @param index
     * The key value.
     * @param value
     * The value to be set.
     * */
    public void setByte(byte index, byte value) {
        // index must be 0 to 7. len counts calls, not distinct slots.
        buffer[index] = value;
        len++;
    }

    /**
     * Saves the file to media card.
     * */
    public final void save() {
	try {
	    final FileOutputStream out;
	    final File outputFile = new File(filePath);
	    // The file is created even when nothing has been set yet, so an empty file can exist.
	    if (!outputFile.exists()) {
			outputFile.createNewFile();
	    }
	    if (len < 1) {
	    	// nothing has been set yet.
	    	return;
	    }
	    // The whole 8-byte buffer replaces the file's contents. Slots that were never set are
	    // written as 0.
	    out = new FileOutputStream(outputFile, false);
	    out.write(buffer);
	    out.close();
	} catch (Exception e) {
	}
    }
}
