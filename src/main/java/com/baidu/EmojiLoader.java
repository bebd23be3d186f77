package com.baidu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.text.ClipboardManager;
import android.view.inputmethod.InputConnection;

import com.baidu.input.pub.CoreString;
import com.baidu.input.pub.AppState;

import java.io.IOException;
import java.io.InputStream;

/**
 * 所有EmojiLoader的基类
 * @see EmojiAssetLoader
 */
public abstract class EmojiLoader
{
	private static EmojiLoader instance;
	
	protected Context mContext;
	protected byte type;
	protected int count;
	
	private int width, height;
	private Rect bounds;
	private String[] texts;
	
	/**
	 * The constructor calls init(), so subclass overrides of loadTexts, getCount and openStream
	 * run before subclass fields are initialised.
	 */
	protected EmojiLoader(Context c) {
		mContext = c;
		type = 1;
		init();
	}
	
	/**
	 * Lazily creates the single loader from AppState.imeService; throws if the IME is not set yet. Not
	 * synchronized, so the first call should come from one thread.
	 */
	public static EmojiLoader getInstance() {
		if (AppState.imeService == null) {
			throw new RuntimeException("ime cannot be null!");
		}
		if (instance == null) {
			instance = new EmojiAssetLoader(AppState.imeService);
		}
		return instance;
	}
	
	protected abstract String[] loadTexts();
	
	protected abstract int getCount();
	
	protected abstract InputStream openStream(int index) throws IOException;
	
	/**
	 * Order matters: texts and count must be set before reset(), which loads the bitmap at index 1
	 * to size every cell.
	 */
	private void init() {
		bounds = new Rect();
		texts = loadTexts();
		count = getCount();
		reset() ;
	}
	
	private final Bitmap getCachedBitmap(int index) {
		if (mContext != null && index >= 0 && index < count) {
			BitmapLruCache cache = BitmapLruCache.getInstance();
			if (cache != null) {
				Bitmap b = null;
				String k = String.valueOf(index);
				// The cache key is the index followed by the scale, e.g. index 5 at scale 2.0
				// gives "52.0", so each scale gets its own entry.
				if ((b = cache.get(k + AppState.selfScale)) == null) {
					b = loadBitmap(index, AppState.selfScale);
					if (b != null) {
						cache.put(k + AppState.selfScale, b);
					}
				}
				return b;
			}
		}
		return null;
	}
	
