/*
 * Shows the detail screen for one store skin, with its name, size, download count, rating,
 * description and download button. It also shows a gallery of preview pictures with a page
 * indicator. init must run first to inflate the layout and create the gallery and indicator;
 * setInfo supplies the skin, and update fills the views and starts the preview downloads. Each
 * preview missing locally is requested with code 35, and toUI posts a DownloadProgressRunnable per
 * network callback that counts completions and fills the gallery once all pending downloads are
 * in. clean deletes the downloaded preview files.
 */
package com.baidu.input.theme;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.input.network.DownloadResReq;
import com.baidu.input.network.INetListener;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input_epd.ImeThemeActivity;
import com.baidu.input_epd.R;

import java.io.File;

/**
 * 店面详情类.
 */
public final class StoreDetailPage extends ThemeDetailView implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, INetListener {

    private GalleryView gallery; // 图片画廊
    GalleryImageAdapter galleryAdapter; // 图片适配器

    PageIndicatorView indicator; // 分页指示器

    /**
     * Counters shared with DownloadProgressRunnable: pendingCount is how many downloads were
     * started, finishedCount how many have reported back, failedCount how many reported no result.
     */
    int finishedCount;
    int failedCount;
    int pendingCount;
    private ThemeFileUtil skinInfo; // 店面信息
    public String[] picturePaths; // 预览图的本地路径
    private LinearLayout downloadButton;
    private TextView downloadText;
    private ImageView downloadIcon;
    /**
     * Created on the thread that builds the page, which is where posted DownloadProgressRunnables
     * run.
     */
    Handler mHandler = new Handler();

    public StoreDetailPage(ImeThemeActivity theme) {
        super(theme);
    }

    private void downloadPreviews() {// 下载预览图
        DeviceInfo.initStorageDirs(getContext());
        // Nothing is shown or downloaded without an SD card, or when the skin has no frame list.
        if (AppState.hasSDcard) {
            gallery.setSelection(0);
            if (skinInfo.frames != null) {
                ((ImeThemeActivity) getContext()).showProgressDialog((byte) 49, false, null);
                final int pictureNum = skinInfo.frames.size(); // 需要下载的总预览图数量.
                picturePaths = new String[pictureNum];
                pendingCount = 0;
                finishedCount = 0;
                for (int i = 0; i < pictureNum; i++) {
                    // The local path is the extract directory plus a 1-based index, e.g. frame 0
                    // goes to extractDir + "1" and frame 1 to extractDir + "2".
                    picturePaths[i] = skinInfo.extractDir + (i + 1);
                    // Pictures already on disk are reused; only missing ones are requested and
                    // counted in pendingCount.
                    if (!new File(picturePaths[i]).exists()) {
                        // 没有在SD卡上查找到预览图，则启动下载.
                        (new DownloadResReq(this, (byte) 35, (String) skinInfo.frames.get(i),
                                picturePaths[i], false, true)).connect();
                        pendingCount++;
                    }
                }
                // When every picture is already present no callback follows, so the dialog is
                // closed and the gallery filled here.
                if (pendingCount == 0) {
                    ((ImeThemeActivity) getContext()).dismissProgress();
                    galleryAdapter.setPictures(picturePaths.length, picturePaths);
                    indicator.setCount(picturePaths.length);
                }
            }
        }
    }

    @Override
    protected void onDownloaded(ThemeFileUtil skinInfo) {// 皮肤下载成功后被调用
        // After a skin download succeeds, the skin is registered with ThemeManager and queued for
        // applying, and the button is refreshed.
        ThemeManager.addTypeItem(skinInfo);
        queueApply(skinInfo, true);
        updateDownloadButton();
    }

    @Override
    protected void onApplied(ThemeFileUtil skinInfo) {

    }

    @Override
    public void clean() {
        super.clean();
        // Preview files go with each clean, so showing the page again downloads them anew.
        deletePictures();
    }

