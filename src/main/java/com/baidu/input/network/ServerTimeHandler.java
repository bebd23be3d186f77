package com.baidu.input.network;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public final class ServerTimeHandler extends AbsLinkHandler
{
  public ServerTimeHandler()
  {
    super(null);
    this.strUrl = AppStrings.urls[9];
  }

  /**
   * The server sends actime in seconds and it is stored in milliseconds, e.g. "120" becomes
   * 120000. A missing, empty or non-numeric value, or zero, falls back to the device clock.
   */
  protected final void analyseResults(byte[] result)
    throws UnsupportedEncodingException, JSONException
  {
    JSONObject json = new JSONObject(new String(result, "utf-8"));
    if (json != null)
    {
      String actime = json.optString("actime");
      long time = 0L;
      if (actime != null)
      {
        try
        {
          time = 1000L * Long.parseLong(actime);
        }
        catch (Exception e)
        {
          // falls back to the local time below
        }
      }
      if (time == 0L)
        time = System.currentTimeMillis();
      AppState.prefs.setFlag(23, true);
      AppState.prefs.toBytes((short)44, time);
      AppState.prefs.save(true);
    }
  }
}
