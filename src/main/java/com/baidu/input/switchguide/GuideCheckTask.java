/*
 * Timer job that starts a network check when a connection exists, and otherwise decides from
 * stored preferences whether to trigger the switch guide; afterwards it reloads rperiod into the
 * service.
 */
package com.baidu.input.switchguide;

import android.content.SharedPreferences;

import com.baidu.input.pub.AppState;
import com.baidu.input_epd.R;

import java.util.TimerTask;

class GuideCheckTask extends TimerTask {

	final GuideService service;
	
	GuideCheckTask(GuideService service) {
		this.service = service;
	}

	@Override
	public void run() {
		SharedPreferences prefs = GuideUtils.getPrefs(service.context);
		if (AppState.netStat > 0) {
			try {
				service.connectNet();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			boolean enable = prefs.getBoolean(
					"switchguide",
					Boolean.parseBoolean(service.getString(R.string.switchguide)));
			if (enable) {
				service.showTime = System.currentTimeMillis();
				service.lastShowTime = prefs.getLong("showTime", -1);
				service.period = prefs.getLong("period", service.period);
				service.isNow = prefs.getBoolean("is_now", false);
				long ft = prefs.getLong("firstTime", service.showTime);
				// Triggers when is_now is set, when 24 hours have passed since firstTime while
				// first is 0, or when period hours have passed since the last show while first is
				// 1; e.g. period 48 needs 172,800,000 ms.
				if (service.isNow
						|| (service.firstState == 0 && service.showTime - ft >= 24 * 3600L * 1000L)
						|| (service.lastShowTime != -1 && service.firstState == 1
								&& service.showTime - service.lastShowTime >= service.period * 3600L * 1000L)) {
					service.handler.sendEmptyMessage(0);
					service.update();
				}
			}
		}
		service.rperiod = prefs.getLong("rperiod", service.rperiod);
	}
}
