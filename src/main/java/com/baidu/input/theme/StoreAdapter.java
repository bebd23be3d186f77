/*
 * List adapter for theme store rows. setSkins fills or extends the list of ThemeFileUtil entries,
 * and getView binds the name, size, download count and download button state of each one.
 * Thumbnails load lazily: when a row's file at extractDir is missing, getView starts one
 * DownloadResReq per position and schedules a 300 ms poll through the base class handler.
 * updateItemView then shows the picture once the file exists or the download has failed.
 * loadingFlags, keyed by position, links these steps and is cleared only when the list is
 * replaced.
 */
package com.baidu.input.theme;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.input.network.DownloadResReq;
import com.baidu.input.network.INetListener;
import com.baidu.input_epd.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载皮肤的列表适配器
 */
public class StoreAdapter extends ThemeBaseAdapter implements INetListener {
    /**
     * Shared by the row layout and the download button; both carry the row position as an Integer
     * tag, so the listener can find the skin with getSkin.
     */
    private View.OnClickListener clickListener;
    /**
     * Raw list of ThemeFileUtil entries; adapter positions index into it directly.
     */
    private List skins;
    /**
     * Per position: true once an icon download has been started and its file has not yet appeared,
     * so repeated getView calls do not start it again. A failed download sets it back to false.
     */
    private SparseBooleanArray loadingFlags;

    public StoreAdapter(Context context, View.OnClickListener listener) {
        super(context);
        skins = new ArrayList();
        loadingFlags = new SparseBooleanArray();
        this.clickListener = listener;
    }

    /**
     * 设置皮肤内容
     * 
     * @param themes 皮肤数组
     * @param append 是否追加到现有列表
     * @return 皮肤列表内容的个数
     */
    public int setSkins(ThemeFileUtil[] themes, boolean append) {
        // Replacing the list also drops the flags, because each position will then hold a
        // different skin. When appending, existing flags are kept, and new positions get their
        // flags in getView.
        if (!append) {
            skins.clear();
            loadingFlags.clear();
        }
        // A null array adds nothing, so setSkins(null, false) empties the list.
        for (int i = 0; themes != null && i < themes.length; i++) {
            skins.add(themes[i]);
        }

        notifyDataSetChanged();
        // Returns the total size after the change, e.g. 10 existing entries plus 5 appended gives
        // 15.
        return skins.size();
    }

    @Override
    protected void updateItemView(View parent, int startIndex, int count) {
        // Polling step: once the file at extractDir exists, the thumbnail is shown and the flag
        // cleared; until then it re-posts itself every 300 ms. It stops for positions past the end
        // or when cancelled, and when the download failed: the default picture is shown then.
        if (startIndex < skins.size()) {
            final ThemeFileUtil skin = (ThemeFileUtil) skins.get(startIndex);
            // A false flag covers both a failed download and a position whose download was never
            // started; in either case polling ends here, and decodeFile returns null for a missing
            // file, so the default picture is shown.
            if (new File(skin.extractDir).exists() || !loadingFlags.get(startIndex)) {

                final ImageView fig = (ImageView) parent
                        .findViewById(R.id.store_thumbnail);
                final ProgressBar proBar = (ProgressBar) parent
                        .findViewById(R.id.store_progress);
                // 进度条设置不可见
                proBar.setVisibility(View.INVISIBLE);
                // 主题缩略图可见
                fig.setVisibility(View.VISIBLE);

                // 按缩略图尺寸解码预览图片
                Bitmap b = decodeFile(skin.extractDir);
                if (null == b) {
                    fig.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    fig.setImageBitmap(defaultSkinBitmap);
                } else {
                    fig.setScaleType(ImageView.ScaleType.FIT_XY);
                    fig.setImageBitmap(b);
                }
                loadingFlags.put(startIndex, false);
            } else {
                // Polls again for the same row view and index; getView cancels the poll if the
                // view is reused for another row.
                postLoadMessage(parent, startIndex, count, 300);
            }
        }
    }

    /**
     * 获取当前项对应的皮肤信息
     * 
     * @param index 当前索引
     * @return 皮肤信息
     */
    public final ThemeFileUtil getSkin(int index) {
        // Returns null for a negative or past-the-end index.
        return index >= 0 && index < skins.size() ? (ThemeFileUtil) skins
                .get(index) : null;
    }

