/*
 * Decides whether the one-time hint may be shown, from orientation, float settings and a persisted
 * dismissed flag. checkPortraitReady arms the hint, reset disarms it, and disable blocks it for
 * the rest of this instance's life. markHintDismissed stores flag 1940 in AppState.prefs, so
 * shouldShowHint returns false from then on.
 */
package com.baidu.input.ime.front;

import android.content.Context;

import com.baidu.input.ime.front.floatwindow.FloatSettings;
import com.baidu.input.ime.front.floatwindow.FloatWindowManager;
import com.baidu.input.pub.AppState;

public class ShoujiHintController {

    private boolean hintPending = false;
    private boolean disabled = false;

    private Context mContext;

    public ShoujiHintController(Context context) {
        mContext = context;
    }

    public boolean shouldShowHint() {
        return !disabled && AppState.isPortrait && hintPending && !isHintDismissed();
    }

    public boolean isHintDismissed() {
        // With no prefs available, the hint counts as not dismissed.
        return AppState.prefs != null ? AppState.prefs.getFlag(1940) : false;
    }

    public void markHintDismissed() {
        if (AppState.prefs != null)
            AppState.prefs.setFlag(1940, true);
    }

    public void checkPortraitReady() {
        if (!disabled && AppState.isPortrait && FloatSettings.getInstance(mContext).isContentAllowed()) hintPending = true;
    }
    
    public void refreshHint() {
		FloatWindowManager fwm = FloatWindowManager.getInstance(mContext);
		FloatSettings settings = FloatSettings.getInstance(mContext);

		// The state tracker checks portrait readiness again only when content is allowed but the
		// icon is not.
		if (settings.isContentAllowed() && !settings.isIconAllowed()) {
			fwm.getStateTracker().checkPortraitReady();
		}
	}
    
    // The float window state was left normally: the hint is judged again at the next refresh.
    public void reset() {
        hintPending = false;
    }

    public void disable() {
        disabled = true;
    }

}
