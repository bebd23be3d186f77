/*
 * Shows one notification item: its title, formatted date and link in a WebView, plus a confirm
 * button whose label, icon and enabled state depend on the item type. showInfo fills the view and
 * must run before any button click, because onClick and handleAction read the stored item. A
 * confirm click dispatches by type to intent builders that check the network and, for downloads,
 * the SD card. A failed check shows a toast and returns null, and then nothing starts. Any alert
 * opened is kept in currentDialog so clean can dismiss it.
 */
package com.baidu;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.input.network.DailyStatTask;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.CellInfo;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input.pub.ImeIntentFactory;
import com.baidu.input_epd.ImeNotiCenterActivity;
import com.baidu.input_epd.ImeThemeActivity;
import com.baidu.input_epd.ImeUpdateActivity;
import com.baidu.input_epd.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 详细推送的控件
 */
public final class NotiDetailView extends FrameLayout implements
        android.view.View.OnClickListener {
    /**
     * Loading indicator, made visible and animated whenever showInfo or refresh starts a load.
     */
    ImageView loadingView;
    /**
     * Hidden by showInfo and by refresh at the start of each load.
     */
    TextView noNetView;
    WebView contentView;
    /**
     * Null until showInfo receives a non-null item; onClick assumes it has been set.
     */
    CachedResource notiInfo;
    private TextView titleView, dateView, deleteButton, refreshButton,
            confirmButton;
    private Animation loadingAnim;
    /**
     * Only the latest alert is tracked; opening a new one replaces the reference to the earlier
     * one.
     */
    private AlertDialog currentDialog;
    /**
     * Created once and reused for every item shown.
     */
    private WebViewClient webClient = new NotiWebViewClient(this);

    @SuppressLint("NewApi")
    public NotiDetailView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout root = (LinearLayout) inflater
                .inflate(R.layout.noti_detail, null);
        titleView = (TextView) root.findViewById(R.id.noti_detail_title);
        dateView = (TextView) root.findViewById(R.id.noti_detail_date);
        contentView = (WebView) root.findViewById(R.id.noti_detail);
        noNetView = (TextView) root.findViewById(R.id.noti_detail_nonet);
        loadingView = (ImageView) root.findViewById(R.id.noti_detail_loading);
        deleteButton = (TextView) root.findViewById(R.id.noti_detail_delete);
        refreshButton = (TextView) root.findViewById(R.id.noti_detail_refresh);
        confirmButton = (TextView) root.findViewById(R.id.noti_detail_confirm);

        loadingAnim = AnimationUtils.loadAnimation(context,
                R.anim.words_refresh_anim);
        contentView.setBackgroundColor(0xffebebed);
        deleteButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        WebSettings settings = contentView.getSettings();
        settings.setDefaultTextEncodingName("UTF-8");
        // Cached copies are used whenever present, even when stale, before going to the network.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setUseWideViewPort(true);
        // removeJavascriptInterface exists only from API level 11, hence the guard; the
        // SuppressLint annotation covers the call.
        if (Build.VERSION.SDK_INT >= 11) {
            contentView.removeJavascriptInterface("searchBoxJavaBridge_");
        }

        // The inflated layout becomes the only child of this FrameLayout.
        addView(root);
    }

    private void handleAction(CachedResource info) {
        if (info != null) {
            Intent action = null;
            // Types 9 and 17 must pass canOpenNoti first, and 32 and 33 only report the click. Any
            // type not listed leaves action null, so nothing starts.
            switch (info.type) {
                case 9:
                case 17:
                    if (canOpenNoti(info)) {
                        action = buildDownloadIntent(info.imageUrl);
                    }
                    break;
                case 11:
                    action = buildVersionIntent(info.version);
                    break;
                case 12:
                    action = buildUpgradeIntent();
                    break;
                case 16:
                    action = buildAutoUpdateIntent();
                    break;
                case 48:
                    action = buildKeyIntent(info.imageUrl, info.key);
                    break;
                case 32:
                case 33:
                    reportNotiClick(info.imageUrl);
                    break;
                case 18:
                case 19:
                    action = buildUpdateIntent(info.imageUrl, info.token, info.type);
                    break;
            }
            // The static flag on ImeNotiCenterActivity is set just before each launch from here,
            // and every launched intent carries the same key extra.
            if (action != null) {
                ImeNotiCenterActivity.startedFromDetail = true;
                action.putExtra("key", 48424);
                getContext().startActivity(action);
            }
        }
    }

    /**
     * Returns an intent for the update activity with type 6 and the URL as download link, or null
     * when either check fails.
     */
    final Intent buildDownloadIntent(String url) {
        Intent action = null;
        // The network is checked first; the SD card check, which may show its own toast, runs only
        // when online.
        boolean prepared = isNetworkAvailable();
        if (prepared) {
            prepared = isSdcardAvailable();
            if (prepared) {
                action = new Intent();
                action.putExtra("type", (byte) 6);
                action.putExtra("dlink", url);
                action.setClass(getContext(), ImeUpdateActivity.class);
            }
        }
        return action;
    }

    final Intent buildUpdateIntent(String url, String name, int type) {
        Intent action = null;
        boolean prepared = isNetworkAvailable();
        if (prepared) {
            prepared = isSdcardAvailable();
            if (prepared) {
                action = new Intent();
                // A null or empty URL opens the theme screen with refresh requested, on index 3
                // for type 18 and 4 otherwise; the Intent created just above is replaced. With a
                // URL, the update activity gets type 4 or 5, the token as name and the URL as
                // download link.
                if (url == null || url.equals("")) {
                    action = new Intent(getContext(), ImeThemeActivity.class);
                    if (type == 18) {
                        action.putExtra("index", 3);
                    } else {
                        action.putExtra("index", 4);
                    }
                    action.putExtra("refresh", true);
                } else {
                    action.setClass(getContext(), ImeUpdateActivity.class);
                    if (type == 18) {
                        action.putExtra("type", (byte) 4);
                    } else {
                        action.putExtra("type", (byte) 5);
                    }
                    action.putExtra("name", name);
                    action.putExtra("dlink", url);
                    action.putExtra("exhibit", true);
                }
            }
        }
        return action;
    }

    /**
     * Passes the item's imageUrl as the id list to action code 30; no intent is built.
     */
    private void reportNotiClick(String guids) {
        ImeIntentFactory.launchAction(getContext(), (byte) 30,
                guids);
    }

    private boolean canOpenNoti(CachedResource info) {
        boolean canOpen = false;
        if (info != null) {
            switch (info.type) {
                case 9:
                    // Type 9 items carry an id in name with every "w" removed, e.g. "w123" gives
                    // 123. An unparsable name leaves -1 and, like any id of 0 or below, lets the
                    // item open. A positive id opens only when a cell from AppState.core has that
                    // server guid; otherwise an alert is shown and false is returned.
                    int guid = -1;
                    try {
                        guid = Integer.valueOf(info.name.replace("w", ""));
                    } catch (NumberFormatException e) {
                        guid = -1;
                    }
                    if (guid > 0) {
                        int verCode = findCellInnerVer(guid);
                        if (verCode >= 0) {
                            canOpen = true;
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    getContext());
                            builder.setTitle(AppStrings.noticeStrings[14]);
                            builder.setMessage(AppStrings.noticeStrings[16]);
                            builder.setNeutralButton(R.string.bt_confirm, null);
                            // The alert's single neutral button has no listener, so pressing it
                            // only closes the alert.
                            builder.setCancelable(false);
                            currentDialog = builder.create();
                            currentDialog.show();
                        }
                    } else {
                        canOpen = true;
                    }
                    break;
                case 17:
                    // For type 17, an ArticleItem is blocked when a cell whose server guid equals
                    // its minVersion is found. Any other item opens.
                    boolean viable = true;
                    if (info instanceof ArticleItem) {
                        ArticleItem item = (ArticleItem) info;
                        if (findCellInnerVer(item.minVersion) >= 0) {
                            viable = false;
                        }
                    }
                    if (viable) {
                        canOpen = true;
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                getContext());
                        builder.setTitle(AppStrings.noticeStrings[14]);
                        builder.setMessage(AppStrings.noticeStrings[15]);
                        builder.setNeutralButton(R.string.bt_confirm, null);
                        builder.setCancelable(false);
                        currentDialog = builder.create();
                        currentDialog.show();
                    }
                    break;
                // Types other than 9 and 17 always open.
                default:
                    canOpen = true;
            }
        }
        return canOpen;
    }

    private int findCellInnerVer(int sguid) {
        int cellVer = -1;
        // The array is sized by the first count and filled with fresh CellInfo objects for
        // PlCellGetinfo to write into. The count it returns, taken under a lock on AppState.core,
        // bounds the search.
        int cellCount = AppState.core.PlCellCount();
        CellInfo[] infos = new CellInfo[cellCount];
        for (int i = 0; i < cellCount; i++) {
            infos[i] = new CellInfo();
        }

        synchronized (AppState.core) {
            cellCount = AppState.core.PlCellGetinfo(infos);
        }
        for (int i = 0; i < cellCount; i++) {
            if (infos[i].server_guid == sguid) {
                cellVer = infos[i].inner_ver;
                break;
            }
        }
        // -1 when no cell matches; callers treat any value >= 0 as found.
        return cellVer;
    }

    private Intent buildVersionIntent(int ver) {
        Intent intent = null;
        boolean prepared = isNetworkAvailable();
        if (prepared) {
            // Only the network is checked on this path; there is no SD card test.
            intent = ImeIntentFactory
                    .createUpdateIntent(getContext(), 3, ver, false);
        }
        return intent;
    }

    final Intent buildKeyIntent(String url, int keyVer) {
        Intent intent = null;
        boolean prepared = isNetworkAvailable();
        if (prepared) {
            intent = ImeIntentFactory.createDlinkIntent(getContext(), url,
                    keyVer);
        }
        return intent;
    }

    /**
     * The network is the only check; the update activity receives type 3.
     */
    private Intent buildUpgradeIntent() {
        Intent action = null;
        boolean prepared = isNetworkAvailable();
        if (prepared) {
            action = new Intent(getContext(), ImeUpdateActivity.class);
            action.putExtra("type", (byte) 3);
        }
        return action;
    }

    final Intent buildAutoUpdateIntent() {
        Intent action = null;
        boolean prepared = isNetworkAvailable();
        if (prepared) {
            // If the package is already downloaded, its path goes to action code 8 directly and
            // null is returned, so handleAction starts nothing more. Otherwise the update activity
            // opens in auto mode with type 7.
            if (DialogHelper.hasUpdatePackage()) {
                String toDownload = AppState.sysFilePath
                        + AppStrings.fileNames[13];
                ImeIntentFactory.launchAction(getContext(),
                        (byte) 8, toDownload);
            } else {
                prepared = isNetworkAvailable();
                if (prepared) {
                    action = new Intent();
                    action.putExtra("type", (byte) 7);
                    action.putExtra("auto", true);
                    action.setClass(getContext(), ImeUpdateActivity.class);
                }
            }
        }
        return action;
    }

    private final boolean isNetworkAvailable() {
        boolean available = true;
        // The return value is unused; the result rests on AppState.netStat, read right after,
        // where 0 or below means unavailable.
        DeviceInfo.isOnline(getContext());
        if (AppState.netStat <= 0) {
            available = false;
            Toast t = Toast.makeText(getContext(),
                    R.string.str_network_unavailable, Toast.LENGTH_SHORT);
            t.show();
        }
        return available;
    }

    private final boolean isSdcardAvailable() {
        boolean available = true;
        // Storage dirs are initialised first, then AppState.hasSDcard decides.
        DeviceInfo.initStorageDirs(getContext());
        if (!AppState.hasSDcard) {
            available = false;
            Toast t = Toast.makeText(getContext(), R.string.sdcard_removed, Toast.LENGTH_SHORT);
            t.show();
        }
        return available;
    }

    public void showInfo(CachedResource info) {
        // A null item is ignored and the previous content stays.
        if (info != null) {
            notiInfo = info;
            titleView.setText(notiInfo.title);
            // The pattern comes from noticeStrings[13]; the timestamp is read as milliseconds, as
            // Date expects.
            SimpleDateFormat dateFormatter = new SimpleDateFormat(
                    AppStrings.noticeStrings[13]);
            String showDate = dateFormatter.format(new Date(
                    notiInfo.timestamp));
            dateView.setText(showDate);
            // 0 is the inside-overlay scrollbar style.
            contentView.setScrollBarStyle(0);
            contentView.setWebViewClient(webClient);
            contentView.setVisibility(View.VISIBLE);
            noNetView.setVisibility(View.INVISIBLE);
            if (notiInfo.link != null && !notiInfo.link.equals("")) {
                refreshButton.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.VISIBLE);
                loadingView.startAnimation(loadingAnim);
                String linkAddress = notiInfo.link;
                if (new File(linkAddress).exists()) {
                    linkAddress = "file://" + linkAddress;
                }
                contentView.loadUrl(linkAddress);
            } else {
                refreshButton.setVisibility(View.INVISIBLE);
                contentView.clearCache(false);
                contentView.clearView();
            }
            String action = null;
            boolean enable = true;
            int iconId = 0;
            // Label and icon depend on type; an unlisted type leaves null text, no icon and the
            // button enabled. Types 9, 32 and 33 are disabled when imageUrl is empty.
            switch (notiInfo.type) {
                case 11:
                    iconId = R.drawable.noti_optimise;
                    action = AppStrings.noticeStrings[5];
                    break;
                case 12:
                    iconId = R.drawable.noti_optimise;
                    action = AppStrings.noticeStrings[6];
                    break;
                case 16:
                    if (DialogHelper.hasUpdatePackage()) {
                        iconId = R.drawable.noti_install;
                        action = AppStrings.noticeStrings[3];
                    } else {
                        iconId = R.drawable.noti_optimise;
                        action = AppStrings.noticeStrings[5];
                    }
                    break;
                case 17:
                case 48:
                case 18:
                case 19:
                    iconId = R.drawable.noti_download;
                    action = AppStrings.noticeStrings[11];
                    break;
                case 9:
                    iconId = R.drawable.noti_optimise;
                    action = AppStrings.noticeStrings[4];
                    if (notiInfo.imageUrl == null
                            || notiInfo.imageUrl.equals("")) {
                        enable = false;
                    }
                    break;
                case 32:
                case 33:
                    iconId = R.drawable.noti_check;
                    action = AppStrings.noticeStrings[2];
                    if (notiInfo.imageUrl == null
                            || notiInfo.imageUrl.equals("")) {
                        enable = false;
                    }
                    break;
            }
            confirmButton.setText(action);
            confirmButton.setOnClickListener(this);
            confirmButton.setEnabled(enable);
            Resources resource = getContext().getResources();
            Drawable main = iconId != 0 ? resource.getDrawable(iconId) : null;
            // Disabled state draws the icon at alpha 0x33 of 0xff with grey text; enabled restores
            // full alpha and dark text.
            if (!enable) {
                if (main != null) {
                    main.setAlpha(0x33);
                }
                confirmButton.setTextColor(0xffc0c0c0);
            } else {
                if (main != null) {
                    main.setAlpha(0xff);
                }
                confirmButton.setTextColor(0xff434343);
            }
            confirmButton.setCompoundDrawablesWithIntrinsicBounds(main, null,
                    null, null);
            // A stats task with code 4 and the item version is sent each time a type 48 item is
            // shown.
            if (notiInfo.type == 48) {
                DailyStatTask task = new DailyStatTask((byte) 4,
                        String.valueOf(notiInfo.version));
                task.connect();
            }
        }
    }

    /**
     * 清理数据
     */
    public void clean() {
        // Any tracked alert is dismissed first, and clearCache(true) also removes disk cache
        // files. markRead is called here without saving the queue, unlike in
        // createForceUpdateDialog.
        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }
        contentView.stopLoading();
        contentView.clearCache(true);
        if (notiInfo != null) {
            notiInfo.markRead();
        }
    }

    public CachedResource getInfo() {
        return notiInfo;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.noti_detail_confirm:
                handleAction(notiInfo);
                break;
            // Refresh is visible only after showInfo saw a non-empty link, so link is set here.
            case R.id.noti_detail_refresh:
                boolean prepared = isNetworkAvailable();
                if (prepared) {
                    noNetView.setVisibility(View.INVISIBLE);
                    contentView.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.startAnimation(loadingAnim);
                    // Uses the same file-URL conversion as showInfo; the no-network text is hidden
                    // and the page shown before loading.
                    String linkAddress = notiInfo.link;
                    if (new File(linkAddress).exists()) {
                        linkAddress = "file://" + linkAddress;
                    }
                    contentView.loadUrl(linkAddress);
                }
                break;
            // Asks before deleting. Cancel has no listener and only closes the alert; confirming
            // runs DeleteConfirmListener with this view.
            case R.id.noti_detail_delete:
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        getContext());
                builder.setTitle(R.string.app_name);
                builder.setMessage(AppStrings.noticeStrings[9]);
                builder.setNegativeButton(R.string.bt_cancel, null);
                builder.setPositiveButton(R.string.bt_confirm,
                        new DeleteConfirmListener(this));
                currentDialog = builder.create();
                currentDialog.show();
                break;
        }
    }
}
