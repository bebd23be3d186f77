package com.baidu.input.network;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;

import java.io.ByteArrayOutputStream;

/**
 * Reports a single event through the URL query. When flag 1839 is set it also posts error logs as
 * multipart.
 */
public final class DailyStatTask extends AbsLinkHandler
{
  public DailyStatTask(byte type)
  {
    this(type, null);
  }

  public DailyStatTask(byte type, String value)
  {
    super(null);
    StringBuilder builder = new StringBuilder();
    // Every URL carries type and sp, and type-specific lga/lgc pairs follow. value is appended as
    // given (type 6 URL-encoded: its lines are joined with '|', which a URL can't hold), so a null
    // value appears as "null" for types 4 to 7.
    builder.append(AppStrings.urls[17]).append("type").append('=').append(type).append('&').append("sp").append('=').append(AppState.netAp);
    switch (type)
    {
    case 2:
      this.needSleep = false;
      if (AppState.prefs != null)
      {
        // lgc is two digits taken from bits 0 and 1 of pref slot 1804, e.g. flags 2 give "01". The
        // slot is then cleared, so the next report starts from zero.
        builder.append('&').append("lga").append('=').append("mt").append('&').append("lgc").append('=');
        byte flags = AppState.prefs.getData(1804);
        if ((flags & 0x1) == 0)
          builder.append('0');
        else
          builder.append('1');
        if ((flags & 0x2) == 0)
          builder.append('0');
        else
          builder.append('1');
        AppState.prefs.setData(1804, 0);
      }
      break;
    case 3:
      builder.append('&').append("lga").append('=').append("ci").append('&').append("lgc").append('=').append("wx");
      break;
    case 4:
      builder.append("&lga=apshowid&lgc=");
      builder.append(value);
      break;
    case 5:
      builder.append("&lga=stinst&lgc=");
      builder.append(value);
      break;
    case 6:
      builder.append("&lga=stinstl&lgc=");
      builder.append(AppState.urlEncode(value));
      break;
    case 7:
      builder.append("&lga=runsetting&lgc=");
      builder.append(value);
      break;
    case 8:
      builder.append("&lga=wxemoji");
      break;
    default:
      break;
    }
    this.strUrl = builder.toString();
  }

  /**
   * name is used as both the field name and the filename. isUpload reflects only the most recent
   * call, so a failed last write suppresses the whole body.
   */
  private void writeMultipartPart(byte[] data, ByteArrayOutputStream output, String name)
  {
    try
    {
      this.isUpload = true;
      String header = "--" + "6261696475696D65" + "\r\n" + "Content-Disposition: form-data;name=\"" + name + "\";filename=\"" + name + "\"" + "\r\n" + "Content-Type: application/octet-stream" + "\r\n" + "\r\n";
      output.write(header.getBytes());
      output.write(data);
      String trailer = new StringBuilder().append("\r\n").append("--").append("6261696475696D65").append("--").append("\r\n").toString();
      output.write(trailer.getBytes());
    }
    catch (Exception e)
    {
      this.isUpload = false;
    }
  }

  /**
   * The handlers are reset whenever flag 1839 is set, whatever the result holds.
   */
  protected final void analyseResults(byte[] result)
  {
    if (AppState.prefs.getFlag(1839))
    {
      if (AppState.errorHandler != null)
        AppState.errorHandler.reset();
      if (AppState.fallbackErrorHandler != null)
        AppState.fallbackErrorHandler.reset();
    }
  }

  /**
   * Returns the body only if isUpload is still set after the parts are written; otherwise returns
   * null.
   */
  protected final byte[] getOutput()
  {
    byte[] data;
    if (AppState.prefs.getFlag(1839))
    {
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      if (AppState.errorHandler != null)
      {
        data = AppState.errorHandler.getData();
        if (data != null)
          writeMultipartPart(data, output, "ve");
      }
      if (AppState.fallbackErrorHandler != null)
      {
        data = AppState.fallbackErrorHandler.getData();
        if (data != null)
          writeMultipartPart(data, output, "me");
      }
      if (this.isUpload)
        return output.toByteArray();
    }
    return null;
  }
}