    @Override
    public void init() {
        LinearLayout locView = (LinearLayout) ((Activity) getContext()).getLayoutInflater()
                .inflate(R.layout.thm_store_detail, null);
        LinearLayout llPic = (LinearLayout) locView.findViewById(R.id.store_pics);
        // 分页指示器
        indicator = new PageIndicatorView(getContext(), ImeThemeActivity.screenWidth);
        llPic.setGravity(Gravity.CENTER_HORIZONTAL);
        llPic.addView(indicator);
        addView(locView);
        final float scale = getContext().getResources().getDisplayMetrics().density;
        galleryAdapter = new GalleryImageAdapter(getContext());
        // Gallery cells are 200 by 150 density units rounded to the nearest pixel, e.g. 400 by 300
        // pixels at density 2.0.
        galleryAdapter.setSize((int) (200 * scale + 0.5f), (int) (150 * scale + 0.5f));
        galleryAdapter.setPictures(0, null);
        gallery = (GalleryView) findViewById(R.id.store_gallery);
        gallery.setAdapter(galleryAdapter);
        gallery.setClickable(true);
        gallery.setOnItemSelectedListener(this);
        gallery.setSpacing((int) (60 * ImeThemeActivity.density));
        downloadButton = (LinearLayout) findViewById(R.id.store_download);
        downloadText = (TextView) findViewById(R.id.store_download_text);
        downloadIcon = (ImageView) findViewById(R.id.store_download_icon);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.store_download:
                // Only the download button is handled; updateDownloadButton attaches this listener
                // only while sizeLevel is not 3.
                queueDownload(skinInfo, false);
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView parent, View v, int position, long id) {
        indicator.setSelection(position);
    }

    @Override
    public void onNothingSelected(AdapterView arg0) {
    }

    public void deletePictures() {// 清除本地预览图
        galleryAdapter.setPictures(0, null);
        if (picturePaths != null) {
            for (int i = 0; i < picturePaths.length; i++) {
                if (picturePaths[i] != null) {
                    File file = new File(picturePaths[i]);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        }
    }

    public void updateDownloadButton() {
        if (downloadButton != null) {
            // A sizeLevel of 3 gives the disabled, downloaded look with no listener; any other
            // value makes an active download button.
            if (skinInfo.sizeLevel != 3) {
                downloadButton.setOnClickListener(this);
                downloadButton.setEnabled(true);
                downloadText.setText(R.string.skin_download_wide);
                downloadText.setTextColor(0xFFFFFFFF);
                downloadIcon.setBackgroundResource(R.drawable.theme_mark_download);
            } else {
                downloadButton.setOnClickListener(null);
                downloadButton.setEnabled(false);
                downloadText.setText(R.string.skin_downloaded);
                downloadText.setTextColor(0xFF8C8C8C);
                downloadIcon.setBackgroundResource(R.drawable.theme_mark_downloaded);
            }
        }
    }

    public void setInfo(ThemeFileUtil info) {
        skinInfo = info;
    }

    @Override
    public void toUI(int action, String[] params) {
        super.toUI(action, params);
        // Every network callback is forwarded to the handler; DownloadProgressRunnable ignores all
        // but preview results.
        mHandler.post(new DownloadProgressRunnable(this, action, params));
    }

    @Override
    public void update() {
        DeviceInfo.isOnline(getContext());
        // If AppState.netStat is zero or below after the online check, a message is shown and the
        // activity changes view without filling the page.
        if (AppState.netStat <= 0) {
            Toast.makeText(getContext(), AppStrings.messages[40], Toast.LENGTH_SHORT).show();
            ((ImeThemeActivity) getContext()).changeView(false);
            return;
        }
        super.update();
        if (skinInfo == null) {
            return;
        }
        TextView tvName = (TextView) findViewById(R.id.store_skin_name);
        TextView tvSize = (TextView) findViewById(R.id.store_skin_size);
        TextView tvDown = (TextView) findViewById(R.id.store_skin_downloads);
        TextView tvDesc = (TextView) findViewById(R.id.store_description);
        RatingBar ratingBar = (RatingBar) findViewById(R.id.store_skin_rating);
        final Resources res = getResources();
        tvName.setText(skinInfo.name);
        // size / 100 is integer division before dividing by 10f, giving one decimal place, e.g.
        // size 123456 becomes 1234 and then "123.4K".
        final String clientSize = (skinInfo.size / 100 / 10f) + "K";
        tvSize.setText(res.getString(R.string.skin_size) + clientSize);
        tvDown.setText(res.getString(R.string.skin_downloads_time)
                + skinInfo.loadCount);
        ratingBar.setRating(skinInfo.scale);
        tvDesc.setText(skinInfo.previewUrl);
        updateDownloadButton();
        downloadPreviews();
    }

}
