/*
 * Keeps a log of up to 500 error codes with time stamps in a 2505-byte buffer that is stored in a
 * file picked by the type, and writes it back in batches. init loads or creates the buffer; until
 * it runs, addCode and save do nothing and getData returns null.
 */
package com.baidu.input.multimedia;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.SysFileManager;

public final class MutiErrHandler {
	public static final byte TYPE_VOICE = 1;
	public static final byte TYPE_MUTI = 2;
	private static final int BUFFER_SIZE = 32;
	/**
	 * Record n (1 to 500) starts at offset n*5, so bytes 0 to 4 come before the first record and
	 * the last record ends at 500*5+5 = 2505.
	 */
	private static final int FILE_LENS = 2505;
	private int count;
	/**
	 * Records added since the last write; save compares it with BUFFER_SIZE.
	 */
	private int nowBuffer;
	private byte[] data;
	private String path;

	public MutiErrHandler(byte type) {
		if (type == TYPE_VOICE) {
			path = AppState.sysFilePath +  AppStrings.fileNames[41];
		} else {
			path = AppState.sysFilePath +  AppStrings.fileNames[42];
		}
	}

	public final void addCode(int code) {
		if (null != data) {
			nowBuffer++;
			count++;
			if (count <= 500) {
				// count is incremented first, so record 1 lands at offset 5. Past 500 the count
				// keeps growing but nothing more is stored. The time is in seconds, written low
				// byte first.
				int off = count * 5;
				long now = System.currentTimeMillis()/1000;
				data[off ++] = (byte)code;
				data[off ++] = (byte)(now & 0xff);
				data[off ++] = (byte)((now >> 8) & 0xff);
				data[off ++] = (byte)((now >> 16) & 0xff);
				data[off] = (byte)((now >> 24) & 0xff);
			}
		}
	}

	public final byte[] getData() {
		if (count == 0 || data == null) {
			return null;
		}
		// only the first 500 records are stored
		byte[] send = new byte[Math.min(count, 500) * 5];
		// Starting at offset 5 skips the header, so a count of 3 copies the 15 bytes at offsets 5
		// to 19.
		System.arraycopy(data, 5, send, 0, send.length);
		return send;
	}

	public final void init() {
		if (data == null) {
			data = SysFileManager.open(path, false);
			if (data == null || data.length != FILE_LENS) {
				data = new byte[FILE_LENS];
				count = 0;
			}
			// Bytes 0 and 1 hold the count high byte first, as save writes it; a new buffer gives
			// 0.
			count = data[0];
			count = (count << 8) | (data[1] & 0xff);
			nowBuffer = 0;
		}
	}

	public final void reset() {
		nowBuffer = 0;
		count = 0;
		data[0] = 0;data[1] = 0;
	}

	public final void save(boolean force) {
		// Writes only when records are pending and either force is set or 32 have built up, so a
		// forced save with nothing new is skipped.
		if (null != data && (force || nowBuffer >= BUFFER_SIZE) && nowBuffer > 0) {
			nowBuffer = 0;
			data[1] = (byte)(count & 0xff);
			data[0] = (byte)((count >> 8) & 0xff);
			SysFileManager.save(path, data);
		}
	}
}
