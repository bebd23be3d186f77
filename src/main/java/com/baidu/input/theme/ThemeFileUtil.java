/*
 * Reads theme and skin zip packages through SysFileManager and ZipLoader, and records the results
 * in a ThemeFileUtil instance. Each static reader loads the whole file into memory and walks the
 * entries until it finds its target entry. The target is the binary entry, the token text, or the
 * "Name=" line of the info entry, and the reader can save what it found to a side file. load fills
 * the instance fields for a package of type 2 or 4. With flag true it reads the zip and rewrites
 * the side files: the name goes to the thumbPath file and the binary entry to the extractDir file.
 * With flag false it reads those side files back, extracting again only when the extractDir file
 * is missing or empty.
 */
package com.baidu.input.theme;

import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.SysFileManager;
import com.baidu.input.pub.ZipLoader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 制作、获取和管理皮肤相关的文件
 *
 */
public class ThemeFileUtil {

	private static final String separator = File.separator;
	/**
	 * The readers below compare each entry name with these strings by exact equals.
	 */
	private static final String binaryEntryName = AppStrings.fileNames[34];
	private static final String infoEntryName = AppStrings.fileNames[45];
	private static final String textEntryName = AppStrings.fileNames[46];

	public String path = null;
	public String name = null;
	public String token = null;
	public String thumbPath = null;
	public String extractDir = null;
	public int size = 0;
	public int extractedSize = 0;
	public String description = null;

	public String iconPath =null;
	
	public float scale = 0;

	public int loadCount = 0;
	public String previewUrl = null;
	/**
	 * Only the size of this list is read here: ThemeList.removeAt deletes files named extractDir
	 * followed by each number from size down to 1.
	 */
	public List frames = null;

	/**
	 * load does anything only when type is 2 or 4.
	 */
	public final byte type;
	//当第一次创建ThemeFileUtil对象时，sizeLevel不起作用；
	//再次加载皮肤时，sizeLevel根据其文件实际大小确定。
	public byte sizeLevel;
	
	public  ThemeFileUtil(byte type) {
		this.type = type;
		// 1 is the level getSizeLevel gives an empty file, and stays in place until load replaces
		// it.
		sizeLevel = 1;
	}

	/**
	 * 获取zip包中二进制条目的大小，并可另存该条目
	 * @param targetFile zip路径
	 * @param outFile 输出文件的路径（可为null）
	 * @return 条目大小，失败返回-1
	 */
	public static final int extractEntrySize(String targetFile, String outFile){
		if (targetFile == null)
			return -1;
		// Starting at 0 means a package without the binary entry, or one whose scan hits an
		// IOException, returns 0. The method returns -1 only for a null path, an unreadable file
		// or a loader that is not ready.
		int extractedSize = 0;

		ZipLoader zl = new ZipLoader();
		byte[] b = SysFileManager.open(targetFile, false);
		if (b == null) {
			return -1;
		} else {
			zl.filestream = new ByteArrayInputStream(b);
			if (!zl.ready()) return -1;
		}
		String entry;
		try {
			while ((entry = zl.getNextEntry()) != null) {
				if (entry.equals(binaryEntryName)) {
					// The break below stops at the first entry with this name, so any later
					// duplicates are ignored.
					extractedSize = zl.filedata.length; 
					if(outFile!=null)             //如果要另存
						SysFileManager.save(outFile, zl.filedata);
					break;
				} 
			}
		} catch (IOException ioe) {
		}
		// Reached after the loop ends, breaks or swallows an IOException. The early returns above
		// skip it.
		zl.clean();
		return extractedSize;
	}

	/**
	 * 读取一个zip包中的token文本条目
	 * @param zipFile zip路径
	 * @param outFile 输出文件的路径（可为null）
	 * @return 文本内容，为空时返回null
	 */
	public static final String readEntryText(String zipFile,String outFile){
		if (zipFile == null)
			return null;
		ZipLoader zl = new ZipLoader();
		byte[] b = SysFileManager.open(zipFile, false);
		String result = null;
		if (b == null) {
			return result;
		} else {
			zl.filestream = new ByteArrayInputStream(b);
			if (!zl.ready()) return result;
		}

		String entry;
		try {
			while ((entry = zl.getNextEntry()) != null) {
				if (entry.equals(textEntryName)) {
					b = zl.filedata.clone();
					// 去掉UTF-8的BOM
					if (b.length >= 3 && (b[0] & 0xFF) == 0xEF && (b[1] & 0xFF) == 0xBB
							&& (b[2] & 0xFF) == 0xBF)
						result = new String(b, 3, b.length - 3);
					else result = new String(b);
					// Blank text becomes null, so nothing is saved and callers never see an empty
					// token. For example, "  \n" returns null.
					result = result.trim();
					if (result.equals("")) result = null;
					if (outFile != null && result != null) {
						SysFileManager.save(outFile, result.getBytes());
					}
					break;
				} 
			}
		} catch (IOException ioe) {
		}
		

		zl.clean();
		return result;
	}
	
