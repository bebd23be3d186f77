/*
 * Background service that, while another input method is the default, checks from time to time
 * whether to show the input-method switch guide. onStartCommand registers a receiver for
 * input-method changes and, if needed, initializes app state and starts a Timer whose
 * GuideCheckTask calls connectNet or update. toUI makes the same decision when the network
 * listener reports type 88. The timing fields are shared by the timer thread and these callbacks,
 * while preference keys hold the state across restarts.
 */
package com.baidu.input.switchguide;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;

import com.baidu.input.network.INetListener;
import com.baidu.input.network.NotifyUpdateHandler;
import com.baidu.input_epd.R;

import java.util.Timer;

public class GuideService extends Service implements INetListener {
	private Timer timer = null;
	/**
	 * showTime and lastShowTime are millisecond timestamps; period and rperiod are hours.
	 */
	long showTime;
	Context context = this;
	long lastShowTime;
	long period;
	long rperiod;
	/**
	 * 0 until the guide has been shown once, then 1.
	 */
	int firstState;
	boolean isNow;
	Handler handler = new GuideExitHandler(this);
	private BroadcastReceiver netReceiver = new PrefClickListener(this);

	/**
	 * 停止定时器并注销广播接收器
	 * 
	 */
	final void stopTimer() {
		// Errors such as unregistering a receiver that was never registered are swallowed; the
		// receiver is unregistered even when no timer exists.
		try {
			if (timer != null) {
				synchronized (timer) {
					if (timer != null) {
						timer.cancel();
						/* 将原任务从队列中移除 */
						timer.purge();
					} /* 放弃定时器引用 */
					timer = null;
				}
			}
			unregisterReceiver(netReceiver);
		} catch (Exception e) {
		}
	}

	/**
	 * 加载控制参数
	 * 
	 */
	private void loadPrefs() {
		SharedPreferences prefs = GuideUtils.getPrefs(context);
		firstState = prefs.getInt("first", -1);
		SharedPreferences.Editor editor = prefs.edit();
		if (firstState == -1) {
			firstState = 0;
			editor.putInt("first", firstState);
		}
		long lst = prefs.getLong("showTime", -1);
		// With no show recorded, the state is forced back to 0 so the 24-hour first-show rule
		// applies.
		if (lst == -1) {
			firstState = 0;
			editor.putInt("first", firstState);
		}
		long ft = prefs.getLong("firstTime", -1);
		long initFt = System.currentTimeMillis();
		// firstTime is written only once, so the first-run clock does not restart.
		if (ft == -1 && firstState == 0) {
			editor.putLong("firstTime", initFt);
		}
		editor.commit();
		ft = prefs.getLong("firstTime", -1);
		period = prefs.getLong("period",
				Long.parseLong(getString(R.string.period)));
		rperiod = prefs.getLong("rperiod",
				Long.parseLong(getString(R.string.rperiod)));
	}

	/**
	 * 自动检测程序入口
	 * 
	 */
	final void connectNet() {
		NotifyUpdateHandler handler = new NotifyUpdateHandler(this, context);
		handler.connect();
	}

	/**
	 * 开启定时检测
	 * 
	 */
	private void scheduleTimer() {
		loadPrefs();
		if (timer == null) {
			timer = new Timer();
		}
		SharedPreferences prefs = GuideUtils.getPrefs(context);
		rperiod = prefs.getLong("rperiod", rperiod);
		firstState = prefs.getInt("first", firstState);
		// The first check runs at once, then every rperiod hours, e.g. 6 hours is 21,600,000 ms;
		// Timer rejects a period that is not positive.
		timer.schedule(new GuideCheckTask(this), 0, rperiod * 3600L * 1000L);
	}

	/**
	 * 弹窗事件后需要更新数据
	 * 
	 */
	final void update() {
		SharedPreferences prefs = GuideUtils.getPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("showTime", showTime);
		if (firstState == 0) {
			editor.putInt("first", 1);
			firstState = 1;
		}
		// Clearing is_now makes a forced show happen once.
		editor.putBoolean("is_now", false);
		editor.commit();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onDestroy() {
		super.onDestroy();
		stopTimer();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		IntentFilter IMEFilter = new IntentFilter();
		// 切换默认输入法后触发
		IMEFilter.addAction(Intent.ACTION_INPUT_METHOD_CHANGED);
		// Registered in both branches; stopTimer, called from onDestroy, unregisters it.
		registerReceiver(netReceiver, IMEFilter);
		if (!GuideUtils.isOwnImeDefault(context)) {
			GuideUtils.init(context);
			scheduleTimer();
		} else {
			stopSelf();
		}
		return Service.START_STICKY;
	}

	@Override
	public void toUI(int type, String[] strings) {
		// Only type 88 with no strings runs the check, using the same rule as GuideCheckTask.
		if (type == 88 && strings == null) {
			SharedPreferences prefs = GuideUtils.getPrefs(context);
			boolean enable = prefs.getBoolean(
					"switchguide",
					Boolean.parseBoolean(getString(R.string.switchguide)));
			if (!enable) {
				return;
			}
			showTime = System.currentTimeMillis();
			lastShowTime = prefs.getLong("showTime", -1);
			period = prefs.getLong("period", period);
			isNow = prefs.getBoolean("is_now", false);
			long ft = prefs.getLong("firstTime", showTime);
			if (isNow
					|| (firstState == 0 && showTime - ft >= 24 * 3600L * 1000L)
					|| (lastShowTime != -1 && firstState == 1
							&& showTime - lastShowTime >= period * 3600L * 1000L)) {
				handler.sendEmptyMessage(0);
				update();
			}
		}
	}
}
