/*
 * Binder interface with three remote calls: launch a plugin with an intent and a string, unload
 * one by a string, and quit.
 */
package com.baidu.plugin;

import android.content.Intent;
import android.os.IInterface;
import android.os.RemoteException;

public abstract interface IPluginManager
  extends IInterface
{
  public abstract void launchPlugin(Intent paramIntent, String paramString)
    throws RemoteException;
  
  public abstract void quit()
    throws RemoteException;
  
  public abstract void unloadPlugin(String paramString)
    throws RemoteException;
}
