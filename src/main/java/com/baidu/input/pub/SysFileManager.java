/*
 * Manages the app's system files on top of FileHelper's open, save, load and delete. Two data
 * files hold records of a code byte, a two-byte little-endian length and the payload, ended by a
 * 0xff byte; writers rebuild the file with the new record first plus every intact record of
 * another code, and readers return the first match. init copies missing assets into
 * AppState.sysFilePath and derives AppState flags, skin slot 3 and filePaths from the copied
 * sizes; other helpers delete directory trees and parse text resources.
 */
package com.baidu.input.pub;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.util.FileHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 文件读写工具
 */
public final class SysFileManager extends FileHelper {
	
	/**
	 * Filled by initPaths with one path per file name except the last; absent optional files get
	 * empty strings.
	 */
	public static String[] filePaths;
	
	private static final int[] FLAG_INIT = {
		0x00301614
		};
	
	private static final int[] INIT_LIMIT = {
		5
		};
	
	/**
	 * 写入系统数据文件中的记录项（同码的旧记录项被替换）
	 */
	public final static void writeEntry(byte entryCode, byte[] buf) {
		try {
			byte[] ori = open(AppState.sysFilePath + AppStrings.dataFiles[1], false);
			int i = 0, iEnd = 0;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			baos.write(entryCode);
			if(buf != null) {
				// Length is stored low byte first and only 16 bits survive: 300 becomes 0x2C 0x01.
				baos.write(buf.length);
				baos.write(buf.length >> 8);
				baos.write(buf);
			} else { // 长度为可选
				baos.write(0);
				baos.write(0);
			}
			// Scanning stops at a 0xff code or the array end; a header running past the end
			// throws, so nothing is saved.
			while (ori != null && i < ori.length && ori[i] != -1) { // 筛选非 'entryCode' 的条目进行重写，以便清除
				iEnd = ((ori[i + 1] & 0xff) + ((ori[i + 2] & 0xff) << 8));
				// A record is kept only if at least one byte follows it, so one cut off at the
				// file end is dropped.
				if (ori[i] != entryCode && i + 3 + iEnd < ori.length) {
					baos.write(ori, i, 3 + iEnd);
				}
				i += (3+ iEnd);
			}
			baos.write(-1); //用以表示结束
			save(AppState.sysFilePath + AppStrings.dataFiles[1], baos.toByteArray());
			baos.close();
		} catch (Exception e) {}
	}

	/**
	 * 读取系统数据文件中的记录项
	 */
	public final static byte[] readEntry(byte entryCode) {
		byte[] ori = open(AppState.sysFilePath + AppStrings.dataFiles[1], false);
		int iEnd = 0, i = 0;
		try {
			while(ori != null && i < ori.length && ori[i] != -1) { // 0xff表示结束
				iEnd = ((ori[i + 1] & 0xff) + ((ori[i + 2] & 0xff) << 8));
				if (ori[i] == entryCode && i + 3 + iEnd < ori.length) {
					byte[] buf = new byte[iEnd];
					System.arraycopy(ori, i + 3, buf, 0, iEnd);
					return buf;
				}
				i += (3+ iEnd);
			}
		} catch (Exception e) {
			// A header reading past the array end throws; the file is then deleted and null
			// returned.
			delete(AppState.sysFilePath + AppStrings.dataFiles[1]);
		}
		return null;
	}
	
	/**
	 * 写入第二个系统数据文件中的记录项（同码的旧记录项被替换）
	 */
	public final static void writeSecondaryEntry(byte entryCode, byte[] buf) {
		try {
			byte[] ori = open(AppState.sysFilePath + AppStrings.dataFiles[5], false);
			int i = 0, iEnd = 0;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			baos.write(entryCode);
			if(buf != null) {
				baos.write(buf.length);
				baos.write(buf.length >> 8);
				baos.write(buf);
			} else { // 长度为可选
				baos.write(0);
				baos.write(0);
			}
			while (ori != null && i < ori.length && ori[i] != -1) { // 筛选非 'entryCode' 的条目进行重写，以便清除
				iEnd = ((ori[i + 1] & 0xff) + ((ori[i + 2] & 0xff) << 8));
				if (ori[i] != entryCode && i + 3 + iEnd < ori.length) {
					baos.write(ori, i, 3 + iEnd);
				}
				i += (3+ iEnd);
			}
			baos.write(-1); //用以表示结束
			save(AppState.sysFilePath + AppStrings.dataFiles[5], baos.toByteArray());
			baos.close();
		} catch (Exception e) {}
	}

