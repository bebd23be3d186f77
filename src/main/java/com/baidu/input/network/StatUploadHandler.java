package com.baidu.input.network;

import android.content.Context;

import com.baidu.PrefConfig;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input.pub.Option4Process;
import com.baidu.input.pub.PrefStore;
import com.baidu.input.pub.SysFileManager;
import com.baidu.input_epd.ImeService_EPD;
import com.baidu.util.NetUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * Uploads usage statistics as a multipart body. Local counters and files are cleared only after
 * the server replies.
 */
public final class StatUploadHandler extends AbsLinkHandler
{
  private Context context;

  public StatUploadHandler(Context context, INetListener listener)
  {
    super(null);
    this.listener = listener;
    this.netCode = 69;
    this.context = context;
    this.strUrl = AppStrings.urls[10];
    this.isUpload = true;
  }

  /**
   * Little-endian: 2 becomes {0x02, 0x00}.
   */
  private final byte[] shortToBytes(short value)
  {
    byte[] bytes = new byte[2];
    int i = value;
    bytes[0] = ((byte)i);
    bytes[1] = ((byte)(i >> 8));
    return bytes;
  }

  private final byte[] readSysFile(String fileName)
  {
    return SysFileManager.open(AppState.sysFilePath + fileName, false);
  }

  /**
   * Zeroes slots 20 through 97 of option store 0 and saves once at the end.
   */
  private void clearOptionZero()
  {
    Option4Process option = new Option4Process((byte)0);
    int i = 20;
    for (short index = (short)i; index < 98; index = (short)i)
    {
      option.setData(index, 0);
      i = index + 1;
    }
    option.save(true);
  }

  /**
   * Zeroes slots 66 through 87 of option store 1 and saves once at the end.
   */
  private void clearOptionOne()
  {
    Option4Process option = new Option4Process((byte)1);
    int i = 66;
    for (short index = (short)i; index < 88; index = (short)i)
    {
      option.setData(index, 0);
      i = index + 1;
    }
    option.save(true);
  }

  /**
   * Prefs are saved before collecting so the stats match what is on disk. Codes 33794 and 33799
   * are each added twice, from different collectors.
   */
  private final byte[] buildPayload()
  {
    if (AppState.prefs == null)
      AppState.prefs = new PrefStore(false);
    AppState.prefs.save(false);
    DeviceInfoReporter reporter = new DeviceInfoReporter();
    reporter.begin(this.context, DeviceInfo.getImei(this.context));
    reporter.addSection(33792, reporter.buildSettingsPayload(this.context));
    reporter.addSection(33793, reporter.buildBlockData());
    reporter.addSection(33794, reporter.buildOption4Low());
    reporter.addSection(33794, reporter.buildOption4High());
    reporter.addSection(33795, reporter.buildOptionData());
    reporter.addSection(33799, reporter.buildMessRecords());
    reporter.addSection(33799, reporter.buildUsageStats(this.context, 50));
    if (AppState.prefs.getFlag(1812))
      reporter.addSection(33797, reporter.buildFlagData());
    reporter.addSection(33798, reporter.buildTextData());
    return reporter.toByteArray();
  }

  /**
   * A null result means the upload failed: nothing is cleared, but the listener is still notified
   * with netCode. Files 38 and 36 are deleted under the same flags that gated their upload.
   */
  protected final void analyseResults(byte[] result)
  {
    if (result != null)
    {
      if ((AppState.prefs.getFlag(1812)) && (AppState.handwritingRecorder != null))
        AppState.handwritingRecorder.reset();
      if (AppState.prefs.getFlag(1817))
        SysFileManager.delete(AppState.sysFilePath + AppStrings.fileNames[38]);
      if (AppState.prefs.getFlag(1818))
        SysFileManager.delete(AppState.sysFilePath + AppStrings.fileNames[44]);
      if (AppState.prefs.getFlag(1823))
        SysFileManager.delete(AppState.sysFilePath + AppStrings.fileNames[36]);
      // Resets pref data slots 256 to 1700 inclusive.
      for (int i = 256; i <= 1700; i++)
        AppState.prefs.setData(i, 0);
      AppState.prefs.resetCounters();
      AppState.prefs.save(true);
      clearOptionZero();
      clearOptionOne();
      DeviceInfoReporter.deleteMessRecord();
      // The upload time is kept in seconds here, while ServerTimeHandler stores slot 44 in
      // milliseconds.
      AppState.prefs.toBytes((short)34, System.currentTimeMillis() / 1000L);
    }
    this.listener.toUI(this.netCode, null);
  }

