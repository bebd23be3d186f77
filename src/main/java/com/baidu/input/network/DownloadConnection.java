/*
 * Holds the details of one plugin, and when the plugin service binds, stores its interface on the
 * owning PIDownloadFiles. It then asks that service to install the plugin with the stored id,
 * name, path, version code, extra and flag. A RemoteException from the install call is ignored,
 * and disconnection does nothing.
 */
package com.baidu.input.network;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.baidu.plugin.PluginInterfaceServiceStub;

class DownloadConnection implements ServiceConnection {
  final String pluginId;
  final String pluginName;
  final String pluginPath;
  final int versionCode;
  final String extra;
  final byte flag;
  final PIDownloadFiles owner;
  DownloadConnection( PIDownloadFiles owner, String pluginId, String pluginName, String pluginPath, int versionCode, String extra,byte flag ) {
    this.owner = owner;
    this.pluginId = pluginId;
    this.pluginName = pluginName;
    this.pluginPath = pluginPath;
    this.versionCode = versionCode;
    this.extra = extra;
    this.flag = flag;
  }
  public void onServiceConnected( ComponentName name, IBinder service ) {
    owner.mPluginService = PluginInterfaceServiceStub.asInterface( service );
    try {
        owner.mPluginService.installPlugin( pluginId, pluginName, pluginPath, versionCode, extra, flag );
    } catch( RemoteException e ) {}
  }
  public void onServiceDisconnected( ComponentName name ) {}
}
