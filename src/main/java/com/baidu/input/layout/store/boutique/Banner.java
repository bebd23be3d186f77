/*
 * Shows a paged strip of app banner images with a page-point row, opening a web page or a detail
 * popup on tap and an error view when loading fails. The constructor issues a page request with
 * this view as its listener. toUI parses the reply into AppInfo items, reconciles each with
 * installed packages and downloaded APK files, and sends handler message 0 on success or 1 on
 * failure. addBannerItem adds one image per item, cached under a per-package directory with a file
 * name derived from the image URL. destroy must be called at the end to recycle bitmaps and drop
 * pending handler messages.
 */
package com.baidu.input.layout.store.boutique;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.baidu.AppInfo;
import com.baidu.InstallState;
import com.baidu.input.layout.store.plugin.StoreImageView;
import com.baidu.input.layout.widget.ErrorHintView;
import com.baidu.input.layout.widget.HintSelectionView;
import com.baidu.input.network.INetListener;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input_epd.ImeBoutiqueWebViewActivity;
import com.baidu.input_epd.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 精品banner展示容器，包含了BannerLayout和BannerSelection
 */
public class Banner extends FrameLayout implements DismissPopListener,INetListener {
	private Context mContext;
	protected BoutiquePlugin imageLoader;
	private BannerLayout bannerLayout;
	private HintSelectionView pointHint;
	private PopupWindow detailPopup;
	// network error-----------------------------------
	private AlertDialog networkErrorDialog;
	// data-----------------------------------------
	public BoutiqueStoreListView storeListView;
	/**
	 * AppInfo items in response order; updateInstalledStatus and showBoutiqueDetail pair index i
	 * with bannerLayout child i.
	 */
	List bannerItems = new ArrayList();
	private int currentPage = 0;
	/**
	 * Taken from the response's "count" field, not from bannerItems.size(); it bounds the page
	 * points, setCurPoint, showBoutiqueDetail and the bitmap loops.
	 */
	int count = 0;
	private boolean lastPage = false;
	int curPoint;
	private Handler handler;
	ErrorHintView errorHintView;
	BoutiqueDetailView detailView;

	public Banner(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		handler = new BannerHandler(this);
		imageLoader = new BoutiquePlugin(true);
		bannerLayout = new BannerLayout(mContext,null);
		curPoint = 0;
		// The handler already exists here, so a reply that arrives early can still be posted.
		requestStoreListData();
		addView(bannerLayout);
		bannerLayout.setOnViewChangeListener(new BannerPageSelector(this));
		bannerLayout.setOnItemClickListener(new BannerDetailOpener(this));		

	}
	
	/**
	 * 检查软件是否已安装
	 */
	private boolean isInstalled( String pagkageName ) {
		boolean state = false;
		try { 
			// getPackageInfo throws NameNotFoundException for a package that is not installed,
			// which leaves state false.
			if (mContext.getPackageManager().getPackageInfo ( pagkageName, 0 ) != null) {
				state = true;
			}
		} catch ( PackageManager.NameNotFoundException e ) {
		}
		return state;
	}

	/**
	 * 获取是否已经下载完毕
	 */
	private boolean isApkDownloaded(AppInfo boutiqueItem) {
		// A file counts as downloaded only if it exists inside the apks directory and its length
		// equals getSize(); a file of another length is deleted here as a side effect.
		File apkfile = new File(AppStrings.paths[103] + "apks/" + boutiqueItem.getPackageName() + ".apk");
		if (!isWithin(AppStrings.paths[103] + "apks/", apkfile)) {
			return false;
		}
		if (apkfile.exists() && (apkfile.length() == boutiqueItem.getSize()))
			return true;
		else {
			if (apkfile.exists()) {
				apkfile.delete();
			}
			return false;
		}
	}
	/**
	 * 删除安装包，若已安装
	 * @param packageName
	 */
	private void deleteApk(String packageName){
		// Deletes only when the resolved path stays inside the apks directory.
		File apkfile = new File(AppStrings.paths[103] + "apks/" + packageName + ".apk");
		if (apkfile.exists() && isWithin(AppStrings.paths[103] + "apks/", apkfile)) {
			apkfile.delete();
		}
	}