  /**
   * Builds the body as consecutive parts that share one boundary string, each followed by its own
   * closing boundary. The parts are an3 (RSA-encrypted stats), an14 and an15 (sealed sink data
   * tagged 2) and an10 (packed files). A part whose write fails is dropped without aborting the
   * rest, so the result may be empty.
   */
  protected final byte[] getOutput()
  {
    // Flushes every store first so the sinks and files read below hold current data.
    saveAll();
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    StringBuilder builder = new StringBuilder();
    byte[] data;
    if (AppState.prefs.getFlag(1819))
      data = buildPayload();
    else
      data = null;
    StringBuilder partBuilder = builder;
    if (data != null)
    {
      data = AppState.chiperEncrypt.RSAEncrypt(data);
      builder.append("--").append("6261696475696D65").append("\r\n").append("Content-Disposition: form-data;name=\"").append("an3").append("\";filename=\"ck\"").append("\r\n").append("Content-Type: application/octet-stream").append("\r\n").append("\r\n");
      try
      {
        output.write(builder.toString().getBytes());
        output.write(data);
        partBuilder = new StringBuilder();
        partBuilder.append("\r\n").append("--").append("6261696475696D65").append("--").append("\r\n");
        output.write(partBuilder.toString().getBytes());
      }
      catch (Exception e)
      {
        // a part that fails to write is skipped
      }
    }
    if (AppState.prefs.getFlag(1818))
    {
      if (AppState.logSinkB != null)
        data = AppState.logSinkB.readFile();
      if (data != null)
      {
        // Prefixes the 2-byte tag 2 before sealing, e.g. 10 data bytes become a 12-byte buffer.
        byte[] tagged = new byte[2 + data.length];
        System.arraycopy(shortToBytes((short)2), 0, tagged, 0, 2);
        System.arraycopy(data, 0, tagged, 2, data.length);
        data = NetUtil.seal(tagged);
        partBuilder.append("--").append("6261696475696D65").append("\r\n").append("Content-Disposition: form-data;name=\"").append("an14").append("\";filename=\"ck\"").append("\r\n").append("Content-Type: application/octet-stream").append("\r\n").append("\r\n");
        try
        {
          output.write(partBuilder.toString().getBytes());
          output.write(data);
          partBuilder = new StringBuilder();
          partBuilder.append("\r\n").append("--").append("6261696475696D65").append("--").append("\r\n");
          output.write(partBuilder.toString().getBytes());
        }
        catch (Exception e)
        {
        }
      }
    }
    if (PrefConfig.skinRecorded)
    {
      if (AppState.logSinkC != null)
        data = AppState.logSinkC.readFile();
      if (data != null)
      {
        byte[] tagged = new byte[2 + data.length];
        System.arraycopy(shortToBytes((short)2), 0, tagged, 0, 2);
        System.arraycopy(data, 0, tagged, 2, data.length);
        byte[] sealed = NetUtil.seal(tagged);
        partBuilder.append("--").append("6261696475696D65").append("\r\n").append("Content-Disposition: form-data;name=\"").append("an15").append("\";filename=\"ck\"").append("\r\n").append("Content-Type: application/octet-stream").append("\r\n").append("\r\n");
        try
        {
          output.write(partBuilder.toString().getBytes());
          output.write(sealed);
          output.write(new StringBuilder().append("\r\n").append("--").append("6261696475696D65").append("--").append("\r\n").toString().getBytes());
        }
        catch (Exception e)
        {
        }
      }
    }
    try
    {
      byte[] fileData = null;
      if (AppState.prefs.getFlag(1817))
      {
        File file = new File(AppState.sysFilePath + AppStrings.fileNames[38]);
        if ((file.exists()) && (file.length() > 0L))
        {
          try
          {
            FileInputStream input = new FileInputStream(file);
            fileData = new byte[input.available()];
            input.read(fileData);
            input.close();
          }
          catch (Exception e)
          {
          }
        }
      }
      byte[] sinkData;
      if ((AppState.prefs.getFlag(1818)) && (AppState.logSinkA != null))
        sinkData = AppState.logSinkA.readFile();
      else
        sinkData = null;
      byte[] sysData;
      if (AppState.prefs.getFlag(1823))
        sysData = readSysFile(AppStrings.fileNames[36]);
      else
        sysData = null;
      // each entry is a 2-byte tag and its data; the first two entries are followed by 4 zero bytes
      int length = 0;
      boolean hasFileData = false;
      boolean hasSinkData = false;
      boolean hasSysData = false;
      if (fileData != null)
      {
        // Example: 100 file bytes, 50 sink bytes and 20 sys bytes give 106 + 56 + 22 = 184.
        length = fileData.length + 2 + 0 + 4;
        hasFileData = true;
      }
      if (sinkData != null)
      {
        length = length + (sinkData.length + 2) + 4;
        hasSinkData = true;
      }
      if (sysData != null)
      {
        length += sysData.length + 2;
        hasSysData = true;
      }
      if ((hasFileData) || (hasSinkData) || (hasSysData))
      {
        output.write(new StringBuilder().append("--").append("6261696475696D65").append("\r\n").append("Content-Disposition: form-data;name=\"").append("an10").append("\";filename=\"ck\"").append("\r\n").append("Content-Type: application/octet-stream").append("\r\n").append("\r\n").toString().getBytes());
        // New arrays are zero-filled, so the 4-byte gaps that offset skips stay zero.
        byte[] packed = new byte[length];
        int offset = 0;
        if (hasFileData)
        {
          // The tags are 1, 2 and 4. The file entry, when present, always starts at offset 0.
          System.arraycopy(shortToBytes((short)1), 0, packed, 0, 2);
          System.arraycopy(fileData, 0, packed, 2, fileData.length);
          offset = fileData.length + 2 + 4;
        }
        if (hasSinkData)
        {
          System.arraycopy(shortToBytes((short)2), 0, packed, offset, 2);
          offset += 2;
          System.arraycopy(sinkData, 0, packed, offset, sinkData.length);
          offset = offset + sinkData.length + 4;
        }
        if (hasSysData)
        {
          System.arraycopy(shortToBytes((short)4), 0, packed, offset, 2);
          offset += 2;
          System.arraycopy(sysData, 0, packed, offset, sysData.length);
        }
        output.write(NetUtil.seal(packed));
        output.write(new StringBuilder().append("\r\n").append("--").append("6261696475696D65").append("--").append("\r\n").toString().getBytes());
      }
    }
    catch (Exception e)
    {
    }
    return output.toByteArray();
  }

  public final void saveAll()
  {
    if (ImeService_EPD.inputCore != null)
      ImeService_EPD.inputCore.flushIfNeeded(true);
    if ((AppState.prefs.getFlag(1812)) && (AppState.handwritingRecorder != null))
      AppState.handwritingRecorder.save(true);
    if (ImeService_EPD.inputCore != null)
      AppState.wordHistory.save(true);
    if ((AppState.prefs.getFlag(1813)) && (ImeService_EPD.diyEmojiSync != null))
      ImeService_EPD.diyEmojiSync.save(true);
    if ((AppState.prefs.getFlag(1814)) && (AppState.logSinkA != null))
      AppState.logSinkA.save(true);
    if ((AppState.prefs.getFlag(1814)) && (AppState.logSinkB != null))
      AppState.logSinkB.save(true);
    if ((PrefConfig.skinRecorded) && (AppState.logSinkC != null))
      AppState.logSinkC.save(true);
    if ((AppState.prefs.getFlag(1815)) && (AppState.wordFrequencyCache != null))
      AppState.wordFrequencyCache.save(true);
    if ((AppState.prefs.getFlag(1822)) && (AppState.phraseStore != null))
      AppState.phraseStore.save(true);
  }
}
