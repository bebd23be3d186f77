/*
 * Describes an app shown in the store list: a final package name plus display text, screenshot
 * URLs, install state and local image paths that setters build from ids. Image file names are made
 * by string concatenation, and thumbnail paths nest under a folder named after the package. A
 * static helper prepares a shared storage folder holding an empty .nomedia marker, which Android's
 * media scanner takes as a sign to skip that folder's images.
 */
package com.baidu;

import android.os.Environment;

import com.baidu.input.pub.AppStrings;

import java.io.File;

public class AppItem {
	/**
	 * Both paths are computed once, when the class loads, from the external storage path at that
	 * moment.
	 */
	private static final String  BOUTIQUE_DIR = Environment.getExternalStorageDirectory().getPath()+"/baidu/ime/boutique";
    private static final String  NOMEDIA_FILE = Environment.getExternalStorageDirectory().getPath()+"/baidu/ime/boutique/.nomedia";
  

  /** 安装状态 */
    protected InstallState installState;
	/** screenshot1url */
    protected String screenshot1Url;
	/** screenshot2url */
    protected String screenshot2Url;
	/** screenshot3url */
    protected String screenshot3Url;
	/** apk文件名 */
    protected String filePath;
	/** 显示应用名 */
    protected String displayName;
	/** 应用说明 */
    protected String description;
	/** 应用最新版本名 */
    protected String versionName;
	/** 应用包名 */
    protected final String packageName;
	/** apk下载地址 */
    protected String apkUrl;
    /**
     * Store icon path*/
    protected String storeIconPath;
    /**
     * Thumb path*/
    protected String thumb1Path;
    /**
     * Thumb path*/
    protected String thumb2Path;
    
    /** name **/
    protected String name;
    /** size **/
    protected long size;
    
    
    public AppItem(String packageName){
    	this.packageName = packageName;      
    }
    

    /**
     * Creates the folder first when it is missing, and only then the empty marker file. If mkdirs
     * fails, the file is not attempted, and a failure creating the file is only printed, so the
     * caller gets no signal either way.
     */
    public static final void createNoMediaDir(){
    	File mediaFile = new File(NOMEDIA_FILE);
    	if (!mediaFile.exists()){
    		File dirFile = new File(BOUTIQUE_DIR);
    		if(!dirFile.exists()){
    			dirFile.mkdirs();
    		}
    		if(dirFile.exists()){
    			try {
    				mediaFile.createNewFile();
				} catch (Exception e) {
					e.printStackTrace();
				}
    		}
    	}
    }
    
    /**
     * 设置安装状态
     *
     * @param state installState
     */
    public void setInstallState(final InstallState state) {
		installState = state;
    }
    /**
     * 设置应用商店图标
     *
     * @param iconId 图标索引
     */

    public void setStoreIcon(final String iconId) {
    	// Holds only a file name; for example, iconId "5" gives store_icon_5.png.
    	storeIconPath = "store_icon_"+iconId+".png";
    }
    /**
     * 设置应用商店大图1
     *
     * @param thumbId 图片索引
     */
    public void setThumb1(final String thumbId) {
    	// The path is the prefix from AppStrings.paths[103], then the package name as a folder,
    	// then thumb1_<id>.png. For example, thumbId "2" for package a.b ends in a.b/thumb1_2.png
    	// where the separator is '/'.
    	thumb1Path = AppStrings.paths[103]+packageName+File.separator+"thumb1_"+thumbId+".png";
    	
    }
    /**
     * 设置应用商店大图2
     *
     * @param thumbId 图片索引
     * @see #setThumb1(String)
     */
    public void setThumb2(final String thumbId) {
    	thumb2Path = AppStrings.paths[103]+packageName+File.separator+"thumb2_"+thumbId+".png";
    }
    

    public String getScreenshot1Url(){
    	return screenshot1Url;
    }
    
    public String getScreenshot2Url(){
    	return screenshot2Url;
    }
    
    public String getScreenshot3Url(){
    	return screenshot3Url;
    }
    
    /**
     * Returns apkUrl, which nothing in this class assigns; AppInfo overrides this method with its
     * own field.
     */
    public String getDownloadUrl(){
    	return apkUrl;
    }
    
    public String getStoreIconPath(){
    	return storeIconPath;
    }
    
    public String getThumb1Path(){
    	return thumb1Path;
    }

    public String getThumb2Path(){
    	return thumb2Path;
    }

    public String getVersionName(){
    	return versionName;
    }
    
    public InstallState getInstallState() {
		return installState;
    }
    
    public String getFilePath() {
		return filePath;
    }
    
    public String getDescription() {
		return description;
    }
    
    public String getDisplayName() {
		return displayName;
    }
    
    public String getPackageName() {
		return packageName;
    }

    public long   getSize() {
		return size;
    }
 
}