	/**
	 * 读取第二个系统数据文件中的记录项
	 */
	public final static byte[] readSecondaryEntry(byte entryCode) {
		byte[] ori = open(AppState.sysFilePath + AppStrings.dataFiles[5], false);
		int iEnd = 0, i = 0;
		try {
			while (ori != null && i < ori.length && ori[i] != -1) { // 0xff表示结束
				iEnd = ((ori[i + 1] & 0xff) + ((ori[i + 2] & 0xff) << 8));
				if (ori[i] == entryCode && i + 3 + iEnd < ori.length) {
					byte[] buf = new byte[iEnd];
					System.arraycopy(ori, i + 3, buf, 0, iEnd);
					return buf;
				}
				i += (3 + iEnd);
			}
		} catch (Exception e) {
			delete(AppState.sysFilePath + AppStrings.dataFiles[5]);
		}
		return null;
	}
	
	/**
	 * 初始化环境变量
	 * @param innerFiles		内部文件列表
	 */
	private final static void initPathVars(Context contextConstants, String[] innerFiles) {
		// The array holds file sizes by index; a non-zero size at index 3 marks the GIF file as
		// present.
		int[] initFlag = copyAssets(contextConstants, innerFiles);
		AppState.hasGifFile		= (initFlag[3] > 0);
		AppState.menuFilePath = AppState.sysFilePath + innerFiles[2];
		AppState.gifFilePath = AppState.sysFilePath + innerFiles[3];
	}
	
	/**
	 * 路径初始化，必要时从assets复制文件
	 */
	private final static void initPaths(Context contextConstants, String[] innerFiles) {
		File file = new File(AppState.sysFilePath + innerFiles[9]);
		if (file.exists() && file.length() <= 0) {
			file.delete();
		}
		int[] initFlag = copyAssets(contextConstants, innerFiles);

		// Once flag 2517 is set, later copyAssets calls no longer copy a missing file at index 13.
		if (!AppState.prefs.getFlag(2517)) {
			AppState.prefs.setFlag(2517, true);
			AppState.prefs.save(true);
		}
		
		// 判断主背景图片类型
		AppState.hasBackground = initFlag[10] > 0;
		// Skin slot 3 takes the resources of slot 7 when the background file at index 10 has
		// content, else those of slot 12.
		if (AppState.hasBackground) {
			AppStrings.skinResNames[3] = AppStrings.skinResNames[7];
			AppStrings.skinResFiles[3] = AppStrings.skinResFiles[7];
		} else {
			AppStrings.skinResNames[3] = AppStrings.skinResNames[12];
			AppStrings.skinResFiles[3] = AppStrings.skinResFiles[12];
		}

		AppState.hasOptionalFile = initFlag[13] == 0 ? false : true;
		
		// The last name in innerFiles gets no entry; with wbmode non-zero, entry 11 uses
		// innerFiles[28], which must then exist.
		filePaths = new String[innerFiles.length - 1];
		for (int j = 0; j < innerFiles.length - 1; j++) {
			switch (j) {
			case 10:
				filePaths[j] = AppState.hasBackground ? AppState.sysFilePath + innerFiles[j]
						: "";
				break;
			case 11:// wbmode 非0时使用另一个文件
				SharedPreferences settings = AppState.getPrefs(contextConstants);
				int mod = settings != null ? settings.getInt("wbmode", 0) : 0;
				filePaths[j] = mod == 0 ? AppState.sysFilePath + innerFiles[j]
						: AppState.sysFilePath + innerFiles[28];
				break;
			case 13:
				filePaths[j] = AppState.hasOptionalFile ? AppState.sysFilePath + innerFiles[j] : "";
				break;
			default:
				filePaths[j] = AppState.sysFilePath + innerFiles[j];
			}
		}
	}

	/**
	 * 初始化环境变量与路径
	 */
	public static final void init(Context contextConstants, String[] resFiles, String[] innerFiles) {
		// Path variables are set from innerFiles before initPaths copies resFiles and rebuilds
		// filePaths from them.
		initPathVars(contextConstants, innerFiles);
		initPaths(contextConstants, resFiles);
	}
	
