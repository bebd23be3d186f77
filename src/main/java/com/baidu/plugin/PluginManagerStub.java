/*
 * Server side of the IPluginManager Binder interface: onTransact maps code 1 to launchPlugin, 2 to
 * unloadPlugin and 3 to quit, while asInterface returns the local object in the same process or a
 * PluginManagerProxy otherwise.
 */
package com.baidu.plugin;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class PluginManagerStub extends Binder implements IPluginManager {
	public PluginManagerStub() {
		attachInterface(this, "com.baidu.plugin.IPluginManager");
	}

	public static IPluginManager asInterface(IBinder paramIBinder) {
		IInterface localIInterface;
		if (paramIBinder == null) {
			return null;
		} else {
			localIInterface = paramIBinder.queryLocalInterface("com.baidu.plugin.IPluginManager");
			if ((localIInterface == null) || (!(localIInterface instanceof IPluginManager)))
				return new PluginManagerProxy(paramIBinder);
		}
		return (IPluginManager) localIInterface;
	}

	public IBinder asBinder() {
		return this;
	}

	public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2) throws RemoteException {
		switch (paramInt1) {
		default:
			return super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
		case 1598968902:
			// Answers a descriptor query with the interface name.
			paramParcel2.writeString("com.baidu.plugin.IPluginManager");
			return true;
		case 3:
			paramParcel1.enforceInterface("com.baidu.plugin.IPluginManager");
			quit();
			paramParcel2.writeNoException();
			return true;
		case 2:
			paramParcel1.enforceInterface("com.baidu.plugin.IPluginManager");
			String str2 = paramParcel1.readString();
			unloadPlugin(str2);
			paramParcel2.writeNoException();
			return true;
		// Code 1 falls out of the switch into the launch handling below; all other codes return
		// inside it.
		case 1:
		}
		paramParcel1.enforceInterface("com.baidu.plugin.IPluginManager");
		Intent localIntent2;
		// An int flag comes before the intent: nonzero means an Intent parcel follows, and zero
		// means a null intent.
		if (paramParcel1.readInt() != 0) {
			localIntent2 = (Intent) Intent.CREATOR.createFromParcel(paramParcel1);
		} else {
			localIntent2 = null;
		}
		String str3 = paramParcel1.readString();
		launchPlugin(localIntent2, str3);
		paramParcel2.writeNoException();
		return true;
	}
}
