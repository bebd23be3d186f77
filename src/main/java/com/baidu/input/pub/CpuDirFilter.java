package com.baidu.input.pub;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the per-core folders of /sys/devices/system/cpu/: "cpu" followed by digits only.
 */
final class CpuDirFilter implements FileFilter {
	final SystemInfo owner;

	CpuDirFilter(SystemInfo owner) {
		this.owner = owner;
	}

	@Override
	public boolean accept(File file) {
		// matches needs the whole name, so "cpufreq" and "cpuidle" are refused.
		return file.getName().matches("cpu[0-9]+");
	}
}