    @Override
    public int getCount() {
        return skins.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the skin; callers use getSkin to get the skin.
        return Integer.valueOf(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // mContext must be an Activity, or this cast throws ClassCastException.
        LayoutInflater layoutInflator = ((Activity) mContext)
                .getLayoutInflater();
        // 生成一个view,然后给其填充数据
        View theme_store = convertView;
        // A recycled row is reused as is; everything below resets its contents, and cancelLoad
        // drops its pending polls.
        if (null == theme_store) {
            theme_store = layoutInflator.inflate(R.layout.thm_store_item, null);
        }
        // theme list中每一项的根布局
        RelativeLayout linear = (RelativeLayout) theme_store
                .findViewById(R.id.store_Linear);
        // theme list中每一项 的缩略图
        final ImageView fig = (ImageView) theme_store
                .findViewById(R.id.store_thumbnail);
        // 下载显示的进度条
        final ProgressBar proBar = (ProgressBar) theme_store
                .findViewById(R.id.store_progress);
        // 进度条的大小设置为缩略图高度的1/4
        proBar.getLayoutParams().width = thumbHeight >> 2;
        // The spinner is a square a quarter of the thumbnail height, e.g. 80 gives 20 pixels.
        proBar.getLayoutParams().height = thumbHeight >> 2;
        // 主题缩略图的大小设置为缩略图尺寸
        fig.getLayoutParams().width = thumbWidth;
        fig.getLayoutParams().height = thumbHeight;
        fig.setBackgroundColor(0xff888888);
        // 主题名称
        TextView name = (TextView) theme_store
                .findViewById(R.id.store_name);
        // 显示主题的大小
        final TextView size = (TextView) theme_store
                .findViewById(R.id.store_size);
        // 显示主题下载次数
        final TextView downloads = (TextView) theme_store
                .findViewById(R.id.store_downloads);
        // 下载按钮
        final View download_btn = theme_store
                .findViewById(R.id.store_download_btn);
        final TextView download_text = (TextView) theme_store
                .findViewById(R.id.store_download_text);
        final ImageView download_icon = (ImageView) theme_store
                .findViewById(R.id.store_download_icon);

        linear.setOnClickListener(clickListener);
        linear.setTag(Integer.valueOf(position));
        download_btn.setTag(Integer.valueOf(position));
        // 获得该项的皮肤属性
        ThemeFileUtil skin = getSkin(position);

        name.setText(skin.name);

        size.setTextColor(0xFF8C8C8C);
        // Integer division drops the last two digits, then one decimal is shown: size 12345 gives
        // k = 123 and the text "12.3K".
        final int k = skin.size / 100;
        size.setText(mContext.getResources().getString(R.string.skin_size)
                + k / 10.0f + "K");

        downloads.setTextColor(0xFF404040);
        downloads.setText(mContext.getResources().getString(
                R.string.skin_downloads_time)
                + skin.loadCount);

        download_btn.setOnClickListener(clickListener);
        // Only sizeLevel 1 or 2 enables the button; any other value shows the downloaded state.
        // refreshDownloadStates recomputes these levels.
        if (skin.sizeLevel == 2 || skin.sizeLevel == 1) {
            download_btn.setEnabled(true);
            download_text.setText(R.string.skin_download_wide);
            download_text.setTextColor(0xFFEBEBED);
            download_icon.setBackgroundResource(R.drawable.theme_mark_download);
        } else {
            download_btn.setEnabled(false);
            download_text.setText(R.string.skin_downloaded);
            download_text.setTextColor(0xFF8C8C8C);
            download_icon
                    .setBackgroundResource(R.drawable.theme_mark_downloaded);
        }

        // A poll still queued for this view belongs to the position it showed before; without the
        // cancel, that poll could draw another skin's picture into this row.
        cancelLoad(theme_store);
        // The first time a position is seen it is recorded as false. An existing entry, including
        // the true of a download in progress, is kept.
        if (loadingFlags.indexOfKey(position) < 0) {
            loadingFlags.put(position, false);
        }
        // The file is already there, so the picture is shown at once and no poll is scheduled.
        if (new File(skin.extractDir).exists()) {
            // 进度条设置不可见
            proBar.setVisibility(View.INVISIBLE);
            // 主题缩略图可见
            fig.setVisibility(View.VISIBLE);
            loadingFlags.put(position, false);

            // 按缩略图尺寸解码预览图片
            Bitmap b = decodeFile(skin.extractDir);
            if (null == b) {
                fig.setScaleType(ImageView.ScaleType.FIT_CENTER);
                fig.setImageBitmap(defaultSkinBitmap);
            } else {
                fig.setScaleType(ImageView.ScaleType.FIT_XY);
                fig.setImageBitmap(b);
            }
        } else {
            // 进度条设置可见
            proBar.setVisibility(View.VISIBLE);
            // 主题缩略图不可见
            fig.setVisibility(View.INVISIBLE);
            // At most one download runs per position while its flag is true; binding the row again
            // only restarts polling.
            if (!loadingFlags.get(position)) {
                loadingFlags.put(position, true);
                // 加载图片; a failure clears the flag on the UI thread, unless the row holds
                // another skin by then, so the next getView starts the download again.
                new DownloadResReq(new INetListener() {
                    public void toUI(int code, String[] result) {
                        // A null result, or a first element other than "true", counts as a
                        // failure. Success needs no action here, because the poll notices the new
                        // file.
                        if (result == null || !"true".equals(result[0])) {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                public void run() {
                                    if (getSkin(position) == skin) {
                                        loadingFlags.put(position, false);
                                    }
                                }
                            });
                        }
                    }
                }, (byte) 34, skin.iconPath, skin.extractDir, false, true).connect();
            }
            // Each binding of a row without its file starts a fresh 300 ms poll.
            postLoadMessage(theme_store, position, 0, 300);
        }
        return theme_store;
    }

    /**
     * 重新设置皮肤的下载状态
     */
    public void refreshDownloadStates() {
        // 更新状态
        for (int i = skins.size() - 1; i >= 0; i--) {
            ThemeFileUtil skin = (ThemeFileUtil) skins.get(i);
            // Only the data changes here; rows show the new button state the next time they are
            // bound, for example after notifyDataSetChanged.
            skin.sizeLevel = ThemeFileUtil.getSizeLevel(skin.path);
        }
    }

    /**
     * Icon downloads report to their own listener in getView; rows pick up finished files through
     * polling.
     */
    @Override
    public void toUI(int i, String[] str) {
    }
}
