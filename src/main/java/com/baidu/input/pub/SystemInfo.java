/*
 * Reports device memory and CPU details. Available memory comes from ActivityManager through
 * AppState.imeService, and total memory from the MemTotal line of /proc/meminfo. getCpuInfo joins
 * the max-frequency file, the /proc/cpuinfo features line and getCpuCount with '|', leaving out
 * missing parts; the core count is always present. getTotalMemory, getCpuFeatures and getCpuCount
 * catch errors and return -1, null or 1.
 */
package com.baidu.input.pub;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class SystemInfo {
	/*
	 * 获取可用内存大小
	 */
	public long getAvailableMemory() {
		// Returns -1 when no service is available to reach ActivityManager.
		if (AppState.imeService == null)
		    return -1;
		ActivityManager.MemoryInfo memoryinfo = new ActivityManager.MemoryInfo();
		((ActivityManager) AppState.imeService.getSystemService(Context.ACTIVITY_SERVICE))
		        .getMemoryInfo(memoryinfo);
		return memoryinfo.availMem;
	}

	/**
	 * Get total Memory of the System
	 */
	public final long getTotalMemory() {
		long l = -1L;
		try {
			BufferedReader bufferedreader = new BufferedReader(new FileReader("/proc/meminfo"));
			String s;
			while ((s = bufferedreader.readLine()) != null) {
				if (s.startsWith("MemTotal:") && s.endsWith("kB")) {
					s = s.substring("MemTotal:".length(), s.length() - "kB".length()).trim();
					// Example: "MemTotal:  2048000 kB" leaves "2048000", which shifted left by 10
					// (times 1024) gives 2097152000 bytes. A line without the kB suffix is
					// skipped.
					l = Long.parseLong(s) << 10;
					break;
				}
			}
			bufferedreader.close();
		} catch (Exception exception) {
		}
		return l;
	}

	/*
	 * 获得cpu信息
	 */
	public String getCpuInfo() {
		StringBuilder sb = new StringBuilder();
		byte[] b = SysFileManager.open("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq",
		        false);
		if (b != null) { // may be not report this file
			try {
				String s = new String(b, "UTF-8");
				s = s.trim();
				sb.append("freq : " + s);
			} catch (Exception e) {
			}
		}
		
		String feature = getCpuFeatures();
		if (feature!=null) {
			if (sb.length()>0) {
				sb.append("|");
			}
			sb.append(feature);
		}
		
		if (sb.length()>0) {
			sb.append("|");
		}
		sb.append("core:"+getCpuCount());
		return sb.toString();
	}

	/**
	 * 获得CPU的features信息
	 */
	public final String getCpuFeatures() {
		BufferedReader br = null;
		String cpuFeatures = null;
		try {
			br = new BufferedReader(new FileReader("/proc/cpuinfo"));
			String s;
			while ((s = br.readLine()) != null) {
				// Lowercased so "Features" also matches; the whole line, label included, is
				// returned.
				s = s.toLowerCase();
				if (s.startsWith("features")) {
					cpuFeatures = s;
					break;
				}
			}
			br.close();
		} catch (Exception exception) {
			try {
				if (br != null)br.close();
			} catch (IOException e) {
			}
		}
		return cpuFeatures;
	}

	/*
	 * 获得Cpu核的数量
	 */
	public int getCpuCount() {
		int count = 1;
		try {
			File dir = new File("/sys/devices/system/cpu/");
			File[] files = dir.listFiles(new CpuDirFilter(this));
			// If the directory cannot be listed, reading files.length throws; the exception is
			// caught and count stays 1.
			count = files.length;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

}
