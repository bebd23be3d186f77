package com.baidu;

import android.content.Context;

import com.baidu.input.pub.CoreString;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;

import java.io.InputStream;
import java.util.HashMap;

public final class EmojiTextTable
{
	private static EmojiTextTable instance;
	
	private Context mContext;
	
	private String[] type1Names, type2Names, type2ScaledNames, type3Names;
	
	private HashMap cache;
	
	/**
	 * Format: a little-endian int count, then for each string a little-endian byte length and
	 * UTF-16LE bytes. Returns null on read failure or when the count is not positive; unreadable
	 * entries stay null.
	 */
	public static final String[] readStringTable(Context context, String path) {
		InputStream in = null;
		String[] result = null;
		int len = 0;
		byte[] raw = null;
		try {
			in = context.getAssets().open(path);
			// available() is taken as the full asset size, and one read() is expected to fill the
			// buffer.
			len = in.available();
			raw = new byte[len];
			len = in.read(raw);
		} catch (Exception x) {
			x.printStackTrace();
			raw = null;
			len = 0;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception cx) {
					cx.printStackTrace();
				}
			}
		}
		int total;
		final int INT_SIZE = 4;
		if (len > INT_SIZE && raw != null) {
			total = ((raw[0] & 0xFF)) | ((raw[1] & 0xFF) << 8)
					| ((raw[2] & 0xFF) << 16) | ((raw[3] & 0xFF) << 24);
			if (total > 0) {
				result = new String[total];
				int pos = INT_SIZE;
				int i = 0;
				// A truncated file leaves the trailing slots null.
				while (pos < len && i < total) {
					int str_len = (raw[pos + 0] & 0xFF)
							| ((raw[pos + 1] & 0xFF) << 8)
							| ((raw[pos + 2] & 0xFF) << 16)
							| ((raw[pos + 3] & 0xFF) << 24);
					pos += INT_SIZE;
					try {
						result[i] = new String(raw, pos, str_len,"UTF-16LE");
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						pos += str_len;
						++i;
					}
				}
			}
		}
		return result;
	}
	
	public static final EmojiTextTable getInstance(Context c) {
		if (instance == null) {
			synchronized (EmojiTextTable.class) {
				if (instance == null) {
					instance = new EmojiTextTable(c);
				}
			}
		}
		return instance;
	}
	
	private EmojiTextTable(Context c) {
		mContext = c;
		reset();
	}
	
	public final int getCount(byte type) {
		if (mContext != null) {
			switch (type) {
			case 1:
				if (type1Names == null) {
					type1Names = readStringTable(mContext,
							AppStrings.pathStrings[59]);
				}
				if (type1Names != null) {
					return type1Names.length;
				}
				break;
			case 2:
				if (type2Names == null) {
					type2Names = readStringTable(mContext,
							AppStrings.pathStrings[57]);
				}
				// The scaled table loads only when appScale is below 1.5; otherwise it stays null
				// and is retried on each call.
				if (type2ScaledNames == null) {
					type2ScaledNames = AppState.appScale < 1.5
						? readStringTable(mContext, AppStrings.pathStrings[58])
						: null;
				}
				return type2Names == null ? 0 : type2Names.length;
			case 3:
				if (type3Names == null) {
					type3Names = readStringTable(mContext,
							AppStrings.pathStrings[67]);
				}
				if (type3Names != null) {
					return type3Names.length;
				}
				break;
			default:
				break;
			}
		}
		return 0;
	}
	
	/**
	 * Fills display from start onward and nulls the leftover slots. desp is a negative index tag
	 * for the type. Returns the full table size, or 0 if the table has not been loaded by
	 * getCount.
	 */
	public final int fillStrings(byte type, CoreString[] display, int start) {
		String[] names = null;
		int desp = 0;
		switch (type) {
		case 1:
			names = type1Names;
			desp = -22;
			break;
		case 2:
			names = type2Names;
			desp = -21;
			break;
		case 3:
			names = type3Names;
			desp = -25;
			break;
		default:
			break;
		}
		if (names != null) {
			int i = 0,
			count = names.length - start,
			totalLen = display != null ? display.length : 0;
			while (i < totalLen) {
				if (i < count) {
					display[i] = new CoreString();
					display[i].value = names[start + i];
					display[i].index = desp;
				} else {
					display[i] = null;
				}
				++i;
			}
		}
		return names != null ? names.length : 0;
	}
	
	/**
	 * Drops all tables so the next getCount reloads them.
	 */
	public final void reset() {
		type1Names = type2Names = type2ScaledNames = type3Names = null;
		if (cache != null) {
			cache.clear();
			cache = null;
		}
	}
}
