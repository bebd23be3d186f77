/*
 * Lets plugin code written against an activity-style API run inside a real host Activity.
 * MAActivity is a context wrapper, not an Activity. setActivityProxy supplies a ProxyTargetHolder
 * and its Activity, and almost every method forwards to one of them: to the holder's proxy*
 * methods, or straight to the Activity for the final methods. Calls that touch plugin data or
 * other components first look up the PluginLoader for getTargetPackageName(). That step prefixes
 * preference and database names, remaps activity intents, and prepares service and broadcast
 * intents. Lifecycle methods forward to the holder and, for subclasses only, report the host
 * Activity to a static ActivityLifecycleCallbacks. Both forwarding fields start null, so
 * setActivityProxy has to run before any forwarding method is called.
 */
package com.baidu.megapp.ma;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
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

import com.baidu.PluginLoader;
import com.baidu.ProxyTargetHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Implements the Activity callback interfaces itself, so the holder can hand key, context-menu and
 * configuration callbacks to it as if it were the host activity.
 */
public class MAActivity extends MAContextWrapper implements ComponentCallbacks, KeyEvent.Callback,
    LayoutInflater.Factory, View.OnCreateContextMenuListener {

  /**
   * These result and default-key values equal the Activity constants of the same names, so codes
   * passed to setResult or setDefaultKeyMode mean the same to the host Activity.
   */
  public static final int RESULT_CANCELED = 0;
  public static final int RESULT_OK = -1;
  public static final int RESULT_FIRST_USER = 1;
  public static final int DEFAULT_KEYS_DISABLE = 0;
  public static final int DEFAULT_KEYS_DIALER = 1;
  public static final int DEFAULT_KEYS_SHORTCUT = 2;
  public static final int DEFAULT_KEYS_SEARCH_LOCAL = 3;
  public static final int DEFAULT_KEYS_SEARCH_GLOBAL = 4;

  /**
   * Goes true at the start of onCreate and is never reset. getApplicationContext uses it to choose
   * between the holder and the base context.
   */
  private boolean bOnCreateCalled = false;

  /**
   * Shared by every instance, and only the last value set is used. While it is null, the lifecycle
   * methods forward to the holder but report nothing.
   */
  public static Application.ActivityLifecycleCallbacks sActivityLifecycleCallbacks;

  public static void setActivityLifecycleCallbacks(
      Application.ActivityLifecycleCallbacks callbacks) {
    sActivityLifecycleCallbacks = callbacks;
  }

  public MAActivity() {
    // Starts with no base context; setActivityProxy attaches the host Activity as base later.
    super(null);
  }


  /**
   * Receives most forwarded calls; set only by setActivityProxy.
   */
  private ProxyTargetHolder proxyActivity;

  /**
   * The host Activity taken from the holder; the final getters and setters act on it directly and
   * bypass the holder.
   */
  private Activity activity;

  public void setIntent(Intent o) {
    proxyActivity.proxySetIntent(o);
  }

  public void addContentView(View view, ViewGroup.LayoutParams params) {
    proxyActivity.proxyAddContentView(view, params);
  }

  @Override
  public boolean bindService(Intent service, ServiceConnection conn, int flags) {
    // The intent goes through unchanged; unlike startService, bindService does not pass it to the
    // loader first.
    return proxyActivity.proxyBindService(service, conn, flags);
  }

  public void closeContextMenu() {
    proxyActivity.proxyCloseContextMenu();
  }

  public void closeOptionsMenu() {
    proxyActivity.proxyCloseOptionsMenu();
  }

  public PendingIntent createPendingResult(int requestCode, Intent data, int flags) {
    return proxyActivity.proxyCreatePendingResult(requestCode, data, flags);
  }

  public final void dismissDialog(int id) {
    // Dialog ids are kept by the host Activity, so showDialog, dismissDialog and removeDialog all
    // act on the host's dialog set. onCreateDialog here always returns null.
    activity.dismissDialog(id);
  }

  public boolean dispatchGenericMotionEvent(MotionEvent ev) {
    // Reports the event as not handled without consulting the holder or the host;
    // dispatchKeyShortcutEvent below does the same.
    return false;
  }

  public boolean dispatchKeyEvent(KeyEvent event) {
    return proxyActivity.proxyDispatchKeyEvent(event);
  }

  public boolean dispatchKeyShortcutEvent(KeyEvent ev) {
    return false;
  } 

  public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
    return proxyActivity.proxyDispatchPopulateAccessibilityEvent(event);
  }

  public boolean dispatchTouchEvent(MotionEvent ev) {
    return proxyActivity.proxyDispatchTouchEvent(ev);
  }

  public boolean dispatchTrackballEvent(MotionEvent ev) {
    return proxyActivity.proxyDispatchTrackballEvent(ev);
  }

  public View findViewById(int id) {
    return proxyActivity.proxyFindViewById(id);
  }

  public void finish() {
    proxyActivity.proxyFinish();
  }

  public void finishActivity(int requestCode) {
    proxyActivity.proxyFinishActivity(requestCode);
  }

  public void finishActivityFromChild(Activity child, int requestCode) {
    proxyActivity.proxyFinishActivityFromChild(child, requestCode);
  }

  public void finishFromChild(Activity child) {
    proxyActivity.proxyFinishFromChild(child);
  }

  public Activity getActivity() {
    return activity;
  }

  public final Application getApplication() {
    // Returns the plugin's Application held by its loader, not the host's Application.
    PluginLoader loader = PluginLoader.getPlugin(getTargetPackageName());
    return loader.getApplication();
  }

  @Override
  public Context getApplicationContext() {
    Context base = null;

    // Comparing class names makes this branch apply only to subclass instances. For example, a
    // subclass that calls this before its onCreate runs gets the holder's application context;
    // after onCreate, or on a plain MAActivity, the inherited path through the base context is
    // used.
    if (!bOnCreateCalled && 
        !MAActivity.class.getName().equals(this.getClass().getName())) {
      base = proxyActivity.proxyGetApplicationContext();
    } else {
      base = super.getApplicationContext();
    }

    return base;
  }

  public ComponentName getCallingActivity() {
    return proxyActivity.proxyGetCallingActivity();
  }

  public String getCallingPackage() {
    return proxyActivity.proxyGetCallingPackage();
  }

  public int getChangingConfigurations() {
    return proxyActivity.proxyGetChangingConfigurations();
  }

  public ComponentName getComponentName() {
    // Names the host Activity's component, so callers see the host's component name, not a plugin
    // class.
    return activity.getComponentName();
  }

  public View getCurrentFocus() {
    return proxyActivity.proxyGetCurrentFocus();
  }

  @Override
  public File getFileStreamPath(String name) {
    // The file name is used as given, with no package prefix; openFileInput and openFileOutput
    // behave the same way.
    return activity.getFileStreamPath(name);
  }

  public Intent getIntent() {
    return proxyActivity.proxyGetIntent();
  }

  public LayoutInflater getLayoutInflater() {
    return proxyActivity.proxyGetLayoutInflater();
  }

  public String getLocalClassName() {
    return proxyActivity.proxyGetLocalClassName();
  }

  public MenuInflater getMenuInflater() {
    return proxyActivity.proxyGetMenuInflater();
  }

  @Override
  public String getPackageCodePath() {
    // Points at the plugin's APK file as recorded by its loader, not at the host's code path.
    PluginLoader loader = PluginLoader.getPlugin(getTargetPackageName());
    return loader.getApkPath();
  }

  @Override
  public PackageManager getPackageManager() {
    return proxyActivity.proxyGetPackageManager();
  }

  @Override 
  public String getPackageName() {
    // Returns the host Activity's package name, which is not necessarily the same as
    // getTargetPackageName().
    return activity.getPackageName();
  }

  public final Activity getParent() {
    return activity.getParent();
  }

  public SharedPreferences getPreferences(int mode) {
    return proxyActivity.proxyGetPreferences(mode);
  }

  public int getRequestedOrientation() {
    return proxyActivity.proxyGetRequestedOrientation();
  }

  @Override
  public SharedPreferences getSharedPreferences(String name, int mode) {
    PluginLoader loader = PluginLoader.getPlugin(getTargetPackageName());

    // Keeps plugins that share storage apart. For example, with target package "pkg" and name
    // "settings", the file becomes "pkg_settings"; when the loader does not use a prefix,
    // "settings" is passed unchanged.
    if (loader.usesDataPrefix()) {
      name = getTargetPackageName() + "_" + name;
    }

    return proxyActivity.proxyGetSharedPreferences(name, mode);
  }

  @Override
  public Object getSystemService(String name) {
    // The inflater is cloned with this wrapper as its context, so views it creates get this object
    // as their Context and reach its overrides (resources, system services, startActivity) instead
    // of the host's. Any other service name is returned as the holder gives it.
    if ("layout_inflater".equals(name)) {
      LayoutInflater li = (LayoutInflater)proxyActivity.proxyGetSystemService(name);
      return li.cloneInContext(this);
    }

    return proxyActivity.proxyGetSystemService(name);
  }

  public int getTaskId() {
    return proxyActivity.proxyGetTaskId();
  }

  public final CharSequence getTitle() {
    return activity.getTitle();
  }

  public final int getTitleColor() {
    return activity.getTitleColor();
  }

  public final int getVolumeControlStream() {
    return activity.getVolumeControlStream();
  }

  @Override
  public int getWallpaperDesiredMinimumHeight() {
    return proxyActivity.proxyGetWallpaperDesiredMinimumHeight();
  }

  @Override
  public int getWallpaperDesiredMinimumWidth() {
    return proxyActivity.proxyGetWallpaperDesiredMinimumWidth();
  }

  public Window getWindow() {
    return proxyActivity.proxyGetWindow();
  }

  public WindowManager getWindowManager() {
    return proxyActivity.proxyGetWindowManager();
  }

  public boolean hasWindowFocus() {
    return proxyActivity.proxyHasWindowFocus();
  }

  public final boolean isChild() {
    return activity.isChild();
  }

  public boolean isFinishing() {
    return proxyActivity.proxyIsFinishing();
  }

  public boolean isTaskRoot() {
    return proxyActivity.proxyIsTaskRoot();
  }

  @Deprecated
  public final Cursor managedQuery(Uri uri, String[] projection, String selection,
      String[] selectionArgs, String sortOrder) {
    return activity.managedQuery(uri, projection, selection, selectionArgs, sortOrder);
  }

  public boolean moveTaskToBack(boolean nonRoot) {
    return proxyActivity.proxyMoveTaskToBack(nonRoot);
  }

  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    proxyActivity.proxyOnActivityResult(requestCode, resultCode, data);
  }

  protected void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) {
    proxyActivity.proxyOnApplyThemeResource(theme, resid, first);
  }

  public void onAttachedToWindow() {
    proxyActivity.proxyOnAttachedToWindow();
  }

  public void onBackPressed() {
    proxyActivity.proxyOnBackPressed();
  }

  protected void onChildTitleChanged(Activity childActivity, CharSequence title) {
    proxyActivity.proxyOnChildTitleChanged(childActivity, title);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    proxyActivity.proxyOnConfigurationChanged(newConfig);
  }

  public void onContentChanged() {
    proxyActivity.proxyOnContentChanged();
  }

  public boolean onContextItemSelected(MenuItem item) {
    return proxyActivity.proxyOnContextItemSelected(item);
  }

  public void onContextMenuClosed(Menu menu) {
    proxyActivity.proxyOnContextMenuClosed(menu);
  }

  protected void onCreate(Bundle savedInstanceState) {
    // Only a top-level activity is pushed onto the loader's stack; an activity embedded in a
    // parent is not tracked. onDestroy pops under the same condition, so the push and pop stay
    // paired.
    if(activity.getParent() == null){
      PluginLoader loader = PluginLoader.getPlugin(getTargetPackageName());
      loader.pushActivity(activity);
    }
    // Set before proxyOnCreate, so getApplicationContext calls made during the holder's create
    // work already use the base-context path.
    bOnCreateCalled = true;
    proxyActivity.proxyOnCreate(savedInstanceState);
    // Reports after the holder's create has finished, and passes the host Activity, not this
    // wrapper, to the callbacks.
    if(sActivityLifecycleCallbacks!=null && !getClass().equals(MAActivity.class)){
    	sActivityLifecycleCallbacks.onActivityCreated(activity, savedInstanceState);
    }
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, 
      ContextMenu.ContextMenuInfo menuInfo) {
    proxyActivity.proxyOnCreateContextMenu(menu, v, menuInfo);
  }

  public CharSequence onCreateDescription() {
    // Returns null without asking the holder; onCreateDialog, onCreatePanelView and onCreateView
    // below do the same.
    return null;
  }

  protected Dialog onCreateDialog(int id) {
    return null;
  }

  public boolean onCreatePanelMenu(int featureId, Menu menu) {
    return proxyActivity.proxyOnCreatePanelMenu(featureId, menu);
  }

  public View onCreatePanelView(int featureId) {
    return null;
  }

  public boolean onCreateThumbnail(Bitmap outBitmap, Canvas canvas) {
    return proxyActivity.proxyOnCreateThumbnail(outBitmap, canvas);
  }

  @Override
  public View onCreateView(String name, Context context, AttributeSet attrs) {
    return null;
  }

  protected void onDestroy() {
    // Teardown runs in the reverse order of onCreate: the holder's destroy runs first, and only
    // then is the activity popped from the loader and reported as destroyed.
    proxyActivity.proxyOnDestroy();
    if(activity.getParent() == null){
      PluginLoader loader = PluginLoader.getPlugin(getTargetPackageName());
      loader.popActivity(activity);
    }
    if(sActivityLifecycleCallbacks!=null && !getClass().equals(MAActivity.class)){
    	sActivityLifecycleCallbacks.onActivityDestroyed(activity);
    }
  }

  public void onDetachedFromWindow() {
    proxyActivity.proxyOnDetachedFromWindow();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    return proxyActivity.proxyOnKeyDown(keyCode, event); 
  }

  @Override
  public boolean onKeyLongPress(int keyCode, KeyEvent event) {
    return proxyActivity.proxyOnKeyLongPress(keyCode, event); 
  }

  @Override
  public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
    return proxyActivity.proxyOnKeyMultiple(keyCode, repeatCount, event); 
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    return proxyActivity.proxyOnKeyUp(keyCode, event); 
  }

  @Override
  public void onLowMemory() {
    proxyActivity.proxyOnLowMemory();
  }

  public boolean onMenuItemSelected(int featureId, MenuItem item) {
    return proxyActivity.proxyOnMenuItemSelected(featureId, item);
  }

  public boolean onMenuOpened(int featureId, Menu menu) {
    return proxyActivity.proxyOnMenuOpened(featureId, menu);
  }

  protected void onNewIntent(Intent intent) {

  }

  public boolean onOptionsItemSelected(MenuItem item) {
    return proxyActivity.proxyOnOptionsItemSelected(item);
  }

  public void onOptionsMenuClosed(Menu menu) {
    proxyActivity.proxyOnOptionsMenuClosed(menu);
  }

  public void onPanelClosed(int featureId, Menu menu) {
    proxyActivity.proxyOnPanelClosed(featureId, menu);
  }

  protected void onPause() {
    // Like onStart, onResume, onStop and onSaveInstanceState, this forwards first and then
    // reports, and only when the runtime class is a subclass of MAActivity.
    proxyActivity.proxyOnPause();
    if(sActivityLifecycleCallbacks!=null && !getClass().equals(MAActivity.class)){
    	sActivityLifecycleCallbacks.onActivityPaused(activity);
    }
  } 

  protected void onPostCreate(Bundle savedInstanceState) {
    proxyActivity.proxyOnPostCreate(savedInstanceState);
  }

  protected void onPostResume() {
    proxyActivity.proxyOnPostResume();
  }

  public void onPrepareDialog(int id, Dialog dialog) {
    proxyActivity.proxyOnPrepareDialog(id, dialog);
  }

  public boolean onPrepareOptionsMenu(Menu menu) {
    return proxyActivity.proxyOnPrepareOptionsMenu(menu);
  }

  public boolean onPreparePanel(int featureId, View view, Menu menu) {
    return proxyActivity.proxyOnPreparePanel(featureId, view, menu);
  }

  public void onRestart() {
    proxyActivity.proxyOnRestart();
  }

  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    proxyActivity.proxyOnRestoreInstanceState(savedInstanceState);
  }

  protected void onResume() {
    proxyActivity.proxyOnResume();
    if(sActivityLifecycleCallbacks!=null && !getClass().equals(MAActivity.class)){
    	sActivityLifecycleCallbacks.onActivityResumed(activity);
    }
  }

  public Object onRetainNonConfigurationInstance() {
    return proxyActivity.proxyOnRetainNonConfigurationInstance();
  }

  protected void onSaveInstanceState(Bundle outState) {
    // The callbacks receive the same outState the holder wrote into, so anything they add is saved
    // together with it.
    proxyActivity.proxyOnSaveInstanceState(outState);
    if(sActivityLifecycleCallbacks!=null && !getClass().equals(MAActivity.class)){
    	sActivityLifecycleCallbacks.onActivitySaveInstanceState(activity, outState);
    }
  }

  public boolean onSearchRequested() {
    return proxyActivity.proxyOnSearchRequested();
  }

  protected void onStart() {
    proxyActivity.proxyOnStart();
    if(sActivityLifecycleCallbacks!=null && !getClass().equals(MAActivity.class)){
    	sActivityLifecycleCallbacks.onActivityStarted(activity);
    }
  }

  protected void onStop() {
    proxyActivity.proxyOnStop();
    if(sActivityLifecycleCallbacks!=null && !getClass().equals(MAActivity.class)){
    	sActivityLifecycleCallbacks.onActivityStopped(activity);
    }
  }

  protected void onTitleChanged(CharSequence title, int color) {
    proxyActivity.proxyOnTitleChanged(title, color);
  }

  public boolean onTouchEvent(MotionEvent event) {
    return proxyActivity.proxyOnTouchEvent(event);
  }

  public boolean onTrackballEvent(MotionEvent event) {
    return proxyActivity.proxyOnTrackballEvent(event);
  }

  public void onUserInteraction() {
    proxyActivity.proxyOnUserInteraction();
  }

  protected void onUserLeaveHint() {
  }

  public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
    proxyActivity.proxyOnWindowAttributesChanged(params);
  }

  public void onWindowFocusChanged(boolean hasFocus) {
    proxyActivity.proxyOnWindowFocusChanged(hasFocus);
  }

  public void openContextMenu(View view) {
    proxyActivity.proxyOpenContextMenu(view);
  }

  @Override
  public FileInputStream openFileInput(String name) throws FileNotFoundException {
    return activity.openFileInput(name);
  }

  @Override
  public FileOutputStream openFileOutput(String name, int mode) throws FileNotFoundException {
    return activity.openFileOutput(name, mode);
  }

  public void openOptionsMenu() {
    proxyActivity.proxyOpenOptionsMenu();
  }

  @Override
  public SQLiteDatabase openOrCreateDatabase(String name, int mode,
      SQLiteDatabase.CursorFactory factory) {
    PluginLoader loader = PluginLoader.getPlugin(getTargetPackageName());

    // Uses the same prefix rule as getSharedPreferences, so a plugin's databases and preferences
    // share the "package_name" naming. The database is then opened through the host Activity.
    if (loader.usesDataPrefix()) {
      name = getTargetPackageName() + "_" + name;
    }

    return activity.openOrCreateDatabase(name, mode, factory);
  }

  public void overridePendingTransition(int enterAnim, int exitAnim) {
    proxyActivity.proxyOverridePendingTransition(enterAnim, exitAnim);
  }

  public void registerForContextMenu(View view) {
    proxyActivity.proxyRegisterForContextMenu(view);
  } 

  @Override
  public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
    // Goes to the holder's registerReceiver rather than a proxy-prefixed method;
    // unregisterReceiver at the end of the class uses the matching call.
    return proxyActivity.registerReceiver(receiver, filter);
  } 

  public final void removeDialog(int id) {
    activity.removeDialog(id);
  }

  public final boolean requestWindowFeature(int featureId) {
    return activity.requestWindowFeature(featureId);
  }
  
  public final void runOnUiThread(Runnable action) {
    activity.runOnUiThread(action);
  }

  @Override
  public void sendBroadcast(Intent intent) {
    PluginLoader loader = PluginLoader.getPlugin(getTargetPackageName());
    // The loader's return value is not used, so any change it makes lands on the caller's Intent
    // object before the base context sends it. Both sendBroadcast overloads do this.
    loader.prepareReceiverIntent(intent);

    super.sendBroadcast(intent);
  }

  @Override
  public void sendBroadcast(Intent intent, String receiverPermission) {
    PluginLoader loader = PluginLoader.getPlugin(getTargetPackageName());
    loader.prepareReceiverIntent(intent);

    super.sendBroadcast(intent, receiverPermission); 
  }

  public void setActivityProxy(ProxyTargetHolder proxy) {
    // The host Activity is read from the holder before attachBaseContext, because it becomes the
    // base context. After this call the inherited Context methods resolve against the host. Call
    // this once, before any lifecycle or forwarding method.
    activity = proxy.getActivity();
    proxyActivity = proxy;

    attachBaseContext(activity);
  }


  public void setContentView(int layoutResID) {
    // LayoutInflater.from(this) goes through the getSystemService override above, so it gets an
    // inflater bound to this wrapper. Because the root is null, the layout's root attributes for
    // its parent's LayoutParams are not applied. The other setContentView overloads forward a
    // ready-made view.
    View view = LayoutInflater.from(this).inflate(layoutResID, null);
    proxyActivity.proxySetContentView(view); 
  }

  public void setContentView(View view) {
    proxyActivity.proxySetContentView(view);
  }

  public void setContentView(View view, ViewGroup.LayoutParams params) {
    proxyActivity.proxySetContentView(view, params);
  }

  public final void setDefaultKeyMode(int mode) {
    activity.setDefaultKeyMode(mode);
  }

  public final void setFeatureDrawable(int featureId, Drawable drawable) { 
    activity.setFeatureDrawable(featureId, drawable);
  }

  public final void setFeatureDrawableAlpha(int featureId, int alpha) {
    activity.setFeatureDrawableAlpha(featureId, alpha);
  }

  public final void setFeatureDrawableResource(int featureId, int resId) {
    activity.setFeatureDrawableResource(featureId, resId);
  }

  public final void setFeatureDrawableUri(int featureId, Uri uri) {
    activity.setFeatureDrawableUri(featureId, uri);
  }

  public void setFinishOnTouchOutside(boolean finish) {
    // Forwards to the holder method spelled proxysetFinishOnTouchOutside, with a lowercase "s"
    // after "proxy".
    proxyActivity.proxysetFinishOnTouchOutside(finish);
  }

  public final void setProgress(int value) {
    activity.setProgress(value);
  }

  public final void setProgressBarIndeterminate(boolean indeterminate) {
    activity.setProgressBarIndeterminate(indeterminate);
  }

  public final void setProgressBarIndeterminateVisibility(boolean visible) {
    activity.setProgressBarIndeterminateVisibility(visible);
  }

  public final void setProgressBarVisibility(boolean visible) {
    activity.setProgressBarVisibility(visible);
  }

  public void setRequestedOrientation(int requestedOrientation) {
    proxyActivity.proxySetRequestedOrientation(requestedOrientation);
  }

  public final void setResult(int resultCode) {
    // Results are set on the host Activity, so a plugin caller receives them as that Activity's
    // result; RESULT_OK and RESULT_CANCELED above carry the same values.
    activity.setResult(resultCode);
  } 

  public final void setResult(int resultCode, Intent data) {
    activity.setResult(resultCode, data);
  } 

  public final void setSecondaryProgress(int secondaryProgress) {
    activity.setSecondaryProgress(secondaryProgress);
  }

  public void setTitle(int titleId) {
    proxyActivity.proxySetTitle(titleId);
  }

  public void setTitle(CharSequence title) {
    proxyActivity.proxySetTitle(title);
  }

  public void setTitleColor(int textColor) {
    proxyActivity.proxySetTitleColor(textColor);
  }

  public void setVisible(boolean visible) {
    proxyActivity.proxySetVisible(visible);
  }

  public final void setVolumeControlStream(int streamType) {
    activity.setVolumeControlStream(streamType);
  }

  public final void showDialog(int id) {
    activity.showDialog(id);
  }

  @Override
  public void startActivity(Intent intent) {
    PluginLoader loader = PluginLoader.getPlugin(getTargetPackageName());
    // The loader may rewrite the intent in place before the holder starts it;
    // startActivityForResult does the same. startActivityFromChild, startActivityIfNeeded and
    // startNextMatchingActivity forward their intents unchanged.
    loader.remapStartActivityIntent(intent);

    proxyActivity.proxyStartActivity(intent);
  }

  public void startActivityForResult(Intent intent, int requestCode) {
    PluginLoader loader = PluginLoader.getPlugin(getTargetPackageName());
    loader.remapStartActivityIntent(intent);

    proxyActivity.proxyStartActivityForResult(intent, requestCode);
  }

  public void startActivityFromChild(Activity child, Intent intent, int requestCode) {
    proxyActivity.proxyStartActivityFromChild(child, intent, requestCode);
  }

  public boolean startActivityIfNeeded(Intent intent, int requestCode) {
    return proxyActivity.proxyStartActivityIfNeeded(intent, requestCode);
  }

  @Override
  public void startIntentSender(IntentSender intent, Intent fillInIntent,
      int flagsMask, int flagsValues, int extraFlags)
      throws IntentSender.SendIntentException {
    // Intent senders go straight to the holder; the loader does not touch the fill-in intent.
    proxyActivity.proxyStartIntentSender(intent, fillInIntent, 
        flagsMask, flagsValues, extraFlags);
  }

  public void startIntentSenderForResult(IntentSender intent, int requestCode,
      Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags)
      throws IntentSender.SendIntentException {
    proxyActivity.proxyStartIntentSenderForResult(intent, requestCode, 
        fillInIntent, flagsMask, flagsValues, extraFlags);
  }

  public void startManagingCursor(Cursor c) {
    proxyActivity.proxyStartManagingCursor(c);
  }

  public boolean startNextMatchingActivity(Intent intent) {
    return proxyActivity.proxyStartNextMatchingActivity(intent);
  }

  public void startSearch(String initialQuery, boolean selectInitialQuery,
      Bundle appSearchData, boolean globalSearch) {
    proxyActivity.proxyStartSearch(initialQuery, selectInitialQuery, 
        appSearchData,  globalSearch);
  } 

  @Override
  public ComponentName startService(Intent intent) {
    PluginLoader loader = PluginLoader.getPlugin(getTargetPackageName());
    // The intent is prepared by the loader before the holder starts the service. stopService
    // prepares its intent the same way, so a stop request is rewritten just as the matching start
    // was.
    loader.prepareServiceIntent(intent);

    return proxyActivity.proxyStartService(intent);
  }

  public void stopManagingCursor(Cursor c) {
    proxyActivity.proxyStopManagingCursor(c);
  }

  @Override
  public boolean stopService(Intent name) {
    PluginLoader.getPlugin(getTargetPackageName()).prepareServiceIntent(name);
    return proxyActivity.proxyStopService(name); 
  }

  public void takeKeyEvents(boolean get) {
    // Key events are delivered through the host, and the onKey* callbacks above forward their
    // results back through the holder.
    proxyActivity.proxyTakeKeyEvents(get);
  }

  public void unregisterForContextMenu(View view) {
    proxyActivity.proxyUnregisterForContextMenu(view);
  }

  @Override
  public void unregisterReceiver(BroadcastReceiver receiver) {
    // Undoes registerReceiver by going through the same holder method family, not the base
    // context.
    proxyActivity.unregisterReceiver(receiver);
  }
  
}
