/*
 * Shows a plugin store list. On construction it shows a blocking loading dialog, adds a hidden
 * footer, wraps the plugin list in an adapter and requests the next page through
 * PluginListRequest. The network reply arrives in toUI, which parses the JSON into PluginItem
 * objects collected in parsedPluginList. toUI then posts message 0 to the PluginStoreHandler on
 * success or 1 on failure, and an install completion posts message 3. onDestory clears the handler
 * so later replies post nothing, and cancels download tasks for every listed plugin.
 */
package com.baidu.input.layout.store.plugin;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.LaunchCallback;
import com.baidu.PluginManager;
import com.baidu.PluginDownloadManager;
import com.baidu.input.layout.store.boutique.BoutiqueButton;
import com.baidu.input.layout.widget.ErrorHintView;
import com.baidu.input.network.INetListener;
import com.baidu.input.plugin.InstallState;
import com.baidu.input.plugin.ExtendedPluginInfo;
import com.baidu.input.plugin.PluginItem;
import com.baidu.input.pub.AppState;
import com.baidu.input_epd.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PluginStoreListView extends ListView implements View.OnClickListener, AdapterView.OnItemClickListener, PopDismissListener, PluginInstallListener,
    INetListener
{
    /**
     * Created lazily by showNetErrorView and added once to rootContainer; later calls reuse it and
     * add nothing.
     */
    ErrorHintView errorHintView;
    /**
     * Built once on first use and shown again on later network errors.
     */
    private AlertDialog networkErrorDialog;

    View footerView;
    /**
     * Set from outside through setRootContainer; while it is null, the uninstall button update is
     * skipped.
     */
    RelativeLayout rootContainer;
    public BoutiqueButton boutiqueButton;
    /**
     * Backing list for the adapter, holding PluginItem objects; loadInstalledPlugins appends
     * installed plugins to it.
     */
    List pluginList;
    /**
     * Taken from the reply's "lastpage" field, and true only when that field is "1".
     */
    boolean hasLastPage;
    public PluginStoreListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        hasLastPage = false;
        init(context);
    }

    /**
     * mContext must be assigned first because the loading dialog and the footer both build views
     * from it. The footer is hidden until a later page load needs it, and the first page request
     * goes out last, once the list and adapter exist.
     */
    private void init(Context context)
    {
        mContext = context;
        showLoadingDialog();
        initFooter();

        footerView.setVisibility(View.GONE);
        setHeaderDividersEnabled(false);

        pluginList = new ArrayList();
        listAdapter = new PluginStoreAdapter(pluginList, context, this);
        setOnItemClickListener(this);
        setVerticalScrollBarEnabled(false);
        setDividerHeight(0);
        requestStoreListData();
    }

    /**
     * The dialog is built once and reused and cannot be cancelled by the user, so it stays up
     * until toUI dismisses it after a reply.
     */
    private void showLoadingDialog()
    {
        if (loadingDialog == null)
        {
            loadingDialog = new ProgressDialog(mContext);
            loadingDialog.setTitle(R.string.app_name);
            loadingDialog.setMessage(mContext.getString(R.string.plugin_store_loading));
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
    }

    private void initFooter()
    {
        // With a non-null root, inflate attaches the layout to the new FrameLayout and returns
        // that frame, so footerView is the wrapper and the footer views are looked up inside it.
        footerView = LayoutInflater.from(mContext).inflate(R.layout.cell_list_footer, new FrameLayout(mContext));
        footerContainer = footerView.findViewById(R.id.footer);
        footerProgress = footerContainer.findViewById(R.id.progress);
        // The progress indicator stays invisible until the footer button is pressed; the button's
        // clicks are routed to onClick.
        footerProgress.setVisibility(View.INVISIBLE);
        footerButton = footerContainer.findViewById(R.id.button);
        footerButton.setOnClickListener(this);
        addFooterView(footerView);
    }

    /**
     * 根据已安装插件设置卸载按钮是否可用
     */

    private void updateUninstallButton()
    {
        if (com.baidu.input.plugin.PluginManager.getInstance() != null)
        {
            ExtendedPluginInfo[] lists = com.baidu.input.plugin.PluginManager.getInstance().getAllPlugins();
            // A null array counts the same as an empty one and disables the button.
            setUninstallBtnEnable(lists != null && lists.length > 0);
        }
    }

    /**
     * Linear scan by package name; a null or empty list returns false.
     */
    private boolean isPluginInList(String packageName)
    {
        if (pluginList != null && pluginList.size() > 0)
        {
            for (int i = 0; i < pluginList.size(); ++i)
            {
                if (((PluginItem) pluginList.get(i)).getPackageName().equals(packageName))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Walks the installed plugins from the last entry backwards and stops at the first null slot,
     * so entries before that slot are not examined. It appends, as non-selectable INSTALLED items,
     * the plugins whose minimum input version is not compatible and whose package is not already
     * listed. For example, with three installed plugins where only the second fails the version
     * check and is unlisted, exactly one item is appended.
     */
    final void loadInstalledPlugins()
    {
        if (com.baidu.input.plugin.PluginManager.getInstance() != null)
        {
            ExtendedPluginInfo[] lists = com.baidu.input.plugin.PluginManager.getInstance().getAllPlugins();
            if (lists != null)
            {
                for (int i = lists.length - 1; i >= 0; --i)
                {
                    if (lists[i] == null)
                    {
                        break;
                    }
                    else if (!PluginManager.getInstance().isVersionCompatible(lists[i].minInputVersion)
                        &&!isPluginInList(lists[i].packageName))
                    {
                        PluginItem pItem = new PluginItem(lists[i], InstallState.INSTALLED);
                        pItem.setSelectable(false);
                        pItem.setVersionName(lists[i].versionName);
                        // Items missing an author get their details filled in by the manager.
                        if (pItem.getAuthor() == null)
                        {
                            PluginManager.getInstance().applyPluginInfo(pItem);
                        }
                        // newlyInstalledPlugins is a scratch buffer: items are gathered there,
                        // appended to pluginList in one call, then cleared for the next run.
                        if (newlyInstalledPlugins == null)
                        {
                            newlyInstalledPlugins = new ArrayList();
                        }
                        newlyInstalledPlugins.add(pItem);
                    }
                }
                if (newlyInstalledPlugins != null && newlyInstalledPlugins.size() > 0)
                {
                    pluginList.addAll(newlyInstalledPlugins);
                    newlyInstalledPlugins.clear();
                }
            }
        }
    }

    final void showNetworkErrorDialog()
    {
        if (networkErrorDialog == null)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage(mContext.getString(R.string.network_err));
            // A null listener on the neutral button just dismisses the dialog when it is tapped.
            builder.setNeutralButton(R.string.bt_confirm, null);
            networkErrorDialog = builder.create();
        }
        networkErrorDialog.show();
    }

    final void showNetErrorView()
    {
        if (errorHintView == null)
        {
            // The error view is created with this view as its click handler, so its refresh button
            // arrives in onClick.
            errorHintView = (ErrorHintView) ((LayoutInflater)mContext.getSystemService((Context.LAYOUT_INFLATER_SERVICE))).inflate(R.layout.error_view, null);
            errorHintView.init(R.drawable.plugin_store_nonet, mContext.getString(R.string.plugin_net_error), mContext.getString(R.string.plugin_refresh), this);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            rootContainer.addView(errorHintView, lp);
        }
    }

    /**
     * Asks for the page after currentPage, so with currentPage at 0 the request is for page 1. The
     * reply comes back through toUI because this view is passed as the listener.
     */
    private void requestStoreListData()
    {
        (new PluginListRequest(this, currentPage + 1)).connect();
    }

    final void setUninstallBtnEnable(boolean enable)
    {
        if (rootContainer != null)
        {
            rootContainer.findViewById(R.id.bt_unistall).setEnabled(enable);
        }
    }

    final void showToast(String text)
    {
        // Skipped when there is no context or no text, so callers may pass null.
        if (mContext != null && text != null)
        {
            Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
        }
    }

    public void beforePluginInstall(String pluginName){}

    /**
     * Created in init over pluginList; onDestory releases it and sets it to null.
     */
    protected PluginStoreAdapter listAdapter;
    /**
     * Filled by toUI with the items that passed validation; the list is created when the first
     * valid item arrives.
     */
    List parsedPluginList;

    public void dimissPluginDetail()
    {
        if (detailPopupWindow != null)
        {
            detailPopupWindow.dismiss();
        }
    }

    public PopupWindow getDetailPopupWindow()
    {
        return detailPopupWindow;
    }

    public boolean isPopShowing()
    {
        return detailPopupWindow != null && detailPopupWindow.isShowing();
    }

    public void onClick(View view)
    {
        // The button with id btn reloads behind the blocking dialog. Any other clicked view is
        // treated as the footer button: the button is swapped for the progress indicator before
        // the request.
        switch (view.getId())
        {
            case R.id.btn:
                showLoadingDialog();
                requestStoreListData();
                break;
            default:
                footerButton.setVisibility(View.INVISIBLE);
                footerProgress.setVisibility(View.VISIBLE);
                requestStoreListData();
                break;
        }
    }

    /**
     * Releases the adapter first, then drops pending messages and nulls the handler so later
     * replies and install callbacks post nothing, then removes the download task for every listed
     * package.
     */
    public void onDestory()
    {
        if (listAdapter != null)
        {
            listAdapter.onDestory();
            listAdapter = null;
        }

        if (handler != null)
        {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (pluginList != null)
        {
            for (int i = 0; i < pluginList.size(); i++)
            {
                PluginDownloadManager.getInstance().removeTask(((PluginItem) pluginList.get(i)).getPackageName());
            }
        }
    }

    /**
     * Closing the detail popup only redraws the list and refreshes the uninstall button; install
     * states are not re-queried because isInit is false.
     */
    public void onDismissPop()
    {
        updateInstalledStatus(false);
    }

    public void onItemClick(AdapterView adapterView, View view, int position, long id)
    {
        // 推荐位（第一项）不打开详情
        if (!showAppRecommend || position != 0)
        {
            // When a recommendation occupies row 0, rows shift by one: row 3 opens plugin index 2.
            // Without a recommendation, row 3 opens index 3.
            showPluginDetail(showAppRecommend && position >= 1 ? position - 1 : position);
        }
    }

    public void onPluginInstallFinish(String packageName)
    {
        if (handler != null)
        {
            // Posts message 3 only while the handler exists, so install completions after
            // onDestory are ignored here.
            handler.sendEmptyMessage(3);
        }
    }

    public void setRootContainer(RelativeLayout view)
    {
        rootContainer = view;
    }

    /**
     * An out-of-range position or a missing list returns without showing anything.
     */
    public void showPluginDetail(int position)
    {
        if(pluginList != null)
        {
            if(pluginList.size() <= position)
                return;
        }else
        {
            return;
        }
        PluginItem pItem = (PluginItem) pluginList.get(position);
        // The popup is built once at full screen size and reused; its content view is
        // re-initialised with the chosen item on each call.
        if (detailPopupWindow == null)
        {
            PluginDetailView pView = (PluginDetailView) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.plugin_detail, null);
            pView.setOnDismissPopListener(this);
            detailPopupWindow = new PopupWindow(pView, AppState.screenW, AppState.screenH);
            detailPopupWindow.setOnDismissListener(new PluginDetailDismissListener(this, pView));
        }
        ((PluginDetailView) detailPopupWindow.getContentView()).init(detailPopupWindow, pItem, false, LaunchCallback.START_FROM_STORE);
        detailPopupWindow.showAtLocation(this, Gravity.CENTER, 0, 0);
    }

    /**
     * Accepts only replies whose first entry is "true" and whose second entry holds the JSON.
     * Anything else, including an exception while parsing, counts as an error.
     */
    public void toUI(int msgID, String data[])
    {
        boolean error = true;
        if (data != null && data.length > 1 && data[0].equals("true"))
        {
            try
            {
                JSONObject jso = new JSONObject(data[1]);
                String lastpage = jso.optString("lastpage");
                if(null != lastpage) {
                    hasLastPage = lastpage.equals("1");
                }
                String rcmd = jso.optString("app_rcmd");
                if (rcmd != null)
                {
                    showAppRecommend = rcmd.equals("1");
                }
                JSONArray pluginsArray = jso.optJSONArray("plugins");
                if (pluginsArray != null)
                {
                    for (int i = 0; i < pluginsArray.length(); i++)
                    {
                        // Array entries that are not JSON objects are skipped.
                        if (pluginsArray.get(i) instanceof JSONObject)
                        {
                            JSONObject item = (JSONObject) pluginsArray.get(i);
                            String packageName = item.optString("id");
                            String displayName = item.optString("name");
                            String author = item.optString("name2");
                            String iconUrl = item.optString("logo_down");
                            String previewPic1Url = item.optString("thum1_down");
                            String previewPic2Url = item.optString("thum2_down");
                            String description = item.optString("desc");
                            String cRmd = item.optString("store_rmd");
                            boolean storeRmd = false;
                            if (cRmd != null)
                            {
                                storeRmd = cRmd.equals("1");
                            }
                            PluginItem pItem = new PluginItem(packageName, displayName, author, iconUrl, previewPic1Url, previewPic2Url, storeRmd, description,
                                    PluginManager.getInstance().isEnabled(packageName));
                            JSONArray versionList = item.optJSONArray("subclasses");
                            if (versionList != null)
                            {
                                PluginManager.getInstance().applyVersionList(versionList, pItem);
                            }
                            // Items that come back not selectable are flagged as updatable.
                            if(!pItem.isSelectable()) {
                                pItem.setUpdatable(true);
                            }
                            // An item is kept only with a package name, a display name, an icon
                            // URL and a positive size; any other item is dropped silently.
                            if (packageName != null && displayName != null && pItem.getIconUrl() != null && pItem.getSize() > 0)
                            {
                                if (parsedPluginList == null)
                                {
                                    parsedPluginList = new ArrayList();
                                }
                                parsedPluginList.add(pItem);
                            }
                        }
                    }
                }
                // On success the uninstall button is refreshed and message 0 is posted.
                error = false;
                updateUninstallButton();
                if (handler != null)
                {
                    handler.sendEmptyMessage(0);
                }
            }
            catch (Exception e)
            {
                error = true;
            }
        }
        else
        {
            error = true;
        }
        // The loading dialog is dismissed on both the success path and the error path.
        if (loadingDialog != null)
        {
            loadingDialog.dismiss();
        }

        // The error path posts message 1 so the handler can react; nothing is posted once
        // onDestory has cleared the handler.
        if (error && handler != null)
        {
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * With isInit true, each item's install state is re-queried for its package and version code.
     * Either way the adapter redraws and the uninstall button is refreshed.
     */
    public void updateInstalledStatus(boolean isInit)
    {
        if (isInit && pluginList != null && pluginList.size() > 0)
        {
            for (int i = 0; i < pluginList.size(); ++i)
            {
                PluginItem pluginItem = (PluginItem) pluginList.get(i);
                pluginItem.setInstallState(PluginManager.getInstance().getInstallState(pluginItem.getPackageName(), pluginItem.getVersionCode(), false, (byte) 0));
                pluginItem.setEnabled(pluginItem.isEnabled());
            }
        }
        if (listAdapter != null)
        {
            listAdapter.notifyDataSetChanged();
        }
        updateUninstallButton();
    }
    /**
     * Starts true, so row 0 is treated as a recommendation until a reply sets "app_rcmd" to
     * something other than "1".
     */
    boolean showAppRecommend = true;
    private View footerContainer;
    View footerButton;
    private ProgressDialog loadingDialog;
    /**
     * Messages posted here go to a PluginStoreHandler built around this view; onDestory sets the
     * field to null.
     */
    @SuppressLint("HandlerLeak")
	private Handler handler = new PluginStoreHandler(this);
    private PopupWindow detailPopupWindow;
    private List newlyInstalledPlugins;
    View footerProgress;
    Context mContext;
    /**
     * Page counter; each request asks for currentPage + 1.
     */
    int currentPage;
}
