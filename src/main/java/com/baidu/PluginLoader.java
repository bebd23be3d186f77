/*
 * Loads plugin APK or JAR files into one loader per package, kept in a static map, and starts
 * their activities and services through host proxy components. Each constructor runs a fixed
 * sequence: check the file, read the plugin config, pick a data directory, build a DexClassLoader,
 * then build Resources and a theme from an AssetManager pointed at the file. launchTarget queues
 * intents per package in pendingLaunches and starts one of ten numbered root proxy activities
 * until the plugin application exists. dispatchIntent, called with that root activity as context,
 * creates the application once, drains the queue and rewrites each intent to an activity or
 * service proxy. Each loader also keeps a newest-first activity stack that drives launch modes,
 * finishing and backgrounding.
 */
package com.baidu;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.text.TextUtils;

import com.baidu.megapp.api.ILoadingViewCreator;
import com.baidu.megapp.install.ApkInstaller;
import com.baidu.megapp.ma.MAActivity;
import com.baidu.megapp.ma.MAApplication;
import com.baidu.megapp.ma.MAIntentService;
import com.baidu.megapp.ma.MAService;
import com.baidu.megapp.proxy.BroadcastReceiverProxy;
import com.baidu.megapp.proxy.ServiceProxy;
import com.baidu.megapp.proxy.activity.ActivityProxy;
import com.baidu.megapp.proxy.activity.RootActivity;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PluginLoader {

	/**
	 * Maps package name to its PluginLoader. registerPlugin and loadPlugin fill it, and
	 * unloadPlugin removes entries.
	 */
	private static HashMap loadedPlugins = new HashMap();
	/**
	 * Free root proxy activity names. The static block fills it with RootActivity1 to
	 * RootActivity10. acquireProxyName moves a name to usedProxyNames, and releaseProxyName moves
	 * it back.
	 */
	private static List availableProxyNames = new ArrayList();
	private static List usedProxyNames = new ArrayList();
	
	/**
	 * Maps package name to the list of intents waiting for that plugin's application to be
	 * created. Every access in this class is made inside synchronized(pendingLaunches).
	 */
	private static Map pendingLaunches = new HashMap();
	private static Map loadingViewCreators = new HashMap();
	
	private final Context context;

	/**
	 * Set to true only after dispatchIntent has run the plugin application's onCreate.
	 * isApplicationCreated reads it to decide whether a launch is queued or dispatched directly.
	 */
	private boolean applicationCreated = false;

	private final File apkFile;

	private File dataDir;
	private MAApplication application;
	private ClassLoader classLoader;
	private Resources resources;
	private Resources.Theme theme;
	private AssetManager assetManager;

	private PluginConfig pluginConfig;

	/**
	 * True unless the plugin metadata sets megapp_cfg_data_without_prefix to true. It is only read
	 * through usesDataPrefix().
	 */
	private boolean usesDataPrefix = true;

	/**
	 * Most recent activity first: pushActivity uses addFirst, so peek and get(0) both return the
	 * newest entry.
	 */
	private LinkedList activityStack;
	
	private String hostPackageName;
	
	static {

		availableProxyNames.clear();
		usedProxyNames.clear();
		for (int i = 1; i <= 10; ++i) {
			availableProxyNames.add("com.baidu.megapp.proxy.activity.root.RootActivity" + i);
		}
	}

	/**
	 * Order matters here. The config must be read before initDataDir, which uses its metadata and
	 * package name. dataDir must exist before createClassLoader, which passes dataDir as the
	 * optimized-dex directory and dataDir/lib as the native library path. checkApkFile runs first,
	 * so a bad file fails before any other work is done.
	 */
	private PluginLoader(Context context, File file) {
		this.context = context.getApplicationContext();
		this.apkFile = file;
		this.activityStack = new LinkedList();
		hostPackageName = context.getPackageName();
		checkApkFile();
		initPluginConfig();
		initDataDir();
		createClassLoader();
		initResources();
		finishInit();
	}
	/**
	 * 加载目标packagename的目标activity
	 */
	public static void launchTarget(Context context, Intent intent) {

		// The intent needs an explicit component, because its package name selects the plugin.
		String packageName = intent.getComponent().getPackageName();
		if(TextUtils.isEmpty(packageName)) {
			throw new RuntimeException("*** loadTarget with null packagename!");
		} else {
			boolean needStartNewInstance = false;
			boolean isReady = false;
			
			
			// There are three outcomes. If a queue already exists, a root launch is in flight, so
			// the intent is appended and nothing else happens. If there is no queue and the
			// application exists, the intent is dispatched directly. Otherwise a queue holding
			// this intent is created and a root proxy is started.
			synchronized(pendingLaunches) {
				List list = (List)pendingLaunches.get(packageName);
				if(list == null) {
					isReady = isApplicationCreated(packageName);
					if(!isReady) {
						list = new ArrayList();
						list.add(intent);							
						pendingLaunches.put(packageName, list);
						needStartNewInstance = true;
					}
				} else {
					list.add(intent);
					return;
				}
			}
			
			if(isReady) {

				
				dispatchIntent(context, intent);
			} else if(needStartNewInstance) {

				// An empty name means all ten root proxies are taken. For example, ten queued
				// launches for ten different packages with no release leave the eleventh package
				// with "".
				String rootActivity = acquireProxyName();
				if(TextUtils.isEmpty(rootActivity)) {
					throw new RuntimeException("10 plugin apk have been loaded to host");
				} else {
					Class rootActivityClass = null;
					try {
						rootActivityClass = Class.forName(rootActivity);
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
					// The root proxy receives a copy of the intent. Its extras carry the plugin
					// package, MAActivity as the target activity, and the originally requested
					// class as the redirect target. Starting from a non-Activity context requires
					// FLAG_ACTIVITY_NEW_TASK on Android.
					Intent intent_temp = new Intent(intent);
					intent_temp.setClass(context,
							rootActivityClass);
					if (!(context instanceof Activity)) {
						intent_temp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					intent_temp.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					intent_temp.putExtra("megapp_extra_target_pacakgename",
							packageName);
					intent_temp.putExtra("megapp_extra_target_activity",
							MAActivity.class.getName());
					

					intent_temp.putExtra("megapp_extra_target_redirect_activity",
							intent.getComponent().getClassName());
					context.startActivity(intent_temp);
				}
			}
		}
	}

	/**
	 * 注册插件
	 */
	public static void registerPlugin(Context context, File apkFile) {
			
		
		// A full loader, including class loader and resources, is built even when the package is
		// already registered. The first registration is kept and later ones are discarded.
		PluginLoader loader = new PluginLoader(context, apkFile);
		if(!loadedPlugins.containsKey(loader.pluginConfig.getPackageName())) {
			loadedPlugins.put(loader.pluginConfig.getPackageName(), loader);
		}
	}
	
	public static void registerLoadingViewCreator(String packageName, ILoadingViewCreator creator) {
		if(packageName != null) {
			loadingViewCreators.put(packageName, creator);
		}
	}
	
	/**
	 * Returns true if at least one dispatched intent was started as an activity. When the
	 * application does not yet exist, context must be a RootActivity or an
	 * IllegalArgumentException is thrown.
	 */
	public static boolean dispatchIntent(Context context, Intent intent) {
		String pacakgename = intent.getComponent().getPackageName();
		PluginLoader loader = (PluginLoader) loadedPlugins.get(pacakgename);
		if (loader == null) {
			throw new IllegalArgumentException(pacakgename + " not loaded, Make sure you have call the init method!");
		} else {
			 
			String activityClassName = null;
			List pendingIntents = null;
			// The application is created once per loader. A null or empty class name, or
			// android.app.Application, gives a plain MAApplication. Any other name is loaded from
			// the plugin class loader and must subclass MAApplication. A failure is rethrown as
			// RuntimeException.
			if(!loader.applicationCreated && loader.application == null) {
			
				activityClassName = loader.pluginConfig.getApplicationClassName();

				if ((activityClassName != null)
						&& (!"".equals(activityClassName))
						&& (!Application.class.getName()
								.equals(activityClassName))) {
					try {
						loader.application = loader.classLoader
								.loadClass(activityClassName)
								.asSubclass(MAApplication.class).newInstance();
					} catch (Exception e) {
						throw new RuntimeException(e.getMessage(), e);
					}
				} else {
					loader.application = new MAApplication();
				}
				// The stored application context is cast to Application and handed to the plugin
				// application as its proxy.
				loader.application.setApplicationProxy((Application) loader.context);
				loader.application.setPackageName(pacakgename);
				
				
				if(context instanceof RootActivity) {
					loader.application.setBaseActivity((Activity)context);
				} else {
					throw new IllegalArgumentException("*** enter proxy without root activity");
				}
				
				loader.application.onCreate();
				
		
				// The flag is set before the queue is removed, so any launchTarget call after this
				// point skips queuing and dispatches directly.
				loader.applicationCreated = true;
				
				synchronized(pendingLaunches) {
					pendingIntents = (List)pendingLaunches.remove(pacakgename);
				}
			}
			
			// No queue means either the application already existed or nothing was queued. In both
			// cases only the given intent is dispatched.
			if(pendingIntents == null) {
				pendingIntents = new ArrayList();
				pendingIntents.add(intent);
			}
			
			
			
			boolean startActivity = false;
			Iterator it = pendingIntents.iterator();
			Intent tempIntent;
			while(it.hasNext()) {
				tempIntent = (Intent)it.next();
				activityClassName = tempIntent.getComponent().getClassName();
				// Intents carrying the stub class name only trigger loading and the queue drain,
				// and start nothing themselves.
				if(TextUtils.equals(activityClassName, "megapp_loadtarget_stub")) {
					continue;
				}
				if(TextUtils.isEmpty(activityClassName)) {
	
					activityClassName = loader.getPluginConfig().getDefaultActivityName();
				}
			
				// A class that cannot be loaded falls back to MAActivity, so it takes the activity
				// path.
				Class targetClass = null;
				try {
					targetClass = loader.classLoader.loadClass(activityClassName);
				} catch(Exception e) {
					targetClass = MAActivity.class;
				}
				// Anything that is neither an MAIntentService nor an MAService is treated as an
				// activity. A copy is pointed at ActivityProxy, and prepareActivityIntent may then
				// swap in a mapped proxy class and add launch-mode flags. Services are rewritten
				// in place by setServiceTarget and then started.
				if((!MAIntentService.class.isAssignableFrom(targetClass))
						&&(!MAService.class.isAssignableFrom(targetClass))) {

					Intent intent_temp = new Intent(tempIntent);
					intent_temp.setClass(context, ActivityProxy.class);
					if (!(context instanceof Activity)) {
						intent_temp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					loader.prepareActivityIntent(intent_temp, activityClassName);
					context.startActivity(intent_temp);
					startActivity = true;

				} else {
					loader.setServiceTarget(tempIntent, activityClassName);
					context.startService(tempIntent);

				}	
			}
			return startActivity;
		}
	}
	
	/**
	 * Acts only when proxyName equals "uninstall", ignoring case. It builds an unregistered loader
	 * for the installed APK, loads <package>.InputCallback and invokes its static
	 * uninstallCallback(Context) with the application context. Every Throwable is printed and
	 * swallowed.
	 */
	public static final void notifyUninstall(Context context, String packagename, String proxyName){
        try
        {   
        	if(packagename == null || context == null)
        		return;
        	boolean flag = proxyName.equalsIgnoreCase("uninstall");
        	if(flag){
        		PluginLoader pl = new PluginLoader(context,  ApkInstaller.getInstalledApkFile(context, packagename));
        		if(pl.getClassLoader2()== null)
        			return;
        		Class cl = pl.getClassLoader2().loadClass(packagename+".InputCallback");
        		if(cl == null)
        			return;
        		Method mth = cl.getMethod("uninstallCallback", Context.class);
        		if(mth != null)
        			mth.invoke(null, pl.context);
        	}	
        } catch(Throwable throwable)
        {
            throwable.printStackTrace();
        }
    }
	
	
	/**
	 * Throws IllegalArgumentException for a null or unknown package instead of returning null.
	 */
	public static PluginLoader getPlugin(String packagename) {
		PluginLoader loader = null;
		if(packagename != null) {
			loader = (PluginLoader) loadedPlugins.get(packagename);
		}
		
		if (loader == null) {
			throw new IllegalArgumentException(packagename + " not loaded, Make sure you have call the init method!");
		}
		return loader;
	}
	
	
	public static boolean isLoaded(String packagename) {
		boolean loaded = false;
		if(packagename != null) {
			loaded = loadedPlugins.containsKey(packagename);
		}
		
		return loaded;
	}
	
	/**
	 * Returns false for a null package name or an unregistered one.
	 */
	private static boolean isApplicationCreated(String packagename) {
		boolean created = false;
		if(packagename != null) {
			PluginLoader loader = (PluginLoader) loadedPlugins.get(packagename);
			if(loader != null && loader.applicationCreated) {
				created = true;
			}
		}
		
		return created;
	}
	
	/**
	 * After the queue is dropped, the next launchTarget for the package creates a new queue and
	 * starts another root proxy.
	 */
	public static void cancelPendingLaunch(String packagename) {
		if(packagename != null) {
			synchronized(pendingLaunches) {
				pendingLaunches.remove(packagename);
			}
		}
	}
	
	
	public static ILoadingViewCreator getLoadingViewCreator(String packagename) {
		if(packagename == null) {
			return null;
		} else {
			return (ILoadingViewCreator)loadingViewCreators.get(packagename);
		}
	}
	
	
	public static boolean hasPendingLaunch(String packagename) {
		boolean pending = false;
		if(packagename != null) {
			synchronized(pendingLaunches) {
				pending = pendingLaunches.containsKey(packagename);
			}
		}
		
		return pending;
	}

	/**
	 * Shares the class lock with acquireProxyName. Releasing the same name twice does not add it
	 * twice. Released names go to the end of the free list, so they are reused after the other
	 * free names.
	 */
	public synchronized static void releaseProxyName(String name) {
		if (usedProxyNames.contains(name)) {
			usedProxyNames.remove(usedProxyNames.indexOf(name));
		}
		if (!availableProxyNames.contains(name)) {
			availableProxyNames.add(name);
		}
	}

	/**
	 * Removes the loader from the map. If an application exists, its base root activity is
	 * finished and that activity's class name is returned to the proxy pool. onTerminate runs only
	 * if onCreate did.
	 */
	public static void unloadPlugin(String packagename) {
		if(packagename != null) {
			PluginLoader loader = (PluginLoader) loadedPlugins
					.remove(packagename);
			if(loader != null && loader.application != null) {
				// retrieve the base activity to release the occupied
				// proxy when unloading the plugin.
				Activity baseActivity = loader.application.getBaseActivity();
				if(baseActivity != null) {
					baseActivity.finish();
					releaseProxyName(baseActivity.getClass().getName());
				}
			
				if(loader.applicationCreated) {
					loader.application.onTerminate();
				}
			}
		}
	}

	/**
	 * Keys are collected first because unloadPlugin removes map entries, which would invalidate an
	 * iterator over the live map. Each plugin is moved to the background and unloaded, then
	 * System.exit(0) ends the process even when no plugin was loaded.
	 */
	public static void exitAll(){
		if(loadedPlugins != null && loadedPlugins.size() > 0){
			Set entrys = loadedPlugins.entrySet();
			ArrayList list = new ArrayList();
			Iterator iterator = entrys.iterator();
			while (iterator.hasNext())
			{   
				Map.Entry entry = (Map.Entry)iterator.next();
				Object obj = entry.getValue();
				if(obj != null){
					 list.add((String)entry.getKey());
				}
			}		
			Iterator itr = list.iterator();
			while(itr.hasNext()){
				String packageName = (String)itr.next();
				PluginLoader loader = (PluginLoader)loadedPlugins.get(packageName);
				loader.moveToBackground();
				unloadPlugin(packageName);
			}
		}
		System.exit(0);
	}

	/**
	 * Takes the first free name and records it as used. Returns "" when none is free.
	 */
	public synchronized static String acquireProxyName() {
		String proxyName = "";
		if (availableProxyNames != null && !availableProxyNames.isEmpty()) {
			proxyName = (String) availableProxyNames.remove(0);
			usedProxyNames.add(proxyName);
		}
		return proxyName;
	}
	
	private void checkApkFile() {
		// The file must exist as a regular file whose name ends in ".apk" or ".jar",
		// case-sensitively.
		if (!apkFile.isFile() || !(apkFile.getName().endsWith(".apk") || apkFile.getName().endsWith(".jar"))) {
			throw new IllegalArgumentException("Target file is not an apk.");
		}
	}
	
	private void initDataDir() {
		// With megapp_cfg_datainhost set, the plugin shares the parent of the host's files
		// directory. Otherwise it gets <data root>/<package>. The result of mkdirs is not checked.
		if (pluginConfig.getMetaData() != null && pluginConfig.getMetaData().getBoolean("megapp_cfg_datainhost")) {
			dataDir = new File(context.getFilesDir().getParent());
			
		} else {
			dataDir = getPluginDataDir(context, pluginConfig.getPackageName());
		}
		dataDir.mkdirs();
	}


	/**
	 * 根据插件的信息创建classLoader
	 */
	private void createClassLoader() {
		// The parent is the class loader that loaded PluginLoader. Host classes such as
		// MAApplication therefore resolve to the same Class objects, which lets asSubclass and
		// isAssignableFrom checks work on plugin classes.
		classLoader = new DexClassLoader(apkFile.getAbsolutePath(),
				dataDir.getAbsolutePath(), getLibDir(), super.getClass()
						.getClassLoader());
		// ClassInjector.inject receives the host class loader, the plugin loader and
		// "<package>.R", but only when megapp_class_inject is true in the metadata.
		if (pluginConfig.getMetaData() != null && pluginConfig.getMetaData().getBoolean("megapp_class_inject")) {
			ClassInjector.inject(context
					.getClassLoader(), classLoader, pluginConfig.getPackageName()+".R");
		}

	}

	private void initResources() {
		try {
			// The AssetManager is created and its addAssetPath method is reached through
			// reflection. If this throws, the exception is printed and this.assetManager keeps its
			// previous value, which is null during construction.
			AssetManager assetManager = (AssetManager) AssetManager.class
					.newInstance();

			// register the plugin apk as an asset path
			ReflectHelper.invoke(assetManager, "addAssetPath",
					apkFile.getAbsolutePath());

			assetManager.getClass()
					.getMethod("addAssetPath", String.class)
					.invoke(assetManager, apkFile.getAbsolutePath());

			this.assetManager = assetManager;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Plugin Resources use the host's display metrics and configuration. The plugin theme
		// starts as a copy of the host theme.
		Resources hsotResources = context.getResources();
		this.resources = new Resources(this.assetManager,
				hsotResources.getDisplayMetrics(),
				hsotResources.getConfiguration());
		this.theme = resources.newTheme();
		this.theme.setTo(context.getTheme());
	}

	private void initPluginConfig() {
		this.pluginConfig = new ApkPluginConfig(context, apkFile);
		
		this.usesDataPrefix = 
				pluginConfig.getMetaData() == null
				|| !pluginConfig.getMetaData().getBoolean("megapp_cfg_data_without_prefix");
				
	}

	private void finishInit() {
	}

	public static int getVersionCode() {
		String strVersion = "1.0.0.2";
		String[] versions = strVersion.split("\\.");
		byte v1 = Byte.valueOf(versions[0]);
		byte v2 = Byte.valueOf(versions[1]);
		byte v3 = Byte.valueOf(versions[2]);
		byte v4 = Byte.valueOf(versions[3]);

		int verson = (v1 << 24) | (v2 << 16) | (v3 << 8) | v4;
		return verson;
	}
	
	/**
	 * Keyed by the given package name, not the config's. Unlike registerPlugin, no loader is built
	 * when the key already exists.
	 */
	public static void loadPlugin(Context context, String packageName) {
		if(!loadedPlugins.containsKey(packageName)) {
			PluginLoader loader = new PluginLoader(context, ApkInstaller.getInstalledApkFile(context, packageName));
			loadedPlugins.put(packageName, loader);			
		}
	}
	

	
	public static File getPluginDataDir(Context context, String packageName) {
		return new File(ApkInstaller.getDataRoot(context), packageName);
	}
	
	/**
	 * Looks up the name in the host's resources and host package, not the plugin's. getIdentifier
	 * returns 0 when nothing matches, and 0 is also returned when context is null.
	 */
	public int getResourceId(String resName, String resTypeName) {
		if (context != null) {
			return context.getResources().getIdentifier(resName, resTypeName,
					context.getPackageName());
		}
		return 0;
	}
	
	/**
	 * Acts only when the plugin config declares the activity, and otherwise leaves the intent
	 * untouched. The class is mapped through MegaActivityMapper, falling back to MAActivity when
	 * it cannot be loaded. A null mapping keeps the intent's current class. applyLaunchMode then
	 * reads the target extra written here.
	 */
	public void prepareActivityIntent(Intent intent, String activityClassName) {
		ActivityInfo localInfo = pluginConfig.getActivityInfo(activityClassName);
		if (localInfo != null) {
			intent.putExtra("megapp_extra_target_activity", activityClassName);
			intent.putExtra("megapp_extra_target_pacakgename", pluginConfig.getPackageName());
			
			Class targetActivityClass;
			try {
				targetActivityClass = classLoader.loadClass(activityClassName);
			} catch (Exception e) {
				targetActivityClass = MAActivity.class;
			}
			Class proxyActivityClass = MegaActivityMapper.getInstance().getProxyClass(
					targetActivityClass);
			if (proxyActivityClass != null) {
				intent.setClass(context,  proxyActivityClass);
			}
			applyLaunchMode(intent);

		} 
	}

	public void pushActivity(Activity activity) {
		activityStack.addFirst(activity);
	}
	
	/**
	 * Acts only for services declared in the plugin config. A service class that cannot be loaded
	 * falls back to MAService. If ServiceProxyPool throws, for example once ten proxies of a kind
	 * are taken, the generic ServiceProxy is used.
	 */
	public void setServiceTarget(Intent intent, String serviceClassName) {
		if(this.pluginConfig.getServiceInfo(serviceClassName) != null) {
			intent.putExtra("megapp_extra_target_service",
					serviceClassName);
			intent.putExtra("megapp_extra_target_pacakgename",
					pluginConfig.getPackageName());

			// 创建 service proxy
			Class serviceClass;
			try {
				serviceClass = classLoader.loadClass(serviceClassName);
			} catch (Exception e) {
				serviceClass = MAService.class;
			}
			Class serviceProxyClass;
			try {
				serviceProxyClass = ServiceProxyPool.getInstance().getProxyClass(
						serviceClass);
			} catch (Exception e) {
				e.printStackTrace();
				serviceProxyClass = ServiceProxy.class;
			}
			intent.setClass(context, serviceProxyClass);
		}
	}
	
	/**
	 * Removes the first matching entry. Returns false when the stack is empty or the activity is
	 * absent.
	 */
	public boolean popActivity(Activity activity) {
		boolean result = false;
		if (!activityStack.isEmpty()) {
			result = activityStack.remove(activity);
		}
		return result;
	}
	
	public int getActivityFlag(String activityClassName) {
		return pluginConfig.getActivityFlag(activityClassName);
	}
	
	
	public MAApplication getApplication() {
		return application;
	}
	
	/**
	 * Intents without a component are left unchanged.
	 */
	public void prepareServiceIntent(Intent intent) {
		if (intent.getComponent() != null) {
			setServiceTarget(intent, intent.getComponent().getClassName());
		}
	}
	
	/**
	 * 处理插件的 singleTop 和 singleTask 启动模式
	 */
	public void applyLaunchMode(Intent intent) {
		// activityInfo is used without a null check, so the target activity must be declared in
		// the config. prepareActivityIntent only reaches here after finding that info.
		String activity = intent.getStringExtra("megapp_extra_target_activity");
		if(activity == null) {
			return;	
		}
		ActivityInfo activityInfo = pluginConfig.getActivityInfo(activity);
		if((activityInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP) ||
				(activityInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK)) {
			// handle the single top
			if(activityInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP) {
				// peek returns null when no activity has been pushed yet.
				Activity topActivity = (Activity)activityStack.peek();
				// The flag is added only if the newest stack entry holds a target of the same
				// class. For example, if the top holds A, relaunching A adds
				// FLAG_ACTIVITY_SINGLE_TOP, while launching B adds nothing.
				if(topActivity instanceof ProxyTargetHolder) {
					ProxyTargetHolder proxyHolder = (ProxyTargetHolder)topActivity;
					MAActivity target = proxyHolder.getTarget();
					if(target != null && TextUtils.equals(activity, target.getClass().getName())) {
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					}
				}
			} else if(activityInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK){
				// Finds the newest entry whose target has the requested class. For example, with a
				// stack of [C, B, A] (newest first) and A launched, C and B are finished and then
				// NEW_TASK, SINGLE_TOP and CLEAR_TOP are added. If no entry matches, no flags are
				// set.
				Iterator it = activityStack.iterator();
				Activity targetActivity = null;
				while(it.hasNext()) {
					Activity activityInStack = (Activity)it.next();
					if(activityInStack instanceof ProxyTargetHolder) {
						ProxyTargetHolder proxyHolder = (ProxyTargetHolder)activityInStack;
						MAActivity target = proxyHolder.getTarget();
						if(target != null && TextUtils.equals(activity, target.getClass().getName())) {
							targetActivity = activityInStack;
							break;
						}
					}
				}
				if(targetActivity != null) {
					it = activityStack.iterator();
					while(it.hasNext()) {
						Activity activityInStack = (Activity)it.next();
						if(activityInStack == targetActivity) {
							break;
						} else {
							activityInStack.finish();
						}
					}
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
			}
		}
		
	
	}
	
	/**
	 * Records the receiver class and plugin package as extras, then redirects the intent to
	 * BroadcastReceiverProxy. Intents without a component are left unchanged.
	 */
	public void prepareReceiverIntent(Intent intent) {
		if (intent.getComponent() != null) {
			intent.putExtra("megapp_extra_target_receiver", intent.getComponent()
					.getClassName());
			intent.putExtra("megapp_extra_target_pacakgename",
					pluginConfig.getPackageName());
			intent.setClass(context, BroadcastReceiverProxy.class);
		}
	}
	
	
	/**
	 * Applies the same rewrite as prepareActivityIntent, using the intent's own component class.
	 */
	public void remapStartActivityIntent(Intent intent) {

		if (intent.getComponent() != null) {
			prepareActivityIntent(intent, intent.getComponent().getClassName());
		}
	}
	
	public boolean usesDataPrefix() {
		return usesDataPrefix;
	}
	
	public String getApkPath() {
		return apkFile.getAbsolutePath();
	}
	/**
	 * Called from createClassLoader during construction, so dataDir must already be set.
	 */
	public String getLibDir() {
		File file = new File(dataDir, "lib");
		return file.getAbsolutePath();
	}

	public ClassLoader getClassLoader2() {
		return classLoader;
	}

	public Resources getPluginResources() {
		return resources;
	}
	
	public Resources.Theme getPluginTheme() {
		return theme;
	}
	
	public PluginConfig getPluginConfig() {
		return pluginConfig;
	}
	
	/**
	 * Polls from the front, so activities finish newest first.
	 */
	public void finishAllActivities() {
		while(!activityStack.isEmpty()) {
			Activity activity = (Activity)activityStack.poll();
			activity.finish();
		}	
		activityStack.clear();
	}
	


	/**
	 * Index 0 is the most recently pushed activity. moveTaskToBack(true) sends its whole task to
	 * the back.
	 */
	public void moveToBackground() {
		if(!activityStack.isEmpty()){
			Activity rootActivity =(Activity) activityStack.get(0);
			rootActivity.moveTaskToBack(true);
		}
	}
}