	/**
	 * 把部分assets复制到指定目录
	 */
	public static final void copyInitialAssets(Context contextConstants) {
		// Runs only while flag 1836 is set and clears it at once; the flag is not saved here.
		if (AppState.prefs.getFlag(1836)) {
			AppState.prefs.setFlag(1836, false);
			// The "copysk" list holds 27 names of files to delete, then pairs of target file name
			// and asset name.
			final String[] assetFiles = read(contextConstants, "copysk");

			// 删除列表中前27个文件
			int iMax = 27;
			for (int i = 0; i < iMax; i++) {
				String f = AppStrings.dirPaths[8] + assetFiles[i];
				File file = new File(f);
				if(file.exists()) {
					file.delete();
				}
			}

			long time = System.currentTimeMillis();
			InputStream is = null;
			FileOutputStream fos = null;
			// 其余为 (目标文件名, asset名) 成对排列
			for (int i = 27, iEnd = assetFiles.length; i < iEnd; i += 2) {
				String f = AppStrings.dirPaths[8] + assetFiles[i];
				File file = new File(f);
				// Each pair is stamped one second earlier than the one before: now minus 1 s,
				// minus 2 s, and so on.
				time -= 1000;
				if (file.exists() && file.length() > 0) {
					// From index 51, the thirteenth pair, a non-empty existing file is kept and
					// only retimed; earlier pairs are deleted and copied again.
					if(i>=51) { // 已存在则只更新修改时间
						file.setLastModified(time);
						continue;
					} else {
						file.delete();
					}
				}
				try {
					is = contextConstants.getAssets().open(assetFiles[i + 1]);
					if(is != null) {
						// available() is taken as the size and the asset is read in one call;
						// empty assets are skipped and failures move on to the next pair.
						int iSize = is.available();
						if(iSize > 0) {
							byte[] iBuf = new byte[iSize];
							is.read(iBuf);
							is.close();
							fos = new FileOutputStream(file);
							fos.write(iBuf);
							fos.close();
							file.setLastModified(time);
						}
					}
				} catch (Exception e) {}
			}
		}
	}
	
	public static final String createSysDir(boolean needSkinTmp, String subDir) {
		// The directory is wiped first and recreated with its dirPaths[24] subfolder only when
		// needSkinTmp is true; the path is returned either way.
		String mkdirPath = AppState.sysFilePath + subDir;
		try {
			deleteDir(mkdirPath); // 清除之前文件
			if(needSkinTmp) {
				new File(mkdirPath).mkdir();
				File tempSkin = new File(mkdirPath + AppStrings.dirPaths[24]);
				if(!tempSkin.exists()) {
					tempSkin.mkdir();
				}
			}
		} catch (Exception e) {
		}
		return mkdirPath;
	}
	
