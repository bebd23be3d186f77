/*
 * Extends ProxyTargetHolder with access to an ActivityGroup and the Activity it currently shows.
 */
package com.baidu;

import android.app.Activity;
import android.app.ActivityGroup;

public interface ActivityGroupProxy extends ProxyTargetHolder {
    public ActivityGroup getActivityGroup();
    public Activity proxyGetCurrentActivity();
}
