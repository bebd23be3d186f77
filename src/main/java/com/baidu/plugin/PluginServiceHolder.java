/*
 * Binder interface with two calls, installPlugin and notifyPlugin; PluginInterfaceServiceStub maps
 * transaction codes 1 and 2 to them.
 */
package com.baidu.plugin;

import android.os.IInterface;
import android.os.RemoteException;

public abstract interface PluginServiceHolder
  extends IInterface
{
  public abstract void installPlugin(String paramString1, String paramString2, String paramString3, int paramInt, String paramString4, byte paramByte)
    throws RemoteException;
  
  public abstract void notifyPlugin(String paramString, byte paramByte)
    throws RemoteException;
}