	/**
	 * 读取皮肤、主题zip包中的属性文件，从中解析出皮肤、主题的名称
	 *
	 */
	public static final String readEntryName(String targetFile,String outFile){
		// 读取zip文件里面的名称
		if (targetFile == null)
			return null;
		ZipLoader zl = new ZipLoader();
		byte[] b = SysFileManager.open(targetFile, false);
		String result = null;
		if (b == null) {
			return result;
		} else {
			zl.filestream = new ByteArrayInputStream(b);
			if (!zl.ready()) return result;
		}

		String entry;
		try {
			while ((entry = zl.getNextEntry()) != null) {
				if (entry.equals(infoEntryName)) {  //提取文本属性：名称
					// Decoded as UTF-8. For "Name=Blue\nAuthor=x", p lands just after "Name=" and
					// q at the newline, giving "Blue". With no newline after p, q is -1, so the
					// rest of the text is taken. trim also drops a trailing "\r".
					String data = new String(zl.filedata,"UTF-8"); //读名称
					int p = data.indexOf("Name=");
					// Without a "Name=" key the loop breaks and the result stays null.
					if (p < 0)break;
					p += "Name=".length();
					int q = data.indexOf("\n", p);
					if (q < p) q = data.length();
					result = data.substring(p, q);
					result = result.trim();
					if (result.equals("")) result = null;
					if (outFile != null && result != null) {    //另存名称
						SysFileManager.save(outFile,result.getBytes());
					}
					break;
				}
			}
		} catch (IOException ioe) {
		}
		zl.clean();
		return result;
	}
	
	
	/**
	 * No dot gives null; otherwise the text before the last dot, e.g. "/sdcard/skin/abc.skn"
	 * becomes "/sdcard/skin/abc".
	 */
	public static final String removeExtension(String path) {
		// 将完整路径中的扩展名去掉，例如：c:/zzz/abc.skn 变成c:/zzz/abc
		if (path == null) return null;
		else if (!path.contains(".")) return null;
		else {
			return path.substring(0, path.lastIndexOf("."));
		}
	}


	/**
	 * Replaces the extension with AppStrings.fileSuffixes[6], using the same null rules as
	 * removeExtension. In load this file holds the theme name text.
	 */
	public static final String getThumbPath(String path){
		//获得皮肤或者主题的缩略图文件路径
		if (path == null) return null;
		else if (!path.contains(".")) return null;
		else {
			return path.substring(0, path.lastIndexOf(".")) + AppStrings.fileSuffixes[6];
		}
	
	}


	
	/**
	 * File.length returns 0 for a missing file, and load relies on that 0 to decide to extract the
	 * binary entry again.
	 */
	public static int getFileSize(String fileName) {
		File f = new File(fileName);
        long fileLen = f.length();
        return ((int)fileLen);
	}


	/**
	 * 计算文件大小等级
	 * 
	 * @param filePath 文件路径
	 * @return 1代表:文件大小为0
	 *         2代表:文件大小<200
	 *         3代表:其他
	 */
	public static byte getSizeLevel(String filePath) {

		int size = getFileSize(filePath);
		// For example, a 150-byte file gives 2 and a 5000-byte file gives 3.
		if (size == 0) return 1;
		if (size < 200) return 2;
		return 3;
	}

	/**
	 * 获得皮肤或者主题的基本名称
	 */
	public static String getBaseName(String fullPath) {
		// "/sdcard/skin/abc.skn" gives "abc". With no separator, startIndex is 0 and the name runs
		// from the start of the string.
		if (fullPath.contains(".")) {
			int startIndex = fullPath.lastIndexOf(separator) + 1;
			int endIndex = fullPath.lastIndexOf(".");
			return fullPath.substring(startIndex, endIndex);
		}
		return null;
	}
	
	//读取文本文件内容
	public static final String readTextFile(String theFile){
		// Unlike readEntryText, blank content comes back as "" rather than null, and a null path
		// or unreadable file gives null.
		if (theFile == null) return null;

		byte[] data = SysFileManager.open(theFile, false);
		if (data == null) return null;

		String value = null;
		if (data.length>3 && (data[0] & 0xFF) == 0xEF && (data[1] & 0xFF) == 0xBB
				&& (data[2] & 0xFF) == 0xBF)
			value = new String(data, 3, data.length - 3);
		else
			value = new String(data);
		value = value.trim();
		
		return value;
	}
	  
	/**
	 * If the type, dot, or existence check fails, no field changes and path stays null.
	 * ThemeList.scanDirectory relies on that to skip the file.
	 */
	public void load(String path, boolean flag) {

		if ((type == 2 || type == 4)
				&& path != null && path.contains(".") && (new File(path)).exists()) {
			this.path = path;
			size = getFileSize(this.path);
			sizeLevel = getSizeLevel(this.path);
			thumbPath = getThumbPath(this.path);
			extractDir = removeExtension(this.path);
			if (flag) {	
				// 读取zip文件里面的名字和token
				token = readEntryText(this.path,null);
				name = readEntryName(this.path,thumbPath);
				//解压zip包中的二进制条目
				extractedSize = extractEntrySize(this.path, extractDir);	
				
			} else {
				// After ThemeList.normalizeFileName has renamed a package after its token, the
				// base file name is the token, so the zip need not be opened.
				token = getBaseName(this.path); 
				
				//读取名称
				name = readTextFile(thumbPath);
				extractedSize = getFileSize(extractDir);
				// A missing or empty extracted file has size 0, so the binary entry is extracted
				// again from the package.
				if (extractedSize == 0){
					extractedSize = extractEntrySize(this.path, extractDir);	
				}

			}
 		
			
			// Falls back to the file's base name, e.g. "/x/abc.skn" gives "abc".
			if(name == null){
				name = this.path.
							substring(this.path.lastIndexOf(
									ThemeFileUtil.separator) + 1, this.path.lastIndexOf("."));
			}


		}
	}

}
