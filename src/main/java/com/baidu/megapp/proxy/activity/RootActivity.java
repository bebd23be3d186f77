/*
 * Hosts a plugin launch: it shows a loading screen, or stays in the background when the intent
 * asks for a silent launch, while PluginLoadTask loads the requested package. The launch starts
 * only on the first onResume after each intent, and loadTargetActivity forwards to the target only
 * once targetLoaded is true. Every lifecycle step is also passed to
 * MAActivity.sActivityLifecycleCallbacks when that is set. Receivers registered through this
 * activity are tracked so that onDestroy can unregister any that are still active.
 */
package com.baidu.megapp.proxy.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.baidu.PluginLoader;
import com.baidu.megapp.api.ILoadingViewCreator;
import com.baidu.megapp.ma.MAActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class RootActivity extends ActivityProxy {
  private LinearLayout loadingContainer;
  /**
   * Cached launch intent; onNewIntent replaces it, so getIntent returns the latest intent rather
   * than the first one.
   */
  Intent proxyIntent;
  boolean targetLoaded;
  /**
   * Keyed by each receiver's toString(), so registering the same receiver twice keeps only one
   * entry.
   */
  private HashMap receiverMap = new HashMap();

  private static void loadPlugin(Context paramContext, String paramString, LaunchCallback paramLaunchCallback) {
    // The package name is the task's only argument, and the callback receives the outcome.
    new PluginLoadTask(paramContext, paramLaunchCallback).execute(new String[]{paramString});
  }

  public Intent getIntent() {
    // Lazily filled so that getIntent works even before onCreate has stored the intent.
    if (this.proxyIntent == null) {
      this.proxyIntent = super.getIntent();
    }
    return this.proxyIntent;
  }

  public Resources.Theme getTheme() {
    // Once a target exists, the loaded plugin's theme is used in place of the host theme.
    if (getTarget() != null) {
      return PluginLoader.getPlugin(getTarget().getTargetPackageName()).getPluginTheme();
    }
    return super.getTheme();
  }

  public void loadTargetActivity() {
    // Calls before the plugin has finished loading do nothing.
    if (this.targetLoaded) {
      super.loadTargetActivity();
    }
  }

  protected void onCreate(Bundle paramBundle) {
    // Called before super.onCreate so the proxy appears without a transition animation.
    overridePendingTransition(0, 0);
    super.onCreate(paramBundle);
    this.proxyIntent = super.getIntent();
    if (MAActivity.sActivityLifecycleCallbacks != null) {
      MAActivity.sActivityLifecycleCallbacks.onActivityCreated(this, paramBundle);
    }
    // A silent launch sends the task to the background at once, so the proxy is never seen.
    if (this.proxyIntent.getBooleanExtra("megapp_extra_target_redirect_isSilence", false)) {
      moveTaskToBack(true);
    }
  }

  protected void onDestroy() {
    Set localSet = this.receiverMap.keySet();
    if ((localSet != null) && (!localSet.isEmpty())) {
      Iterator localIterator = localSet.iterator();
      while (localIterator.hasNext()) {
        String str = (String)localIterator.next();
        // Failures are ignored so that one receiver that was already gone does not stop the rest
        // from being unregistered.
        try {
          super.unregisterReceiver((BroadcastReceiver)this.receiverMap.get(str));
        } catch (RuntimeException localRuntimeException) {
        }
      }
    }
    this.receiverMap.clear();
    // Drops the pending launch so that loading does not continue for a proxy that no longer
    // exists.
    PluginLoader.cancelPendingLaunch(this.proxyIntent.getStringExtra("megapp_extra_target_pacakgename"));
    super.onDestroy();
    if (MAActivity.sActivityLifecycleCallbacks != null) {
      MAActivity.sActivityLifecycleCallbacks.onActivityDestroyed(this);
    }
  }

  public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
    // Key code 4 is KEYCODE_BACK; back moves the task behind others instead of finishing, so
    // loading keeps running.
    if (paramKeyEvent.getKeyCode() == 4) {
      moveTaskToBack(true);
      return true;
    }
    return super.onKeyDown(paramInt, paramKeyEvent);
  }

  protected void onNewIntent(Intent paramIntent) {
    super.onNewIntent(paramIntent);
    this.proxyIntent = paramIntent;
    // Cleared so that the next onResume processes this new intent and starts its launch.
    this.resumeHandled = false;
    if (this.proxyIntent.getBooleanExtra("megapp_extra_target_redirect_isSilence", false)) {
      moveTaskToBack(true);
    }
  }

  protected void onPause() {
    super.onPause();
    if (MAActivity.sActivityLifecycleCallbacks != null) {
      MAActivity.sActivityLifecycleCallbacks.onActivityPaused(this);
    }
  }

  protected void onRestart() {
    super.onRestart();
    // 8 is View.GONE; on return the loading view is hidden and the task is sent back again.
    if (this.loadingContainer != null) {
      this.loadingContainer.setVisibility(8);
    }
    moveTaskToBack(true);
  }

  /**
   * Set on the first onResume for each intent, so repeated resumes do not start a second load.
   */
  private boolean resumeHandled;

  protected void onResume() {
    super.onResume();
    if (MAActivity.sActivityLifecycleCallbacks != null) {
      MAActivity.sActivityLifecycleCallbacks.onActivityResumed(this);
    }
    if (this.resumeHandled) {
      return;
    }
    this.resumeHandled = true;
    boolean bool = this.proxyIntent.getBooleanExtra("megapp_extra_target_redirect_isSilence", false);
    String str = this.proxyIntent.getStringExtra("megapp_extra_target_pacakgename");
    // Nothing to load when no launch is pending for this package
    if (!PluginLoader.hasPendingLaunch(str)) {
      finish();
      return;
    }
    if (!bool) {
      ILoadingViewCreator localILoadingViewCreator = PluginLoader.getLoadingViewCreator(str);
      this.loadingContainer = new LinearLayout(this);
      // 17 is Gravity.CENTER; a custom loading view is shown on a white (-1) background.
      this.loadingContainer.setGravity(17);
      if (localILoadingViewCreator != null) {
        this.loadingContainer.addView(localILoadingViewCreator.createLoadingView(getApplicationContext()));
        this.loadingContainer.setBackgroundColor(-1);
      } else {
        // 默认loading界面
        ProgressBar progressBar = new ProgressBar(this);
        // -2 is WRAP_CONTENT, so the default spinner keeps its natural size in the centre.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
        lp.gravity = Gravity.CENTER;
        loadingContainer.addView(progressBar, lp);
      }
      setContentView(this.loadingContainer);
    } else {
      moveTaskToBack(true);
    }
    // Loading starts in both the silent and the visible case.
    loadPlugin(getApplicationContext(), str, new TargetLaunchCallback(this));
  }

  protected void onStart() {
    super.onStart();
    if (MAActivity.sActivityLifecycleCallbacks != null) {
      MAActivity.sActivityLifecycleCallbacks.onActivityStarted(this);
    }
  }

  protected void onStop() {
    super.onStop();
    if (MAActivity.sActivityLifecycleCallbacks != null) {
      MAActivity.sActivityLifecycleCallbacks.onActivityStopped(this);
    }
  }

  public Intent registerReceiver(BroadcastReceiver paramBroadcastReceiver, IntentFilter paramIntentFilter) {
    this.receiverMap.put(paramBroadcastReceiver.toString(), paramBroadcastReceiver);
    return super.registerReceiver(paramBroadcastReceiver, paramIntentFilter);
  }

  public void unregisterReceiver(BroadcastReceiver paramBroadcastReceiver) {
    // Only receivers recorded by registerReceiver are passed on; any others are ignored without
    // error.
    if (this.receiverMap.containsKey(paramBroadcastReceiver.toString())) {
      this.receiverMap.remove(paramBroadcastReceiver.toString());
      super.unregisterReceiver(paramBroadcastReceiver);
    }
  }
}