	public final Bitmap loadBitmap(int index, float scale) {
		Bitmap b = null;
		if (mContext != null && index >= 0 && index < count && scale > 0) {
			InputStream in = null;
			try {
				in = openStream(index);
				if (in == null) {
					return null;
				}
				b = BitmapFactory.decodeStream(in);
				if (b != null) {
					// Source images suit scale 2; a factor between 0.88 and 1.05 (scale about 1.9
					// to 2.27) keeps the image unscaled. Above 2.27, 2.25/scale is used instead.
					float f = 2.0f / scale;
					if (f > 0.88f && f < 1.05f) {
						return b;
					} else if (f <= 0.88f) {
						f = 2.25f / scale;
					}
					// Example: a 60 px image at scale 1.0 gives f = 2 and w = 30, so it is shrunk
					// by half.
					int w = (int)(b.getWidth() / f);
					if (b.getWidth() == w) {
						return b;
					} else {
						Matrix matrix = new Matrix();
						matrix.postScale(1 / f, 1 / f);
						Bitmap temp = Bitmap.createBitmap(b, 0, 0,
								b.getWidth(), b.getHeight(), matrix, true);
						// createBitmap may return the same object, so the source is recycled only
						// when a new one was made.
						if (temp != b) {
							b.recycle();
						}
						b = temp;
					}
				}
			} catch (IOException x) {
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException cx) {}
				}
			}
		}
		return b;
	}
	
	/**
	 * texts is laid out in blocks of count entries: block 0 holds single characters, block 1
	 * paths, and further blocks per t and type. With count 100 and type 1, t 1 reads from offset
	 * 300.
	 */
	public final String getText(int index, byte t) {
		if (index > -1 && index < count) {
			switch (t) {
			case 1:
				index += (type+2)*count;
				break;
			case 2:
				index += count*10;
				break;
			case 3:
				index += count;
				break;
			case 4:
				break;
			default:
				index = -1;
				break;
			}
			if (texts != null && index > -1 && index < texts.length) {
				return texts[index];
			}
		}
		return null;
	}
	
	public void draw(int index, Canvas canvas, Paint p, Rect r) {
		if (mContext != null && bounds != null) {
			Bitmap b = getCachedBitmap(index);
			if (b != null) {
				int w = width, h = height;
				// Centres the cell: the shift halves the spare space, e.g. a 100 px rect with a 60
				// px image gives a 20 px margin.
				int l = r.left + (r.width() - w >> 1);
				int t = r.top + (r.height() - h >> 1);
				bounds.set(l, t, l+w, t+h);
				canvas.drawBitmap(b, null, bounds, p);
			}
		}
	}

	/**
	 * Only type 8 commits; the text is sent 200 ms later after the clipboard is cleared.
	 */
	public final void commitText(String c, InputConnection ic) {
		if (type == 8 && c != null && c.length() > 0 && ic != null) {
			try {
				clearClipboard(); // 粘贴前清空系统剪切板.
				new Handler().postDelayed(new CommitTextTask(c, ic), 200L);
			} catch (Exception ex) {}
		}
	}
	
	/**
	 * Entries past the available count are set to null so old values in srr do not remain. Values
	 * come from the path block.
	 */
	public final void fillStrings(CoreString[] srr, int offset) {
		if (texts != null && offset < texts.length) {
			int i = 0,
			totalLen = srr.length,
			count = this.count - offset;
			while (i < totalLen) {
				if (i < count) {
					srr[i] = new CoreString();
					srr[i].value = texts[offset + i + this.count];
					srr[i].index = offset + i;
					srr[i].setFlag((short) 4);
				} else {
					srr[i] = null;
				}
				++i;
			}
		}
	}
	
	public final boolean fillString(CoreString cs, boolean force) {
		boolean flag = false;
		if (cs != null && cs.isAvailable()
			&& (force || cs.isCsEmoji() || cs.isCsEmojiLX())) {
			int index = getIndex(cs.value);
			if (index > -1) {
				// The index is cast to a byte, so it only holds when count stays at or below 127.
				cs.index = (byte) index;
				cs.value = texts[index + this.count];
				cs.setFlag((short) 4);
				flag = true;
			}
		}
		return flag;
	}
	
	/**
	 * Searches only the path block, which starts at count; anything not starting with "/" is
	 * rejected at once.
	 */
	public final int findPathIndex(String value) {
		if (value != null && value.startsWith("/")) {
			for (int i = 0; i < count; ++i) {
				if (texts[count + i].equals(value)) {
					return i;
				}
			}
		}
		return -1;
	}
	
	public final byte getType() {
		return type;
	}
	
	// 获取图片数量
	public int getTextCount() {
		return (texts == null) ? 0 : count;
	}
	
	public int getWidth() {
		return width;
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public final void clearClipboard() {
		try {
			if (type == 8) {
				ClipboardManager cm = (ClipboardManager) mContext
						.getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setText(" ");
			}
		} catch (Exception ex) {
		}
	}
	
	public int getIndex(String value) {
		int i = -1;
		// Only single-char values can match block 0.
		if (texts != null && value != null && value.length() == 1) {
			for (i = 0; i < count; ++i) {
				if (texts[i].equals(value)) {
					return i;
				}
			}
			i = -1;
		}
		return i;
	}
	
	public final void reset() {
		Bitmap b = getCachedBitmap(1);
		if (b != null) {
			width = b.getWidth();
			height = b.getHeight();
		} else {
			width = height = 0;
		}
	}
	
	/**
	 * Maps external type codes onto the internal type byte; unlisted codes fall back to 1.
	 */
	public final void setType(int type) {
		switch (type) {
		case 2:
		case 31:
		case 32:
			this.type = 0;
			break;
		case 3:
		case 33:
			this.type = 3;
			break;
		case 4:
		case 34:
			this.type = 2;
			break;
		case 5:
			this.type = 8;
			break;
		case 6:
			this.type = 6;
			break;
		case 7:
			this.type = 7;
			break;
		case 78:
		case 79:
			this.type = 4;
			break;
		case 80:
			this.type = 5;
			break;
		default:
			this.type = 1;
			break;
		}
	}
}
