package com.baidu.plugin;

import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The caller's side of IPluginManager for a binder in another process; the transaction codes are
 * the ones PluginManagerStub answers.
 */
class PluginManagerProxy implements IPluginManager {

    private final IBinder remote;

    PluginManagerProxy(IBinder remote) {
        this.remote = remote;
    }

    public IBinder asBinder() {
        return remote;
    }

    public void launchPlugin(Intent intent, String pluginPath) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.baidu.plugin.IPluginManager");
            // The leading int tells the other side whether an Intent follows, so a null intent
            // travels as a lone 0.
            if (intent != null) {
                data.writeInt(1);
                intent.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            // Written after the intent; the order must match what PluginManagerStub reads.
            data.writeString(pluginPath);
            // Code 1 is launch, 2 unload and 3 quit; each must match the stub's codes.
            remote.transact(1, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public void unloadPlugin(String packageName) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.baidu.plugin.IPluginManager");
            data.writeString(packageName);
            remote.transact(2, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public void quit() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.baidu.plugin.IPluginManager");
            // Quit carries nothing but the interface token.
            remote.transact(3, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
