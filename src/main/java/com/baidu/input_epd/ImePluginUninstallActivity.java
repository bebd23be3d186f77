/*
 * Shows the installed plugins for uninstalling and gathers them on a worker thread. onCreate hands
 * the empty pluginItems list to PluginUninstallAdapter, shows a waiting message and starts a
 * thread on this Runnable. run() stores the query in installedPlugins and posts message 1. The
 * handler then copies the results into pluginItems on the main thread, refreshes the adapter and
 * root colour, and finishes the activity when the list is still empty.
 */
package com.baidu.input_epd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.baidu.PrefConfig;
import com.baidu.input.layout.store.plugin.PluginUninstallAdapter;
import com.baidu.input.plugin.ExtendedPluginInfo;
import com.baidu.input.plugin.PluginItem;
import com.baidu.input.plugin.PluginManager;

import java.util.ArrayList;
import java.util.List;

public class ImePluginUninstallActivity extends Activity implements
		View.OnClickListener, Runnable {
	ListView pluginList;
	private Button returnButton;
	List pluginItems;
	
	List installedPlugins;
	PluginUninstallAdapter pluginAdapter;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				break;

			case 1:
				// Results are appended only when the worker found some, but the emptiness test
				// after this block runs in every case, so having no plugins closes the screen
				// instead of leaving it empty.
				if (installedPlugins != null) {
					pluginItems.addAll(installedPlugins);
					pluginAdapter.notifyDataSetChanged();
					applyRowBackground();
				} if (pluginItems == null || pluginItems.isEmpty()) {
					finish();
				}
				break;
			default:
				break;
			}

		};
	};

	View rootView;
	
	/**
	 * Covers the root with a full-size view coloured 0x7f000000, an ARGB value with alpha 0x7f.
	 * This happens only when the feature flag is on and the root is a RelativeLayout.
	 */
	private void addOverlay() {
	    if (PrefConfig.feature32Enabled && rootView != null 
	            && rootView instanceof RelativeLayout) {
	        Context ctx = this;
	        View overlay = new View(ctx, null);
	        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
	                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	        overlay.setBackgroundColor(0x7f000000);
	        ((RelativeLayout)rootView).addView(overlay, params);
	    }
	}

	/**
	 * The colour follows the parity of the item count: 3 plugins give list_odd and 4 give
	 * list_even.
	 */
	final void applyRowBackground() {
		if (rootView != null && pluginItems != null)
			rootView.setBackgroundColor(pluginItems.size() % 2 == 0 ? getResources()
					.getColor(R.color.list_even) : getResources().getColor(
					R.color.list_odd));
	}

	/**
	 * Returns null rather than an empty list when the manager is missing or reports no plugins,
	 * because the list is created only at the first entry.
	 */
	public List getInstalledPluginList() {
		List retList = null;
		if (PluginManager.getInstance() == null) {
			return null;
		}
		ExtendedPluginInfo[] pluginInfo = PluginManager.getInstance().getAllPlugins();
		if (pluginInfo != null) {
			for (int i = 0; i < pluginInfo.length; i++) {
				if (retList == null) {
					retList = new ArrayList();
				}
				ExtendedPluginInfo info = pluginInfo[i];
				String sumary = info.summary;
				String name = info.name;
				String imgUrl = info.storeIconPath;
				retList.add(new PluginItem(info.packageName, name, sumary,
						imgUrl, 0));
			}
		}
		return retList;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_return:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.plugin_uninstall);

		rootView = findViewById(R.id.rootContainer);
		if (rootView != null) {
			rootView.setBackgroundColor(getResources().getColor(R.color.list_even));
		}
		pluginItems = new ArrayList();
		pluginList = (ListView) findViewById(R.id.uninstall_listview);
		pluginAdapter = new PluginUninstallAdapter(pluginItems, this, new UninstallHandler(this));
		pluginList.setAdapter(pluginAdapter);
		pluginList.setHeaderDividersEnabled(false);
		pluginList.setDividerHeight(0);
		returnButton = (Button) findViewById(R.id.bt_return);
		returnButton.setOnClickListener(this);
		pluginAdapter.showProgress(getString(R.string.waiting));
		
		addOverlay();
		
		new Thread(this).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// run() then finds the handler null and posts nothing to a destroyed activity.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

	@Override
	public void run() {
		installedPlugins = getInstalledPluginList();
		if (handler != null) {
			handler.sendEmptyMessage(1);
		}
		pluginAdapter.dismissProgress();
	}

}
