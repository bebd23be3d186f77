/*
 * Static helpers for the download code. They choose file names from a disposition header or a URL,
 * and keep names unique against both finished files and ".dltmp" temporary files. Others delete
 * and rename files, read M3U8 playlists, map TaskStatus values to integer codes and query external
 * storage. getFileName runs decodeFileName, matchFileNameHeader and isValidUtf8 on the header and
 * falls back to getFileNameFromUrl, while uniqueFileName uses appendIndexToName to settle
 * collisions. Several methods return null or do nothing when external storage is not mounted.
 */
package com.baidu.browser.download;

import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.TaskStatus;
import com.baidu.StoredFile;
import com.baidu.M3u8Element;
import com.baidu.M3u8ParseException;
import com.baidu.M3u8Playlist;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DownloadUtils
{
	/**
	 * Each pattern captures an optional opening quote in group 1 and requires the same quote at
	 * the end through the backreference, so group 2 holds the bare name. Example: attachment;
	 * filename="a b.apk" gives a b.apk. The match must run to the end of the header.
	 */
	private static final Pattern ATTACHMENT_FILENAME_PATTERN;
	private static final Pattern INLINE_FILENAME_PATTERN;
	private static String[] SIZE_UNITS = { "B", "KB", "MB", "GB", "TB", "PB" };

	static
	{
		ATTACHMENT_FILENAME_PATTERN = Pattern.compile("attachment;\\s*filename\\s*=\\s*(\"?)([^\"]*)\\1\\s*$", Pattern.CASE_INSENSITIVE);
		INLINE_FILENAME_PATTERN = Pattern.compile("inline;\\s*filename\\s*=\\s*(\"?)([^\"]*)\\1\\s*$", Pattern.CASE_INSENSITIVE);
	}

	/**
	 * The block size is widened to long before multiplying, so 4096-byte blocks times one million
	 * available blocks gives 4,096,000,000 without int overflow.
	 */
	public static long getAvailableSpace()
	{
		StatFs localStatFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
		long l = localStatFs.getBlockSize();
		return l * localStatFs.getAvailableBlocks();
	}

	/**
	 * Inverse of toState: statuses map to 1 through 7, and any status without a case falls back to
	 * 3, the READY code.
	 */
	public static int toStateCode(TaskStatus paramTaskStatus)
	{
		switch (paramTaskStatus)
		{
		case RUNNING:
			return 1;
		case PAUSED:
			return 2;
		case READY:
			return 3;
		case SUCCESS:
			return 4;
		case FAIL:
			return 5;
		case CANCEL:
			return 6;
		case AUTOPAUSE:
			return 7;
		}		
		return 3;
		
	}
	
    /**
     * The month gets 1 added because Calendar months start at 0. Fields are not zero-padded, so
     * seven minutes prints as 7.
     */
    private static String formatTime(long time){
        Calendar c = Calendar.getInstance ();
        c.setTimeInMillis(time);
        StringBuilder sb = new StringBuilder();
        sb.append(c.get(c.YEAR));
        sb.append("-");
        sb.append(c.get(c.MONTH) + 1);
        sb.append("-") ;
        sb.append(c.get(c.DAY_OF_MONTH));
        sb.append(" ") ;
        sb.append(c.get(c.HOUR_OF_DAY));
        sb.append(":") ;
        sb.append(c.get(c.MINUTE));
        sb.append(":") ;
        sb.append(c.get(c.SECOND));
        return sb.toString();
    }

	/**
	 * Appends one StoredFile per playlist element: the URL-decoded element URI goes in fileName,
	 * the playlist path in path and the element duration in fileSize. A missing file or a parse
	 * failure is only logged, and the list stays as it was because parsing finishes before any
	 * element is added.
	 */
	public static void parseM3u8(String m3u8path, List vector)
	{
		M3u8Playlist playlist;
		try
		{
			FileInputStream localFileInputStream = new FileInputStream(m3u8path);
			playlist = M3u8Playlist.parse(localFileInputStream);
			Iterator localIterator = playlist.getElements().iterator();
			while(localIterator.hasNext()) {
				M3u8Element element = (M3u8Element)localIterator.next();
				StoredFile localStoredFile = new StoredFile();
				URI uri = element.getURI();

				try {
					localStoredFile.fileName = URLDecoder.decode(uri.toString(), "UTF-8");
				} catch (UnsupportedEncodingException localUnsupportedEncodingException1) {
					localStoredFile.fileName = "";
				}

				localStoredFile.path = m3u8path;
				localStoredFile.fileSize =element.getDuration();

				vector.add(localStoredFile);
			}

			return;
		}
		catch (FileNotFoundException localFileNotFoundException)
		{
			Log.d("m3u8","m3u8文件不存在");
		}
		catch (M3u8ParseException parseException)
		{
			Log.d("m3u8","m3u8解析失败");
		}
	}

	/**
	 * Deletes depth-first without recursion: a non-empty directory is pushed back below its
	 * children, so it is revisited and deleted only after they are gone. Returns false for a null
	 * or missing path, and stops at the first failed delete, leaving the remaining entries in
	 * place.
	 */
	public static boolean deleteRecursively(File path) {
		boolean bool = false;
		if ((path == null) || (!path.exists())) {
			return false;
		}
		Stack st = new Stack();
		st.push(path);

		while(true) {
			if (st.size() <= 0) 
				break;
			File current;
			try {
				current = (File)st.pop();
			}
			catch (Exception localException) {
				return bool;
			}
			if (current != null) {
				if (current.isDirectory()) {
					File[] files = current.listFiles();
					if ((files != null) && (files.length > 0)) {
						st.push(current);

						for (File tmp : files) {
							st.push(tmp);
						}
					}
					else if (!current.delete()){
						return false;
					}
				}
				else if (!current.delete()){
					return false;
				}
			}
		}

		return true;
	}

	// Checks whether the first size characters of input form valid UTF-8 sequences.
	private static boolean isValidUtf8(byte[] input, int size)
	{
		int i = 0;
		int k = 0;
		int m = input.length;
		while ((m > i) && (k < size)) {
			int n = i + 1;
			int i1 = input[i];
			// Bytes are signed, so a negative value is a byte of 0x80 or above; -64 is 0xC0 and -3
			// is 0xFD. This rejects a stray continuation byte or 0xFE/0xFF in lead position. k
			// counts sequences, not bytes.
			if (i1 < 0) { 
				if ((i1 < -64) || (i1 > -3)) { 
					return false;
				}

				// The lead byte sets the number of continuation bytes. Example: in E4 B8 AD, 0xE4
				// is -28 and needs 2, and -72 and -83 are both below -64, so they pass as 0x80 to
				// 0xBF continuation bytes.
				int i2 = 0;
				if (i1 >= -4) {
					i2 = 5;
				} else if (i1 >= -8) {
					i2 = 4;
				} else if (i1 >= -16) {
					i2 = 3;
				} else if (i1 >= -32) {
					i2 = 2;
				} else {
					i2 = 1;
				}

				// A sequence cut short by the end of the array fails.
				if (n + i2 > m) {
					return false;
				}

				int j = 0;
				while (j < i2) {
					if (input[n] >= -64) {
						return false;
					}

					j++;
					n++;
				}
			}

			i = n;
			k++;
		}
		return true;
	}

	/**
	 * Reads the whole file into memory and replaces every occurrence line by line. It then
	 * rewrites the file with the platform line separator after each line, so a missing final
	 * newline is added. Returns false when any argument is empty or when reading or writing
	 * throws.
	 */
	public static boolean replaceInFile(String filepath, String target, String replacement)
	{
		boolean res = false;
		if ((!TextUtils.isEmpty(filepath)) && (!TextUtils.isEmpty(target)) && (!TextUtils.isEmpty(replacement))) {
			try {
				FileReader fileReader = new FileReader(filepath);
				BufferedReader reader = new BufferedReader(fileReader);
				StringBuilder content = new StringBuilder();
				while (true) {
					String line = reader.readLine();
					if (line == null) {
						reader.close();
						fileReader.close();
						PrintWriter writer = new PrintWriter(filepath);
						writer.write(content.toString().toCharArray());
						writer.flush();
						writer.close();
						return true;
					}
					if (line.contains(target)) {
						line = line.replace(target, replacement);
					}
					content.append(line);
					content.append(System.getProperty("line.separator"));
				}
			}
			catch (FileNotFoundException localFileNotFoundException) {
			}
			catch (IOException localIOException) {
			}
		}
		return res;
	}

	// Always treats non-UTF-8 names as GBK.
	private static boolean isGbkEncoded(byte[] src)
	{
		return true;
	}

	public static boolean deleteFile(String filepath)
	{
		if (TextUtils.isEmpty(filepath))
			return false;
		return deleteRecursively(new File(filepath));
	}

	/**
	 * Falls back from the header name, to the URL name, to the fixed "downloadfile". Example: a
	 * header name "../x/app.apk" becomes "app.apk" through baseName.
	 */
	public static String getFileName(String header, String url)
	{
		String filename = baseName(decodeFileName(header));
		if (TextUtils.isEmpty(filename)) {
			filename = baseName(getFileNameFromUrl(url));
		}
		if (TextUtils.isEmpty(filename)) {
			filename = "downloadfile";
		}
		return filename;
	}

	/**
	 * Keeps only the text after the last slash, and returns null for "." or "..". An empty or null
	 * result makes getFileName try its next source.
	 */
	private static String baseName(String name)
	{
		if (name == null) {
			return null;
		}
		int slashIndex = name.lastIndexOf('/');
		if (slashIndex >= 0) {
			name = name.substring(slashIndex + 1);
		}
		if (name.equals(".") || name.equals("..")) {
			return null;
		}
		return name;
	}

	public static TaskStatus toState(int statusCode)
	{
		switch (statusCode)
		{
		case 1:
			return TaskStatus.RUNNING;
		case 2:
			return TaskStatus.PAUSED;
		case 3:
			return TaskStatus.READY;
		case 4:
			return TaskStatus.SUCCESS;
		case 5:
			return TaskStatus.FAIL;
		case 6:
			return TaskStatus.CANCEL;
		case 7:
			return TaskStatus.AUTOPAUSE;
		}
		return TaskStatus.READY;
	}

	/**
	 * Inserts "(index)" before the last dot, so "a.tar.gz" with 2 gives "a.tar(2).gz". A name with
	 * no dot gets the suffix at the end, e.g. "readme(2)". Null or empty names come back
	 * unchanged.
	 */
	private static String appendIndexToName(String fileName, int index) {
		if (!TextUtils.isEmpty(fileName)) {
			int prefixIndex = fileName.lastIndexOf(".");
			if ((prefixIndex < 0) || (prefixIndex > fileName.length() - 1)) {
				fileName = fileName + "(" + index + ")";
			} else {
				String ext = fileName.substring(prefixIndex + 1);
				String prefix = fileName.substring(0, prefixIndex);
				fileName = prefix + "(" + index + ")" + "." + ext;
			}
		}
		return fileName;
	}

	/**
	 * Strips one trailing slash before joining. It then returns a distinct message string for an
	 * empty target name, an existing target, a successful rename and a failed rename, checked in
	 * that order.
	 */
	public static String renameFile(String dirName, String srcName, String dstName)
	{
		if (dirName.endsWith("/")) {
			dirName = dirName.substring(0, dirName.length() - 1);
		}

		File srcFile = new File(dirName + File.separator + srcName);
		File dstFile = new File(dirName + File.separator + dstName);
		if (TextUtils.isEmpty(dstName))
			return "文件名为空，请重试";
		if (!dstFile.exists()) {
			if (srcFile.renameTo(dstFile)) {
				return "成功";
			}
			return "重命名失败";
		}
		return "文件已存在";
	}

	/**
	 * dirName is joined to filename without a separator, so it must already end with one. Only an
	 * existing file whose name ends in ".dltmp" with text before it is renamed, dropping that
	 * suffix.
	 */
	public static void renameTempFile(String dirName, String filename) {
		String fullpath = dirName + filename;
		if (!TextUtils.isEmpty(fullpath)) {
			File tmpFile = new File(fullpath);

			if ((!tmpFile.exists()) || (!filename.endsWith(".dltmp"))) {
				Log.d("soar", dirName + " do not exist or end with .tmp");
			} else {
				int lastIndex = filename.lastIndexOf(".dltmp");
				if (lastIndex > 0) {
					filename = filename.substring(0, lastIndex);
					File dstFile = new File(dirName + filename);
					tmpFile.renameTo(dstFile);
				}
			}
		}
	}

	/**
	 * Creates the directory, then looks for a name where neither the file nor its ".dltmp" twin
	 * exists. Each try starts from the original name, so "a.apk" becomes "a(1).apk", then
	 * "a(2).apk", never "a(1)(2).apk".
	 */
	public static String uniqueFileName(String dirName, String fileName) {
		String tmpFileName = null;
		ensureDir(dirName);
		File fullFilePath = new File(dirName + File.separator + fileName);
		File fullTmpFilePath = new File(dirName + File.separator + fileName + ".dltmp");
		int index = 1;
		tmpFileName = fileName;
		while((fullFilePath.exists()) || (fullTmpFilePath.exists())) {
			tmpFileName = appendIndexToName(fileName, index);
			fullFilePath = new File(dirName + File.separator + tmpFileName);
			fullTmpFilePath = new File(dirName + File.separator + tmpFileName + ".dltmp");
			index++;
		}
		return tmpFileName;
	}

	/**
	 * A trailing ".dltmp" is removed first, and then any remaining dot counts, wherever it appears
	 * in the string.
	 */
	public static boolean hasExtension(String url)
	{
		boolean res = false;

		if (url.endsWith(".dltmp")) {
			int tmpIndex = url.lastIndexOf(".dltmp");
			if (tmpIndex >= 0) {
				url = url.substring(0, tmpIndex);
			}
		}

		int prefixIndex = url.lastIndexOf(".");
		if (prefixIndex >= 0) {
			res = true;
		}
		return res;
	}

	/**
	 * Appends ".dltmp" at most once; null or empty names come back unchanged.
	 */
	public static String toTempName(String filename) {
		String tmpName = filename;
		if ((!TextUtils.isEmpty(tmpName)) && 
				(!tmpName.endsWith(".dltmp"))) {
			tmpName = filename + ".dltmp";
		}
		return tmpName;
	}

	public static long getFileSize(String filepath)
	{
		long fileSize = 0L;
		if (filepath.startsWith("file://")) {
			filepath = filepath.substring("file://".length());
		}
		if (!TextUtils.isEmpty(filepath)) {
			File file = new File(filepath);
			if (file.exists())
				fileSize = file.length();
		}
		return fileSize;
	}

	public static String getFileNameFromUrl(String url)
	{
		if (!TextUtils.isEmpty(url)) {
			url = Uri.decode(url);
			if (!TextUtils.isEmpty(url)) {
				int prefixIndex = url.lastIndexOf(".");
				String prefix = null;
				if ((prefixIndex != -1) && (url.length() - prefixIndex < 5)) {
					prefix = url.substring(prefixIndex);
				}

				// The query and fragment are cut only when their marker is not the first
				// character.
				int slashIndex = url.indexOf("?");
				if (slashIndex > 0) {
					url = url.substring(0, slashIndex);
				}

				slashIndex = url.indexOf("#");
				if (slashIndex > 0) {
					url = url.substring(0, slashIndex);
				}

				if (!url.endsWith("/")) {
					slashIndex = url.lastIndexOf("/") + 1;
					if (slashIndex > 0) {
						url =  url.substring(slashIndex);
					} else {
						url = null;
					}
				} else {
					url = null;
				}

				if ((!TextUtils.isEmpty(prefix)) && (!TextUtils.isEmpty(url)) && 
						(!url.contains("."))) {
					url = url + prefix;
				}

				return url;
			}
		}
		return null;
	}

	/**
	 * Re-encodes the matched name with the default charset, then chooses the charset to decode
	 * with by asking isValidUtf8 and then isGbkEncoded. An unsupported charset yields null.
	 */
	private static String decodeFileName(String header)
	{
		String filename = matchFileNameHeader(header);
		if (!TextUtils.isEmpty(filename)) {
			try {
				byte[] array = filename.getBytes();
				if (isValidUtf8(array, array.length)) {
					filename = new String(array, "utf-8");
				} else if (isGbkEncoded(array))
					filename = new String(array, "GBK");
				else
					filename = new String(array, "gb2312");
			}
			catch (UnsupportedEncodingException localUnsupportedEncodingException) {
				filename = null;
			}
		}

		return filename;
	}

	/**
	 * Tries the attachment form before the inline form. A null header makes matcher throw, which
	 * is caught, so the result is null.
	 */
	private static String matchFileNameHeader(String header) {
		try {
			Matcher m = ATTACHMENT_FILENAME_PATTERN.matcher(header);
			if (m.find()) {
				return m.group(2);
			}
			m = INLINE_FILENAME_PATTERN.matcher(header);
			if (m.find())
				return m.group(2);
		}
		catch (Exception localException) {
		}
		return null;
	}

	/**
	 * True only when parseM3u8 produced at least one element, so unreadable or unparsable files
	 * give false.
	 */
	public static boolean isValidM3u8(String filepath)
	{
		List m3u8s = new ArrayList();
		parseM3u8(filepath, m3u8s);
		if ((m3u8s != null) && (m3u8s.size() > 0)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the bddownloads folder on external storage, ending with a slash, or null when
	 * storage is not mounted.
	 */
	public static String getDownloadDir(String string)
	{
		if (Environment.getExternalStorageState().equals("mounted")) {
			return Environment.getExternalStorageDirectory().getPath() + "/bddownloads/" ;
		}
		return null;
	}

	public static void ensureDir(String dirName) {
		if (!TextUtils.isEmpty(dirName)) {
			File dir = new File(dirName);
			if (!dir.exists())
				dir.mkdirs();
		}
	}

	/**
	 * Appends a timestamped line ending in CRLF to kernel.log. The directory is created before the
	 * file name is appended to the same builder. Does nothing when storage is not mounted, and
	 * write errors are dropped.
	 */
	public static void writeLog(String msg) {
		if (Environment.getExternalStorageState().equals("mounted")) {
			try {
				StringBuilder dirPath = new StringBuilder();
				dirPath.append(Environment.getExternalStorageDirectory().getPath());
				dirPath.append("/baidu/flyflow/");
				File dir = new File(dirPath.toString());
				dir.mkdirs();

				StringBuilder path = dirPath.append("kernel.log");
				FileOutputStream fos = new FileOutputStream(path.toString(), true);
				StringBuilder msbBuilder = new StringBuilder();
				msbBuilder.append(formatTime(System.currentTimeMillis()));
				msbBuilder.append(" ");
				msbBuilder.append(msg);
				msbBuilder.append("\r\n");
				String msgString = msbBuilder.toString();
				fos.write(msgString.getBytes());
				fos.close();
			} catch (Exception localException){
			}
		}
	}
}
