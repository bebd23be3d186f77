package com.baidu;

import android.content.pm.ActivityInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

/**
 * What a plugin declares about itself: its package, application class, components and meta data.
 */
public interface PluginConfig {
    String getPackageName();

    String getApplicationClassName();

    /**
     * The activity started when a launch names no class.
     */
    String getDefaultActivityName();

    /**
     * The application's meta data, or null when it declares none.
     */
    Bundle getMetaData();

    /**
     * Null when the plugin declares no such activity.
     */
    ActivityInfo getActivityInfo(String activityClassName);

    /**
     * Null when the plugin declares no such service.
     */
    ServiceInfo getServiceInfo(String serviceClassName);

    /**
     * The theme resource of the activity, the application's theme when it sets none.
     */
    int getActivityFlag(String activityClassName);
}
