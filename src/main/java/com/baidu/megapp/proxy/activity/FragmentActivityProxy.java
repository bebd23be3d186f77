/*
 * Hosts a plugin's MAFragmentActivity inside a real support FragmentActivity. onCreate first calls
 * loadTargetActivity, which reads the target class and package from the launch intent, creates the
 * class through the plugin's class loader, links it to this proxy and applies the plugin's theme
 * for that class. After that, resources, assets, class loader and theme come from the target, and
 * lifecycle callbacks are forwarded to it: protected ones go through reflection, and onRestart is
 * called directly. The many proxy* methods run the FragmentActivity behaviour for the target's
 * use, and a few helpers expose fragment, fragment-manager and receiver operations.
 */
package com.baidu.megapp.proxy.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.baidu.megapp.ma.MAActivity;
import com.baidu.megapp.ma.MAFragmentActivity;
import com.baidu.ActivityHost;
import com.baidu.PluginLoader;
import com.baidu.ReflectHelper;
import com.baidu.megapp.api.TargetActivator;

/**
 * The proxy for target MAActivity.
 */
public class FragmentActivityProxy extends FragmentActivity implements ActivityHost {

    /**
     * The hosted plugin activity, null until loadTargetActivity succeeds. getTarget and
     * getMAActivity both return it. Every proxy* method below calls the FragmentActivity
     * implementation through super, so the hosted activity gets the framework behaviour without
     * passing through the overrides that forward to it.
     */
    private MAFragmentActivity target;

