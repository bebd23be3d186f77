package com.baidu.input.pub;

import java.util.UUID;

/**
 * The install's own id and the time it was made, for the usage report: made once, then kept in a
 * file under AppState.sysFilePath as "id|time".
 */
public final class IdProvider {
	private String id;
	private long time;

	public IdProvider() {
		String path = AppState.sysFilePath + AppStrings.fileNames[40];
		byte[] saved = SysFileManager.open(path, false);
		if (saved != null) {
			String s = new String(saved);
			int bar = s.indexOf('|');
			// bar > 0 refuses an empty id. id is set only after the time parses, so a file without
			// '|' or with a bad time gets a new id that overwrites it.
			if (bar > 0) {
				try {
					time = Long.parseLong(s.substring(bar + 1).trim());
					id = s.substring(0, bar);
				} catch (NumberFormatException e) {
				}
			}
		}
		if (id == null) {
			id = UUID.randomUUID().toString();
			// Seconds, not milliseconds, as getTime promises.
			time = System.currentTimeMillis() / 1000;
			SysFileManager.save(path, (id + "|" + time).getBytes());
		}
	}

	public final String getId() {
		return id;
	}

	/** Seconds since the epoch, as the report sends its other times. */
	public final long getTime() {
		return time;
	}
}