	/**
	 * 判断文件是否位于指定目录之内
	 */
	private static boolean isWithin(String base, File file) {
		try {
			// Canonical paths resolve ".." and links; the trailing separator keeps a sibling such
			// as "/a/apks2" from matching base "/a/apks". An IOException returns false, so callers
			// skip the file operation.
			String basePath = new File(base).getCanonicalPath();
			String path = file.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return path.equals(basePath) || path.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 显示网络不可用
	 */
	final void showNetworkErrorDialog() {
		// The dialog is built once and reused on later calls.
		if (networkErrorDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage(mContext.getString(R.string.network_err));
			builder.setNeutralButton(R.string.bt_confirm, null);
			networkErrorDialog = builder.create();
		}
		networkErrorDialog.show();
	}

	final void showErrorView() {
		// The error view is created and added once; later calls do nothing, and the background
		// color is set only then.
		if (errorHintView == null) {
			setBackgroundColor(Color.parseColor("#eaeaea"));
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			errorHintView = (ErrorHintView) inflater.inflate (R.layout.error_view, null);
			errorHintView.init(R.drawable.plugin_store_nonet,mContext.getString(R.string.boutique_net_error));
			// Image size scales with AppState.sysScale: at 1.5 it becomes 100 by 88.
			errorHintView.setImageView(43, (int) (67 * AppState.sysScale), (int) (59 * AppState.sysScale));
			errorHintView.setTextPadding(0, 7, 0, 0);
			errorHintView.setTextSize(12);
			errorHintView.setTextColor("#8f8f8f");

			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER;
			addView(errorHintView, lp);
		}
	}


	private final void recycleBannerBitmaps() {
		// Walks the first count children of bannerLayout and recycles their bitmaps;
		// updateInstalledStatus later reloads any bitmap it finds recycled.
		for (int i = 0; i < count; i++) {
			StoreImageView boutiqueBannerView = (StoreImageView) bannerLayout.getChildAt(i);
			if (boutiqueBannerView != null){
				BitmapDrawable bd = (BitmapDrawable) boutiqueBannerView.getDrawable();
				Bitmap bitmap = bd.getBitmap();
				if (bitmap != null &&!bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}
	}
	/**
	 * 初始化pointHint，point的数量由count决定
	 */
	final void initPointHint() {
		// Adds a new HintSelectionView on each call, so it should run once after count is known:
		// dots of 7 scaled pixels with equal spacing, in a 35 by 7 box at the bottom center.
		pointHint = new HintSelectionView(mContext);
		int resad = (int)(7 * AppState.sysScale);
		int space = (int)(7 * AppState.sysScale);
		
		Rect bound = new Rect(0, 0, resad, resad);
		Drawable select = getResources().getDrawable(R.drawable.boutique_pointon);
		Drawable unSelect = getResources().getDrawable(R.drawable.boutique_pointoff);
		pointHint.setHint(select, unSelect, bound, bound, space);
		pointHint.setCount(count);
		pointHint.setSelection(0);
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams((int)(35*AppState.sysScale), (int)(7*AppState.sysScale));
		flp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		flp.bottomMargin = (int)(6*AppState.sysScale);
		addView(pointHint, flp);
		
	}
	/**
	 * 设置point的选定位置，当参数不符合要求时，忽略此调用
	 * @param cur
	 */
	final void setCurPoint(int cur) {
		// pointHint must already exist; with count 3, a cur of 3 or -1 is ignored, as is the
		// already selected index.
		if (cur >= 0 && cur <= count-1 && curPoint != cur) {
			pointHint.setSelection(cur);
			curPoint = cur;
		}
	}
	/**
	 * 添加banner图片
	 * @param item
	 */
	public void addBannerItem(AppInfo item) {
		StoreImageView boutiqueBannerItem = new StoreImageView(mContext, null);

		String dirBanner=AppStrings.paths[103]+ item.getPackageName();
		//以图片地址的摘要作为本地文件名
		char[] gf=DeviceInfo.md5Hex(item.getSourceUrl());  
		item.setBannerIcon(new String(gf));
	
		//如果目录存在但没有当前图片，则删除目录下旧的banner_icon文件,由于此文件名字不固定无法直接删除
		File dirFile=new File(AppStrings.paths[103]+ item.getPackageName());
		boolean dirInside = isWithin(AppStrings.paths[103], dirFile);
		// When the package directory exists but lacks the current image, each file whose absolute
		// path contains "<dir>/banner_icon" is deleted.
		if(dirInside && dirFile.exists())
		{
			List<File> listbitPath=new ArrayList<File>();
			boolean check =new File(dirFile+File.separator+item.getBannerIcon()).exists();  
			if(!check)
			{
				File[] files = dirFile.listFiles();
				for(int fileCount = 0;fileCount<files.length;fileCount++)
				{
					File file=files[fileCount];

					if(file.isFile())
					{
						String bitPath =AppStrings.paths[103]+ item.getPackageName()+File.separator+"banner_icon";
						String abPath=file.getAbsolutePath();
						if(!listbitPath.contains(file)&& abPath.contains(bitPath))
						{
							listbitPath.add(file);
						}
					}
				}
				
				for(int i=0;i<listbitPath.size();i++)
				{
					listbitPath.get(i).delete();
				}
				
				
			}
		}
		
		
		// The image is loaded only when the directory resolves inside the base path; otherwise the
		// view is added without an image.
		if(dirInside)
		{
			imageLoader.loadImage(item.getSourceUrl(), boutiqueBannerItem, null, dirBanner, item.getBannerIcon(), item.getPackageName()+File.separator+item.getBannerIcon());
		}

		// Each banner is given the full display width.
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);  
		int width = wm.getDefaultDisplay().getWidth();  
		
		boutiqueBannerItem.setScaleType(ImageView.ScaleType.FIT_XY);
		bannerLayout.addView(boutiqueBannerItem, new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * activity结束时必须调用此方法释放资源
	 */
	public void destroy() {
		// Bitmaps are recycled before removeAllViews because recycleBannerBitmaps finds them
		// through getChildAt; after this, bannerLayout is null, so isScrolling, startScroll,
		// stopScroll and addBannerItem must not be called.
		if (bannerLayout != null) {
			recycleBannerBitmaps();
			bannerLayout.removeAllViews();
			bannerLayout.onDestory();
		}
		bannerLayout = null;
		if (imageLoader != null)
			imageLoader.release();
		if (handler != null) {
			// Clears all pending messages; with handler null, a late toUI sends nothing.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Every event asks the parent not to intercept, so horizontal swipes reach the banner
		// instead of the enclosing view.
		Banner.this.getParent().requestDisallowInterceptTouchEvent(true);
		return super.dispatchTouchEvent(event);
	}
	
	/**
	 * 获取banner的活动状态
	 */
	public boolean isScrolling(){
		return bannerLayout.isScrolling();
	}
	
	@Override
	public void onDismissPop() {
		// Forwards the popup dismissal to the store list when one is attached.
		if(storeListView!=null)
			storeListView.onDismissPop();
		
	}

	/**
	 * 请求精品banner数据
	 * 
	 */
	public void requestStoreListData() {
		// currentPage stays 0 within this class, so page 1 is requested.
		BoutiquePageRequest boutiquePageRequest = new BoutiquePageRequest(this,currentPage + 1);
		boutiquePageRequest.connect();
	}
	
	public void showBoutiqueDetail(int position) {
		if(bannerItems != null){
			// position must be below count; an item whose getMd5() is "1" opens getSignature() as
			// a URL in the web view activity, and any other item opens the detail popup.
			if(count > position){
				AppInfo boutiqueItem = (AppInfo) bannerItems.get(position);
				if(boutiqueItem.getMd5().equals("1")){
					Intent intent = new Intent();
					intent.putExtra("webUrl", boutiqueItem.getSignature());
					intent.setClass(mContext, ImeBoutiqueWebViewActivity.class);
					mContext.startActivity(intent);
				}else{
					// The popup and detailView are built once and reused, with the content
					// re-initialized for each item; the popup covers AppState.screenW by
					// AppState.screenH.
					if(detailPopup == null){
						LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						detailView = (BoutiqueDetailView) inflater.inflate(R.layout.boutique_detail, null);
						detailView.setOnDismissPopListener(Banner.this);
						detailPopup = new PopupWindow(detailView, AppState.screenW, AppState.screenH);
						detailPopup.setOnDismissListener(new BannerDismissListener(this));
					}
					BoutiqueDetailView contentView= (BoutiqueDetailView) detailPopup.getContentView();
					contentView.init(detailPopup,boutiqueItem,false,true);
					detailPopup.showAtLocation(this, Gravity.CENTER, 0, 0);
				}
			}
		}
	}
	
	public void startScroll(){
		bannerLayout.startScroll();
	}

	public void stopScroll(){
		bannerLayout.stopScroll();
	}

	@Override
	public void toUI(int flag, String[] str) {
		boolean isErr = true;
		// Success needs str[0] equal to "true" and the JSON payload in str[1]; any exception, such
		// as a missing "count" or "size" making parseInt get "", takes the error path, but items
		// already added stay in bannerItems.
		if (str != null && str.length > 1 && str[0].equals("true")) {
			isErr = true;
			// analyze lastPage
			try {
				JSONObject jsonData = new JSONObject(str[1]);
				String last = jsonData.optString("lastpage");
				if(last != null){
					// lastPage is true only for the value "1".
					lastPage = last.equals("1") ? true : false;
				}
				count = Integer.parseInt(jsonData.optString("count"));
				JSONArray jsonNotify = jsonData.optJSONArray("banner");
				if (jsonNotify != null) {
					for (int i = 0; i < jsonNotify.length(); i++) {
						if (jsonNotify.get(i) instanceof JSONObject) {
							JSONObject jsonObject = (JSONObject) jsonNotify.get(i);
							String id = jsonObject.optString("id");
							String package_name = jsonObject.optString("apk_name");
							String name = jsonObject.optString("name");
							String icon = jsonObject.optString("icon");
							String thum1 = jsonObject.optString("thum1");
							String thum2 = jsonObject.optString("thum2");
							String desc = jsonObject.optString("desc");
							String versionName = jsonObject.optString("version_name");
							String durl = jsonObject.optString("durl");
							long size = Long.parseLong(jsonObject.optString("size"));
							String mtime = jsonObject.optString("mtime");
							String show_type = jsonObject.optString("show_type");
							String web_url = jsonObject.optString("web_url");
							String bannerIcon = jsonObject.optString("banner_icon");
							AppInfo boutiqueItem = new AppInfo(id, package_name, name, desc, versionName, show_type, icon, bannerIcon, thum1, thum2,durl, size, web_url, mtime);
							//判断是否已安装，若已安装，删除下载包，如果没有安装且已经下载好，状态设为可安装
							if(isInstalled(package_name)&&isApkDownloaded(boutiqueItem)){
								deleteApk(package_name);
							}else if(isApkDownloaded(boutiqueItem)){
								boutiqueItem.setInstallState(InstallState.INSTALL);
							}
							bannerItems.add(boutiqueItem);
							
							
						}
					}
				}
				
				// Message 0 is sent only after every item has been parsed.
				if(handler != null){
					handler.sendEmptyMessage(0);
				}
				isErr = false;
			} catch (Exception e) {
			}
			
		
		}
		if (isErr) {
			if (handler != null) {
				handler.sendEmptyMessage(1);
			}
		}
		
	}
	/**
	 * Unlike toUI, an installed item with a complete APK is also set to NO_INSTALL; the detail
	 * view's button is restored once per item.
	 */
	public void updateInstalledStatus(){
		//判断是否已安装，若已安装，删除下载包，状态需改为无需安装，如果没有安装且已经下载好，状态设为可安装
		for(int i=0;i<bannerItems.size();i++){
			
			String package_name = ((AppInfo)bannerItems.get(i)).getPackageName();
			File file = new File(AppStrings.paths[103] +"apks/"+package_name+".apk");
			if(isInstalled(package_name)&&isApkDownloaded(((AppInfo)bannerItems.get(i)))){
				deleteApk(package_name);
				((AppInfo)bannerItems.get(i)).setInstallState(InstallState.NO_INSTALL);
			}else if(isApkDownloaded(((AppInfo)bannerItems.get(i)))){
				((AppInfo)bannerItems.get(i)).setInstallState(InstallState.INSTALL);
			}
			if(detailView != null){
				detailView.statusButton.recoveryState();
			}
		}
		
		//如果图片已经被析构，重新初始化
		for (int i = 0; i < count; i++) {
			StoreImageView boutiqueBannerView = (StoreImageView) bannerLayout.getChildAt(i);
			if (boutiqueBannerView != null){
				BitmapDrawable bd = (BitmapDrawable) boutiqueBannerView.getDrawable();
				Bitmap bitmap = bd.getBitmap();
				if (bitmap == null || bitmap.isRecycled()) {
					String dirBanner=AppStrings.paths[103]+ ((AppInfo)bannerItems.get(i)).getPackageName();
					if (isWithin(AppStrings.paths[103], new File(dirBanner)))
					imageLoader.loadImage(((AppInfo)bannerItems.get(i)).getSourceUrl(), boutiqueBannerView, null, dirBanner, ((AppInfo)bannerItems.get(i)).getBannerIcon(), ((AppInfo)bannerItems.get(i)).getPackageName()+File.separator+((AppInfo)bannerItems.get(i)).getBannerIcon());
				}
			}
		}
	}
}
