/*
 * Loads a plugin off the UI thread: doInBackground passes the first string argument and the stored
 * context to PluginLoader.loadPlugin and returns that string, and onPostExecute hands it to the
 * callback on the UI thread.
 */
package com.baidu.megapp.proxy.activity;

import android.content.Context;
import android.os.AsyncTask;

import com.baidu.PluginLoader;

class PluginLoadTask
  extends AsyncTask
{
  private final Context appContext;
  private final LaunchCallback callback;
  
  PluginLoadTask(Context paramContext, LaunchCallback paramLaunchCallback)
  {
    appContext = paramContext;
    callback = paramLaunchCallback;
  }
  
  protected void deliverResult(String paramString)
  {
    callback.onResult(paramString);
    super.onPostExecute(paramString);
  }
  
  protected Object doInBackground(Object... paramVarArgs)
  {
    return loadPlugin((String[]) paramVarArgs);
  }
  
  protected String loadPlugin(String... paramVarArgs)
  {
    // Only the first argument is used, so calling with no arguments throws.
    String str = paramVarArgs[0];
    PluginLoader.loadPlugin(appContext, str);
    return str;
  }
  
  protected void onPostExecute(Object paramObject)
  {
    deliverResult((String) paramObject);
  }
}
