/*
 * Server side of a Binder interface whose descriptor is
 * "com.baidu.plugin.IPluginInterfaceService". Subclasses supply installPlugin and notifyPlugin,
 * and onTransact unpacks incoming calls into them. asInterface returns the local object when the
 * binder lives in the same process, and otherwise wraps the binder in PluginInterfaceServiceProxy.
 */
package com.baidu.plugin;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class PluginInterfaceServiceStub extends Binder implements PluginServiceHolder {
	public PluginInterfaceServiceStub() {
		attachInterface(this, "com.baidu.plugin.IPluginInterfaceService");
	}

	public static PluginServiceHolder asInterface(IBinder paramIBinder) {
		PluginServiceHolder localIPluginInterfaceService = null;
		if (paramIBinder == null) {
			return localIPluginInterfaceService;
		}

		IInterface localIInterface = paramIBinder.queryLocalInterface("com.baidu.plugin.IPluginInterfaceService");
		if ((localIInterface != null) && ((localIInterface instanceof PluginServiceHolder))) {
			return (PluginServiceHolder) localIInterface;
		}
		return new PluginInterfaceServiceProxy(paramIBinder);
	}

	public IBinder asBinder() {
		return this;
	}

	public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2) throws RemoteException {
		switch (paramInt1) {
		default:
			return super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
		case 1598968902:
			paramParcel2.writeString("com.baidu.plugin.IPluginInterfaceService");
			return true;
		case 1:
			paramParcel1.enforceInterface("com.baidu.plugin.IPluginInterfaceService");
			// Arguments must be read in the order the caller wrote them: three strings, an int, a
			// string, then a byte.
			String str1 = paramParcel1.readString();
			String str2 = paramParcel1.readString();
			String str3 = paramParcel1.readString();
			int i = paramParcel1.readInt();
			String str4 = paramParcel1.readString();
			byte b2 = paramParcel1.readByte();
			installPlugin(str1, str2, str3, i, str4, b2);
			paramParcel2.writeNoException();
			return true;
		// Only code 2 reaches the notify handling below the switch, since every other code returns
		// inside it.
		case 2:
		}
		paramParcel1.enforceInterface("com.baidu.plugin.IPluginInterfaceService");
		String str5 = paramParcel1.readString();
		byte b1 = paramParcel1.readByte();
		notifyPlugin(str5, b1);
		paramParcel2.writeNoException();
		return true;
	}
}
