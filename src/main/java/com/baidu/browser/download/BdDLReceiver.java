/*
 * Tracks the device's network type as one of "wifi", "net", "cmwap", "ctwap" or "nonet", through
 * one shared instance. On each connectivity broadcast, onReceive re-reads the active network with
 * detectNetType, which moves the old type into lastNetType. notifyNetChanged then tells the
 * registered listeners if the type differs and maps the new type to an event code. That code is
 * forwarded to DownloadTaskManager on every broadcast. The constructor runs a first detection, so
 * later broadcasts compare against a known type.
 */
package com.baidu.browser.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.DownloadTaskManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class BdDLReceiver extends BroadcastReceiver
{
	/**
	 * Filled by setListener; duplicates are kept and each copy is called on every change.
	 */
	private List listeners;
	private static BdDLReceiver sInstance = null;

	private String mNetType;
	/**
	 * Every detectNetType branch overwrites this, so after two broadcasts for the same network it
	 * equals mNetType.
	 */
	private String lastNetType;
	private boolean cmWap;
	private boolean ctWap;

	private Context mContext;

	private BdDLReceiver(Context paramContext)
	{
		this.mContext = paramContext;
		this.listeners = new ArrayList();

		detectNetType();
	}

	// Notifies listeners when the network type changed and returns its event code (5 when unchanged or unknown).
	private int notifyNetChanged()
	{
		int i = 5;
		if (mNetType.equals(lastNetType))
			return i;
		// Example: going from "wifi" to "cmwap" calls each listener with ("wifi", "cmwap") and
		// returns 2.
		Iterator localIterator = this.listeners.iterator();
		while (localIterator.hasNext())
			((NetTypeListener)localIterator.next()).onNetTypeChanged(lastNetType, mNetType);
		if (mNetType.equals("wifi"))
			return i = 0;
		if (mNetType.equals("net"))
			return i = 1;
		if (mNetType.equals("cmwap"))
			return i = 2;
		if (mNetType.equals("ctwap"))
			return i = 3;
		if (mNetType.equals("nonet")) {
			i = 4;
		}
		return i;
	}

	private void detectNetType()
	{
		// A getType of 1 is ConnectivityManager.TYPE_WIFI; any other active network is classified
		// by the lowercased prefix of its extra info.
		ConnectivityManager localConnectivityManager = (ConnectivityManager)this.mContext.getSystemService("connectivity");
		NetworkInfo localNetworkInfo = localConnectivityManager.getActiveNetworkInfo();
		if (localNetworkInfo != null) {
			if (localNetworkInfo.getType() == 1)
			{
				lastNetType = mNetType;
				mNetType = "wifi";
				cmWap = false;
				ctWap = false;
			} else { 
				String str1;
				try {
					// A null extra info makes toLowerCase throw, so that case lands in the catch
					// and is recorded as "nonet".
					str1 = localNetworkInfo.getExtraInfo().toLowerCase(Locale.getDefault());
				} catch (Exception localException) {
					lastNetType = mNetType;
					mNetType = "nonet";
					cmWap = false;
					ctWap = false;
					return;
				}
				if (str1 != null) {
					// Example: extra info "CMWAP" lowercases to "cmwap" and sets only cmWap;
					// "3gnet" and "ctnet" count as plain "net".
					if ((str1.startsWith("cmnet")) || (str1.startsWith("3gnet")) || (str1.startsWith("uninet")) || (str1.startsWith("ctnet")))
					{
						lastNetType = mNetType;
						mNetType = "net";
						cmWap = false;
						ctWap = false;
					} else if ((str1.startsWith("cmwap")) || (str1.startsWith("3gwap")) || (str1.startsWith("uniwap")))
					{
						lastNetType = mNetType;
						mNetType = "cmwap";
						cmWap = true;
						ctWap = false;
					} else if (str1.startsWith("ctwap"))
					{
						lastNetType = mNetType;
						mNetType = "ctwap";
						cmWap = false;
						ctWap = true;	
					} else
					{
						lastNetType = mNetType;
						mNetType = "nonet";
						cmWap = false;
						ctWap = false;		
					}
				} else {
					lastNetType = mNetType;
					mNetType = "nonet";
					cmWap = false;
					ctWap = false;		
				}
			}
		} else {
			lastNetType = mNetType;
			mNetType = "nonet";
			cmWap = false;
			ctWap = false;				
		}
	}

	/**
	 * Only the context from the first call is kept; later calls return the existing instance and
	 * ignore their argument.
	 */
	public static synchronized BdDLReceiver getInstance(Context paramContext)
	{
		if (sInstance == null)
			sInstance = new BdDLReceiver(paramContext);
		return sInstance;
	}

	public String getNetType()
	{
		return mNetType;
	}

	public boolean isCMWap()
	{
		return cmWap;
	}

	public boolean isCTWap()
	{
		return ctWap;
	}

	public boolean isOffline()
	{
		return mNetType.equals("nonet");
	}

	public boolean isWifi()
	{
		return mNetType.equals("wifi");
	}

	@Override
	public void onReceive(Context paramContext, Intent paramIntent)
	{
		try
		{
			// Any exception from detection, listeners or the task manager is printed and
			// swallowed.
			if ((paramIntent == null) || (paramIntent.getAction() == null) || (!paramIntent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")))
				return;
			// Detection must run before notifyNetChanged, which compares the fresh mNetType with
			// the value it just displaced.
			detectNetType();
			int i = notifyNetChanged();
			DownloadTaskManager.getInstance(mContext).onNetworkEvent(i);
			return;
		} catch (Exception localException) {
			localException.printStackTrace();
		}

	}

	/**
	 * Replaces the stored context, which unregister later uses, so both calls must use the same
	 * context; failures are swallowed.
	 */
	public void register(Context paramContext)
	{
		try
		{
			this.mContext = paramContext;
			IntentFilter localIntentFilter = new IntentFilter();
			localIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			paramContext.registerReceiver(this, localIntentFilter);
			return;
		} catch (Exception localException) {
		}
	}

	public void removeListener(NetTypeListener paramNetTypeListener)
	{
		this.listeners.remove(paramNetTypeListener);
	}

	public void setListener(NetTypeListener paramNetTypeListener)
	{
		this.listeners.add(paramNetTypeListener);
	}

	public void unregister() {
		try {
			this.mContext.unregisterReceiver(this);
		} catch (Exception localException) {
		}
	}
}