    /**
     * Creates the plugin activity named in the launch intent and binds it to this proxy, at most
     * once. If the plugin is not loaded yet, the proxy finishes and hands the launch to
     * TargetActivator, which loads the plugin and starts the target again.
     */
    public void loadTargetActivity() {
        // A proxy that has already called finish, for example after handing a relaunch to
        // TargetActivator, does not try to load a target.
        if (target == null && !super.isFinishing()) {
            Intent intent = getIntent();
            // Without a launch intent there is no target to name, so the proxy just closes.
            if (intent == null) {
                finish();
                return;
            }
            String targetClassName = intent.getStringExtra("megapp_extra_target_activity");
            String targetPackageName = intent
                    .getStringExtra("megapp_extra_target_pacakgename");
            // An unloaded plugin is not loaded here. The proxy closes, and TargetActivator
            // relaunches the same intent with its component set to the plugin package and class.
            if (!PluginLoader.isLoaded(targetPackageName)) {
                finish();
                // A null or empty package name leaves nothing to relaunch, so the proxy only
                // finishes.
                if (!TextUtils.isEmpty(targetPackageName)) {
                    Intent relaunch = new Intent(intent);
                    relaunch.setComponent(new ComponentName(targetPackageName,
                            targetClassName == null ? "" : targetClassName));
                    TargetActivator.loadTargetAndRun(this, relaunch);
                }
                return;
            }
            try {
                // asSubclass checks that the loaded class is an MAFragmentActivity before it is
                // instantiated. newInstance needs an accessible no-argument constructor.
                Class<?> cls = PluginLoader.getPlugin(targetPackageName).getClassLoader2()
                        .loadClass(targetClassName).asSubclass(MAFragmentActivity.class);
                target = (MAFragmentActivity) cls.newInstance();
                // The target learns its host and package before any lifecycle call reaches it.
                target.setActivityProxy(this);
                target.setTargetPackagename(targetPackageName);
                // Because target is already set, this setTheme call goes through the override
                // below to the target rather than to the proxy's own theme.
                setTheme(PluginLoader.getPlugin(targetPackageName)
                        .getActivityFlag(targetClassName));
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public Resources getResources() {
        // Before loadTargetActivity has run, or if it failed, the proxy's own resources are used.
        return target != null ? target.getResources() : super.getResources();
    }

    @Override
    public AssetManager getAssets() {
        return target != null ? target.getAssets() : super.getAssets();
    }

    @Override
    public ClassLoader getClassLoader() {
        // Once the target is set, classes requested through this activity's class loader are
        // resolved by the target's loader.
        return target != null ? target.getClassLoader() : super.getClassLoader();
    }

    @Override
    public Resources.Theme getTheme() {
        return target != null ? target.getTheme() : super.getTheme();
    }

    @Override
    public void setTheme(int resid) {
        // While target is null, for example during the framework's own setup before onCreate, the
        // theme is applied to the proxy itself.
        if (target != null) {
            target.setTheme(resid);
        } else {
            super.setTheme(resid);
        }
    }

    /**
     * The target is created first, so that its onCreate receives the saved state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        loadTargetActivity();
        if (target != null) {
            // With a target, FragmentActivity.onCreate is not called here; the target reaches it
            // through proxyOnCreate, which the framework requires before onCreate returns.
            invokeTarget("onCreate", Bundle.class, savedInstanceState);
        } else {
            super.onCreate(savedInstanceState);
        }
    }

    @Override
    protected void onStart() {
        if (target != null) {
            // onStart, onResume, onPause, onStop and onDestroy take no arguments, so invokeTarget
            // calls them with empty parameter arrays.
            invokeTarget("onStart", null, null);
        } else {
            super.onStart();
        }
    }

    @Override
    protected void onRestart() {
        if (target != null) {
            // Called directly on the target, unlike the other lifecycle hooks here, which go
            // through invokeTarget.
            target.onRestart();
        } else {
            super.onRestart();
        }
    }

    @Override
    protected void onResume() {
        if (target != null) {
            invokeTarget("onResume", null, null);
        } else {
            super.onResume();
        }
    }

    @Override
    protected void onPause() {
        if (target != null) {
            // As with the other hooks, the super call is skipped while a target exists; the
            // matching proxyOn* method exposes it.
            invokeTarget("onPause", null, null);
        } else {
            super.onPause();
        }
    }

    @Override
    protected void onStop() {
        if (target != null) {
            invokeTarget("onStop", null, null);
        } else {
            super.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        if (target != null) {
            // With a target, FragmentActivity.onDestroy is not called here; proxyOnDestroy exposes
            // it.
            invokeTarget("onDestroy", null, null);
        } else {
            super.onDestroy();
        }
    }

    /** Calls a protected lifecycle method of the target, which sits in another package. */
    private Object invokeTarget(String name, Class paramType, Object arg) {
        // A null paramType selects the no-argument method, and arg is then ignored; otherwise
        // exactly one argument of that type is passed. The result of ReflectHelper.invoke is
        // returned unchanged, and the lifecycle callers discard it.
        if (paramType == null) {
            return ReflectHelper.invoke(target, name, new Class[0], new Object[0]);
        }
        return ReflectHelper.invoke(target, name, new Class[] { paramType },
                new Object[] { arg });
    }


    @Override
    public void attachFragment(Fragment fragment){
        // Runs the FragmentActivity attach hook directly, since onAttachFragment itself is not
        // overridden in this class.
        super.onAttachFragment(fragment);
    }

    @Override
    public void launchFragmentActivity(Fragment fragment, Intent intent, int requestCode){
        // The support library routes the result back to this fragment, and it accepts only request
        // codes that fit in the low 16 bits.
        super.startActivityFromFragment(fragment, intent, requestCode);
    }
    @Override
    public Activity getActivity() {
        // Callers of the ActivityHost contract get the proxy itself as the real Activity.
        return this;
    }

    /**
     * Returns the same object as getTarget. It is null before loading or after a failed load.
     */
    public MAActivity getMAActivity() {
        return target;
    }

    @Override
    public MAActivity getTarget() {
        return target;
    }

    @Override
    public void proxyAddContentView(View view, ViewGroup.LayoutParams params) {
        // Each proxy* method from here on calls the FragmentActivity implementation through super
        // and bypasses the forwarding overrides above. For example, proxyOnResume reaches
        // FragmentActivity.onResume even though onResume here would forward to the target.
        super.addContentView(view, params);
    }

    @Override
    public boolean proxyBindService(Intent service, ServiceConnection conn, int flags) {
        // Binding goes straight to the framework. Unlike ServiceProxy.proxyBindService, the intent
        // is not prepared by PluginLoader first.
        return super.bindService(service, conn, flags);
    }

    @Override
    public void proxyCloseContextMenu() {
        super.closeContextMenu();
    }

    @Override
    public void proxyCloseOptionsMenu() {
        super.closeOptionsMenu();
    }

    @Override
    public PendingIntent proxyCreatePendingResult(int requestCode, Intent intent, int flags) {
        return super.createPendingResult(requestCode, intent, flags);
    }

    @Override
    public boolean proxyDispatchKeyEvent(KeyEvent event) {
        // The framework routes the event to the window and then to this activity's key handlers,
        // none of which this class overrides.
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean proxyDispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return super.dispatchPopulateAccessibilityEvent(event);
    }

    @Override
    public boolean proxyDispatchTouchEvent(MotionEvent ev) {
        // Touch dispatch likewise reaches FragmentActivity's own handlers, because onTouchEvent is
        // not overridden here.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean proxyDispatchTrackballEvent(MotionEvent ev) {
        return super.dispatchTrackballEvent(ev);
    }

    @Override
    public View proxyFindViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    public void proxyFinish() {
        // The target is created with newInstance rather than by the framework, so finishing the
        // proxy is what closes the visible activity.
        super.finish();
    }

    @Override
    public void proxyFinishActivity(int requestCode) {
        super.finishActivity(requestCode);
    }

    @Override
    public void proxyFinishActivityFromChild(Activity child, int requestCode) {
        super.finishActivityFromChild(child, requestCode);
    }

    @Override
    public void proxyFinishFromChild(Activity child) {
        super.finishFromChild(child);
    }

    @Override
    public Context proxyGetApplicationContext() {
        return super.getApplicationContext();
    }

    @Override
    public ComponentName proxyGetCallingActivity() {
        return null;
    }

    @Override
    public String proxyGetCallingPackage() {
        return super.getCallingPackage();
    }

    @Override
    public int proxyGetChangingConfigurations() {
        return super.getChangingConfigurations();
    }

    @Override
    public View proxyGetCurrentFocus() {
        return super.getCurrentFocus();
    }

    @Override
    public Intent proxyGetIntent() {
        // Returns the launch intent, which still carries the target class and package extras that
        // loadTargetActivity read.
        return super.getIntent();
    }

    @Override
    public LayoutInflater proxyGetLayoutInflater() {
        return super.getLayoutInflater();
    }

    @Override
    public String proxyGetLocalClassName() {
        // The name is derived from the proxy's class, not the target's.
        return super.getLocalClassName();
    }

    @Override
    public MenuInflater proxyGetMenuInflater() {
        return super.getMenuInflater();
    }

    @Override
    public PackageManager proxyGetPackageManager() {
        return super.getPackageManager();
    }

    @Override
    public SharedPreferences proxyGetPreferences(int mode) {
        // Activity-level preferences are keyed by getLocalClassName, so every target hosted by
        // this proxy class shares the same preferences file.
        return super.getPreferences(mode);
    }

    @Override
    public int proxyGetRequestedOrientation() {
        return super.getRequestedOrientation();
    }

    @Override
    public SharedPreferences proxyGetSharedPreferences(String name, int mode) {
        return super.getSharedPreferences(name, mode);
    }

    @Override
    public Object proxyGetSystemService(String name) {
        return super.getSystemService(name);
    }

    @Override
    public int proxyGetTaskId() {
        return super.getTaskId();
    }

    @Override
    public int proxyGetWallpaperDesiredMinimumHeight() {
        return super.getWallpaperDesiredMinimumHeight();
    }

    @Override
    public int proxyGetWallpaperDesiredMinimumWidth() {
        return super.getWallpaperDesiredMinimumWidth();
    }

    @Override
    public Window proxyGetWindow() {
        // Returns the proxy's real window, the one the framework attached when it created the
        // proxy.
        return super.getWindow();
    }

    @Override
    public WindowManager proxyGetWindowManager() {
        return super.getWindowManager();
    }

    @Override
    public boolean proxyHasWindowFocus() {
        return super.hasWindowFocus();
    }

    @Override
    public boolean proxyIsFinishing() {
        // Reports the proxy's own finishing state, which loadTargetActivity also checks before it
        // creates a target.
        return super.isFinishing();
    }

    @Override
    public boolean proxyIsTaskRoot() {
        return super.isTaskRoot();
    }

    @Override
    public boolean proxyMoveTaskToBack(boolean nonRoot) {
        return super.moveTaskToBack(nonRoot);
    }

    @Override
    public void proxyOnActivityResult(int requestCode, int resultCode, Intent data) {
        // FragmentActivity routes results whose request code was tagged by
        // startActivityFromFragment back to the fragment that asked.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void proxyOnApplyThemeResource(Resources.Theme theme, int resid, boolean first) {
        super.onApplyThemeResource(theme, resid, first);
    }

    @Override
    public void proxyOnAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void proxyOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void proxyOnChildTitleChanged(Activity childActivity, CharSequence title) {
        super.onChildTitleChanged(childActivity, title);
    }

    @Override
    public void proxyOnConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void proxyOnContentChanged() {
        super.onContentChanged();
    }

    @Override
    public boolean proxyOnContextItemSelected(MenuItem item) {
        return super.onContextItemSelected(item);
    }

    @Override
    public void proxyOnContextMenuClosed(Menu menu) {
        super.onContextMenuClosed(menu);
    }

    @Override
    public void proxyOnCreate(Bundle savedInstanceState) {
        // Runs FragmentActivity.onCreate, which onCreate above skips while a target exists. This
        // call restores fragment state from savedInstanceState.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void proxyOnCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean proxyOnCreatePanelMenu(int featureId, Menu menu) {
        return super.onCreatePanelMenu(featureId, menu);
    }

    @Override
    public boolean proxyOnCreateThumbnail(Bitmap outBitmap, Canvas canvas) {
        return super.onCreateThumbnail(outBitmap, canvas);
    }

    @Override
    public void proxyOnDestroy() {
        // Runs the framework teardown that onDestroy above skips while a target exists.
        super.onDestroy();
    }

    @Override
    public void proxyOnDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public boolean proxyOnKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean proxyOnKeyLongPress(int keyCode, KeyEvent event) {
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean proxyOnKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        return super.onKeyMultiple(keyCode, repeatCount, event);
    }

    @Override
    public boolean proxyOnKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void proxyOnLowMemory() {
        super.onLowMemory();
    }

    @Override
    public boolean proxyOnMenuItemSelected(int featureId, MenuItem item) {
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    public boolean proxyOnMenuOpened(int featureId, Menu menu) {
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean proxyOnOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void proxyOnOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
    }

    @Override
    public void proxyOnPanelClosed(int featureId, Menu menu) {
        super.onPanelClosed(featureId, menu);
    }

    @Override
    public void proxyOnPause() {
        super.onPause();
    }

    @Override
    public void proxyOnPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void proxyOnPostResume() {
        super.onPostResume();
    }

    @Override
    public void proxyOnPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }

    @Override
    public boolean proxyOnPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean proxyOnPreparePanel(int featureId, View v, Menu menu) {
        return super.onPreparePanel(featureId, v, menu);
    }

    @Override
    public void proxyOnRestart() {
        super.onRestart();
    }

    @Override
    public void proxyOnRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void proxyOnResume() {
        super.onResume();
    }

    @Override
    public Object proxyOnRetainNonConfigurationInstance() {
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void proxyOnSaveInstanceState(Bundle outState) {
        // Saves framework state, including the support fragment state, into outState so that it
        // can come back through onCreate.
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean proxyOnSearchRequested() {
        return super.onSearchRequested();
    }

    @Override
    public void proxyOnStart() {
        super.onStart();
    }

    @Override
    public void proxyOnStop() {
        super.onStop();
    }

    @Override
    public void proxyOnTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
    }

    @Override
    public boolean proxyOnTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean proxyOnTrackballEvent(MotionEvent event) {
        return super.onTrackballEvent(event);
    }

    @Override
    public void proxyOnUserInteraction() {
        super.onUserInteraction();
    }

    @Override
    public void proxyOnWindowAttributesChanged(WindowManager.LayoutParams params) {
        super.onWindowAttributesChanged(params);
    }

    @Override
    public void proxyOnWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void proxyOpenContextMenu(View view) {
        super.openContextMenu(view);
    }

    @Override
    public void proxyOpenOptionsMenu() {
        super.openOptionsMenu();
    }

    @Override
    public void proxyOverridePendingTransition(int enterAnim, int exitAnim) {
        super.overridePendingTransition(enterAnim, exitAnim);
    }

    @Override
    public void proxyRegisterForContextMenu(View view) {
        super.registerForContextMenu(view);
    }

    @Override
    public void proxySetContentView(View view) {
        // Content set through these bridges goes into the proxy's window, because the target has
        // no window attached by the framework.
        super.setContentView(view);
    }

    @Override
    public void proxySetContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
    }

    @Override
    public void proxySetIntent(Intent newIntent) {
        // Changes what getIntent returns. loadTargetActivity reads extras only while target is
        // null, so a new intent does not replace an existing target.
        super.setIntent(newIntent);
    }

    @Override
    public void proxySetRequestedOrientation(int requestedOrientation) {
        super.setRequestedOrientation(requestedOrientation);
    }

    @Override
    public void proxySetTitle(int titleId) {
        super.setTitle(titleId);
    }

    @Override
    public void proxySetTitle(CharSequence title) {
        super.setTitle(title);
    }

    @Override
    public void proxySetTitleColor(int textColor) {
        super.setTitleColor(textColor);
    }

    @Override
    public void proxySetVisible(boolean visible) {
        super.setVisible(visible);
    }

    @Override
    public void proxyStartActivity(Intent intent) {
        // The intent reaches the framework unchanged, unlike ServiceProxy.proxyStartActivity,
        // which first has the plugin remap it.
        super.startActivity(intent);
    }

    @Override
    public void proxyStartActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void proxyStartActivityFromChild(Activity child, Intent intent, int requestCode) {
        super.startActivityFromChild(child, intent, requestCode);
    }

    @Override
    public boolean proxyStartActivityIfNeeded(Intent intent, int minRequestCode) {
        return super.startActivityIfNeeded(intent, minRequestCode);
    }

    @Override
    public void proxyStartIntentSender(IntentSender intent, Intent fillInIntent, int flagsMask,
                                       int flagsValues, int extraFlags)
            throws android.content.IntentSender.SendIntentException {
        // A SendIntentException from the framework reaches the caller unchanged.
        super.startIntentSender(intent, fillInIntent, flagsMask, flagsValues, extraFlags);
    }

    @Override
    public void proxyStartIntentSenderForResult(IntentSender intent, int requestCode,
                                                Intent fillInIntent,
                                                int flagsMask,
                                                int flagsValues, int extraFlags)
            throws android.content.IntentSender.SendIntentException {
        super.startIntentSenderForResult(intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags);
    }

    @Override
    public void proxyStartManagingCursor(Cursor c) {
        // The cursor is tied to the proxy's lifecycle, so the framework deactivates and requeries
        // it as the proxy stops and restarts.
        super.startManagingCursor(c);
    }

    @Override
    public boolean proxyStartNextMatchingActivity(Intent intent) {
        return super.startNextMatchingActivity(intent);
    }

    @Override
    public void proxyStartSearch(String initialQuery, boolean selectInitialQuery,
                                 Bundle appSearchData,
                                 boolean globalSearch) {
        super.startSearch(initialQuery, selectInitialQuery, appSearchData, globalSearch);
    }

    @Override
    public ComponentName proxyStartService(Intent service) {
        // Start and stop requests go to the framework as given, without
        // PluginLoader.prepareServiceIntent.
        return super.startService(service);
    }

    @Override
    public void proxyStopManagingCursor(Cursor c) {
        super.stopManagingCursor(c);
    }

    @Override
    public boolean proxyStopService(Intent name) {
        return super.stopService(name);
    }

    @Override
    public void proxyTakeKeyEvents(boolean get) {
        super.takeKeyEvents(get);
    }

    @Override
    public void proxyUnregisterForContextMenu(View view) {
        super.unregisterForContextMenu(view);
    }

    @Override
    public void proxysetFinishOnTouchOutside(boolean finish) {
        // The setting applies to the proxy's window, so it matters when the proxy is shown with a
        // dialog-style theme.
        super.setFinishOnTouchOutside(finish);
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // Receivers are registered on the proxy's context, so they must be unregistered through
        // unregisterReceiver before the proxy is destroyed.
        return super.registerReceiver(receiver, filter);
    }

    @Override
    public FragmentManager obtainFragmentManager() {
        // Fragments the target adds through this manager belong to the proxy's support fragment
        // manager, so they are saved and restored along with the proxy.
        return super.getSupportFragmentManager();
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        super.unregisterReceiver(receiver);
    }
}
