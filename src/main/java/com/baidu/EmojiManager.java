/*
 * Keeps the keyboard's emoji tabs: built-in types keyed by a one-character ordinal and downloaded
 * packages keyed by a longer directory name, with a parallel icon list whose last slot holds the
 * market icon. The constructor restores the saved comma-separated key list and loads each
 * package's JSON descriptor from external storage into EmojiItemInfo objects. When addPackage is
 * called with check false, it queues packages in pendingLoad, and applyPendingLoad later merges
 * them and saves the list. Lookups by package name and entry index serve drawing, measuring,
 * candidate filling and mapping typed characters back to emoji cells. When an entry is chosen, the
 * app class read from AppState.wordFrequencyCache decides whether it is inserted as text, shared
 * to QQ or WeChat as an image, or replaced by the package's default text entry.
 */
package com.baidu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;
import android.util.Pair;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.CoreString;
import com.baidu.input.pub.KeywordInfo;
import com.baidu.input.pub.SysFileManager;
import com.baidu.input.network.DeviceInfoReporter;
import com.baidu.input_epd.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmojiManager {
    /**
     * Tab keys in display order, parallel to emojiIcons. A key of one character is an EmojiType
     * ordinal for a built-in tab, and a longer key names a package directory.
     */
    public ArrayList emojiKeys;
    /**
     * Tab icons at the same indices as emojiKeys, plus one trailing market icon. For that reason
     * inserts use size() - 1, which keeps the market icon last.
     */
    public ArrayList emojiIcons;
    /**
     * Set when external storage is unmounted or no saved key list exists. startUpdateThread acts
     * only while it is set, and clears it.
     */
    public boolean sdcardUnavailable = false;

    Context mContext;
    private ArrayList emojiPackages;
    /**
     * Moves from STATE_IDLE to STATE_LOADING in startDownloadThread. applyPendingLoad treats
     * STATE_SAVED as a full replacement and resets the state to STATE_IDLE.
     */
    byte loadState = 0;
    final byte STATE_IDLE = 0;
    final byte STATE_LOADING = 1;
    final byte STATE_LOADED = 2;
    final byte STATE_SAVED = 3;
    /**
     * Staging area for packages loaded with check false. Writers and applyPendingLoad lock on this
     * object, so it must exist before loadEmojiState runs.
     */
    EmojiLoadResult pendingLoad;

    public ArrayList cachedIcons;
    /**
     * Indexed by EmojiType ordinal, so the order must match the enum. A built-in key such as "1"
     * picks the entry at index 1.
     */
    private int[] defaultIconResIds = new int[] { R.drawable.emoji_pic,
            R.drawable.emoji_char, R.drawable.emoji_chargroup,
            R.drawable.emoji_whale, R.drawable.emoji_diy };

    /**
     * Decodes in two passes. The first reads only the bounds and picks a subsample factor, and the
     * second decodes. The bitmap is then scaled to fit within maxWidth by maxHeight while keeping
     * its aspect ratio. Returns null on a null path or a non-positive limit.
     */
    private static final Bitmap decodeScaledBitmap(String path, int maxWidth,
            int maxHeight) {
        // slot 19 records how far the decode got
        AppState.initStage[19] = 1;
        if (path == null || maxWidth <= 0 || maxHeight <= 0) {
            return null;
        }
        Bitmap bmp;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        AppState.initStage[19] = 2;
        BitmapFactory.decodeFile(path, opts);
        AppState.initStage[19] = 3;

        // Integer division, so a 200x100 image with 40x40 limits gives ratios 5 and 2. An image
        // smaller than the limit on both sides gives 0 and 0.
        int widthRatio = opts.outWidth / maxWidth;
        int heightRatio = opts.outHeight / maxHeight;
        AppState.initStage[19] = 4;
        // Subsampling only shrinks, so images smaller than the target on both sides are decoded
        // whole and then scaled up by the matrix step below.
        if (widthRatio < 1 && heightRatio < 1) {
            bmp = BitmapFactory.decodeFile(path);
            AppState.initStage[19] = 6;
        } else {
            opts.inJustDecodeBounds = false;
            // The larger ratio is used so that neither side stays far above its limit. If the
            // decoder returns 50x25 for the 200x100 example, the scale below is min(0.8, 1.6) =
            // 0.8 and the result is 40x20.
            opts.inSampleSize = Math.max(widthRatio, heightRatio);
            bmp = BitmapFactory.decodeFile(path, opts);
            AppState.initStage[19] = 5;
        }
        if (bmp != null) {
            float widthScale = (float) maxWidth / bmp.getWidth();
            float heightScale = (float) maxHeight / bmp.getHeight();
            float scale = Math.min(widthScale, heightScale);
            // Within five percent of the target, the extra copy from createBitmap is skipped and
            // the decoded bitmap is returned as is.
            if ((scale > 0.95F) && (scale <= 1.05F)) {
                AppState.initStage[19] = 7;
                return bmp;
            }
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            AppState.initStage[19] = 8;
        }
        return bmp;
    }

    /**
     * Picks the submit entry whose app key is a non-empty substring of packageName. The first such
     * key in HashMap iteration order wins, so the choice among several matches is not fixed.
     */
    private final EmojiTextInfo findSubmitAction(EmojiPackInfo pack,
            String packageName) {
        if ((pack == null) || (pack.entries == null)) {
            return null;
        }
        HashMap entries = pack.entries;
        String value = "";
        Iterator iterator = entries.keySet().iterator();
        while (iterator.hasNext()) {
            String app = (String) iterator.next();
            if ((app != null) &&
                    (!app.equals("")) &&
                    (packageName != null) &&
                    (packageName.contains(app))) {
                value = app;
                break;
            }
        }
        // With no match, value stays "" and the entry stored under the empty app key is returned.
        // That entry works as the package's default, or null if there is none.
        return (EmojiTextInfo) entries.get(value);
    }

    /**
     * Type 1 shares a white-backed PNG copy, made by makeSubImage. Type 2 shares the image file
     * itself. Any other type shares nothing.
     */
    private final void runSubmitAction(int submitType, String dirPath,
            String typePath, String imageName, String extension) {
        String path = null;
        switch (submitType) {
            case 1:
                path = makeSubImage(dirPath, typePath, imageName, extension);
                break;
            case 2:
                path = buildImagePath(dirPath, typePath, imageName, extension);
                break;
        }
        if (path != null) {
            QqShareUtil.shareToQq(path);
        }
    }

    /**
     * Sends the image together with a PNG copy made beside it. With an activity, the share answers
     * that activity's intent extras; without one, it goes through the plain share call.
     */
    private final void shareToWeChat(String dirPath, String typePath, String imageName, String extension, Activity activity) {
        String path = buildImagePath(dirPath, typePath, imageName, extension);
        String gifPath = convertToPng(path);
        if (activity == null) {
            com.baidu.input_epd.wxapi.WxShareHelper.shareEmoji(path, gifPath);
        } else {
            com.baidu.input_epd.wxapi.WxShareHelper.shareEmojiToRequest(path, gifPath, activity.getIntent().getExtras());
        }
    }

    /**
     * Linear search of loaded packages by exact name. Returns null for an empty name or before any
     * package is loaded.
     */
    private final EmojiItemInfo findPackage(String packet) {
        if ((emojiPackages == null) || (packet == null)
                || (packet.length() <= 0)) {
            return null;
        }
        for (int i = 0; i < emojiPackages.size(); i++) {
            EmojiItemInfo info = (EmojiItemInfo) emojiPackages.get(i);
            if ((info != null) && (info.name.equals(packet)))
                return info;
        }
        return null;
    }

    /**
     * The package directory is the storage root, then the emoji folder, then the key.
     * buildImagePath and every per-package file path below start from this directory.
     */
    final String getPackageDir(String packet) {
        return AppStrings.paths[8] + AppStrings.paths[60] + packet;
    }

    /**
     * Writes a PNG next to the given file, named by replacing everything after the last dot. For
     * example, "d/a.gif" becomes "d/a.png". Returns that path whenever the input contains a dot.
     */
    private final String convertToPng(String gifPath) {

        if ((gifPath == null) || (!gifPath.contains("."))) {
            return null;
        }
        String pngPath = gifPath.substring(0, gifPath.lastIndexOf("."))
                + ".png";
        File file = new File(pngPath);
        Bitmap bitmap = BitmapFactory.decodeFile(gifPath);
        FileOutputStream fout = null;
        // An existing PNG is reused as is, so an earlier conversion is not repeated on later
        // shares.
        if (!file.exists()) {
            try {
                fout = new FileOutputStream(pngPath);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);

            } catch (Exception e) {
            } finally {
                try {
                    if (fout != null) {
                        fout.close();
                    }
                } catch (Exception e) {
                }

            }
        }
        return pngPath;
    }

    /**
     * Shares plain text back to the requesting activity. It needs non-empty content, an activity
     * and a context, because the caption string comes from mContext.
     */
    private void submitToWeChat(String content, Activity activity) {
        if ((content != null) && (content.length() > 0) &&
                (activity != null) && (mContext != null)) {
                com.baidu.input_epd.wxapi.WxShareHelper.shareTextToRequest(content, mContext.getString(R.string.wechatsdk_text_submit), activity.getIntent().getExtras());
        }
    }

	/**
	 * Decodes the image at the built path and shares it as a bitmap. Nothing is sent without an
	 * activity or when decoding fails.
	 */
	private void shareBitmapToWeChat(String dirPath, String typePath, String imageName, String extension, Activity activity) {
		String path = buildImagePath(dirPath, typePath, imageName, extension);
	    if (activity != null) {
	        Bitmap bitmap = BitmapFactory.decodeFile(path);
	        if (bitmap != null) {
	            com.baidu.input_epd.wxapi.WxShareHelper.shareImageToRequest(bitmap, activity
	                    .getIntent().getExtras());

	        }
	    }

	}

    /**
     * Makes a copy of the image drawn over an opaque white background and saves it as
     * "<typePath>_sub.png" in the package's images folder. Returns "" when the source cannot be
     * decoded.
     */
    private final String makeSubImage(String dirPath, String typePath, String imageName, String extension) {
        String subPath = buildImagePath(dirPath, typePath, "png", "sub");
        File file = new File(subPath);
        // An existing sub image is returned without being rebuilt, so changing the source image
        // does not refresh it.
        if (!file.exists()) {
            String path = buildImagePath(dirPath, typePath, imageName, extension);
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                Bitmap subBitmap = Bitmap.createBitmap(bitmap.getWidth(),
                        bitmap.getHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas();
                canvas.setBitmap(subBitmap);
                // Filling with white first turns transparent pixels white in the saved PNG.
                canvas.drawColor(0xFFFFFFFF);
                canvas.drawBitmap(bitmap, 0, 0, null);
                FileOutputStream fout = null;
                try {
                    fout = new FileOutputStream(file);
                    subBitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
                } catch (Exception e) {
                } finally {
                    try {
                        if (fout != null) {
                            fout.close();
                        }
                    } catch (Exception e) {
                    }
                }
                // Both bitmaps are recycled once the file is written, so neither can be used after
                // this point.
                bitmap.recycle();
                subBitmap.recycle();
            } else {
                subPath = "";
            }
        }
        return subPath;
    }

    /**
     * Starts a rescan only once per sdcardUnavailable episode, because the flag is cleared before
     * the thread starts.
     */
    private void startUpdateThread() {
        if (sdcardUnavailable) {
            sdcardUnavailable = false;

            new Thread(new LoadDirRunnable(this)).start();
        }
    }

    /**
     * Only one download starts at a time. While loadState is above STATE_IDLE, further calls do
     * nothing until applyPendingLoad resets it.
     */
    private void startDownloadThread() {
        if (loadState <= STATE_IDLE) {
            loadState = STATE_LOADING;
            new Thread(new LoadEmojiTask(this)).start();
        }
    }

    /**
     * Restores the tab list during construction, so emojiKeys and emojiIcons are ready as soon as
     * the constructor returns.
     */
    public EmojiManager(Context context) {
        mContext = context;
        pendingLoad = new EmojiLoadResult();
        cachedIcons = new ArrayList();
        loadEmojiState(context);
    }

    /**
     * If the state query throws, the existence of the emoji folder is used as a proxy for mounted
     * storage.
     */
    public static boolean isSdcardMounted() {
        try {
            String state = Environment.getExternalStorageState();
            if ((state != null) && (state.equals("mounted"))) {
                return true;
            }
        } catch (Exception e) {
            String imageFolder = AppStrings.paths[8] + AppStrings.paths[60];
            File dir = new File(imageFolder);
            return dir.exists();
        }
        return false;
    }

    /**
     * The arguments are named oddly for their role: the third is the file extension and the fourth
     * is an optional suffix. For example, ("p", "smile", "gif", "big") gives <package dir
     * p>/images/smile_big.gif, and an empty suffix gives smile.gif.
     */
    private final String buildImagePath(String packet, String name, String extension, String suffix) {
        if ((packet == null) || (name == null) || (extension == null)) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(getPackageDir(packet));
        builder.append("/images/");
        builder.append(name);
        if ((suffix != null) && (!suffix.equals(""))) {
            builder.append("_");
            builder.append(suffix);
        }
        builder.append(".");
        builder.append(extension);
        return builder.toString();
    }

    /**
     * Installs the package's keyword cell into the core and stores the returned cell id. When
     * immediatly is false, it installs only if a cell id is already stored and the core still
     * knows that cell.
     */
    private final void installPackage(String pack, boolean immediatly) {
        if (pack == null) {
            return;
        }
        boolean install = immediatly;
        // A missing or non-numeric id file leaves cell at -1, so a non-immediate call then returns
        // without installing.
        if (!immediatly) {
            byte[] data = SysFileManager.open(getPackageDir(pack)
                    + File.separatorChar + AppStrings.paths[66], false);
            int cell = -1;
            if (data != null) {
                String temp = new String(data);
                try {
                    cell = Integer.parseInt(temp);
                } catch (NumberFormatException e) {
                }
            }
            if (cell != -1) {
                KeywordInfo keyInfo = new KeywordInfo();
                synchronized (AppState.core) {
                    install = (0 != AppState.core
                            .PlKeywordCellInfoByCellId(keyInfo, cell));
                }
            }
        }
        if (!install) {
            return;
        }
        byte[] keyword = SysFileManager.open(
                getPackageDir(pack) + File.separatorChar + AppStrings.paths[65],
                false);
        if (keyword == null) {
            return;
        }
        int icr;
        // The core is shared with other users, so every call to it here holds its monitor.
        synchronized (AppState.core) {
            icr = AppState.core.PlKeywordCellInstall(null, keyword,
                    keyword.length);
        }
        // A non-negative result is the new cell id. It is written as decimal text, so loadPackage
        // and removeEmojiAt can read it back, and the live info's width is kept in step.
        if (icr >= 0) {
            SysFileManager.save(
                    getPackageDir(pack) + File.separatorChar
                            + AppStrings.paths[66],
                    String.valueOf(icr).getBytes());
            EmojiItemInfo info = findPackage(pack);
            if (info != null) {
                info.width = icr;
            }
        }
    }

    /**
     * Returns the entry at index in the package's list. An index outside the list is not checked.
     */
    private final EmojiPackInfo findEmojiCell(String packet, int index) {
        EmojiItemInfo info = findPackage(packet);
        EmojiPackInfo pack = null;
        if ((info != null) && (info.list != null))
            pack = (EmojiPackInfo) info.list.get(index);
        return pack;
    }

    /**
     * Builds an EmojiItemInfo from the package descriptor JSON. Returns null if the file is
     * missing, Uid is empty, the Emoji array is absent or the JSON is malformed.
     */
    final synchronized EmojiItemInfo loadPackage(Context context, String pack) {
        EmojiItemInfo info = new EmojiItemInfo();
        byte[] data = SysFileManager.open(getPackageDir(pack) + "/"
                + AppStrings.paths[62], false);
        if (data == null) {
            return null;
        }
        String content = new String(data);
        try {
            JSONObject root = new JSONObject(content);
            info.name = root.optString("Uid");
            if ((info.name == null) || (info.name.equals(""))) {
                return null;
            }
            info.fileName = root.optString("Icon");
            if (info.fileName == null) {
                return null;
            }
            JSONArray array = root.optJSONArray("Emoji");
            if (array == null) {
                return null;
            }
            // Flag is stored in height. Bit 0 of it enables getEmojiCharByIndex.
            info.height = root.optInt("Flag");
            info.list = new ArrayList();
            for (int i = 0; i < array.length(); i++) {
                JSONObject sub = array.optJSONObject(i);
                EmojiPackInfo subInfo = new EmojiPackInfo();
                subInfo.name = sub.optString("Name");
                subInfo.path = sub.optString("Cand");
                subInfo.count = sub.optInt("Type");
                subInfo.type = sub.optString("Size");
                JSONArray subs = sub.optJSONArray("Submit");
                // Only entries that have a Submit array join info.list, so list indices count
                // those entries alone.
                if (subs != null) {
                    subInfo.entries = new HashMap();
                    for (int j = 0; j < subs.length(); j++) {
                        JSONObject o = subs.optJSONObject(j);
                        String appName = o.optString("App");
                        String mValue = o.optString("Value");
                        // Size defaults to null here, unlike the other fields, so a missing Size
                        // gives a null description instead of "".
                        String type = o.optString("Size", null);
                        int number = o.optInt("Type");
                        EmojiTextInfo entry = new EmojiTextInfo(mValue, type,
                                number);
                        subInfo.entries.put(appName, entry);
                    }
                    info.list.add(subInfo);
                }
            }
        } catch (JSONException e) {
            return null;
        }

        // width holds the stored keyword cell id, or -1 when there is none. getPackageFlag reports
        // this value.
        data = SysFileManager.open(getPackageDir(pack) + File.separatorChar
                + AppStrings.paths[66], false);

        int cell = -1;
        if (data != null) {
            try {
                cell = Integer.parseInt(new String(data));
            } catch (NumberFormatException e) {
            }
        }
        info.width = cell;

        data = SysFileManager.open(getPackageDir(pack) + "/"
                + AppStrings.paths[61], false);
        if (data != null) {
            JSONObject root;
            JSONArray array;
            try {
                root = new JSONObject(new String(data));
                array = root.optJSONArray("Emoji");
                if (array != null) {
                    info.map = new HashMap();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.optJSONObject(i);
                        String packet = object.optString("Key");
                        // Key is parsed as hex, so "1F600" becomes 128512. An entry whose Key is
                        // empty or not hex is skipped.
                        int id;
                        try {
                            id = Integer.parseInt(packet, 16);
                        } catch (NumberFormatException e) {
                            continue;
                        }
                        String temp = object.optString("Name");
                        // A character code maps to the first list entry with the same Name. Names
                        // with no match are left out of the map.
                        for (int j = 0; j < info.list.size(); j++) {
                            if ((temp != null)
                                    && (temp
                                            .equals(((EmojiPackInfo) info.list
                                                    .get(j)).name))) {
                                info.map.put(id, j);
                                break;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // Malformed character-map JSON makes the whole package fail to load, even though
                // the descriptor parsed.
                return null;
            }
        }
        return info;
    }

    /**
     * Restores the tab list from the private comma-separated file. Missing built-in or DIY keys
     * are fixed up, downloaded packages are loaded, and the icon list is built in step with the
     * keys.
     */
    private void loadEmojiState(Context context) {
        sdcardUnavailable = false;
        String emojiPath = mContext.getFilesDir().getPath() + "/"
                + AppStrings.paths[63];
        File emojiFile = new File(emojiPath);
        if (emojiFile.exists()) {
            try {
                FileInputStream fin = new FileInputStream(emojiFile);
                byte[] b = new byte[fin.available()];
                fin.read(b);
                fin.close();
                emojiKeys = new ArrayList();
                String emojiStr = new String(b);
                // An empty file leaves emojiKeys as an empty, non-null list, so the else branch
                // that rebuilds the defaults is not taken.
                if ((emojiStr != null) && (!emojiStr.equals(""))) {
                    String diyType = String.valueOf(EmojiType.EMOJI_DIY
                            .ordinal());
                    boolean existed = false;
                    String[] strs = emojiStr.split(",");
                    for (int i = 0; i < strs.length; i++) {
                        emojiKeys.add(strs[i]);
                        if (strs[i].equals(diyType))
                            existed = true;
                    }
                    // The DIY tab is added at the front whenever the saved list lacks it, so it is
                    // always present after a restore.
                    if (!existed) {
                        emojiKeys.add(0, diyType);
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                emojiKeys = null;
            } catch (IOException e) {
                e.printStackTrace();
                emojiKeys = null;
            }
        } else {
            emojiKeys = null;
        }
        // The market icon goes in first, so every later insert at size() - 1 lands before it.
        if (emojiIcons == null) {
            emojiIcons = new ArrayList();
            emojiIcons.add(BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.emoji_market));
        }

        if (!isSdcardMounted()) {
            sdcardUnavailable = true;
        }
        if (emojiKeys != null) {
            for (int i = 0; i < emojiKeys.size(); i++) {
                String typeName = (String) emojiKeys.get(i);
                // single-character keys are built-in types, longer ones are downloaded packages
                if (typeName.length() <= 1) {
                    Bitmap bitmap = BitmapFactory
                            .decodeResource(mContext.getResources(),
                                    defaultIconResIds[Integer.valueOf(typeName)]);
                    // Inserting in key order before the market icon keeps icon i paired with key
                    // i.
                    emojiIcons.add(emojiIcons.size() - 1, bitmap);
                }
                else if (sdcardUnavailable) {
                    // Packages cannot be read without storage, so their keys are dropped. The i--
                    // keeps the loop on the element that shifted into slot i.
                    emojiKeys.remove(i);
                    i--;
                }
                else if (!addPackage(context, typeName, true, false)) {
                    emojiKeys.remove(i);
                    i--;
                }
            }
        } else {
            // Without a saved list, every built-in type gets a tab, with DIY moved to the front
            // along with its icon. The storage flag is set so that the next checkEmojiFiles starts
            // a rescan.
            sdcardUnavailable = true;
            emojiKeys = new ArrayList();
            for (int type = 0; type < EmojiType.EMOJI_TOTAL.ordinal(); type++) {
                if (type == EmojiType.EMOJI_DIY.ordinal()) {
                    emojiKeys.add(0, type + "");
                    Bitmap bitmap = BitmapFactory
                            .decodeResource(mContext.getResources(),
                                    defaultIconResIds[type]);
                    emojiIcons.add(0, bitmap);
                } else {
                    emojiKeys.add(type + "");
                    Bitmap bitmap = BitmapFactory
                            .decodeResource(mContext.getResources(),
                                    defaultIconResIds[type]);
                    emojiIcons.add(emojiIcons.size() - 1, bitmap);
                }
            }
        }
    }

    /**
     * Image entries, types 1 and 2, take the font's line height from bottom minus top as their
     * width. Text entries are measured as drawn, and an unknown cell gives 0.
     */
    public final int measureEmojiWidth(String packet, int index, Paint paint) {
        EmojiPackInfo pack = findEmojiCell(packet, index);
        int emojiWidth = 0;
        if ((pack != null) && (pack.path != null)) {
            switch (pack.count) {
                case 1:
                case 2:
                    Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                    emojiWidth = (int) (fontMetrics.bottom - fontMetrics.top);
                    break;
                default:
                    emojiWidth = (int) paint.measureText(pack.path);
                    break;
            }
        }
        return emojiWidth;
    }

    public int fillCoreStrings(CoreString[] coreStrings, int startIndex,
            int packetIndex) {
        // packetIndex indexes emojiKeys, so callers pass a tab position, not a package name.
        String packet = (String) emojiKeys.get(packetIndex);
        return fillCoreStringsForPackage(coreStrings, startIndex, packet);
    }

    /**
     * Fills each slot with a candidate for entry startIndex + i, holding the package name, that
     * index and flag 8, and nulls slots past the end. For example, with 5 entries, start 3 and 4
     * slots, indices 3 and 4 are filled and two slots are null. Returns the entry count, or 0 when
     * start is out of range.
     */
    public int fillCoreStringsForPackage(CoreString[] coreStrings,
            int startIndex, String packet) {
        EmojiItemInfo info = findPackage(packet);
        if ((coreStrings == null) || (info == null)
                || (startIndex >= info.list.size()))
            return 0;
        for (int i = 0; i < coreStrings.length; i++) {
            if (startIndex + i >= info.list.size()) {
                coreStrings[i] = null;
            } else {
                coreStrings[i] = new CoreString();
                coreStrings[i].index = (startIndex + i);
                coreStrings[i].value = info.name;
                coreStrings[i].setFlag((short) 8);
            }
        }
        return info.list.size();
    }

    /**
     * The class of the app being typed into, the code the submit rules below switch on; -1
     * without a package name or the frequency table.
     */
    public final int getStatus(String packageName) {
        if ((packageName == null) || (AppState.wordFrequencyCache == null)) {
            return -1;
        }
        return AppState.wordFrequencyCache.getLastIndex();
    }

    /**
     * Resolves the chosen entry for the target app. Returns the text to insert, a sub-image path,
     * or null when the emoji was shared directly or no usable text exists.
     */
    public final String getEmojiSubmitValue(String packet, int index,
            String packageName) {
        String value = null;
        EmojiPackInfo pack = findEmojiCell(packet, index);
        if (pack != null) {
            EmojiTextInfo info = findSubmitAction(pack, packageName);
            if (info != null) {
                String candidateText = info.mValue;
                String extension = info.description;
                int submitType = info.code;
                // getLastIndex on the frequency cache gives the app class. It stays -1 without a
                // package name, which falls to the default branch.
                int EditorInfo = -1;
                if ((packageName != null) && (AppState.wordFrequencyCache != null))
                    EditorInfo = AppState.wordFrequencyCache.getLastIndex();
                // Classes 2, 32, 93 and 94 take the QQ route, class 5 takes the WeChat route, and
                // all others get text only.
                switch (EditorInfo) {
                    case 2:
                    case 32:
                    case 93:
                    case 94:
                        switch (submitType) {
                            case 0:
                                value = candidateText;
                                break;
                            case 1:
                            case 2:
                                // A supported QQ gets the image shared directly and value stays
                                // null. Otherwise only a default entry of type 0 yields text to
                                // insert.
                                if (QqShareUtil.isQqVersionSupported()) {
                                    runSubmitAction(submitType, packet,
                                            pack.name, candidateText, extension);
                                } else {
                                    info = (EmojiTextInfo) pack.entries.get("");
                                    if ((info != null) && (info.code == 0)) {
                                        value = info.mValue;
                                    } else
                                        value = null;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 5:
                        switch (submitType) {
                            case 0:
                                value = candidateText;
                                break;
                            case 1:
                                // For class 5, a type 1 entry returns the path of its white-backed
                                // PNG instead of sharing it.
                                value = makeSubImage(packet, pack.name,
                                        candidateText, extension);
                                break;
                            case 2:
                                shareToWeChat(packet, pack.name, candidateText,
                                        extension, null);

                                // Counter 324 records image shares made from package entries.
                                // getGifCodeFromFile uses 326 for its own shares.
                                AppState.prefs.addCount((short) 324);
                                break;
                            default:
                                break;
                        }
                        markEmojiUsed();
                        break;
                    // Apps without image support get the entry's own text for type 0. Other types
                    // are replaced by the default entry's text, or by null.
                    default:
                        value = candidateText;
                        switch (submitType) {
                            case 0:
                                break;
                            default:
                                info = (EmojiTextInfo) pack.entries.get("");
                                if ((info != null) && (info.code == 0)) {
                                    value = info.mValue;
                                } else
                                    value = null;
                                break;
                        }
                        break;
                }
                // Usage is recorded for every resolved entry, including ones that were shared and
                // return null.
                DeviceInfoReporter.addMessRecord(1, packet);
            }
        }
        return value;
    }

    /**
     * Takes the file in the second element of the chosen Pair. For QQ or WeChat apps it shares the
     * file and returns null; otherwise it returns the code in the file name. Falls back to the
     * name when QQ is unsupported.
     */
    public final String getGifCodeFromFile(ArrayList correctPics, int index,
            String packageName) {
        int EditorInfo = -1;
        if ((packageName != null) && (AppState.wordFrequencyCache != null))
            EditorInfo = AppState.wordFrequencyCache.getLastIndex();
        Pair pair = (Pair) correctPics.get(index);
        File file = (File) pair.second;
        String path = file.getPath();
        String name = null;
        switch (EditorInfo) {
            case 2:
            case 32:
            case 93:
            case 94:
                if (QqShareUtil.isQqVersionSupported()) {
                    QqShareUtil.shareToQq(path);
                } else {
                    name = file.getName();
                }
                break;
            case 5:
                com.baidu.input_epd.wxapi.WxShareHelper.shareEmoji(path, convertToPng(path));
                AppState.prefs.addCount((short) 326);
                markEmojiUsed();
                break;
            default:
                name = file.getName();
                break;
        }
        if ((name != null) && (name.length() > 0)
                && (name.endsWith(".gif"))) {
            // The code is the part after the last underscore, with ".gif" removed. For example,
            // "pack_7_a12.gif" gives "a12", and a name without an underscore gives the whole stem.
            String suffix = name.substring(0, name.length() - 4);
            String[] fileName = suffix.split("_");
            if ((fileName != null) && (fileName.length > 0))
                return fileName[(fileName.length - 1)];
        }
        return null;
    }

    /**
     * Shares the text that EmojiLoader holds at index, asked with kind 2, to the requesting WeChat
     * activity.
     */
    public final void shareEmojiByIndex(int index, Activity activity) {
        submitToWeChat(EmojiLoader.getInstance().getText(index, (byte) 2), activity);
        markEmojiUsed();
    }

    /**
     * Shares an entry to a requesting WeChat activity. The submit rule is chosen as for the WeChat
     * package name, and the entry type picks bitmap, image file or text.
     */
    public final void shareEmojiPackage(String packet, int index,
            Activity activity) {
        EmojiPackInfo pack = findEmojiCell(packet, index);
        if (pack == null) {
            return;
        }
        // findSubmitAction matches app keys that are substrings of this name, so a key such as
        // "tencent.mm" also matches.
        EmojiTextInfo info = findSubmitAction(pack, "com.tencent.mm");
        if (info == null) {
            return;
        }
        String canidate = info.mValue;
        String extension = info.description;
        int submitType = info.code;
        switch (submitType) {
            case 1:
                shareBitmapToWeChat(packet, pack.name, canidate, extension,
                        activity);
                break;
            case 2:
                shareToWeChat(packet, pack.name, canidate, extension, activity);
                break;
            default:
                submitToWeChat(canidate, activity);
                break;
        }
        markEmojiUsed();
        DeviceInfoReporter.addMessRecord(1, packet);
    }

    /**
     * Draws one entry centred in rect. Image entries are decoded at a capped size and drawn as
     * bitmaps; text entries are shrunk until they fit the width.
     */
    public void drawEmoji(String packet, int index, Canvas canvas, Paint paint,
            Rect rect, boolean loading) {
        EmojiItemInfo info = findPackage(packet);
        if (info == null) {
            return;
        }
        EmojiPackInfo pack = (EmojiPackInfo) info.list.get(index);
        switch (pack.count) {
            case 1:
            case 2:
                BitmapLruCache cache = BitmapLruCache.getInstance();
                String path = buildImagePath(info.name, pack.name, pack.path,
                        pack.type);
                Bitmap bitmap = null;
                // The shared LRU cache is read and filled only when loading is true. Other calls
                // always decode from the file.
                if ((loading) && (cache != null)) {
                    bitmap = cache.get(path);
                }
                if (bitmap == null) {
                    File f = new File(path);
                    if (!f.exists()) {
                        return;
                    }
                    // The target size is 40 scaled by selfScale, capped at four fifths of the
                    // shorter side. For example, a scale of 1.5 and a 60x50 rect give min(60, 40)
                    // = 40.
                    int resize = (int) (AppState.selfScale * 40f);
                    int shortcut = (Math.min(rect.width(), rect.height()) * 4) / 5;
                    resize = resize > shortcut ? shortcut : resize;
                    bitmap = decodeScaledBitmap(path, resize, resize);
                    if ((bitmap != null) && (loading) && (cache != null)) {
                        cache.put(path, bitmap);
                    }
                }
                if (bitmap != null) {
                    // Half the leftover space on each axis, found by the right shift, centres the
                    // bitmap. An oversized bitmap gets a negative offset and overflows the cell
                    // evenly.
                    int l = rect.left + ((rect.width() - bitmap.getWidth()) >> 1);
                    int t = rect.top + ((rect.height() - bitmap.getHeight()) >> 1);
                    canvas.drawBitmap(bitmap, null, new Rect(l, t, l
                            + bitmap.getWidth(), t + bitmap.getHeight()), paint);
                }
                break;
            default:
                int textHeight = (int) paint.getTextSize();
                int defaultHeight = textHeight;
                // shrink the text until it fits the cell width
                while ((int) paint.measureText(pack.path) > rect.width()
                        - (AppState.fontOS << 1)) {
                    textHeight--;
                    paint.setTextSize(textHeight);
                }
                Paint.Align align = paint.getTextAlign();
                paint.setTextAlign(Paint.Align.CENTER);
                // Adding a third of the text size to the centre line puts the baseline low enough
                // for the glyphs to look vertically centred.
                canvas.drawText(pack.path, rect.centerX(), rect.centerY()
                        + textHeight / 3, paint);
                // The caller's paint is restored to its original alignment and size, because the
                // loop above changed the size.
                paint.setTextAlign(align);
                paint.setTextSize(defaultHeight);
                break;
        }
    }

    /**
     * Shares given text to the requesting WeChat activity and marks emoji as used.
     */
    public final void shareEmojiPackageToWeChat(String content, Activity activity) {
        submitToWeChat(content, activity);
        markEmojiUsed();
    }

    /**
     * With check true, the package goes straight into the live lists and its cell install is
     * attempted. With check false, a duplicate key is refused and the package is queued in
     * pendingLoad. loaded true returns true and does nothing.
     */
    public synchronized boolean addPackage(Context context, String pack,
            boolean check, boolean loaded) {
        if (!loaded) {
            if (!check) {
                for (int i = 0; i < emojiKeys.size(); i++) {
                    if (pack.equals(emojiKeys.get(i))) {
                        return false;
                    }
                }
            }
            EmojiItemInfo info = loadPackage(context, pack);
            if (info == null) {
                return false;
            }
            if (emojiPackages == null) {
                emojiPackages = new ArrayList();
            }
            synchronized (pendingLoad) {
                if (!check) {
                    pendingLoad.names.add(pack);
                } else {
                    installPackage(pack, false);
                }

                String iconPath = getPackageDir(pack) + "/" + info.fileName;
                File iconFile = new File(iconPath);
                // A missing icon still adds a null slot, which keeps icons aligned with keys and
                // infos.
                if (!iconFile.exists()) {
                    if (check) {
                        emojiIcons.add(emojiIcons.size() - 1, null);
                    } else {
                        pendingLoad.bitmaps.add(null);
                    }
                } else {
                    Bitmap bmp = BitmapFactory.decodeFile(iconPath);
                    if (check) {
                        emojiIcons.add(emojiIcons.size() - 1, bmp);
                    } else {
                        pendingLoad.bitmaps.add(bmp);
                    }
                }

                if (check) {
                    emojiPackages.add(info);
                } else {
                    pendingLoad.infos.add(info);
                }
            }
        }
        return true;
    }

    /**
     * Turns a single-character emoji candidate into a package cell. The first package whose map
     * holds the character's code gets the value rewritten to its name, the index set to the cell
     * and flag 8 set, as in fillCoreStringsForPackage.
     */
    public final boolean resolveEmojiString(CoreString string) {
        if ((string == null)
                || ((!string.isCsEmoji()) && (!string
                        .isCsEmojiLX()))
                || (string.value == null)
                || (string.value.length() != 1))
            return false;
        char ch = string.value.charAt(0);
        if (emojiPackages != null) {
            for (int i = 0; i < emojiPackages.size(); i++) {
                EmojiItemInfo info = (EmojiItemInfo) emojiPackages.get(i);
                // The char is widened to an int key, so only codes up to FFFF hex can match map
                // entries parsed from hex.
                if ((info == null) || (info.map == null)
                        || (!info.map.containsKey(Integer.valueOf(ch)))) {
                    continue;
                }
                string.index = ((Integer) info.map.get(Integer.valueOf(ch)))
                        .intValue();
                string.value = info.name;
                string.setFlag((short) 8);
                return true;
            }
        }
        return false;
    }

    /**
     * The loop keeps scanning after a match, so the last equal key is the one removed.
     */
    public synchronized boolean removePackage(String packet) {
        int index = -1;
        for (int i = 0; i < emojiKeys.size(); i++) {
            if (((String) emojiKeys.get(i)).equals(packet)) {
                index = i;
            }
        }

        if ((index < 0) || (index >= emojiKeys.size())) {
            return false;
        }
        return removeEmojiAt(index);
    }

    /**
     * True only when the package directory exists and can be read.
     */
    public final boolean isPackageReadable(String packet) {
        String dir = getPackageDir(packet);
        if (dir != null) {
            File file = new File(dir);
            if ((file.exists()) && (file.canRead())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Joins the package directory with the Icon name from its descriptor. Returns null for
     * packages not loaded.
     */
    public final String getPackageIconPath(String packet) {
        EmojiItemInfo info = findPackage(packet);
        if (info != null) {
            return getPackageDir(packet) + "/" + info.fileName;
        }
        return null;
    }

    /**
     * Builds one Pair of (type, payload) for each entry. Image types, 1 and 2, carry the file
     * path, and others carry the entry text. Returns null for an unknown or empty package.
     */
    public final Pair[] getEmojiPairs(String packageName) {
        Pair[] pairs = null;
        if ((packageName != null) && (packageName.length() > 0)) {
            EmojiItemInfo info = findPackage(packageName);
            if (info != null) {
                ArrayList list = info.list;
                if ((list != null) && (list.size() > 0)) {
                    int length = list.size();
                    pairs = new Pair[length];
                    for (int i = 0; i < length; i++) {
                        EmojiPackInfo pack = (EmojiPackInfo) list.get(i);
                        String path = null;
                        switch (pack.count) {
                            case 1:
                            case 2:
                                path = buildImagePath(packageName, pack.name,
                                        pack.path, pack.type);
                                break;
                            default:
                                path = pack.path;
                                break;
                        }
                        Object[] objs = { Integer.valueOf(pack.count), path };
                        pairs[i] = new Pair(objs[0], objs[1]);
                    }
                }
            }
        }
        return pairs;
    }

    /**
     * Reports the stored keyword cell id held in width, or -1.
     */
    public int getPackageFlag(String packageName) {
        EmojiItemInfo info = findPackage(packageName);
        return info != null ? info.width : -1;
    }

    /**
     * Compares saved package keys with the numeric directories on storage. More keys than
     * directories starts a download; otherwise a rescan is started if one is pending.
     */
    public void checkEmojiFiles() {
        String imageFolder = AppStrings.paths[8] + AppStrings.paths[60];
        File dir = new File(imageFolder);
        if (dir.exists()) {
            File[] files = dir.listFiles(new NumericDirFilter(this));
            // Assumes every built-in tab is present, so the keys beyond EMOJI_TOTAL are taken as
            // the package count. For example, 8 keys with 5 built-in types gives 3.
            int length = emojiKeys.size() - EmojiType.EMOJI_TOTAL.ordinal();
            if (length > files.length) {
                startDownloadThread();
            } else {
                startUpdateThread();
            }
        } else if (isSdcardMounted()) {
            startDownloadThread();
        }
    }

    /**
     * Merges queued packages into the live lists under the pendingLoad lock. In STATE_SAVED the
     * queue replaces everything.
     */
    public void applyPendingLoad() {
        synchronized (pendingLoad) {
            // A full replacement also clears the built-in keys, so the queue must hold the
            // complete tab list. This branch returns without saveEmojiList.
            if (loadState == STATE_SAVED) {
                for (int i = 0; i < emojiKeys.size(); i++) {
                    String s = (String) emojiKeys.get(i);
                    // Only package icons are recycled. Built-in icons are decoded from resources
                    // and dropped with the cleared list.
                    if (s.length() > 1) {
                        Bitmap bmp = (Bitmap) emojiIcons.get(i);
                        if (bmp != null) {
                            bmp.recycle();
                        }
                    }
                }

                emojiKeys.clear();
                emojiIcons.clear();
                emojiIcons.add(BitmapFactory.decodeResource(
                        mContext.getResources(), R.drawable.emoji_market));

                if (emojiPackages != null) {
                    emojiPackages.clear();
                }

                emojiKeys.addAll(pendingLoad.names);
                if (emojiPackages == null) {
                    emojiPackages = new ArrayList();
                }
                emojiPackages.addAll(pendingLoad.infos);
                // Queued bitmaps go in before the market icon, in the same order as the queued
                // names.
                emojiIcons.addAll(emojiIcons.size() - 1, pendingLoad.bitmaps);
                pendingLoad.names.clear();
                pendingLoad.bitmaps.clear();
                pendingLoad.infos.clear();
                loadState = STATE_IDLE;

                return;
            }

            // A partly filled queue is left for a later call, so nothing is appended and nothing
            // is saved.
            if ((pendingLoad.bitmaps.size() == 0)
                    || (pendingLoad.names.size() == 0)
                    || (pendingLoad.infos.size() == 0)) {
                return;
            }

            emojiKeys.addAll(pendingLoad.names);
            if (emojiPackages == null) {
                emojiPackages = new ArrayList();
            }
            emojiPackages.addAll(pendingLoad.infos);
            emojiIcons.addAll(emojiIcons.size() - 1, pendingLoad.bitmaps);
            // The queue is cleared in place, as in the state-saved branch above, because the
            // merged lists were copied from it and writers lock on this same object.
            pendingLoad.names.clear();
            pendingLoad.bitmaps.clear();
            pendingLoad.infos.clear();

        }

        // Saving happens outside the pendingLoad lock and takes this object's monitor instead.
        saveEmojiList();
    }


	/**
	 * Collects files from each subdirectory of the DIY folder, visiting directories in the order
	 * FileNameComparator gives. The filter is handed the result list, and the arrays listFiles
	 * returns are not used.
	 */
	public ArrayList listDiyPackageFiles() {
		ArrayList files = new ArrayList();
        String diyEmojiPath = AppStrings.paths[8] + AppStrings.paths[69];
        File diyEmojiDir = new File(diyEmojiPath);

        File[] cdirs = diyEmojiDir
                .listFiles(new DirectoryFilter(this));
        if (cdirs != null) {
            Arrays.sort(cdirs, new FileNameComparator());
            for (int i = 0; i < cdirs.length; i++) {
                cdirs[i].listFiles(new IconDemoFilter(this, files));
            }
        }
        return files;
	}

	/**
	 * Writes the keys joined by commas, with the trailing comma removed, to the private file read
	 * by loadEmojiState. A missing file is created first.
	 */
	public synchronized void saveEmojiList() {
        StringBuilder builder = new StringBuilder();
        if (emojiKeys != null) {
          for (int i = 0; i < emojiKeys.size(); i++) {
            builder.append((String)emojiKeys.get(i));
            builder.append(",");
          }
           builder.deleteCharAt(builder.length() - 1);

          String emojiPath = mContext.getFilesDir().getPath() + "/" + AppStrings.paths[63];
          File emojiFile = new File(emojiPath);
          if (emojiFile.exists())
            try {
              FileOutputStream fout = new FileOutputStream(emojiFile);
              fout.write(builder.toString().getBytes());
              fout.close();
            }
            catch (FileNotFoundException e)
            {
            	e.printStackTrace();
            }
            catch (IOException e) {
              e.printStackTrace();
            }
          else
            try {
              if (emojiFile.createNewFile()) {
                FileOutputStream fout = new FileOutputStream(emojiFile);
                fout.write(builder.toString().getBytes());
                fout.close();
              }
            } catch (IOException e) {
              e.printStackTrace();
            }
        }
      }

	/**
	 * Preference 1705 works as a one-way flag and is set to 1 the first time any emoji is shared.
	 * The lock serialises the check and the write.
	 */
	public final void markEmojiUsed() {
        if (AppState.prefs != null) {
            synchronized (AppState.prefs) {
                if (AppState.prefs.getData(1705) == 0)
                    AppState.prefs.setData(1705, 1);
            }
        }
    }

	/**
	 * Forces a keyword cell install for every downloaded package, skipping the stored-id check
	 * that non-immediate installs use.
	 */
	public final void loadAllPackageInstalls() {
        if (emojiKeys == null) {
            return;
        }

        for (int i = 0; i < emojiKeys.size(); i++) {
            String key = (String) emojiKeys.get(i);
            if ((key != null) && (key.length() > 1)) {
                installPackage(key, true);
            }
        }
    }

	/**
	 * Position of the DIY tab in emojiKeys, or -1 if the list is absent or lacks it.
	 */
	public int findDiyIndex() {
        if (emojiKeys == null) {
            return -1;
        }
        for (int i = 0; i < emojiKeys.size(); i++) {
            if (((String) emojiKeys.get(i)).equals(String
                    .valueOf(EmojiType.EMOJI_DIY.ordinal())))
                return i;
        }
        return -1;
	}

	/**
	 * Returns the entry's Type value, or -1 for an unknown cell.
	 */
	public final int getEmojiType(String dirPath, int typePath) {
        EmojiPackInfo pack = findEmojiCell(dirPath, typePath);
        return pack != null ? pack.count : -1;
    }

	/**
	 * Only type 0 entries are text and return their Cand string. Image entries give null.
	 */
	public final String getEmojiText(String packet, int index) {
        EmojiPackInfo pack = findEmojiCell(packet, index);
        String text = null;
        if ((pack != null) && (pack.path != null)) {
            switch (pack.count) {
                case 0:
                    text = pack.path;
                    break;
            }
        }
        return text;
    }

	/**
	 * Reverse lookup of the character code mapped to an entry index, for packages with Flag bit 0
	 * set. Several codes can map to one index, and HashMap order decides which is returned.
	 */
	public final char getEmojiCharByIndex(String packet, int index) {
        EmojiItemInfo info = findPackage(packet);
        if ((info == null) || ((info.height & 1) == 0)) {
            return 0;
        }
        HashMap map = info.map;
        if (map == null) {
            return 0;
        }
        Iterator iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry en = (Map.Entry) iterator.next();
            int id = ((Integer) en.getKey()).intValue();
            int value = ((Integer) en.getValue()).intValue();
            if (value != index) {
                continue;
            }
            // Codes above FFFF hex lose their high bits. For example, 1F600 hex becomes F600 hex.
            return (char) (id & 0xFFFF);
        }
        return 0;
    }

	/**
	 * Deletes a downloaded package: its keyword cell is uninstalled, its directory removed, its
	 * key, icon and info dropped, and the list saved. Built-in keys of one character are refused.
	 */
	public synchronized boolean removeEmojiAt(int index) {
        String key = (String) emojiKeys.get(index);
        if (key.length() <= 1) {
            return false;
        }
        String dir = getPackageDir(key);
        byte[] data = SysFileManager.open(dir + File.separatorChar
                + AppStrings.paths[66], false);

        if (data != null) {
            String cellIndex = new String(data);
            // The stored id is parsed as a decimal integer before the core uninstalls that cell.
            AppState.core.PlKeywordCellUninstall(Integer.valueOf(cellIndex));
        }
        SysFileManager.deleteDir(dir);
        emojiKeys.remove(index);
        Bitmap bmp = (Bitmap) emojiIcons.get(index);
        if (bmp != null) {
            bmp.recycle();
        }
        // The key and icon are removed at the same index, which keeps the two lists paired.
        emojiIcons.remove(index);

        for (int i = 0; i < emojiPackages.size(); i++) {
            if (((EmojiItemInfo) emojiPackages.get(i)).name.equals(key)) {
                emojiPackages.remove(i);
            }
        }
        saveEmojiList();
        return true;
    }

}
