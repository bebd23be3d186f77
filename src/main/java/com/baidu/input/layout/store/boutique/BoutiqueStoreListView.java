/*
 * A list of boutique apps with a banner as its header. On creation it shows a loading dialog and
 * requests page 1. toUI parses each page, skips apps that are already installed and collects valid
 * entries. It keeps fetching pages until eight entries are gathered or the last page arrives, then
 * signals its handler. Tapping a row opens a popup detail view that is reused; closing it rechecks
 * install state. An apk counts as downloaded only when its file size matches the item's size.
 */
package com.baidu.input.layout.store.boutique;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.InstallState;
import com.baidu.TaskRegistry;
import com.baidu.input.layout.widget.ErrorHintView;
import com.baidu.input.network.INetListener;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input_epd.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BoutiqueStoreListView extends ListView
  implements View.OnClickListener, AdapterView.OnItemClickListener, DismissPopListener, INetListener
{
  public Banner banner;

  @SuppressLint({"HandlerLeak"})
  private Handler handler = new BoutiqueListHandler(this);
  /**
   * Entries shown by the adapter, which is built on this same list, so changes to it appear after
   * notifyDataSetChanged.
   */
  List items;
  /**
   * Parsed entries that pass the validity check, kept across pages. It is created on first use, so
   * it stays null if no page yields a valid app.
   */
  List validItems;
  /**
   * Set from the server's lastpage field; once it is true, toUI stops requesting more pages.
   */
  boolean lastPage = false;

  /**
   * Zero-based page counter; requests send pageIndex + 1, so the first request asks for page 1.
   */
  int pageIndex = 0;

  /**
   * If fewer valid items than this have been collected, another page is requested unless the last
   * page was reached.
   */
  private byte minItemCount = 8;
  protected BoutiqueListAdapter adapter;
  private Context mContext;
  private PopupWindow popupWindow;
  BoutiqueDetailView detailView;
  ErrorHintView errorHintView;
  RelativeLayout rootContainer;
  ProgressDialog loadingDialog;
  private AlertDialog networkErrorDialog;
  private View footerContent;
  View footerProgress;
  View footerButton;
  View footerView;

  public BoutiqueStoreListView(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
    init(paramContext);
  }

  final void showToast(String paramString)
  {
    if ((this.mContext != null) && (paramString != null))
      Toast.makeText(this.mContext, paramString, 0).show();
  }

  /**
   * Builds the download directory path plus apks/<package>.apk. It returns the file only when its
   * canonical path lies inside the apks directory, so a name containing ../ yields null. An
   * IOException also yields null.
   */
  private static File getApkFile(String paramString)
  {
    File localDir = new File(AppStrings.paths[103] + "apks/");
    File localFile = new File(AppStrings.paths[103] + "apks/" + paramString + ".apk");
    try
    {
      if (localFile.getCanonicalPath().startsWith(localDir.getCanonicalPath() + File.separator))
        return localFile;
    }
    catch (IOException localIOException)
    {
    }
    return null;
  }

  /**
   * A file counts as downloaded only when its length equals the item's size. A file of any other
   * length is deleted as partial; for example, a 900-byte file for a 1000-byte item returns false
   * and is removed.
   */
  private boolean isApkDownloaded(BoutiqueItem paramBoutiqueItem)
  {
    File localFile = getApkFile(paramBoutiqueItem.getPackageName());
    if (localFile == null)
      return false;
    boolean bool;
    if ((localFile.exists()) && (localFile.length() == paramBoutiqueItem.getSize()))
    {
      bool = true;
    }
    else
    {
      if (localFile.exists())
        localFile.delete();
      bool = false;
    }
    return bool;
  }

  private void deleteApk(String paramString)
  {
    File localFile = getApkFile(paramString);
    if ((localFile != null) && (localFile.exists()))
      localFile.delete();
  }

  /**
   * Asks the package manager; a NameNotFoundException means the package is absent, so false is
   * returned.
   */
  private boolean isPackageInstalled(String paramString)
  {
    boolean bool = false;
    try
    {
      PackageInfo localPackageInfo = this.mContext.getPackageManager().getPackageInfo(paramString, 0);
      if (localPackageInfo != null)
        bool = true;
    }
    catch (PackageManager.NameNotFoundException localNameNotFoundException)
    {
      // not installed
    }
    return bool;
  }

  /**
   * The header is added before setAdapter, as ListView requires, and the banner gets a back
   * reference to this view. The loading dialog shown first is dismissed by toUI when the load
   * finishes.
   */
  private void init(Context paramContext)
  {
    this.mContext = paramContext;
    showLoading();
    View localView = ((LayoutInflater)this.mContext.getSystemService("layout_inflater")).inflate(R.layout.boutique_banner, null);
    this.banner = ((Banner)localView.findViewById(R.id.boutique_banner));
    this.banner.storeListView = this;
    addHeaderView(localView);
    initFooter();
    this.footerView.setVisibility(8);
    setHeaderDividersEnabled(false);
    this.items = new ArrayList();
    this.adapter = new BoutiqueListAdapter(this.items, paramContext);
    setAdapter(this.adapter);
    setOnItemClickListener(this);
    setVerticalScrollBarEnabled(false);
    setDividerHeight(0);
    requestStoreListData();
  }

  /**
   * Reuses one non-cancelable dialog, so later calls just show it again.
   */
  private void showLoading()
  {
    if (this.loadingDialog == null)
    {
      this.loadingDialog = new ProgressDialog(this.mContext);
      this.loadingDialog.setTitle(R.string.app_name);
      this.loadingDialog.setMessage(this.mContext.getString(R.string.plugin_store_loading));
      this.loadingDialog.setCancelable(false);
    }
    this.loadingDialog.show();
  }

  /**
   * The progress indicator starts invisible (4) but keeps its space. The footer button's clicks
   * reach the default branch of onClick.
   */
  private void initFooter()
  {
    this.footerView = LayoutInflater.from(this.mContext).inflate(R.layout.cell_list_footer, new FrameLayout(this.mContext));
    this.footerContent = this.footerView.findViewById(R.id.footer);
    this.footerProgress = this.footerContent.findViewById(R.id.progress);
    this.footerProgress.setVisibility(4);
    this.footerButton = this.footerContent.findViewById(R.id.button);
    this.footerButton.setOnClickListener(this);
    addFooterView(this.footerView);
  }

  /**
   * Builds the dialog once and shows it again on later calls; its single button has no listener,
   * so it only closes the dialog.
   */
  final void showNetworkError()
  {
    if (this.networkErrorDialog == null)
    {
      AlertDialog.Builder localBuilder = new AlertDialog.Builder(this.mContext);
      localBuilder.setMessage(this.mContext.getString(R.string.network_err));
      localBuilder.setNeutralButton(R.string.bt_confirm, null);
      this.networkErrorDialog = localBuilder.create();
    }
    this.networkErrorDialog.show();
  }

  /**
   * Adds the error hint, centred (rule 13), to rootContainer on the first call only, so
   * setRootContainer must be called before this. Later calls change nothing. This view is passed
   * as the hint's click listener.
   */
  final void showNoNetwork()
  {
    if (this.errorHintView == null)
    {
      this.errorHintView = ((ErrorHintView)((LayoutInflater)this.mContext.getSystemService("layout_inflater")).inflate(R.layout.error_view, null));
      this.errorHintView.init(R.drawable.plugin_store_nonet, this.mContext.getString(R.string.plugin_net_error), this.mContext.getString(R.string.plugin_refresh), this);
      RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(-2, -2);
      localLayoutParams.addRule(13);
      this.rootContainer.addView(this.errorHintView, localLayoutParams);
    }
  }

  /**
   * Requests the page after pageIndex; the response comes back to toUI because this view is the
   * listener.
   */
  private void requestStoreListData()
  {
    new BoutiqueListRequest(this, 1 + this.pageIndex).connect();
  }

  public void dimissBoutiqueDetail()
  {
    if (this.popupWindow != null)
      this.popupWindow.dismiss();
  }

  public void dismissBoutiqueDetail()
  {
  }

  public boolean isPopShowing()
  {
    return (this.popupWindow != null) && (this.popupWindow.isShowing());
  }

  public boolean isScrolling()
  {
    return this.banner.isScrolling();
  }

  /**
   * The btn id restarts the whole load: it shows the dialog, hides the error hint, reloads the
   * banner, restarts its scrolling if it has stopped, and requests the list again. Any other view,
   * such as the footer button, swaps the button for the progress indicator and requests the page.
   */
  @Override
  public void onClick(View paramView)
  {
    switch (paramView.getId())
    {
    case R.id.btn:
      showLoading();
      this.errorHintView.setVisibility(8);
      this.banner.setVisibility(0);
      this.banner.requestStoreListData();
      if (!this.banner.isScrolling())
        this.banner.startScroll();
      requestStoreListData();
      break;
    default:
      this.footerButton.setVisibility(4);
      this.footerProgress.setVisibility(0);
      requestStoreListData();
      break;
    }
  }

  /**
   * Releases the banner and adapter, then drops pending handler messages and nulls the handler, so
   * a later call to toUI sends nothing. Finally it stops the TaskRegistry task for each item,
   * keyed by package name.
   */
  public void onDestory()
  {
    if (this.banner != null)
    {
      this.banner.destroy();
      this.banner = null;
    }
    if (this.adapter != null)
    {
      this.adapter.onDestory();
      this.adapter = null;
    }
    if (this.handler != null)
    {
      this.handler.removeCallbacksAndMessages(null);
      this.handler = null;
    }
    if (this.items != null)
    {
      int i = 0;
      while (i < this.items.size())
      {
        TaskRegistry.getInstance().stopTask(((BoutiqueItem)this.items.get(i)).getPackageName());
        i++;
      }
    }
  }

  /**
   * Registered on the detail view, so install state is rechecked when its popup closes.
   */
  @Override
  public void onDismissPop()
  {
    updateInstalledStatus();
  }

  @Override
  public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    // position 0 is the banner header
    if (paramInt != 0)
      showBoutiqueDetail(paramInt - 1);
  }

  public void setRootContainer(RelativeLayout paramRelativeLayout)
  {
    this.rootContainer = paramRelativeLayout;
  }

  /**
   * Indexes outside items are ignored. The popup and detail view are built on first use and reused
   * afterwards; each call re-initialises the content with the chosen item and shows it full
   * screen, centred (gravity 17).
   */
  public void showBoutiqueDetail(int paramInt)
  {
    if ((this.items == null) || (this.items.size() <= paramInt))
      return;
    BoutiqueItem localBoutiqueItem = (BoutiqueItem)this.items.get(paramInt);
    if (this.popupWindow == null)
    {
      this.detailView = ((BoutiqueDetailView)((LayoutInflater)this.mContext.getSystemService("layout_inflater")).inflate(R.layout.boutique_detail, null));
      this.detailView.setOnDismissPopListener(this);
      this.popupWindow = new PopupWindow(this.detailView, AppState.screenW, AppState.screenH);
      this.popupWindow.setOnDismissListener(new PopupDismissListener(this));
    }
    ((BoutiqueDetailView)this.popupWindow.getContentView()).init(this.popupWindow, localBoutiqueItem, false, false);
    this.popupWindow.showAtLocation(this, 17, 0, 0);
  }

  public void startScroll()
  {
    this.banner.startScroll();
  }

  public void stopScroll()
  {
    this.banner.stopScroll();
  }

  /**
   * Handles one page response: element 0 must be "true" and element 1 the JSON body, or the
   * response is treated as a failure. bool marks failure and is cleared only after the success
   * message is sent, so a parse exception sends message 1.
   */
  @Override
  public void toUI(int paramInt, String[] paramArrayOfString)
  {
    boolean bool;
    if ((paramArrayOfString != null) && (paramArrayOfString.length > 1) && (paramArrayOfString[0].equals("true")))
    {
      bool = true;
      try
      {
        JSONObject localJSONObject = new JSONObject(paramArrayOfString[1]);
        String str1 = localJSONObject.optString("lastpage");
        if (str1 != null)
          this.lastPage = str1.equals("1");
        JSONArray localJSONArray = localJSONObject.optJSONArray("apps");
        if (localJSONArray != null)
        {
          for (int j = 0; j < localJSONArray.length(); j++)
          {
            if (localJSONArray.get(j) instanceof JSONObject)
            {
              JSONObject localJSONObject2 = (JSONObject)localJSONArray.get(j);
              String str2 = localJSONObject2.optString("id");
              String str3 = localJSONObject2.optString("apk_name");
              // An app that is already installed has any leftover apk removed and is not listed.
              if (isPackageInstalled(str3))
              {
                deleteApk(str3);
              }
              else
              {
                String str4 = localJSONObject2.optString("name");
                String str5 = localJSONObject2.optString("subhead");
                String str6 = localJSONObject2.optString("icon");
                String str7 = localJSONObject2.optString("thum1");
                String str8 = localJSONObject2.optString("thum2");
                String str9 = localJSONObject2.optString("desc");
                String str10 = localJSONObject2.optString("version_name");
                String str11 = localJSONObject2.optString("durl");
                // A missing or non-numeric size throws here, which sends the whole page down the
                // failure path.
                long l = Long.parseLong(localJSONObject2.optString("size"));
                String str12 = localJSONObject2.optString("mtime");
                String str13 = localJSONObject2.optString("type");
                boolean bool1 = false;
                if (str13 != null)
                  bool1 = str13.equals("1");
                BoutiqueItem localBoutiqueItem = new BoutiqueItem(str2, str3, str4, str5, str6, str7, str8, bool1, str9, str10, str11, l, str12);
                // Checking the disk file here also deletes a partial apk.
                if (isApkDownloaded(localBoutiqueItem))
                  localBoutiqueItem.setInstallState(InstallState.INSTALL);
                // Only entries with a package name, a name, a download URL and a positive size are
                // kept.
                if ((str3 != null) && (str4 != null) && (str11 != null) && (l > 0L))
                {
                  if (this.validItems == null)
                    this.validItems = new ArrayList();
                  this.validItems.add(localBoutiqueItem);
                }
              }
            }
          }
          // keep loading pages until enough items are collected or the last page is reached
          if (((this.validItems == null) || ((this.validItems != null) && (this.validItems.size() < this.minItemCount))) && (!this.lastPage))
          {
            // For example, with 5 valid items and lastPage false, pageIndex goes from 0 to 1 and
            // page 2 is requested. The loading dialog stays up because this returns early.
            this.pageIndex = (1 + this.pageIndex);
            requestStoreListData();
            return;
          }
        }
        // Message 0 reports success to BoutiqueListHandler; the null check covers responses that
        // arrive after onDestory.
        if (this.handler != null)
          this.handler.sendEmptyMessage(0);
        bool = false;
      }
      catch (Exception localException)
      {
      }
    }
    else
    {
      bool = true;
    }
    // Dismissed on both success and failure, but not when another page was requested above.
    if (this.loadingDialog != null)
      this.loadingDialog.dismiss();
    if ((bool) && (this.handler != null))
      this.handler.sendEmptyMessage(1);
  }

  /**
   * Rechecks every item. An installed app is removed from the list along with its apk, a complete
   * apk marks the item INSTALL, and a partial apk is deleted. The adapter is refreshed at the end.
   */
  public void updateInstalledStatus()
  {
    this.banner.updateInstalledStatus();
    for (int i = 0; i < this.items.size(); i++)
    {
      BoutiqueItem localBoutiqueItem = (BoutiqueItem)this.items.get(i);
      File localFile = getApkFile(((BoutiqueItem)this.items.get(i)).getPackageName());
      if (isPackageInstalled(localBoutiqueItem.getPackageName()))
      {
        ((BoutiqueItem)this.items.get(i)).setInstallState(InstallState.NO_INSTALL);
        this.items.remove(i);
        deleteApk(localBoutiqueItem.getPackageName());
        // Removing index 2 of 5 shifts the old index 3 down to 2; i-- followed by the loop's i++
        // visits it instead of skipping it.
        i--;
      }
      else if ((localFile != null) && (localFile.exists()) && (localFile.length() == localBoutiqueItem.getSize()))
      {
        ((BoutiqueItem)this.items.get(i)).setInstallState(InstallState.INSTALL);
      }
      else if ((localFile != null) && (localFile.exists()))
      {
        localFile.delete();
      }
      // The detail view's status button is reset on every pass of the loop, once the detail view
      // exists.
      if (this.detailView != null)
        this.detailView.statusButton.recoveryState();
    }
    if (this.adapter != null)
      this.adapter.notifyDataSetChanged();
  }
}
