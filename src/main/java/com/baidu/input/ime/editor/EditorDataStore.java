/*
 * Keeps an in-memory copy of one system file that holds text blocks keyed by a type byte, loaded
 * on the first call to either method and shared by both. saveEntry rebuilds the buffer with the
 * new block first and any older block of the same type dropped, then writes the whole file.
 * loadEntry returns the first block of a type, split into lines.
 */
package com.baidu.input.ime.editor;

import com.baidu.input.pub.SysFileManager;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;

// Each stored entry is: type byte, 2-byte big-endian length, UTF-8 text.
public final class EditorDataStore {

    /**
     * Set on the first attempt even if the open yields nothing, so the file is read at most once.
     */
    private static boolean dataLoaded = false;
    private static byte[] data;

    public static final void saveEntry(byte type, String list) {
        if (!dataLoaded) {
            dataLoaded = true;
            data = SysFileManager.open(AppState.sysFilePath + AppStrings.fileNames[30], false);
        }
        byte[] contents = null;
        int len = 0;
        // A null or empty list, or one that fails to encode, writes no block, so the call only
        // removes that type's old block.
        if (list != null && list.length() > 0) {
            try {
                contents = list.getBytes("UTF-8");
                len = contents.length;
            } catch (Exception e) {
                len = 0;
                contents = null;
            }
        }
        int oldLen;
        if (data != null) {
            oldLen = data.length;
        } else {
            oldLen = 0;
        }
        // Sized for the old data plus the new block; the real length is offset, copied out at the
        // end. Example: data [1,0,2,'a','b'] with saveEntry(2,"x") becomes
        // [2,0,1,'x',1,0,2,'a','b'].
        byte[] temp = new byte[oldLen + len + 3];
        int offset = 0;
        if (len > 0) {
            temp[offset++] = type;
            temp[offset++] = (byte) (contents.length >> 8);
            temp[offset++] = (byte) (contents.length);
            System.arraycopy(contents, 0, temp, offset, contents.length);
            offset += len;
        }
        for (int index = 0; index < oldLen; ) {
            byte theType = data[index++];
            // Reads both length bytes unsigned, as in loadEntry.
            int theLen = (data[index] & 0xff) << 8 | data[index + 1] & 0xff;
            // A block of the same type is skipped past its two length bytes and its text.
            if (type == theType) {
                index += 2 + theLen;
            } else {
                temp[offset++] = theType;
                temp[offset++] = data[index++];
                temp[offset++] = data[index++];
                System.arraycopy(data, index, temp, offset, theLen);
                offset += theLen;
                index += theLen;
            }
        }
        data = new byte[offset];
        System.arraycopy(temp, 0, data, 0, offset);
        final String filename = AppState.sysFilePath + AppStrings.fileNames[30];
        SysFileManager.save(filename, data);
    }

    public static final String[] loadEntry(byte type) {
        if (!dataLoaded) {
            dataLoaded = true;
            final String filename = AppState.sysFilePath + AppStrings.fileNames[30];
            data = SysFileManager.open(filename, false);
        }
        if (data == null || data.length == 0) {
            return null;
        }
        String list = null;
        for (int index = 0; index < data.length; ) {
            byte theType = data[index++];
            int theLen = (data[index++] & 0xff) << 8
                    | data[index++] & 0xff;
            if (theLen < 0) {
                break;
            } else if (type == theType) {
                try {
                    list = new String(data, index, theLen, "UTF-8");
                } catch (Exception e) {
                }
                break;
            } else {
                index += theLen;
            }
        }
        // Null when data is empty, the type is absent or decoding fails.
        return (list == null) ? null : list.split("\n");
    }

}
