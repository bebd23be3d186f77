package com.baidu.plugin;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A plugin's side of the interface service for a binder in another process; the transaction codes
 * are the ones PluginInterfaceServiceStub answers.
 */
class PluginInterfaceServiceProxy implements PluginServiceHolder {

    private final IBinder remote;

    PluginInterfaceServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    public IBinder asBinder() {
        return remote;
    }

    public void installPlugin(String url, String path, String md5, int size, String cacheKey,
            byte type) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The writes below must stay in the order PluginInterfaceServiceStub reads them;
            // adding, dropping or reordering one changes the call on both sides.
            data.writeInterfaceToken("com.baidu.plugin.IPluginInterfaceService");
            data.writeString(url);
            data.writeString(path);
            data.writeString(md5);
            data.writeInt(size);
            data.writeString(cacheKey);
            data.writeByte(type);
            // Flag 0 makes the call two-way: transact blocks until the other process has replied.
            remote.transact(1, data, reply, 0);
            // Rethrows on this side an exception the other process wrote into the reply.
            reply.readException();
        } finally {
            // Both parcels go back to the pool even when transact or readException throws.
            reply.recycle();
            data.recycle();
        }
    }

    public void notifyPlugin(String extra, byte type) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.baidu.plugin.IPluginInterfaceService");
            data.writeString(extra);
            data.writeByte(type);
            remote.transact(2, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
