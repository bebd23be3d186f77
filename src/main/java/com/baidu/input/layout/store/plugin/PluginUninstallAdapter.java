/*
 * Backs a list of installed plugin items, one row per PluginItem, with a title, an author, an
 * optional store icon and an uninstall button whose tag holds the row position. Tapping that
 * button stores the position in selectedPosition and opens a confirmation dialog that is reused.
 * On confirm, UninstallConfirmListener shows a progress dialog and starts a thread on this
 * adapter. That thread's run() looks the plugin up by package, records it and, when found,
 * blacklists it in PluginSyncQueue, then reports to the supplied Handler. The message and progress
 * dialogs are built on first use and reused.
 */
package com.baidu.input.layout.store.plugin;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.PluginSyncQueue;
import com.baidu.input.network.DeviceInfoReporter;
import com.baidu.input.plugin.ExtendedPluginInfo;
import com.baidu.input.plugin.PluginItem;
import com.baidu.input.plugin.PluginManager;
import com.baidu.input.pub.AppState;
import com.baidu.input_epd.R;

import java.util.List;

public class PluginUninstallAdapter extends BaseAdapter implements View.OnClickListener, Runnable {
    private Handler handler;
    private ProgressDialog progressDialog;
    /**
     * Raw list whose elements are cast to PluginItem wherever they are read.
     */
    private List plugins;
    /**
     * Row chosen by the last uninstall-button tap. -1 means none, and both uninstall paths return
     * early on -1 or on an index past the end of the list.
     */
    private int selectedPosition = -1;
    /**
     * Package-visible so UninstallConfirmListener can read strings through it.
     */
    Context mContext;
    private PluginIconLoader iconLoader;
    /**
     * Package-visible so the confirm listener can dismiss it on cancel. It is built once and gets
     * a fresh message on each show.
     */
    AlertDialog uninstallDialog;
    private AlertDialog messageDialog;

    public PluginUninstallAdapter(List listItem, Context applicationContext, Handler handler) {
        plugins = listItem;
        mContext = applicationContext;
        this.iconLoader = new PluginIconLoader(false);
        this.handler = handler;
    }

    /**
     * Runs on the worker thread started by UninstallConfirmListener. It records the selected
     * package with DeviceInfoReporter.addMessRecord whether or not PluginManager finds it, and
     * adds it to the PluginSyncQueue blacklist only when loadPluginByPackage returns info. Nothing
     * is sent to the handler when the selection is invalid or there is no PluginManager instance.
     */
    private void uninstallPlugin() {
        if (plugins == null || selectedPosition == -1 || selectedPosition >= plugins.size())
            return;

        PluginItem item = (PluginItem) plugins.get(selectedPosition);

        if (item != null && PluginManager.getInstance() != null) {
            if (item != null)
            {
            	ExtendedPluginInfo info = PluginManager.getInstance().loadPluginByPackage(item.getPackageName());
            	DeviceInfoReporter.addMessRecord(6, item.getPackageName());
                boolean uninstalled = false;
                if (info != null) {
                	PluginSyncQueue.getInstance().addToBlacklist(item.getPackageName());
                	uninstalled = true;
                }
                // Empty message 0 when the package was found and blacklisted, 2 when the lookup
                // returned null.
                if (handler != null) 
                	handler.sendEmptyMessage(uninstalled ? 0 : 2);
            }
        }
    }