	private static boolean isExcluded(String name, String[] exDirs) {
		if(null != exDirs) {
			for (int i = 0; i < exDirs.length; i++) {
				if (name.equals(exDirs[i])) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * 删除指定目录的所有文件（但除了排除的目录或文件）
	 */
	public final static void deleteDirExcept(String path, String[] exDirs) {
		if (null == path) {
			return;
		}
		// The slash is added before the exclusion check, so excluded directories must be listed
		// with a trailing slash and files without one.
		if (!path.endsWith("/")) { // assume it's a directory
			path += "/";
		}
		if(isExcluded(path, exDirs)) {
			return;
		}
		File f = new File(path);
		if (f.exists() && f.isDirectory()) {
			File child;
			String[] files = f.list();
			for (int i = 0; i < files.length; i++) {
				String filePath = path + files[i];
				child = new File(filePath);
				if (child.isDirectory()) {
					deleteDirExcept(filePath, exDirs);
				} else {
					if(isExcluded(filePath, exDirs)) {
						continue;
					}
					child.delete();
				}
			}
			// If an excluded entry is left inside, the directory is not empty and File.delete
			// leaves it in place.
			f.delete();
		}
	}

	/**
	 * 删除指定目录的所有文件
	 */
	public final static void deleteDir(String path) {
		if (null == path) {
			return;
		}
		if (!path.endsWith("/")) { // 处理为目录
			path += "/";
		}
		File f = new File(path);
		if (f.exists() && f.isDirectory()) {
			File child;
			String[] files = f.list();
			for (int i = 0; i < files.length; i++) {
				String filePath = path + files[i];
				child = new File(filePath);
				if (child.isDirectory()) {
					deleteDir(filePath);
				} else {
					child.delete();
				}
			}
			f.delete();
		}
	}
	
	/**
	 * 拷贝assets到内部存储
	 */
	public final static int[] copyAssets(Context contextConstants, String[] fileNames) {
		InputStream is = null;
		FileOutputStream fos = null;
		byte[] iBuf;
		int iSize;
		// Result index i is the size of fileNames[i]: an existing non-empty file keeps its length
		// without copying, a copied asset gives its available() count, and a missing asset or
		// failure gives 0.
		String[] innerFiles = new String[fileNames.length];
		int[] fileSizes = new int[innerFiles.length];
		for (int i = 0; i < fileSizes.length; i++) {
			innerFiles[i] = AppState.sysFilePath + fileNames[i];
			File file = new File(innerFiles[i]);
			if (file.exists()) {
				fileSizes[i] = (int) file.length();
				if(fileSizes[i] > 0) {
					continue;
				}
			}
			if(i == 13 && AppState.prefs.getFlag(2517)) {
				continue;
			}
			
			try {
				is = contextConstants.getAssets().open(AppStrings.dirPaths[32] + fileNames[i]);
				if (is == null) {
					fileSizes[i] = 0;
					continue;
				}
				fileSizes[i] = iSize = is.available();
				iBuf = new byte[iSize];
				is.read(iBuf);
				is.close();
				// The asset is read from under dirPaths[32] but written by its bare name into the
				// app's private files area via openFileOutput.
				fos = contextConstants.openFileOutput(fileNames[i], Context.MODE_PRIVATE);
				fos.write(iBuf);
				fos.close();
			} catch (Exception e) {
				fileSizes[i] = 0;
			} finally {
				try {
					if(is != null) {
						is.close();
					}
					if(fos != null)	{
						fos.close();
					}
				} catch (Exception e) {}
			}
		}
		return fileSizes;
	}
	
    /**
     * 若手写引擎存在，先刷新它，再删除文件
     */
	public final static synchronized  void deleteFile(String fileName)
	{
		// The handwriting core, when present, is refreshed with null while holding its lock, and
		// only then is the file deleted.
		if (AppState.core != null)
		{
			synchronized (AppState.core)
			{
				AppState.core.PlHandWritingRefresh(null);
			}
		}
	
		new File(fileName).delete();
	}
	
	/**
	 * 解析字符串表文件
	 */
	public final static String[] formatText(Context contextConstants, String fileName) {
		byte[] data = load(contextConstants, fileName);
		if(data == null) {
			return null;
		} else {
			// Header: a two-byte count low byte first and a byte sizing the char buffer, which
			// must be at least every string length; each string follows as a length byte and one
			// char per byte. Bytes 02 00 02 02 'h' 'i' 00 give {"hi", ""}.
			int count = (data[0] & 0xff) | (data[1] << 8);
			int maxLen = data[2];
			String[] result = new String[count];
			char[] buf = new char[maxLen];
			int j = -1, k = 0, iMax = data.length;
			for (int i = 3; i < iMax;) {
				if(j < 0) {
					maxLen = data[i++]; j = 0;
					if (maxLen == 0) {
						result[k++] = "";
						j = -1;
						continue;
					}
				}
				buf[j] = (char) data[i++];
				if(++j>=maxLen) {
					result[k++] = new String(buf, 0, maxLen);
					j = -1;
				}
			}
			return result;
		}
	}
	
	/**
	 * 读取信息文件: fills fields in order with the values of the "key=value" lines of data
	 * (UTF-8), skipping "[section]" lines; fields without a line stay as they are.
	 */
	public final static void readInfo(byte[] data, String[] fields) {
		if (data == null) {
			return;
		}
		String[] lines;
		try {
			lines = new String(data, "UTF-8").split("\r?\n");
		} catch (Exception e) {
			return;
		}
		int k = 0;
		// Fields are matched by position, not key, taking the text after the first '=': lines
		// "[a]", "name=x", "ver = 2" fill fields[0] with "x" and fields[1] with "2".
		for (int i = 0; i < lines.length && k < fields.length; i++) {
			int eq = lines[i].indexOf('=');
			if (eq >= 0 && !lines[i].trim().startsWith("[")) {
				fields[k++] = lines[i].substring(eq + 1).trim();
			}
		}
	}

	/**
	 * 获取适合当前设备的缩放系数
	 */
	public final static float getScale() {
		return checkScale(AppState.selfScale);
	}
	
	/**
	 * 读取文本文件
	 */
	public final static String[] read(Context contextConstants, String fileName) {
		// The text resource path is tried first, then the dirPaths[21] location; null when neither
		// loads, else parseTxt splits the bytes.
		byte[] buf = load(contextConstants, AppState.textResPath + fileName);
		if (buf == null) {
			buf = load(contextConstants, AppStrings.dirPaths[21] + fileName);
		}
		if(buf == null) {
			return null;
		}
		return parseTxt(buf);
	}
	
	/**
	 * 获取适合当前设备的缩放系数资源路径
	 */
	public final static String getScaledResPath() {
		return getResPath(AppState.selfScale);
	}
}
