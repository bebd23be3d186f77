package com.baidu.input.plugin;

import android.content.Context;
import android.content.Intent;

import com.baidu.plugin.PluginInterfaceService;
import com.baidu.plugin.PluginServiceHolder;

public class PISubmit {
	PluginServiceHolder mPluginService;
	Context mContext;

	public PISubmit(Context context) {

		mContext = context;
	}

	/*
	 * type is not used; the value is always sent with type 0
	 */
	public void SubmitString(String value, int type) {
		// Each call binds a new connection that sends the value once and then unbinds itself.
		Intent service = new Intent(mContext, PluginInterfaceService.class);
		mContext.bindService(service, new PISubmitConnection(this, value),
				Context.BIND_AUTO_CREATE);
	}
}
