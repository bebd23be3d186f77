/*
 * Supplies plugin store rows to a ListView from a list of PluginItems. Each row shows the name,
 * author, size, a paid flag, an icon loaded through the adapter's own PluginIconLoader, and a
 * status button. All status buttons share one PluginInstallController and are tied to any running
 * download for their package. onDestory must be called to release the icon loader's handler and
 * thread pool.
 */
package com.baidu.input.layout.store.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.PluginDownloadManager;
import com.baidu.LaunchCallback;
import com.baidu.input.plugin.PluginItem;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input_epd.R;

import java.util.List;

public class PluginStoreAdapter extends BaseAdapter {

    /**
     * getView casts each item to PluginItem. getCount needs the list non-null, while getItem
     * returns null for a null list or an index past the end.
     */
    protected List pluginList;
    protected Context mContext;
    protected PluginIconLoader iconLoader;
    private PluginInstallListener installFinishListener;
    private PluginInstallController clickListener;

    public PluginStoreAdapter(List<?> pluginList, Context mContext, PluginInstallListener installFinishListener) {
        init(pluginList, mContext);
        this.installFinishListener = installFinishListener;
    }

    private void init(List<?> pluginList, Context mContext) {
        this.pluginList = pluginList;
        this.mContext = mContext;
        this.iconLoader = new PluginIconLoader(true);
        // One controller serves every row's button, with START_FROM_STORE as the launch source.
        clickListener = new PluginInstallController(mContext, LaunchCallback.START_FROM_STORE);
    }

    private boolean isRecommended(PluginItem plugin) {
        // The recommended flag follows isPaid; a null item gives false.
        return plugin != null ? plugin.isPaid() : false;
    }

    @Override
    public int getCount() {
        return pluginList.size();
    }

    @Override
    public Object getItem(int index) {
        return pluginList == null || index >= pluginList.size() ? null : pluginList.get(index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflator = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // After inflation the row gets a height of 66 times AppState.sysScale, so a scale of
            // 1.5 gives 99 pixels.
            convertView = inflator.inflate(R.layout.plugin_store_item, null);
            //compute a proper height according to the screen resolution
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (66*AppState.sysScale)));
            PluginStatusButton statusView = (PluginStatusButton)convertView.findViewById(R.id.status_button);

            // Listeners are set only when a row is inflated. Recycled rows keep them and only get
            // new data below.
            statusView.setOnClickListener(clickListener);
            statusView.setPluginInstallFinishListener(installFinishListener);
        }

        Object obj = getItem(index);
        // A row with no item keeps whatever its recycled view last showed.
        if (obj != null)
        {
            //set split line background
            convertView.setBackgroundResource(((index % 2) == 0) ?
                    R.drawable.list_bkg_even : R.drawable.list_bkg_odd);
            PluginItem plugin = (PluginItem) obj;
            // The package name serves both as the icon cache key and as the last part of the icon
            // directory.
            String cacheId = plugin.getPackageName();
            //title
            ((TextView)convertView.findViewById(R.id.title_textview)).setText(plugin.getDisplayName());

            //set recommended flag
            ImageView recommendFlag = (ImageView)convertView.findViewById(R.id.recommend_icon);
            recommendFlag.setVisibility(isRecommended(plugin) ? View.VISIBLE : View.GONE);

            //author
            ((TextView)convertView.findViewById(R.id.subtitle_textview)).setText(plugin.getAuthor());

            //size
            TextView sizeView = (TextView)convertView.findViewById(R.id.size_textview);
            int rawsize = plugin.getSize();
            if(rawsize != 0)
            {
                // Converts bytes to megabytes: 1572864 gives 1.5, shown as "[1.50" plus the unit
                // string and "]". A size of 0 leaves the text empty.
                float size = (float)rawsize / 1024 / 1024;
                sizeView.setText("[" + String.format("%.2f", size) + mContext.getString(
                        R.string.plugin_size_unit) + "]");
            } else {
                sizeView.setText("");
            }

            //icon
            String iconPath = AppStrings.paths[89] + cacheId;
            StoreImageView iconView = (StoreImageView)convertView.findViewById(R.id.plugin_store_icon);
            PluginStatusButton statusView = (PluginStatusButton)convertView.findViewById(R.id.status_button);
            if(statusView != null) {
                statusView.setPluginDownload((PluginItem)obj);
                // The button is attached to this package's download, if any. A progress of -1
                // means no task, so the button rests; otherwise it shows downloading at that
                // progress.
                PluginDownloadManager.getInstance().
                attachListener(((PluginItem)obj).getPackageName(), statusView);
                int progress = PluginDownloadManager.getInstance().getTaskProgress(((PluginItem)obj).getPackageName());
                if(progress != -1)
                {
                    statusView.setState(2, progress);
                } else {
                    statusView.recoveryState();
                }
            }
            // The icon is the file store_icon.png under AppStrings.paths[89] plus the package
            // name. When that file is missing, it is downloaded from the thumb URL.
            iconLoader.loadImage(((PluginItem)obj).getThumbUrl(), iconView,
                    null, iconPath, "store_icon.png", cacheId);
        }
        return convertView;
    }

    public void onDestory() {
        if (null != iconLoader)
            iconLoader.release();
    }
}
