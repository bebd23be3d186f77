/*
 * Collects crash diagnostics. A new instance seeds its log buffer with preLog and, if
 * /system/bin/logcat exists, starts a CrashLogThread that is given this instance. saveCrashLog
 * passes the instance to a CrashLogTask after 5000 ms. The static handleCoreCrash does nothing
 * until setContext has run, then writes a package report to the sys cache directory.
 */
package com.baidu.input.pub;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.Timer;

public class CoreCrashHandler{
	StringBuilder logBuilder;
	boolean logcatStarted;
	static Context mContext = null;
	public CoreCrashHandler(String preLog){
		logBuilder = new StringBuilder(preLog);
		startLogcat();
	}
	
	public static final void setContext(Context imeService){
		mContext = imeService.getApplicationContext();
	}
	
	public static final void handleCoreCrash(int exitCode){
		if(mContext != null){
			if(isLogcatAvailable()){
				try {
					// Clears the logcat buffer; an IOException from exec is ignored and the report
					// is still written.
					Runtime.getRuntime().exec(new String[]{
							"logcat",
							"-c"
					});
				} catch (IOException e) {
				}
			}
			String log = PackageUtil.buildReport(null, false);
			new StringBuilder().append("IME core is terminated by signal (").append(exitCode).append(')').append('\n')
					.append(log);
			SysFileManager.save(AppState.sysCachePath + AppStrings.fileNames[51], log.getBytes());
		}
	}
	
	private static final boolean isLogcatAvailable(){
		return new File("/system/bin/logcat").exists();
	}
	
	private final void startLogcat(){
		if(isLogcatAvailable()){
			CrashLogThread crashLog = new CrashLogThread(this);
			logcatStarted = true;
			new Thread(crashLog).start();
		}
	}
	
	public final void saveCrashLog(){
		Timer timer = new Timer();
		timer.schedule(new CrashLogTask(this), 5000L);
	}
}
