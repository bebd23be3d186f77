/*
 * Sends one string to the plugin interface service as soon as the binding connects, then unbinds.
 */
package com.baidu.input.plugin;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.baidu.plugin.PluginInterfaceServiceStub;

class PISubmitConnection implements ServiceConnection {
	final PISubmit submit;
	final String command;

	PISubmitConnection(PISubmit upAgent, String _command) {
		submit = upAgent;
		command = _command;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		// Stores the proxy on the owning PISubmit, so each new connection overwrites the previous
		// one.
		submit.mPluginService = PluginInterfaceServiceStub.asInterface(service);
		try {
			submit.mPluginService.notifyPlugin(command, (byte) 0);
		} catch (RemoteException re) {
		}
		// Runs even when notifyPlugin throws, because the RemoteException is swallowed.
		submit.mContext.unbindService(this);
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
	}
}
