package com.baidu;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * A proxy target holder backed by a support-library FragmentActivity, so the hosted plugin
 * activity can use fragments through it.
 */
public interface ActivityHost extends ProxyTargetHolder {
    void attachFragment(Fragment fragment);

    void launchFragmentActivity(Fragment fragment, Intent intent, int requestCode);

    /**
     * A support-library manager, matching the Fragment type the other two methods take.
     */
    FragmentManager obtainFragmentManager();
}