    /**
     * Reads selectedPosition, so onClick must store the tapped row before calling this.
     */
    private void showUninstallConfirm() {
        if (this.plugins == null || this.selectedPosition == -1 || this.selectedPosition >= this.plugins.size()) {
            return;
        }
        PluginItem installedPluginItem = (PluginItem) this.plugins.get(this.selectedPosition);
        if (installedPluginItem != null) {
            // Built once. One UninstallConfirmListener serves both buttons and tells them apart by
            // its which argument.
            if (this.uninstallDialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);
                builder.setTitle(R.string.app_name);
                UninstallConfirmListener uninstallConfirmListener = new UninstallConfirmListener(this);
                builder.setPositiveButton(R.string.bt_confirm, uninstallConfirmListener);
                builder.setNegativeButton(R.string.bt_cancel, uninstallConfirmListener);
                this.uninstallDialog = builder.create();
            }
            // The message is reset on every show, so the reused dialog always names the currently
            // selected plugin: the confirm string followed by its display name.
            this.uninstallDialog.setMessage(this.mContext.getString(R.string.plugin_uninstall_confirm) + installedPluginItem.getDisplayName());
            this.uninstallDialog.show();
        }
    }

    /**
     * Builds a single dialog whose only button just closes it; each later call replaces the text.
     */
    public void showMessage(String message) {
        if (this.messageDialog == null) {
            AlertDialog.Builder build = new AlertDialog.Builder(this.mContext);
            build.setNeutralButton(R.string.bt_confirm, null);
            build.setTitle(R.string.app_name);
            this.messageDialog = build.create();
        }
        this.messageDialog.setMessage(message);
        this.messageDialog.show();
    }

    /**
     * The hint is applied only when the dialog is first built, so later calls show the first hint
     * again. The dialog can't be cancelled by the user and stays up until dismissProgress.
     */
    public void showProgress(String progressHint) {
        if (this.progressDialog == null) {
            this.progressDialog = new ProgressDialog(this.mContext);
            this.progressDialog.setTitle(R.string.app_name);
            this.progressDialog.setMessage(progressHint);
            this.progressDialog.setCancelable(false);
        }
        this.progressDialog.show();
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public int getCount() {
        return this.plugins.size();
    }

    public Object getItem(int position) {
        return this.plugins != null ? this.plugins.get(position) : null;
    }

    /**
     * The row position doubles as the id.
     */
    public long getItemId(int position) {
    	return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflate only when no recycled row is given. The click listener is attached once per
        // inflated row, and the button tag set below tells onClick which row was tapped.
        if (convertView == null) {
            convertView = ((LayoutInflater) this.mContext.getSystemService("layout_inflater")).inflate(R.layout.plugin_uninstall_item, null);
            // Full width (-1 is MATCH_PARENT) and 66 units scaled by AppState.sysScale tall.
            convertView.setLayoutParams(new AbsListView.LayoutParams(-1, (int) (66.0f * AppState.sysScale)));
            ((ImageView) convertView.findViewById(R.id.uninstall_button)).setOnClickListener(this);
        }
        Object installedPluginItem = getItem(position);
        if (installedPluginItem != null) {
            // Alternating backgrounds: even positions get list_bkg_even and odd positions get
            // list_bkg_odd.
            convertView.setBackgroundResource(position % 2 == 0 ? R.drawable.list_bkg_even : R.drawable.list_bkg_odd);
            PluginItem item = (PluginItem) installedPluginItem;
            String pkgName = item.getPackageName();
            ((TextView) convertView.findViewById(R.id.title_textview)).setText(item.getDisplayName());
            ((TextView) convertView.findViewById(R.id.subtitle_textview)).setText(item.getAuthor());
            // Rows without a store icon path leave the icon view as it was, including on a
            // recycled row.
            if (item.getStoreIconPath() != null) {
                StoreImageView stu = (StoreImageView) convertView.findViewById(R.id.plugin_store_icon);
                this.iconLoader.showImage(((PluginItem) installedPluginItem).getThumbUrl(), stu, null, item.getStoreIconPath(), pkgName);
            }
            ((ImageView) convertView.findViewById(R.id.uninstall_button)).setTag(Integer.valueOf(position));
        }
        return convertView;
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    /**
     * Does nothing when no progress dialog exists or it is not showing.
     */
    public void dismissProgress() {
        if (this.progressDialog != null && this.progressDialog.isShowing())
        	this.progressDialog.dismiss();
    }

    /**
     * Only ImageView sources are handled, and the Integer tag set in getView gives the row index.
     */
    public void onClick(View v) {
        if (v instanceof ImageView) {
            this.selectedPosition = ((Integer) ((ImageView) v).getTag()).intValue();
            showUninstallConfirm();
        }
    }

    /**
     * Thread body: run the uninstall, then close the progress dialog that the confirm listener
     * opened.
     */
    public void run() {
        uninstallPlugin();
        dismissProgress();
    }
}
