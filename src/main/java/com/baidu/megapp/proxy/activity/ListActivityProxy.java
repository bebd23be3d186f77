/*
 * Runs a plugin's list screen inside a ListActivity that the system can start. During onCreate it
 * reads a class name and a package from the launching intent, loads that class through the
 * plugin's class loader and keeps the instance in targetActivity. From then on the overrides
 * forward Activity and ListActivity calls to that instance: public methods are called directly,
 * and protected callbacks go through ReflectHelper by name. While targetActivity is null, each
 * forwarding override runs ListActivity's behaviour instead. If the plugin is not loaded yet, the
 * proxy finishes and hands the intent to TargetActivator.
 */
package com.baidu.megapp.proxy.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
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
import android.text.TextUtils;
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
import android.widget.ListAdapter;
import android.widget.ListView;

import com.baidu.megapp.api.TargetActivator;
import com.baidu.megapp.ma.MAActivity;
import com.baidu.megapp.ma.MAListActivity;
import com.baidu.PluginLoader;
import com.baidu.IActivityProxy;
import com.baidu.ReflectHelper;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public class ListActivityProxy extends ListActivity implements IActivityProxy {

	/**
	 * Plugin instance that receives forwarded calls. It is null from construction until
	 * loadTargetActivity succeeds, and it stays null when the plugin is not loaded or the class
	 * fails to load; in those cases the null checks below route to ListActivity. It is assigned at
	 * most once, because loadTargetActivity does nothing while it is set.
	 */
	private MAListActivity targetActivity;

	/**
	 * The system creates activities through a no-argument constructor. No target exists yet, so
	 * any call made before onCreate falls through to ListActivity.
	 */
	public ListActivityProxy() {
	}

	/**
	 * Once a target exists, added views go to the target. proxyAddContentView is the variant that
	 * always adds through ListActivity to the proxy's own window.
	 */
	@Override
	public void addContentView(View arg0, ViewGroup.LayoutParams arg1) {
		if (targetActivity != null) {
			targetActivity.addContentView(arg0, arg1);
		} else {
			super.addContentView(arg0, arg1);
		}

	}

	/**
	 * Service bindings made through the proxy are issued by the target once it is loaded. The
	 * returned flag is whatever the target reports.
	 */
	@Override
	public boolean bindService(Intent arg0, ServiceConnection arg1, int arg2) {
		if (targetActivity != null) {
			return targetActivity.bindService(arg0, arg1, arg2);
		}
		return super.bindService(arg0, arg1, arg2);
	}

	/**
	 * Closing a menu is requested from the target when one exists. Without a target, ListActivity
	 * closes the proxy's own context menu.
	 */
	@Override
	public void closeContextMenu() {
		if (targetActivity != null) {
			targetActivity.closeContextMenu();
		} else {
			super.closeContextMenu();
		}
	}

	@Override
	public void closeOptionsMenu() {
		if (targetActivity != null) {
			targetActivity.closeOptionsMenu();
		} else {
			super.closeOptionsMenu();
		}

	}

	/**
	 * With a target, the target creates the pending result for this request code. Without one,
	 * ListActivity creates it, and the result is later delivered to onActivityResult below.
	 */
	@Override
	public PendingIntent createPendingResult(int arg0, Intent arg1, int arg2) {
		if (targetActivity != null) {
			return targetActivity.createPendingResult(arg0, arg1, arg2);
		}
		return super.createPendingResult(arg0, arg1, arg2);
	}

	/**
	 * Generic motion events are handed to the target whole, and its boolean decides whether the
	 * event counts as consumed.
	 */
	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent ev) {
		if (targetActivity != null) {
			return targetActivity.dispatchGenericMotionEvent(ev);
		}
		return super.dispatchGenericMotionEvent(ev);
	}

	/**
	 * Key events go entirely to the target when it is loaded, so ListActivity's dispatch runs here
	 * only while no target exists. proxyDispatchKeyEvent is the direct path to that base dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (targetActivity != null) {
			return targetActivity.dispatchKeyEvent(event);
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Shortcut keys follow the same routing as dispatchKeyEvent: the target answers once loaded,
	 * otherwise ListActivity does.
	 */
	@Override
	public boolean dispatchKeyShortcutEvent(KeyEvent event) {
		if (targetActivity != null) {
			return targetActivity.dispatchKeyShortcutEvent(event);
		}
		return super.dispatchKeyShortcutEvent(event);
	}

	/**
	 * Accessibility text for the window is filled in by the target when one exists.
	 */
	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
		if (targetActivity != null) {
			return targetActivity.dispatchPopulateAccessibilityEvent(event);
		}
		return super.dispatchPopulateAccessibilityEvent(event);
	}

	/**
	 * The boolean from the target is returned unchanged. A target that returns false leaves the
	 * touch unconsumed as far as the framework is concerned.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (targetActivity != null) {
			return targetActivity.dispatchTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean dispatchTrackballEvent(MotionEvent ev) {
		if (targetActivity != null) {
			return targetActivity.dispatchTrackballEvent(ev);
		}
		return super.dispatchTrackballEvent(ev);
	}

	@Override
	public void dump(String prefix, FileDescriptor fd, PrintWriter writer,
			String[] args) {
	}

	/**
	 * View lookups are answered by the target once it is loaded. proxyFindViewById searches the
	 * proxy's own window instead.
	 */
	@Override
	public View findViewById(int id) {
		if (targetActivity != null) {
			return targetActivity.findViewById(id);
		}
		return super.findViewById(id);
	}

	/**
	 * With a target loaded, finishing is requested from the target rather than from ListActivity.
	 * loadTargetActivity calls this before any target exists, so in that path it reaches
	 * super.finish.
	 */
	@Override
	public void finish() {
		if (targetActivity != null) {
			targetActivity.finish();
		} else {
			super.finish();
		}
	}

	/**
	 * Finishing a child started with this request code is left to the target when it is present.
	 */
	@Override
	public void finishActivity(int arg0) {
		if (targetActivity != null) {
			targetActivity.finishActivity(arg0);
		} else {
			super.finishActivity(arg0);
		}
	}

	@Override
	public void finishActivityFromChild(Activity arg0, int arg1) {
		if (targetActivity != null) {
			targetActivity.finishActivityFromChild(arg0, arg1);
		} else {
			super.finishActivityFromChild(arg0, arg1);
		}
	}

	@Override
	public void finishFromChild(Activity arg0) {
		if (targetActivity != null) {
			targetActivity.finishFromChild(arg0);
		} else {
			super.finishFromChild(arg0);
		}
	}

	/**
	 * Returns the proxy itself, never the target, so callers get the Activity instance that the
	 * system actually manages.
	 */
	@Override
	public Activity getActivity() {
		return this;
	}

	/**
	 * After loading, application-level lookups made through the proxy resolve through the target.
	 */
	@Override
	public Context getApplicationContext() {
		if (targetActivity != null) {
			return targetActivity.getApplicationContext();
		}
		return super.getApplicationContext();
	}

	/**
	 * Asset, resource and class-loader lookups all switch to the target once it exists. Code that
	 * loads resources through the proxy context therefore sees whatever the target supplies.
	 */
	@Override
	public AssetManager getAssets() {
		if (targetActivity != null) {
			return targetActivity.getAssets();
		}
		return super.getAssets();
	}

	/**
	 * The calling component comes from the target once it is loaded. ListActivity's version, used
	 * without a target, returns null when the activity was not started for a result.
	 */
	@Override
	public ComponentName getCallingActivity() {
		if (targetActivity != null) {
			return targetActivity.getCallingActivity();
		}
		return super.getCallingActivity();
	}

	@Override
	public String getCallingPackage() {
		if (targetActivity != null) {
			return targetActivity.getCallingPackage();
		}
		return super.getCallingPackage();
	}

	@Override
	public int getChangingConfigurations() {
		return -1;
	}

	/**
	 * Once loaded, classes requested through the proxy come from the target's loader rather than
	 * the one that loaded the proxy.
	 */
	@Override
	public ClassLoader getClassLoader() {
		if (targetActivity != null) {
			return targetActivity.getClassLoader();
		}
		return super.getClassLoader();
	}

	@Override
	public View getCurrentFocus() {
		if (targetActivity != null) {
			return targetActivity.getCurrentFocus();
		}
		return super.getCurrentFocus();
	}

	/**
	 * Before a target exists, this returns the proxy's launching intent, which loadTargetActivity
	 * reads for the class and package extras. Afterwards the target's intent is returned, while
	 * proxyGetIntent still reads the proxy's own.
	 */
	@Override
	public Intent getIntent() {
		if (targetActivity != null) {
			return targetActivity.getIntent();
		}
		return super.getIntent();
	}

	/**
	 * Inflaters requested from the proxy come from the target when loaded, so layouts inflated
	 * with them use the target's context.
	 */
	@Override
	public LayoutInflater getLayoutInflater() {
		if (targetActivity != null) {
			return targetActivity.getLayoutInflater();
		}
		return super.getLayoutInflater();
	}

	/**
	 * List adapter requests go to the target. ListActivity's own adapter stays reachable through
	 * proxyGetListAdapter.
	 */
	@Override
	public ListAdapter getListAdapter() {
		if (targetActivity != null) {
			return targetActivity.getListAdapter();
		}
		return super.getListAdapter();
	}

	/**
	 * The list view returned is the target's once loaded. proxyGetListView returns the one
	 * ListActivity created for the proxy.
	 */
	@Override
	public ListView getListView() {
		if (targetActivity != null) {
			return targetActivity.getListView();
		}
		return super.getListView();
	}

	@Override
	public String getLocalClassName() {
		if (targetActivity != null) {
			return targetActivity.getLocalClassName();
		}
		return super.getLocalClassName();
	}

	/**
	 * Returns the same field as getTarget, which is null until a target has been loaded.
	 */
	public MAActivity getMAActivity() {

		return targetActivity;
	}

	/**
	 * Menu inflation uses the target's inflater once it is loaded, so menu resource ids are
	 * resolved on the target's side.
	 */
	@Override
	public MenuInflater getMenuInflater() {
		if (targetActivity != null) {
			return targetActivity.getMenuInflater();
		}
		return super.getMenuInflater();
	}

	@Override
	public PackageManager getPackageManager() {
		if (targetActivity != null) {
			return targetActivity.getPackageManager();
		}
		return super.getPackageManager();
	}

	/**
	 * Activity-private preferences are opened by the target when loaded, so the preference file is
	 * chosen by the target rather than by the proxy's class name.
	 */
	@Override
	public SharedPreferences getPreferences(int arg0) {
		if (targetActivity != null) {
			return targetActivity.getPreferences(arg0);
		}
		return super.getPreferences(arg0);
	}

	/**
	 * Orientation reads and writes, here and in setRequestedOrientation, both go to the target
	 * once it exists.
	 */
	@Override
	public int getRequestedOrientation() {
		if (targetActivity != null) {
			return targetActivity.getRequestedOrientation();
		}
		return super.getRequestedOrientation();
	}

	@Override
	public Resources getResources() {
		if (targetActivity != null) {
			return targetActivity.getResources();
		}
		return super.getResources();
	}

	/**
	 * Selection state is read from the target's list; without a target it comes from
	 * ListActivity's own list view.
	 */
	@Override
	public long getSelectedItemId() {
		if (targetActivity != null) {
			return targetActivity.getSelectedItemId();
		}
		return super.getSelectedItemId();
	}

	@Override
	public int getSelectedItemPosition() {
		if (targetActivity != null) {
			return targetActivity.getSelectedItemPosition();
		}
		return super.getSelectedItemPosition();
	}

	/**
	 * Named preference files are opened through the target once it is loaded, so the name and mode
	 * are passed to it unchanged.
	 */
	@Override
	public SharedPreferences getSharedPreferences(String arg0, int arg1) {
		if (targetActivity != null) {
			return targetActivity.getSharedPreferences(arg0, arg1);
		}
		return super.getSharedPreferences(arg0, arg1);
	}

	/**
	 * Service lookups by name, including layout inflater lookups, are answered by the target once
	 * it exists.
	 */
	@Override
	public Object getSystemService(String name) {
		if (targetActivity != null) {
			return targetActivity.getSystemService(name);
		}
		return super.getSystemService(name);
	}

	/**
	 * Part of IActivityProxy. Callers get null until loadTargetActivity succeeds, and still get
	 * null if loading failed.
	 */
	@Override
	public MAActivity getTarget() {
		return targetActivity;
	}

	/**
	 * The task id is taken from the target when loaded. proxyGetTaskId reads the task that the
	 * system assigned to the proxy.
	 */
	@Override
	public int getTaskId() {
		if (targetActivity != null) {
			return targetActivity.getTaskId();
		}
		return super.getTaskId();
	}

	/**
	 * The theme reported is the target's once it is loaded. This pairs with setTheme, which sends
	 * the plugin theme to the target.
	 */
	@Override
	public Resources.Theme getTheme() {
		if (targetActivity != null) {
			return targetActivity.getTheme();
		}
		return super.getTheme();
	}

	@Override
	public int getWallpaperDesiredMinimumHeight() {
		if (targetActivity != null) {
			return targetActivity.getWallpaperDesiredMinimumHeight();
		}
		return super.getWallpaperDesiredMinimumHeight();
	}

	@Override
	public int getWallpaperDesiredMinimumWidth() {
		if (targetActivity != null) {
			return targetActivity.getWallpaperDesiredMinimumWidth();
		}
		return super.getWallpaperDesiredMinimumWidth();
	}

	/**
	 * Window lookups go to the target when it is loaded. proxyGetWindow returns the window that
	 * ListActivity attached to the proxy.
	 */
	@Override
	public Window getWindow() {
		if (targetActivity != null) {
			return targetActivity.getWindow();
		}
		return super.getWindow();
	}

	@Override
	public WindowManager getWindowManager() {
		if (targetActivity != null) {
			return targetActivity.getWindowManager();
		}
		return super.getWindowManager();
	}

	@Override
	public boolean hasWindowFocus() {
		if (targetActivity != null) {
			return targetActivity.hasWindowFocus();
		}
		return super.hasWindowFocus();
	}

	/**
	 * Finishing state is reported by the target once it is loaded. loadTargetActivity checks
	 * super.isFinishing, so its guard reads the proxy's own state.
	 */
	@Override
	public boolean isFinishing() {
		if (targetActivity != null) {
			return targetActivity.isFinishing();
		}
		return super.isFinishing();
	}

	/**
	 * Whether this is the task root is answered by the target when one exists.
	 */
	@Override
	public boolean isTaskRoot() {
		if (targetActivity != null) {
			return targetActivity.isTaskRoot();
		}
		return super.isTaskRoot();
	}

	/**
	 * Loads the plugin class named in the intent, at most once. The guard skips the work when a
	 * target is already set or the proxy is already finishing, so a repeated call does nothing.
	 * onCreate calls it first.
	 */
	public void loadTargetActivity() {
		// Both conditions hold on a normal first launch. A proxy that is already finishing keeps
		// targetActivity null, so every call falls through to ListActivity.
		if (targetActivity == null && !super.isFinishing()) {
			// targetActivity is still null here, so this returns the proxy's own launching intent.
			Intent intent = getIntent();
			// Without an intent there is nothing to load, so the proxy closes itself and stays
			// without a target.
			if (intent == null) {
				finish();
				return;
			}
			// Class name of the plugin activity to instantiate. It is null if the extra is absent.
			String intentStr = intent
					.getStringExtra("megapp_extra_target_activity");
			// Package of the plugin that owns the class. It is used to check loading, to find the
			// plugin's class loader and to look up the theme.
			String targetPacakgeName = intent
					.getStringExtra("megapp_extra_target_pacakgename");
			if (!PluginLoader.isLoaded(targetPacakgeName)) {
				// plugin not loaded yet: close this proxy and relaunch the target through the activator
				finish();
				// A missing class extra becomes an empty string, so the ComponentName below is not
				// built with a null class name.
				String target = intentStr == null ? "" : intentStr;
				// Without a package name there is nothing to relaunch, so the proxy only finishes.
				if (!TextUtils.isEmpty(targetPacakgeName)) {
					// Copies the launching intent with its extras and points the copy at the
					// plugin component. TargetActivator then receives both the destination and the
					// original data.
					Intent lintent = new Intent(getIntent());
					ComponentName com = new ComponentName(
							targetPacakgeName, target);
					lintent.setComponent(com);
					// The proxy has already called finish, so launching the target once the plugin
					// is loaded is left entirely to TargetActivator.
					TargetActivator.loadTargetAndRun(this,
							lintent);
				}
				// Returns without a target, so onCreate takes its super.onCreate branch.
				return;
			}
			try {

				// asSubclass throws ClassCastException for a class outside the MAListActivity
				// hierarchy. The catch clauses below do not handle that exception, so it
				// propagates out of onCreate.
				Class<?> cls = PluginLoader.getPlugin(targetPacakgeName)
						.getClassLoader2().loadClass(intentStr)
						.asSubclass(MAListActivity.class);
				// newInstance uses the class's no-argument constructor. The field is assigned only
				// after construction succeeds, so any of the caught failures leaves it null.
				targetActivity = (MAListActivity) cls.newInstance();
				// Links the target back to this proxy and records its package before any lifecycle
				// call reaches it. onCreate forwards to the target right after this method
				// returns.
				targetActivity.setActivityProxy(this);
				targetActivity.setTargetPackagename(targetPacakgeName);
				// The looked-up value is used as a theme resource id. Because targetActivity is
				// already set at this point, setTheme below forwards the id to the target instead
				// of applying it through ListActivity.
				int theme = PluginLoader.getPlugin(targetPacakgeName)
						.getActivityFlag(intentStr);
				setTheme(theme);

			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Moving the task is requested from the target. The argument says whether a non-root activity
	 * may move the task, and the result reports whether it moved.
	 */
	@Override
	public boolean moveTaskToBack(boolean arg0) {
		if (targetActivity != null) {
			return targetActivity.moveTaskToBack(arg0);
		}
		return super.moveTaskToBack(arg0);
	}

	/**
	 * onActivityResult is protected in Activity, so this class cannot call it on an object of
	 * another class. ReflectHelper invokes it by name with the listed parameter types, passing the
	 * arguments boxed in declaration order.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (targetActivity != null) {
			ReflectHelper.invoke(targetActivity, "onActivityResult",
					new Class[] { int.class, int.class,
							Intent.class }, new Object[] { requestCode,
							resultCode, data });
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Theme application is forwarded the same reflective way, with the theme, the resource id and
	 * the first-time flag in that order.
	 */
	@Override
	protected void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) {
		if (targetActivity != null) {
			ReflectHelper.invoke(targetActivity,
					"onApplyThemeResource",
					new Class[] { Resources.Theme.class, int.class, boolean.class },
					new Object[] { theme, resid, first });
		} else {
			super.onApplyThemeResource(theme, resid, first);
		}
	}

	/**
	 * This callback is public, so the target is called directly with no reflection.
	 */
	@Override
	public void onAttachedToWindow() {
		if (targetActivity != null) {
			targetActivity.onAttachedToWindow();
		} else {
			super.onAttachedToWindow();
		}

	}

	/**
	 * Back presses go to the target. ListActivity's onBackPressed, which finishes the activity,
	 * runs only without a target or through proxyOnBackPressed.
	 */
	@Override
	public void onBackPressed() {
		if (targetActivity != null) {
			targetActivity.onBackPressed();
		} else {
			super.onBackPressed();
		}

	}

	@Override
	protected void onChildTitleChanged(Activity childActivity, CharSequence title) {
		if (targetActivity != null) {
			ReflectHelper.invoke(targetActivity, "onChildTitleChanged",
					new Class[] { Activity.class, CharSequence.class },
					new Object[] { childActivity, title });
		} else {
			super.onChildTitleChanged(childActivity, title);
		}
	}

	/**
	 * Configuration changes reach the target directly, because the callback is public.
	 * proxyOnConfigurationChanged lets the base class handle them instead.
	 */
	@Override
	public void onConfigurationChanged(Configuration config) {
		if (targetActivity != null) {
			targetActivity.onConfigurationChanged(config);
		} else {
			super.onConfigurationChanged(config);
		}

	}

	/**
	 * Content-changed notifications for the proxy's window are passed on to the target.
	 */
	@Override
	public void onContentChanged() {
		if (targetActivity != null) {
			targetActivity.onContentChanged();
		} else {
			super.onContentChanged();
		}

	}

	/**
	 * The target decides whether a context menu item was handled, and its boolean is returned to
	 * the framework.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem menu) {
		if (targetActivity != null) {
			return targetActivity.onContextItemSelected(menu);
		}
		return super.onContextItemSelected(menu);
	}

	@Override
	public void onContextMenuClosed(Menu menu) {
		if (targetActivity != null) {
			targetActivity.onContextMenuClosed(menu);
		} else {
			super.onContextMenuClosed(menu);
		}

	}

	/**
	 * loadTargetActivity must run first, because the field is still null here. When it yields a
	 * target, onCreate goes to the target by reflection. Otherwise super.onCreate runs, as
	 * Activity requires of every onCreate, even when the proxy has just finished itself.
	 * proxyOnCreate is the way to reach the base onCreate when a target is loaded.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		loadTargetActivity();
		if (targetActivity != null) {
			// savedInstanceState is passed through unchanged, so the target restores from the same
			// bundle the proxy received.
			ReflectHelper.invoke(targetActivity, "onCreate",
					new Class[] { Bundle.class },
					new Object[] { savedInstanceState });
		} else {
			super.onCreate(savedInstanceState);
		}
	}

	/**
	 * The context menu for a registered view is built by the target when one exists.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		if (targetActivity != null) {
			targetActivity.onCreateContextMenu(menu, v, menuInfo);
		} else {
			super.onCreateContextMenu(menu, v, menuInfo);
		}

	}

	@Override
	public CharSequence onCreateDescription() {
		if (targetActivity != null) {
			return targetActivity.onCreateDescription();
		}
		return super.onCreateDescription();
	}

	/**
	 * The reflective result is cast to Dialog. A null result passes through as null, while an
	 * object of any other type fails the cast.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		if (targetActivity != null) {
			return (Dialog) ReflectHelper.invoke(targetActivity,
					"onCreateDialog", new Class[] { int.class },
					new Object[] { id });
		}
		return super.onCreateDialog(id);
	}

	/**
	 * Panel menu creation is decided by the target. A false return keeps the panel from being
	 * shown.
	 */
	@Override
	public boolean onCreatePanelMenu(int arg0, Menu arg1) {
		if (targetActivity != null) {
			return targetActivity.onCreatePanelMenu(arg0, arg1);
		}
		return super.onCreatePanelMenu(arg0, arg1);
	}

	@Override
	public View onCreatePanelView(int arg0) {
		if (targetActivity != null) {
			return targetActivity.onCreatePanelView(arg0);
		}
		return super.onCreatePanelView(arg0);
	}

	/**
	 * Thumbnail drawing is delegated, and the boolean says whether the bitmap was filled.
	 */
	@Override
	public boolean onCreateThumbnail(Bitmap outBitmap, Canvas canvas) {
		if (targetActivity != null) {
			return targetActivity.onCreateThumbnail(outBitmap, canvas);
		}
		return super.onCreateThumbnail(outBitmap, canvas);
	}

	/**
	 * Factory hook for layout inflation: with a target, the target decides how inflated tags
	 * become views. A null return lets the inflater create the view itself.
	 */
	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		if (targetActivity != null) {
			return targetActivity.onCreateView(name, context, attrs);
		}
		return super.onCreateView(name, context, attrs);
	}

	/**
	 * Destruction goes to the target by reflection. ListActivity's onDestroy runs in this method
	 * only when no target was loaded; proxyOnDestroy is the direct route to it.
	 */
	@Override
	protected void onDestroy() {
		if (targetActivity != null) {
			ReflectHelper.invoke(targetActivity, "onDestroy", new Class[0],
					new Object[0]);
		} else {
			super.onDestroy();
		}
	}

	@Override
	public void onDetachedFromWindow() {
		if (targetActivity != null) {
			targetActivity.onDetachedFromWindow();
		} else {
			super.onDetachedFromWindow();
		}

	}

	/**
	 * The boolean tells the framework whether the key was handled. ListActivity's default key
	 * handling runs here only without a target.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (targetActivity != null) {
			return targetActivity.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		if (targetActivity != null) {
			return targetActivity.onKeyLongPress(keyCode, event);
		}
		return super.onKeyLongPress(keyCode, event);
	}

	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		if (targetActivity != null) {
			return targetActivity.onKeyMultiple(keyCode, repeatCount, event);
		}
		return super.onKeyMultiple(keyCode, repeatCount, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (targetActivity != null) {
			return targetActivity.onKeyUp(keyCode, event);
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Clicks that ListActivity reports for its list are passed to the target with position and row
	 * id unchanged. The callback is protected, which is why it goes through reflection.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		if (targetActivity != null) {
			ReflectHelper.invoke(targetActivity, "onListItemClick",
					new Class[] { ListView.class, View.class, int.class,
							long.class }, new Object[] { l, v, position, id });
		} else {
			super.onListItemClick(l, v, position, id);
		}
	}

	/**
	 * Low-memory notices reach the target directly.
	 */
	@Override
	public void onLowMemory() {
		if (targetActivity != null) {
			targetActivity.onLowMemory();
		} else {
			super.onLowMemory();
		}

	}

	/**
	 * Menu item selection is answered by the target. Its result tells the framework whether the
	 * item was consumed.
	 */
	@Override
	public boolean onMenuItemSelected(int arg0, MenuItem arg1) {
		if (targetActivity != null) {
			return targetActivity.onMenuItemSelected(arg0, arg1);
		}
		return super.onMenuItemSelected(arg0, arg1);
	}

	@Override
	public boolean onMenuOpened(int arg0, Menu arg1) {
		if (targetActivity != null) {
			return targetActivity.onMenuOpened(arg0, arg1);
		}
		return super.onMenuOpened(arg0, arg1);
	}

	/**
	 * The target receives the new intent by reflection. Because getIntent also forwards, the
	 * intent that getIntent returns afterwards depends on the target.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		if (targetActivity != null) {
			ReflectHelper.invoke(targetActivity, "onNewIntent",
					new Class[] { Intent.class }, new Object[] { intent });
		} else {
			super.onNewIntent(intent);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem arg0) {
		if (targetActivity != null) {
			return targetActivity.onOptionsItemSelected(arg0);
		}
		return super.onOptionsItemSelected(arg0);
	}

	@Override
	public void onOptionsMenuClosed(Menu arg0) {
		if (targetActivity != null) {
			targetActivity.onOptionsMenuClosed(arg0);
		} else {
			super.onOptionsMenuClosed(arg0);
		}

	}

	@Override
	public void onPanelClosed(int arg0, Menu arg1) {
		if (targetActivity != null) {
			targetActivity.onPanelClosed(arg0, arg1);
		} else {
			super.onPanelClosed(arg0, arg1);
		}

	}

	/**
	 * onPause, onPostResume, onRestart, onResume, onStart and onStop all follow this pattern. Each
	 * is protected, so it is forwarded by reflection with empty parameter and argument arrays when
	 * a target exists, and handled by ListActivity otherwise.
	 */
	@Override
	protected void onPause() {
		if (targetActivity != null) {
			ReflectHelper.invoke(targetActivity, "onPause", new Class[0],
					new Object[0]);
		} else {
			super.onPause();
		}
	}

	/**
	 * The framework calls this after onStart and onRestoreInstanceState. The bundle is forwarded
	 * unchanged.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		if (targetActivity != null) {
			ReflectHelper.invoke(targetActivity, "onPostCreate",
					new Class[] { Bundle.class },
					new Object[] { savedInstanceState });
		} else {
			super.onPostCreate(savedInstanceState);
		}
	}

	@Override
	protected void onPostResume() {
		if (targetActivity != null) {
			ReflectHelper.invoke(targetActivity, "onPostResume", new Class[0],
					new Object[0]);
		} else {
			super.onPostResume();
		}
	}

	/**
	 * Unlike onCreateDialog, which needs reflection, this callback is called on the target
	 * directly.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		if (targetActivity != null) {
			targetActivity.onPrepareDialog(id, dialog);
		} else {
			super.onPrepareDialog(id, dialog);
		}

	}

	/**
	 * Returning false from the target keeps the options menu from being displayed.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (targetActivity != null) {
			return targetActivity.onPrepareOptionsMenu(menu);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onPreparePanel(int featureId, View v, Menu menu) {
		if (targetActivity != null) {
			return targetActivity.onPreparePanel(featureId, v, menu);
		}
		return super.onPreparePanel(featureId, v, menu);
	}

	@Override
	protected void onRestart() {
		if (targetActivity != null) {
			ReflectHelper.invoke(targetActivity, "onRestart", new Class[0],
					new Object[0]);
		} else {
			super.onRestart();
		}
	}

	/**
	 * Restored state goes to the target by reflection. Without a target, ListActivity restores the
	 * proxy's own views from the bundle.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (targetActivity != null) {
			ReflectHelper.invoke(targetActivity, "onRestoreInstanceState",
					new Class[] { Bundle.class },
					new Object[] { savedInstanceState });
		} else {
			super.onRestoreInstanceState(savedInstanceState);
		}
	}

	@Override
	protected void onResume() {
		if (targetActivity != null) {
			ReflectHelper.invoke(targetActivity, "onResume", new Class[0],
					new Object[0]);
		} else {
			super.onResume();
		}
	}

	/**
	 * The target writes its state into the bundle that the system supplied to the proxy. Without a
	 * target, ListActivity saves the proxy's view hierarchy.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (targetActivity != null) {
			ReflectHelper.invoke(targetActivity, "onSaveInstanceState",
					new Class[] { Bundle.class }, new Object[] { outState });
		} else {
			super.onSaveInstanceState(outState);
		}
	}

	/**
	 * Search requests are answered by the target, which reports whether a search was started.
	 */
	@Override
	public boolean onSearchRequested() {
		if (targetActivity != null) {
			return targetActivity.onSearchRequested();
		}
		return super.onSearchRequested();
	}

	@Override
	protected void onStart() {
		if (targetActivity != null) {
			ReflectHelper.invoke(targetActivity, "onStart", new Class[0],
					new Object[0]);
		} else {
			super.onStart();
		}
	}

	@Override
	protected void onStop() {
		if (targetActivity != null) {
			ReflectHelper.invoke(targetActivity, "onStop", new Class[0],
					new Object[0]);
		} else {
			super.onStop();
		}
	}

	/**
	 * Title changes that the framework reports on the proxy are passed to the target by
	 * reflection, with the title and the colour in that order.
	 */
	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		if (targetActivity != null) {
			ReflectHelper.invoke(targetActivity, "onTitleChanged",
					new Class[] { CharSequence.class, int.class },
					new Object[] { title, color });
		} else {
			super.onTitleChanged(title, color);
		}
	}

	/**
	 * Touches that no view consumed arrive here. The target's result is returned, and
	 * ListActivity's handling runs only without a target.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (targetActivity != null) {
			return targetActivity.onTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		if (targetActivity != null) {
			return targetActivity.onTrackballEvent(event);
		}
		return super.onTrackballEvent(event);
	}

	@Override
	public void onUserInteraction() {
		if (targetActivity != null) {
			targetActivity.onUserInteraction();
		} else {
			super.onUserInteraction();
		}

	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
	}

	/**
	 * Changes to the proxy window's layout parameters are reported to the target.
	 */
	@Override
	public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
		if (targetActivity != null) {
			targetActivity.onWindowAttributesChanged(params);
		} else {
			super.onWindowAttributesChanged(params);
		}

	}

	/**
	 * Focus changes of the proxy's window are forwarded, so the target learns when the real window
	 * gains or loses focus.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (targetActivity != null) {
			targetActivity.onWindowFocusChanged(hasFocus);
		} else {
			super.onWindowFocusChanged(hasFocus);
		}

	}

	/**
	 * With a target, the target is asked to open the context menu for the view.
	 */
	@Override
	public void openContextMenu(View view) {
		if (targetActivity != null) {
			targetActivity.openContextMenu(view);
		} else {
			super.openContextMenu(view);
		}
	}

	@Override
	public void openOptionsMenu() {
		if (targetActivity != null) {
			targetActivity.openOptionsMenu();
		} else {
			super.openOptionsMenu();
		}
	}

	@Override
	public void overridePendingTransition(int arg0, int arg1) {
		if (targetActivity != null) {
			targetActivity.overridePendingTransition(arg0, arg1);
		} else {
			super.overridePendingTransition(arg0, arg1);
		}

	}

	/**
	 * Most of the proxy-prefixed methods that follow call the superclass method with the same base
	 * name and never check targetActivity. They give a holder of the proxy ListActivity's
	 * behaviour, where the overrides above would hand the call back to the target.
	 */
	@Override
	public void proxyAddContentView(View arg0, ViewGroup.LayoutParams arg1) {
		super.addContentView(arg0, arg1);
	}

	/**
	 * Binds from the proxy's own context, whatever the target state.
	 */
	@Override
	public boolean proxyBindService(Intent arg0, ServiceConnection arg1, int arg2) {
		return super.bindService(arg0, arg1, arg2);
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
    public PendingIntent proxyCreatePendingResult(int arg0, Intent arg1, int arg2) {
		return super.createPendingResult(arg0, arg1, arg2);
	}

	/**
	 * Runs the base key dispatch that dispatchKeyEvent skips when a target exists. The return
	 * value is ListActivity's consumed flag.
	 */
	@Override
	public boolean proxyDispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean proxyDispatchPopulateAccessibilityEvent(
			AccessibilityEvent event) {
		return super.dispatchPopulateAccessibilityEvent(event);
	}

	@Override
	public boolean proxyDispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean proxyDispatchTrackballEvent(MotionEvent ev) {
		return super.dispatchTrackballEvent(ev);
	}

	/**
	 * Searches the proxy's own window, which is where the proxySetContentView methods place views.
	 */
	@Override
	@SuppressWarnings("hiding")
	public View proxyFindViewById(int id) {
		return super.findViewById(id);
	}

	/**
	 * Finishes the proxy activity itself, whatever the target state.
	 */
	@Override
	public void proxyFinish() {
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

	/**
	 * Returns the proxy's own application context, whereas getApplicationContext forwards to the
	 * target.
	 */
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

	/**
	 * Reads the intent stored in the proxy. It starts as the launching intent carrying the target
	 * extras and changes through proxySetIntent, or through setIntent while there is no target.
	 */
	@Override
    public Intent proxyGetIntent() {
		return super.getIntent();
	}

	/**
	 * Returns the object the framework kept for the proxy across the last configuration change, or
	 * null if there is none.
	 */
	public Object proxyGetLastNonConfigurationInstance() {
		return super.getLastNonConfigurationInstance();
	}

	@Override
	public LayoutInflater proxyGetLayoutInflater() {
		return super.getLayoutInflater();
	}

	/**
	 * Returns the adapter on ListActivity's own list view.
	 */
	@Override
	public ListAdapter proxyGetListAdapter() {
		return super.getListAdapter();
	}

	@Override
	public ListView proxyGetListView() {
		return super.getListView();
	}

	@Override
	public String proxyGetLocalClassName() {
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
	public SharedPreferences proxyGetPreferences(int arg0) {
		return super.getPreferences(arg0);
	}

	@Override
	public int proxyGetRequestedOrientation() {
		return super.getRequestedOrientation();
	}

	@Override
	public long proxyGetSelectedItemId() {
		return super.getSelectedItemId();
	}

	@Override
	public int proxyGetSelectedItemPosition() {
		return super.getSelectedItemPosition();
	}

	@Override
    public SharedPreferences proxyGetSharedPreferences(String arg0, int arg1) {
		return super.getSharedPreferences(arg0, arg1);
	}

	/**
	 * Resolves system services against the proxy's own context instead of the target's.
	 */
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

	/**
	 * Reports whether the proxy activity itself is finishing.
	 */
	@Override
	public boolean proxyIsFinishing() {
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

	/**
	 * Runs ListActivity's result handling directly, which onActivityResult skips whenever a target
	 * is loaded.
	 */
	@Override
	public void proxyOnActivityResult(int requestCode, int resultCode,
                                         Intent data) {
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
	public void proxyOnChildTitleChanged(Activity childActivity,
			CharSequence title) {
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

	/**
	 * The proxy's onCreate skips super.onCreate whenever a target is loaded, so this is the way
	 * the base onCreate can run in that case.
	 */
	@Override
    public void proxyOnCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void proxyOnCreateContextMenu(ContextMenu menu, View v,
                                         ContextMenu.ContextMenuInfo menuInfo) {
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

	/**
	 * Base counterpart of onDestroy, which does not call super when a target exists.
	 */
	@Override
    public void proxyOnDestroy() {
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
	public boolean proxyOnKeyMultiple(int keyCode, int repeatCount,
                                      KeyEvent event) {
		return super.onKeyMultiple(keyCode, repeatCount, event);
	}

	@Override
	public boolean proxyOnKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void proxyOnListItemClick(ListView l, View v, int position,
                                        long id) {
		super.onListItemClick(l, v, position, id);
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

	/**
	 * Each base lifecycle step from here on is reachable only through its proxy method once a
	 * target exists, because the matching overrides skip super in that case.
	 */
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

	/**
	 * Returns whatever ListActivity retains for the proxy across a configuration change.
	 * proxyGetLastNonConfigurationInstance reads it back.
	 */
	@Override
    public Object proxyOnRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the proxy's own view hierarchy into the bundle, which onSaveInstanceState skips when a
	 * target is loaded.
	 */
	@Override
	public void proxyOnSaveInstanceState(Bundle outState) {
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
    public void proxyOverridePendingTransition(int arg0, int arg1) {
		super.overridePendingTransition(arg0, arg1);
	}

	/**
	 * Registers the view with ListActivity, so a long press calls the proxy's onCreateContextMenu,
	 * which forwards to the target when one is loaded.
	 */
	@Override
	public void proxyRegisterForContextMenu(View view) {
		super.registerForContextMenu(view);
	}

	/**
	 * mapping super for impl.
	 */
	public void proxySetContentView(int layoutResID) {
		// Inflates the layout into the proxy's own window, bypassing the forwarding in
		// setContentView.
		super.setContentView(layoutResID);
	}

	@Override
	public void proxySetContentView(View view) {
		super.setContentView(view);
	}

	@Override
	public void proxySetContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
	}

	/**
	 * Replaces the intent that ListActivity stores for the proxy. getIntent keeps forwarding to
	 * the target while one exists, so the change shows through proxyGetIntent.
	 */
	@Override
    public void proxySetIntent(Intent newIntent) {
		super.setIntent(newIntent);

	}

	/**
	 * Sets the adapter on ListActivity's own list view rather than the target's.
	 */
	@Override
	public void proxySetListAdapter(ListAdapter adapter) {
		super.setListAdapter(adapter);
	}

	@Override
	public void proxySetRequestedOrientation(int requestedOrientation) {
		super.setRequestedOrientation(requestedOrientation);
	}

	@Override
	public void proxySetSelection(int position) {
		super.setSelection(position);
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

	/**
	 * Starts the activity from the proxy's own context, whatever the target state.
	 */
	@Override
    public void proxyStartActivity(Intent intent) {
		super.startActivity(intent);
	}

	/**
	 * Results for this request code are delivered to the proxy's onActivityResult, which forwards
	 * them to the target when one is loaded.
	 */
	@Override
    public void proxyStartActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	public void proxyStartActivityFromChild(Activity child, Intent intent,
                                            int requestCode) {
		super.startActivityFromChild(child, intent, requestCode);
	}

	/**
	 * Returns ListActivity's answer on whether a new activity was started.
	 */
	@Override
	public boolean proxyStartActivityIfNeeded(Intent intent, int requestCode) {
		return super.startActivityIfNeeded(intent, requestCode);
	}

	/**
	 * A SendIntentException from the sender propagates to the caller unchanged.
	 */
	@Override
	public void proxyStartIntentSender(IntentSender intent,
			Intent fillInIntent, int flagsMask, int flagsValues,
			int extraFlags) throws IntentSender.SendIntentException {
		super.startIntentSender(intent, fillInIntent, flagsMask, flagsValues,
				extraFlags);
	}

	@Override
	public void proxyStartIntentSenderForResult(IntentSender intent,
			int requestCode, Intent fillInIntent, int flagsMask,
			int flagsValues, int extraFlags) throws IntentSender.SendIntentException {
		super.startIntentSenderForResult(intent, requestCode, fillInIntent,
				flagsMask, flagsValues, extraFlags);
	}

	/**
	 * Passes all seven arguments straight to Activity.startIntentSenderFromChild.
	 * SendIntentException propagates to the caller.
	 */
	public void proxyStartIntentSenderFromChild(Activity child,
			IntentSender intent, int requestCode, Intent fillInIntent,
			int flagsMask, int flagsValues, int extraFlags)
			throws IntentSender.SendIntentException {
		super.startIntentSenderFromChild(child, intent, requestCode,
				fillInIntent, flagsMask, flagsValues, extraFlags);
	}

	/**
	 * ListActivity then ties the cursor's lifecycle to the proxy activity.
	 */
	@Override
	public void proxyStartManagingCursor(Cursor c) {
		super.startManagingCursor(c);
	}

	@Override
    public boolean proxyStartNextMatchingActivity(Intent intent) {
		return super.startNextMatchingActivity(intent);
	}

	@Override
	public void proxyStartSearch(String initialQuery, boolean selectInitialQuery,
			Bundle appSearchData, boolean globalSearch) {
		super.startSearch(initialQuery, selectInitialQuery, appSearchData,
				globalSearch);
	}

	/**
	 * Returns the component of the started service, or null if no matching service was found.
	 */
	@Override
	public ComponentName proxyStartService(Intent service) {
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

	/**
	 * Sets on the proxy's window whether a touch outside its bounds finishes the activity.
	 */
	@Override
	public void proxysetFinishOnTouchOutside(boolean finish) {
		super.setFinishOnTouchOutside(finish);
	}

	/**
	 * With a target, the target registers the view for its context menu.
	 * proxyRegisterForContextMenu registers the view with the proxy instead.
	 */
	@Override
	public void registerForContextMenu(View view) {
		if (targetActivity != null) {
			targetActivity.registerForContextMenu(view);
		} else {
			super.registerForContextMenu(view);
		}
	}

	/**
	 * Receivers are registered on the proxy itself whether or not a target exists, so the returned
	 * sticky intent and the registration belong to the proxy. unregisterReceiver below follows the
	 * same rule.
	 */
	@Override
	@SuppressWarnings("hiding")
	public Intent registerReceiver(BroadcastReceiver arg0, IntentFilter arg1) {
		return super.registerReceiver(arg0, arg1);
	}

	/**
	 * With a target, the layout id is passed to the target, which resolves it from its own
	 * resources. The proxySetContentView methods fill the proxy's own window.
	 */
	@Override
	public void setContentView(int layoutResID) {
		if (targetActivity != null) {
			targetActivity.setContentView(layoutResID);
		} else {
			super.setContentView(layoutResID);
		}
	}

	@Override
	public void setContentView(View view) {
		if (targetActivity != null) {
			targetActivity.setContentView(view);
		} else {
			super.setContentView(view);
		}
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		if (targetActivity != null) {
			targetActivity.setContentView(view, params);
		} else {
			super.setContentView(view, params);
		}
	}

	/**
	 * The new intent replaces the target's when one exists. Otherwise it replaces the proxy's, as
	 * proxySetIntent does.
	 */
	@Override
	public void setIntent(Intent newIntent) {
		if (targetActivity != null) {
			targetActivity.setIntent(newIntent);
		} else {
			super.setIntent(newIntent);
		}

	}

	/**
	 * The adapter goes to the target. proxySetListAdapter sets it on ListActivity's own list
	 * instead.
	 */
	@Override
	public void setListAdapter(ListAdapter adapter) {
		if (targetActivity != null) {
			targetActivity.setListAdapter(adapter);
		} else {
			super.setListAdapter(adapter);
		}
	}

	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		if (targetActivity != null) {
			targetActivity.setRequestedOrientation(requestedOrientation);
		} else {
			super.setRequestedOrientation(requestedOrientation);
		}
	}

	/**
	 * The position selects in the target's list. proxySetSelection selects in ListActivity's own
	 * list.
	 */
	@Override
	public void setSelection(int position) {
		if (targetActivity != null) {
			targetActivity.setSelection(position);
		} else {
			super.setSelection(position);
		}
	}

	/**
	 * loadTargetActivity also reaches this override right after targetActivity is assigned, so the
	 * plugin's theme id goes to the target. Before that point, a theme set here applies to the
	 * proxy.
	 */
	@Override
	public void setTheme(int resid) {
		if (targetActivity != null) {
			targetActivity.setTheme(resid);
		} else {
			super.setTheme(resid);
		}
	}

	/**
	 * Title changes go to the target once it is loaded.
	 */
	@Override
	public void setTitle(int titleId) {
		if (targetActivity != null) {
			targetActivity.setTitle(titleId);
		} else {
			super.setTitle(titleId);
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		if (targetActivity != null) {
			targetActivity.setTitle(title);
		} else {
			super.setTitle(title);
		}
	}

	@Override
	public void setTitleColor(int textColor) {
		if (targetActivity != null) {
			targetActivity.setTitleColor(textColor);
		} else {
			super.setTitleColor(textColor);
		}
	}

	/**
	 * Visibility requests are forwarded. proxySetVisible changes the proxy's own window.
	 */
	@Override
	public void setVisible(boolean visible) {
		if (targetActivity != null) {
			targetActivity.setVisible(visible);
		} else {
			super.setVisible(visible);
		}
	}

	/**
	 * Launches go through the target when one is loaded. ListActivity's startActivity runs only
	 * without a target or through proxyStartActivity.
	 */
	@Override
	public void startActivity(Intent intent) {
		if (targetActivity != null) {
			targetActivity.startActivity(intent);
		} else {
			super.startActivity(intent);
		}
	}

	/**
	 * Without a target, the result for this request code arrives in onActivityResult above.
	 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		if (targetActivity != null) {
			targetActivity.startActivityForResult(intent, requestCode);
		} else {
			super.startActivityForResult(intent, requestCode);
		}
	}

	@Override
	public void startActivityFromChild(Activity child, Intent intent,
			int requestCode) {
		if (targetActivity != null) {
			targetActivity.startActivityFromChild(child, intent, requestCode);
		} else {
			super.startActivityFromChild(child, intent, requestCode);
		}

	}

	/**
	 * Returns the target's answer on whether a new activity was started.
	 */
	@Override
	public boolean startActivityIfNeeded(Intent intent, int requestCode) {
		if (targetActivity != null) {
			return targetActivity.startActivityIfNeeded(intent, requestCode);
		}
		return super.startActivityIfNeeded(intent, requestCode);
	}

	/**
	 * Either branch lets SendIntentException propagate unchanged.
	 */
	@Override
	public void startIntentSender(IntentSender intent, Intent fillInIntent,
			int flagsMask, int flagsValues, int extraFlags)
			throws IntentSender.SendIntentException {
		if (targetActivity != null) {
			targetActivity.startIntentSender(intent, fillInIntent, flagsMask,
					flagsValues, extraFlags);
		} else {
			super.startIntentSender(intent, fillInIntent, flagsMask,
					flagsValues, extraFlags);
		}
	}

	@Override
	public void startIntentSenderForResult(IntentSender intent,
			int requestCode, Intent fillInIntent, int flagsMask,
			int flagsValues, int extraFlags) throws IntentSender.SendIntentException {
		if (targetActivity != null) {
			targetActivity.startIntentSenderForResult(intent, requestCode,
					fillInIntent, flagsMask, flagsValues, extraFlags);
		} else {
			super.startIntentSenderForResult(intent, requestCode, fillInIntent,
					flagsMask, flagsValues, extraFlags);
		}

	}

	/**
	 * Cursor management is handed to the target once it is loaded, together with the matching
	 * stopManagingCursor.
	 */
	@Override
	public void startManagingCursor(Cursor c) {
		if (targetActivity != null) {
			targetActivity.startManagingCursor(c);
		} else {
			super.startManagingCursor(c);
		}
	}

	@Override
	public boolean startNextMatchingActivity(Intent intent) {
		if (targetActivity != null) {
			return targetActivity.startNextMatchingActivity(intent);
		}
		return super.startNextMatchingActivity(intent);
	}

	/**
	 * The search query and flags are passed to the target unchanged.
	 */
	@Override
	public void startSearch(String initialQuery, boolean selectInitialQuery,
			Bundle appSearchData, boolean globalSearch) {
		if (targetActivity != null) {
			targetActivity.startSearch(initialQuery, selectInitialQuery,
					appSearchData, globalSearch);
		} else {
			super.startSearch(initialQuery, selectInitialQuery, appSearchData,
					globalSearch);
		}
	}

	/**
	 * The started service's component comes from whichever object starts it.
	 */
	@Override
	public ComponentName startService(Intent service) {
		if (targetActivity != null) {
			return targetActivity.startService(service);
		}
		return super.startService(service);
	}

	@Override
	public void stopManagingCursor(Cursor c) {
		if (targetActivity != null) {
			targetActivity.stopManagingCursor(c);
		} else {
			super.stopManagingCursor(c);
		}
	}

	@Override
	public boolean stopService(Intent name) {
		if (targetActivity != null) {
			return targetActivity.stopService(name);
		}
		return super.stopService(name);
	}

	@Override
	public void takeKeyEvents(boolean get) {
		if (targetActivity != null) {
			targetActivity.takeKeyEvents(get);
		} else {
			super.takeKeyEvents(get);
		}
	}

	@Override
	public void unregisterForContextMenu(View view) {
		if (targetActivity != null) {
			targetActivity.unregisterForContextMenu(view);
		} else {
			super.unregisterForContextMenu(view);
		}
	}

	/**
	 * Always unregisters from the proxy's own context, matching registerReceiver, which never
	 * forwards. The framework rejects a receiver that was not registered through this context with
	 * IllegalArgumentException.
	 */
	@Override
	@SuppressWarnings("hiding")
	public void unregisterReceiver(BroadcastReceiver receiver) {
		super.unregisterReceiver(receiver);
	}

}
