/*
 * Holds the full description of one downloadable app, built in a single constructor call. The
 * constructor passes the package name up to AppItem, fills the inherited display fields and its
 * own download fields, and starts every instance in InstallState.NO_INSTALL. After that, only the
 * banner icon name and, through AppItem, the install state and image paths change.
 */
package com.baidu;

/**
 *应用信息
 *
 */
public class AppInfo extends AppItem {
	/** banner图片 */
    protected String bannerIcon;
	/** 应用名称 */
    protected String name;
	/** 应用来源地址 */
    protected String sourceUrl;
    
    /** 应用md5值*/
    protected String md5;
    /** apk下载地址*/
    protected String downloadUrl;
    /** 应用大小 */
    protected long size;
    /** 应用签名**/
    protected String signature;
    /** 扩展信息 */
    protected String extraInfo;
    
    /**
     * 构造函数
     *
     */
    public AppInfo(String name,String packageName, String displayName, 
    		String description, String versionName,  
    		String md5, 
    		String screenshot1Url, String sourceUrl,
    		String screenshot2Url, 
    		String screenshot3Url,
    		String downloadUrl,
    		long size,
    		String signature,
    		String extraInfo
    		){
    	// The package name becomes AppItem's final field. Callers must keep the argument order,
    	// where sourceUrl sits between the first and second screenshot URLs, because swapped
    	// strings still compile.
    	super(packageName);
    	this.name = name;
    	this.displayName = displayName;
    	this.screenshot1Url = screenshot1Url;
    	this.sourceUrl = sourceUrl;
    	
    	this.screenshot2Url = screenshot2Url;
    	this.screenshot3Url = screenshot3Url;
    	
    	this.description = description;
    	this.versionName = versionName;
    	
    	this.md5 = md5;
    	
    	this.downloadUrl = downloadUrl;
    	
    	this.size = size;
    	this.signature = signature;
    	this.extraInfo = extraInfo;
    	
    	// A new entry always starts as not installed until setInstallState changes it.
    	this.installState = InstallState.NO_INSTALL;
    }
    
    
    /**
     * 设置banner图标
     *
     * @param iconId 索引码
     */   
    public void setBannerIcon(final String iconId){
		// Only a file name is stored, with no directory part; for example, iconId "3" gives
		// banner_icon_3.png.
		bannerIcon = "banner_icon_"+iconId+".png";
    }
    
    public String getBannerIcon(){
    	return bannerIcon;
    }
   
    public String getSourceUrl(){
    	return sourceUrl;
    }
    
    @Override
    public String getScreenshot1Url(){
    	return screenshot1Url;
    }
    
    @Override
    public String getScreenshot2Url(){
    	return screenshot2Url;
    }
    
    @Override
    public String getScreenshot3Url(){
    	return screenshot3Url;
    }
    
    /**
     * Returns this class's downloadUrl, not AppItem's apkUrl, which this constructor never fills.
     */
    @Override
    public String getDownloadUrl(){
    	return downloadUrl;
    }
    
    public String getMd5(){
    	return md5;
    } 
    
    public String getSignature(){
    	return signature;
    }
    
    /**
     * name and size are declared again here and hide AppItem's fields of the same names, so this
     * override is what reports the size passed to the constructor.
     */
    @Override
    public long getSize(){
    	return size;
    }
    
}
