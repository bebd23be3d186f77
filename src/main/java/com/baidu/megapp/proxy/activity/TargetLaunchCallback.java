/*
 * Called once a plugin package has loaded. It marks the host as loaded and loads its target
 * activity. It then dispatches a copy of the host's proxy intent, aimed at the redirect class
 * inside that package, and moves the task to the back if the dispatch fails.
 */
package com.baidu.megapp.proxy.activity;

import android.content.ComponentName;
import android.content.Intent;

import com.baidu.PluginLoader;

class TargetLaunchCallback
  implements LaunchCallback
{
  final RootActivity host;
  
  TargetLaunchCallback(RootActivity paramRootActivity)
  {
    this.host = paramRootActivity;
  }
  
  public void onResult(String pkgname)
  {
    host.targetLoaded = true;
    host.loadTargetActivity();
    Intent localIntent = new Intent(host.proxyIntent);
    String localClassName = host.proxyIntent.getStringExtra("megapp_extra_target_redirect_activity");
    if (localClassName == null) {
      // A missing extra gives an empty class name, not null.
      localClassName = "";
    }
    localIntent.setComponent(new ComponentName(pkgname, localClassName));
    localIntent.removeExtra("megapp_extra_target_redirect_activity");
    if (!PluginLoader.dispatchIntent(host, localIntent)) {
      host.moveTaskToBack(true);
    }
  }
}
