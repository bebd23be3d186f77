/*
 * Shows a chooser for the launching intent: a list of apps, topped by a header row for one
 * preferred package that may first have to be downloaded and installed. onCreate copies the
 * incoming intent into mTargetIntent and honours a remembered "always" package. It then builds the
 * header through setupListHeader and registers AppInstalledReceiver. Download events from
 * BdDownloadHelper arrive on mDownloadCallback and become Messages for mHandler, which updates the
 * header widgets. mDownloadStatus is shared by the download button, the OK button and the handler,
 * and it decides whether the next action starts, pauses, resumes or installs.
 */
package com.baidu.android.appswitchsdk.app;

import static com.baidu.android.appswitchsdk.utils.BdResConstants.PREFERENCE_NAME;
import static com.baidu.android.appswitchsdk.utils.BdResConstants.getDrawableResources;
import static com.baidu.android.appswitchsdk.utils.BdResConstants.getLayoutResources;
import static com.baidu.android.appswitchsdk.utils.BdResConstants.getResourceDimen;
import static com.baidu.android.appswitchsdk.utils.BdResConstants.getResourceId;
import static com.baidu.android.appswitchsdk.utils.BdResConstants.getStringResources;
import static com.baidu.android.appswitchsdk.utils.BdResConstants.ipToLong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.DownloadInfo;
import com.baidu.android.appswitchsdk.ui.BdAppListAdapter;
import com.baidu.android.appswitchsdk.ui.BdAppListView;
import com.baidu.android.appswitchsdk.utils.BdDownloadHelper;
import com.baidu.android.appswitchsdk.utils.BdDownloadHelper.DownloadStatus;
import com.baidu.android.appswitchsdk.utils.BdLog;
import com.baidu.android.appswitchsdk.utils.BdResConstants;
import com.baidu.android.widget.BdSquareProgressView;
import com.baidu.input.pub.AppStrings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class AppSwitchActivity extends Activity {

    /**
     * What codes that mDownloadCallback posts and mHandler switches on.
     */
    private static final int MSG_DOWNLOAD_ONRECEIVE = 1;
    private static final int MSG_DOWNLOAD_ONPAUSE = 2;
    private static final int MSG_DOWNLOAD_ONSUCCESS = 4;
    private static final int MSG_DOWNLOAD_ONSTART = 0;

    /**
     * Values of mDownloadStatus; STATUS_DOWNLOAD (0) is the starting value until setupListHeader
     * picks another one, and the download button listener does nothing for it.
     */
    private static final int STATUS_NOT_DOWNLOAD = 1;
    private static final int STATUS_DOWNLOADING = 2;
    private static final int STATUS_DOWNLOAD_PAUSED = 3;
    private static final int STATUS_DOWNLOAD_FINISHED = 4;
    private static final int STATUS_DOWNLOAD = 0;

    /**
     * Schemes for which the chooser stays open even when the adapter reports that the header
     * package cannot handle the intent; see isCommonIntent and its use in onCreate.
     */
    private static final String[] DEFAULT_SUPPORT_SCHEME = new String[] {
            "http", "https", "file", "flyflow", "bdread"
    };
    /**
     * Progress is scaled to this value, so every progress number here is a percentage.
     */
    private static final int PROGRESS_MAX = 100;

    Context mContext;
    int mDownloadStatus = STATUS_DOWNLOAD;

    private PackageManager mPm;

    /**
     * Package picked in the list; it starts as the header package because row 0, the header, is
     * checked first in onCreate.
     */
    String mSelectedPackageName = "com.baidu.browser.apps";
    BdAppListView mListView;
    CheckBox mBtnAlways;
    RadioButton mBtnSelected;
    Button mBtnOk;
    /**
     * Copy of the launching intent (action, data, type); a package is set on it just before it is
     * started.
     */
    Intent mTargetIntent;

    /**
     * Read in onCreate from preferences, with a default built from the server base; every start or
     * resume of the download uses it.
     */
    private String mHeadAppDownloadLink;
    private static final String INTENT_FILTER_SCHEME = "package";
    private static final String INTENT_DATA_AND_TYPE = "application/vnd.android.package-archive";
    private AppInstalledReceiver mReceiver;
    private BdAppListAdapter mAdapter;
    private BdDownloadHelper mBdDLHelper;
    /**
     * Header widgets are assigned in setupListHeader and may still be null before then, hence the
     * null checks in mHandler and the download methods.
     */
    BdSquareProgressView mDownloadIndicator;
    Button mBtnDownload;

    final void generateMD5File(Intent intent) {
        StringBuilder md5Content = new StringBuilder();
        md5Content.append("version:1;action:");

        String action = intent.getAction();
        if (!TextUtils.isEmpty(action)) {
            md5Content.append(action);
        }

        md5Content.append(";data:");
        String dataUri = intent.getDataString();
        if (!TextUtils.isEmpty(dataUri)) {
            md5Content.append(dataUri);
        }

        md5Content.append(";type:");
        String type = intent.getType();
        if (!TextUtils.isEmpty(type)) {
            md5Content.append(type);
        }

        FileOutputStream fos = null;

        try {
            // The current time in milliseconds is part of the name, so each call writes a separate
            // file.
            File file = new File(BdResConstants.DOWNLOAD_PATH_FOLDER
                    + "baidubrowser_extra_" + System.currentTimeMillis()
                    + ".md5");
            if (!file.exists()) {
                file.createNewFile();
            }

            fos = new FileOutputStream(file);
            // getBytes uses the platform default charset.
            fos.write(md5Content.toString().getBytes());

        } catch (FileNotFoundException e) {
            BdLog.e(e.toString());
        } catch (IOException e) {
            BdLog.e(e.toString());
        } finally {
            // The stream is closed in finally, so it is released even when the write fails.
            if (null != fos) {
                try {
                    fos.close();
                } catch (IOException e) {
                    BdLog.e(e.toString());
                }
            }
        }
    }

    /**
     * Copies action, data and type of the launching intent into a new intent.
     */
    private Intent getTargetIntent() {
        Intent targetIntent = new Intent();
        Intent baseIntent = getIntent();

        targetIntent.setAction(baseIntent.getAction());

        targetIntent.setData(baseIntent.getData());
        String intentType = baseIntent.getType();

        if (!TextUtils.isEmpty(intentType)) {
            targetIntent.setType(intentType);
        }

        return targetIntent;
    }

    private View.OnClickListener mBtnDownloadClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The header download button cycles by state: not downloaded starts, downloading
            // pauses, paused resumes, finished installs.
            switch (mDownloadStatus) {
                case STATUS_NOT_DOWNLOAD:
                    startDownload();
                    break;
                case STATUS_DOWNLOADING:
                    pauseDownload();
                    break;
                case STATUS_DOWNLOAD_PAUSED:
                    resumeDownload();
                    break;
                case STATUS_DOWNLOAD_FINISHED:
                    installApp();
                    break;
                default:
                    break;
            }
        }
    };

    private View.OnClickListener mBtnOkOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Header package selected but missing, or older than the advertised version (see
            // hasInstalled): OK installs the downloaded APK or moves the download forward. Any
            // other selection launches the target intent in the chosen package.
            if (mSelectedPackageName.equals("com.baidu.browser.apps")
                    && !hasInstalled("com.baidu.browser.apps")) {

                if (hasDownloaded()) {
                    // The "always" choice is stored just before installing, so a later onCreate
                    // can skip the chooser for this package.
                    if (mBtnAlways.isChecked()) {
                        SharedPreferences sPreferences = mContext.getSharedPreferences(PREFERENCE_NAME,
                                Context.MODE_PRIVATE);
                        Editor editor = sPreferences.edit();
                        editor.putString("always_package", mSelectedPackageName);
                        editor.commit();
                    }
                    installApp();

                } else {

                    switch (mDownloadStatus) {
                        // A click during a running download is ignored; the OK button is normally
                        // disabled then by startDownload.
                        case STATUS_DOWNLOADING:
                            break;
                        case STATUS_DOWNLOAD_PAUSED:
                            resumeDownload();
                            break;
                        default:
                            startDownload();
                            break;
                    }
                }
            } else {
                if (mBtnAlways.isChecked()) {
                    SharedPreferences sPreferences = mContext.getSharedPreferences(PREFERENCE_NAME,
                            Context.MODE_PRIVATE);
                    Editor editor = sPreferences.edit();
                    editor.putString("always_package", mSelectedPackageName);
                    editor.commit();
                }

                // Setting the package limits resolution to the chosen app, so no second chooser
                // appears.
                mTargetIntent.setPackage(mSelectedPackageName);

                try {
                    mContext.startActivity(mTargetIntent);
                } catch (Exception e) {
                    BdLog.e(e.toString());
                } finally {
                    // finish runs in finally, so the chooser closes whether the launch succeeded
                    // or threw, for example when no activity in that package matches.
                    finish();
                }
            }

        }
    };

    private AdapterView.OnItemClickListener mListItemOnClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {

            // Only visible rows are children of the list, so this clears the radio buttons on
            // screen before the clicked row's own radio is checked.
            for (int i = 0; i < mListView.getChildCount(); i++) {
                View child = mListView.getChildAt(i);
                if (child != null) {
                    RadioButton temp = (RadioButton) child
                            .findViewById(getResourceId(mContext, "appswitchListItemBtnRadio"));
                    if (temp != null) {
                        temp.setChecked(false);
                    }
                }
            }

            RadioButton btnRadio = (RadioButton) view
                    .findViewById(getResourceId(mContext, "appswitchListItemBtnRadio"));
            if (btnRadio != null) {
                btnRadio.setChecked(true);
            }

            // Positions below the header count belong to the header. With one header, position 0
            // is the header and position 3 maps to adapter index 2 through deltaPos.
            if (position < mListView.getHeaderViewsCount()) {
                mBtnAlways.setChecked(true);

                // When the header package is not installed, OK is disabled only while a download
                // runs; otherwise its enabled state is left as it was.
                if (hasInstalled("com.baidu.browser.apps")) {
                    mBtnOk.setEnabled(true);
                } else {
                    if (BdDownloadHelper.getInstance(mContext).isDownloading()) {
                        mBtnOk.setEnabled(false);
                    }
                }

                mListView.setSelectionToHeader();
                mSelectedPackageName = "com.baidu.browser.apps";

            } else {
                if (mBtnSelected != null) {
                    mBtnSelected.setChecked(false);
                }

                mBtnAlways.setChecked(false);
                mBtnOk.setEnabled(true);

                // addHeaderView makes the list wrap its adapter in a HeaderViewListAdapter, so the
                // BdAppListAdapter has to be unwrapped to reach the package names.
                HeaderViewListAdapter headVlca = (HeaderViewListAdapter) parent.getAdapter();
                BdAppListAdapter vlca = (BdAppListAdapter) headVlca.getWrappedAdapter();
                int deltaPos = position - mListView.getHeaderViewsCount();
                vlca.setSelection(deltaPos);
                mSelectedPackageName = vlca.getItemPackageName(deltaPos);
            }
        }

    };

    private BdDownloadHelper.Listener mDownloadCallback = new BdDownloadHelper.Listener() {

        @Override
        public void onStatusEvent(DownloadStatus status, Bundle data) {
            // The callback only builds Messages; every widget change happens in mHandler, on the
            // thread that created the activity.
            switch (status) {
                case ONPAUSE:
                    Message pauseMsg = mHandler.obtainMessage(MSG_DOWNLOAD_ONPAUSE);
                    mHandler.sendMessage(pauseMsg);
                    break;
                case ONRECEIVE:
                    Message receiveMsg = mHandler.obtainMessage(MSG_DOWNLOAD_ONRECEIVE);
                    long fileLength = data.getLong("download_filelength");
                    long transferedLength = data.getLong("download_transferredlength");

                    // Percentage of bytes received. For example, 3,000,000 of 12,000,000 gives
                    // 300,000,000 / 12,000,000 = 25. The multiplication is done in long before the
                    // cast. A file length of 0 leaves arg1 at 0.
                    if (fileLength != 0) {
                        receiveMsg.arg1 = (int) (transferedLength * PROGRESS_MAX / fileLength);
                    }

                    mHandler.sendMessage(receiveMsg);
                    break;
                case ONSUCCESS:
                    Message successMsg = mHandler.obtainMessage(MSG_DOWNLOAD_ONSUCCESS);
                    successMsg.setData(data);
                    mHandler.sendMessage(successMsg);
                    break;
                default:
                    break;
            }
        }
    };

    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case MSG_DOWNLOAD_ONRECEIVE: {

                    final int progress = msg.arg1;
                    int currentProgress = progress;

                    if (null != mDownloadIndicator) {
                        // A percentage above 100 means more bytes were transferred than the total.
                        // The indicator is reset to 0, a new download id made from the current
                        // time is saved, and the download is started again.
                        if (progress > PROGRESS_MAX) {
                            currentProgress = 0;
                            BdDownloadHelper.getInstance(mContext).saveDownloadId("" + System.currentTimeMillis());
                            startDownload();
                        }

                        mDownloadIndicator.setProgress(currentProgress);
                        mDownloadIndicator.setVisibility(View.VISIBLE);
                    }

                    // The first progress event after a resume switches the paused state and the
                    // button label back to downloading.
                    if (mDownloadStatus == STATUS_DOWNLOAD_PAUSED) {
                        mBtnDownload.setText(getStringResources(mContext, "appswitch_btn_downlaoding"));
                        mDownloadStatus = STATUS_DOWNLOADING;
                    }

                    break;
                }

                case MSG_DOWNLOAD_ONPAUSE:

                    // A pause event, whether from this activity or from elsewhere, changes the
                    // button to its resume label and sets the paused state.
                    if (null != mBtnDownload) {
                        mBtnDownload.setText(getStringResources(mContext, "appswitch_btn_resume_downlaod"));
                        mBtnDownload.setVisibility(View.VISIBLE);
                    }

                    mDownloadStatus = STATUS_DOWNLOAD_PAUSED;

                    break;

                case MSG_DOWNLOAD_ONSUCCESS: {

                    // On success, OK is enabled again, the indicator and the download button are
                    // hidden and the radio button is shown. The state becomes finished, so the
                    // next download-button click installs.
                    if (null != mBtnOk) {
                        mBtnOk.setEnabled(true);
                    }

                    if (null != mDownloadIndicator) {
                        mDownloadIndicator.setProgress(100);
                        mDownloadIndicator.setVisibility(View.GONE);
                    }

                    if (null != mBtnDownload) {
                        mBtnDownload.setText(getStringResources(mContext, "appswitch_btn_install"));
                        mBtnDownload.setVisibility(View.GONE);
                    }

                    if (null != mBtnSelected) {
                        mBtnSelected.setVisibility(View.VISIBLE);
                    }

                    mDownloadStatus = STATUS_DOWNLOAD_FINISHED;

                    break;
                }

                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    private boolean isCommonIntent() {
        boolean result = false;
        // True only when the target scheme is in DEFAULT_SUPPORT_SCHEME; an intent with no data
        // has a null scheme and gives false.
        String scheme = mTargetIntent.getScheme();
        for (String s : DEFAULT_SUPPORT_SCHEME) {
            if (s.equals(scheme)) {
                result = true;
                break;
            }
        }
        return result;
    }

    private void setupListHeader(ViewGroup listHeader) {
        // Title, description and icon come from preferences and fall back to bundled resources
        // when the stored value is empty or the icon file does not exist.
        TextView tvTitle = (TextView) listHeader
                .findViewById(getResourceId(mContext, "title"));
        SharedPreferences sharedPreferences = getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        String packageName = sharedPreferences.getString("key_header_package_name", "");
        if (TextUtils.isEmpty(packageName)) {
            packageName = getResources().getString(
                    getStringResources(mContext, "appswitch_test_list_header"));
        }
        tvTitle.setText(packageName);

        TextView description = (TextView) listHeader
                .findViewById(getResourceId(mContext, "description"));

        String headerDesc = getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE).getString(
                "key_header_package_desc", "");
        if (TextUtils.isEmpty(headerDesc)) {
            headerDesc = getResources()
                    .getString(
                            getStringResources(mContext, "appswitch_test_list_header_description"));
        }

        description.setText(headerDesc);

        ImageView iconImageView = (ImageView) listHeader
                .findViewById(getResourceId(mContext, "icon"));
        String iconFileName = getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE).getString(
                "key_header_package_logo_file", "");
        File iconFile = new File(iconFileName);
        if (iconFile.exists()) {
            Uri uri = Uri.fromFile(iconFile);
            iconImageView.setImageURI(uri);
        } else {
            iconImageView.setImageResource(getDrawableResources(mContext, "appswitch_logo_baidu_browser"));
        }

        mBtnSelected = (RadioButton) listHeader
                .findViewById(getResourceId(mContext, "appswitchListItemBtnRadio"));
        mBtnDownload = (Button) listHeader
                .findViewById(getResourceId(mContext, "btnDownload"));
        mBtnDownload.setOnClickListener(mBtnDownloadClickListener);
        mDownloadIndicator = (BdSquareProgressView) listHeader
                .findViewById(getResourceId(mContext, "downloadIndicator"));

        // An installed or fully downloaded header package only needs its radio button. Otherwise
        // the initial download state is rebuilt from the helper's saved task.
        if (hasInstalled("com.baidu.browser.apps")) {
            mBtnSelected.setVisibility(View.VISIBLE);
            mBtnDownload.setVisibility(View.GONE);
        } else if (hasDownloaded()) {
            mBtnSelected.setVisibility(View.VISIBLE);
            mBtnDownload.setVisibility(View.GONE);
        } else {

            DownloadInfo downloadInfo = mBdDLHelper.getTaskInfo();

            int progress = 0;
            long total = 0;
            long transfered = 0;

            // The totalBytes check avoids division by zero. For example, 512 of 2048 bytes gives
            // 51200 / 2048 = 25.
            if (downloadInfo != null && downloadInfo.totalBytes != 0) {
                total = downloadInfo.totalBytes;
                transfered = downloadInfo.transferredBytes;
                progress = (int) (transfered * PROGRESS_MAX / total);

                // An inconsistent task (over 100 percent) clears the stored download id and shows
                // no progress.
                if (progress > PROGRESS_MAX) {
                    progress = 0;
                    BdDownloadHelper.getInstance(mContext).saveDownloadId("");
                }
            }

            // On Wi-Fi the download button stays hidden, and a partial download (progress above 0)
            // is resumed automatically. With progress 0, mDownloadStatus stays at STATUS_DOWNLOAD.
            if (BdResConstants.isWifiAvaialbe(mContext)) {
                mBtnSelected.setVisibility(View.VISIBLE);
                mBtnDownload.setVisibility(View.GONE);

                if (0 < progress) {
                    mDownloadIndicator.setProgress(progress);
                    mDownloadIndicator.setVisibility(View.VISIBLE);
                    mBdDLHelper.startDownload(mHeadAppDownloadLink);
                    mDownloadStatus = STATUS_DOWNLOADING;
                }

            } else {
                // Without Wi-Fi the download button is shown, and its label and mDownloadStatus
                // mirror whether the helper is downloading, paused or idle.
                mBtnSelected.setVisibility(View.GONE);
                mBtnDownload.setVisibility(View.VISIBLE);
                mDownloadIndicator.setProgress(progress);

                if (BdDownloadHelper.getInstance(mContext).isDownloading()) {
                    mDownloadIndicator.setVisibility(View.VISIBLE);
                    mBtnDownload.setText(getStringResources(mContext, "appswitch_btn_downlaoding"));
                    mDownloadStatus = STATUS_DOWNLOADING;
                } else {
                    if (BdDownloadHelper.getInstance(mContext).isPaused()) {
                        mBtnDownload
                                .setText(getStringResources(mContext, "appswitch_btn_resume_downlaod"));
                        mDownloadStatus = STATUS_DOWNLOAD_PAUSED;

                    } else {
                        mDownloadStatus = STATUS_NOT_DOWNLOAD;
                        mDownloadIndicator.setVisibility(View.GONE);
                    }
                }

            }

        }
    }

    /**
     * getPackageInfo throws when the package is absent, and the outer catch turns that into false.
     * For the header package, the installed versionName is also compared with the version stored
     * in preferences through ipToLong, and an older install counts as not installed. An empty
     * stored version means 0, so any install passes. A stored version that ipToLong rejects
     * returns true. An installed versionName it rejects reaches the outer catch and returns false.
     */
    final boolean hasInstalled(String packageName) {
        try {
            PackageInfo headPackageInfo = mPm.getPackageInfo(
                    packageName, PackageManager.GET_ACTIVITIES);

            if (packageName.equals("com.baidu.browser.apps")) {

                SharedPreferences sharedPreferences = getSharedPreferences(PREFERENCE_NAME,
                        Context.MODE_PRIVATE);
                String headVersion = sharedPreferences.getString("key_header_package_ver", "");
                long iHeadVer = 0;
                if (!TextUtils.isEmpty(headVersion)) {
                    try {
                        iHeadVer = ipToLong(headVersion);
                    } catch (NumberFormatException e) {
                        return true;
                    }
                }

                long iInstalledVer = ipToLong(headPackageInfo.versionName);
                if (iInstalledVer >= iHeadVer) {
                    return true;

                } else {
                    return false;
                }
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A file at DOWNLOAD_PATH_FILE counts only while no download is running, so a partial file is
     * never treated as complete.
     */
    final boolean hasDownloaded() {
        boolean result = false;
        if (!BdDownloadHelper.getInstance(mContext).isDownloading()) {
            File temp = new File(BdResConstants.DOWNLOAD_PATH_FILE);
            if (temp.exists()) {
                result = true;
            }
        }

        return result;
    }

    /**
     * The intent record is written first, then the system installer is opened on the downloaded
     * file with the APK MIME type, and the chooser closes.
     */
    final void installApp() {
        generateMD5File(mTargetIntent);
        Intent installIntent = new Intent();
        installIntent.setAction(Intent.ACTION_VIEW);
        installIntent.setDataAndType(Uri.fromFile(new File(BdResConstants.DOWNLOAD_PATH_FILE)),
                INTENT_DATA_AND_TYPE);
        mContext.startActivity(installIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mPm = getPackageManager();
        mBdDLHelper = BdDownloadHelper.getInstance(mContext);
        // The listener is registered here and removed in onDestroy; events before the header
        // exists are guarded by the null checks in mHandler.
        mBdDLHelper.addListener(mDownloadCallback);

        // requestWindowFeature must come before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mTargetIntent = getTargetIntent();

        SharedPreferences sPreferences = mContext.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        String isAlways = sPreferences.getString("always_package", "");
        // A remembered package that is installed gets the intent directly. If it is not installed
        // but the APK is already downloaded, installation starts.
        if (!TextUtils.isEmpty(isAlways)) {
            BdLog.i("showWindow - always package:" + isAlways);

            if (hasInstalled(isAlways)) {
                mTargetIntent.setPackage(isAlways);
                try {
                    mContext.startActivity(mTargetIntent);
                } catch (Exception e) {
                    BdLog.e(e.toString());
                } finally {
                    finish();
                }
            } else {
                if (hasDownloaded()) {
                    installApp();
                }
            }
        }

        setContentView(getLayoutResources(mContext, "appswitch_main_activity"));

        // When a choice is already stored, the "always" controls are hidden.
        if (!TextUtils.isEmpty(isAlways)) {
            findViewById(getResourceId(mContext, "groupAlways")).setVisibility(View.GONE);
        }
        mBtnOk = (Button) findViewById(getResourceId(mContext, "btnOk"));
        mBtnOk.setOnClickListener(mBtnOkOnClickListener);
        mBtnAlways = (CheckBox) findViewById(getResourceId(mContext, "btnAlways"));
        mListView = (BdAppListView) findViewById(getResourceId(mContext, "activityList"));

        ViewGroup listHeader = (ViewGroup) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(getLayoutResources(mContext, "appswitch_list_header"), mListView, false);
        // setupListHeader may start a download at once, so the link must be loaded before it is
        // called.
        mHeadAppDownloadLink = mContext.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE).getString(
                "key_header_package_link",
                AppStrings.serverBase + "res/marketing/apk/Browser_Android.apk?t=2048");
        setupListHeader(listHeader);

        DisplayMetrics dm = new DisplayMetrics();
        dm = getResources().getDisplayMetrics();
        int screenHeight = dm.heightPixels;
        int pxTitleHeight = getResources()
                .getDimensionPixelOffset(getResourceDimen(mContext, "main_activity_tilte_height"));
        int pxItemHeight = getResources()
                .getDimensionPixelOffset(getResourceDimen(mContext, "list_item_height"));
        int pxButtomHeight = getResources()
                .getDimensionPixelOffset(getResourceDimen(mContext, "main_activity_bottom_height"));
        // Rows that fit the screen, with the title height counted twice. For example, (1920 - 2*96
        // - 144) / 144 = 11 for a 1920 px screen, 96 px title, 144 px bottom bar and 144 px items.
        int maxCount = (screenHeight - pxTitleHeight * 2 - pxButtomHeight) / pxItemHeight;
        mListView.setMaxListItem(maxCount);

        // The header is added before setAdapter, which older ListView versions require.
        mListView.addHeaderView(listHeader, null, true);

        mAdapter = new BdAppListAdapter(this, mTargetIntent);
        // When neither the header package nor a common scheme covers the intent, a fresh copy with
        // no package set is started, so the system resolves it itself, and the chooser finishes.
        if (!mAdapter.isSupportByHeadApp() && !isCommonIntent()) {
            Intent intent = getTargetIntent();
            BdLog.i("com.baidu.browser.apps doesn't support "
                    + mTargetIntent.toString());

            try {
                mContext.startActivity(intent);
            } catch (Exception e) {
                BdLog.e(e.toString());
            } finally {
                finish();
            }
        }

        mListView.setAdapter(mAdapter);
        mListView.setItemsCanFocus(false);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Position 0 is the header row, which matches the initial mSelectedPackageName.
        mListView.setItemChecked(0, true);
        mListView.setOnItemClickListener(mListItemOnClickListener);

        mReceiver = new AppInstalledReceiver(this);
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // ACTION_PACKAGE_ADDED broadcasts carry "package:" data, and a filter without that scheme
        // would not match them.
        intentFilter.addDataScheme(INTENT_FILTER_SCHEME);
        registerReceiver(mReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistering the receiver and removing the download listener stops callbacks into a
        // destroyed activity; nulling the receiver makes a second call skip the unregister.
        if (null != mReceiver) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }

        mBdDLHelper.removeListener(mDownloadCallback);
    }

    protected void pauseDownload() {
        // The helper is paused first, then the label and state change; the ONPAUSE message from
        // the helper sets the same state again.
        mBdDLHelper.pauseDownload();

        if (null != mBtnDownload) {
            mBtnDownload.setText(getStringResources(mContext, "appswitch_btn_resume_downlaod"));
        }

        mDownloadStatus = STATUS_DOWNLOAD_PAUSED;
    }

    /**
     * Resume calls the same helper startDownload with the stored link after checking for an active
     * network. Unlike startDownload here, it leaves the OK button's enabled state unchanged. With
     * no network, only a toast is shown and the state stays as it was.
     */
    protected void resumeDownload() {
        ConnectivityManager conyMgr = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conyMgr.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isAvailable()) {
            mBdDLHelper.startDownload(mHeadAppDownloadLink);

            if (null != mBtnDownload) {
                mBtnDownload.setText(getStringResources(mContext, "appswitch_btn_downlaoding"));
            }

            if (null != mDownloadIndicator) {
                mDownloadIndicator.setVisibility(View.VISIBLE);
            }

            mDownloadStatus = STATUS_DOWNLOADING;
        } else {
            Toast.makeText(mContext,
                    getStringResources(mContext, "appswitch_no_network"), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Starts the header download only when a network is active. OK stays disabled until the
     * ONSUCCESS message enables it again. With no network, only a toast is shown.
     */
    protected void startDownload() {
        ConnectivityManager conyMgr = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conyMgr.getActiveNetworkInfo();

        if (activeNetwork != null && activeNetwork.isAvailable()) {
            mBdDLHelper.startDownload(mHeadAppDownloadLink);
            mDownloadStatus = STATUS_DOWNLOADING;

            if (null != mBtnOk) {
                mBtnOk.setEnabled(false);
            }

            if (null != mBtnDownload) {
                mBtnDownload.setText(getStringResources(mContext, "appswitch_btn_downlaoding"));
            }

            if (null != mDownloadIndicator) {
                mDownloadIndicator.setVisibility(View.VISIBLE);
            }

        } else {
            Toast.makeText(mContext,
                    getStringResources(mContext, "appswitch_no_network"), Toast.LENGTH_SHORT)
                    .show();
        }
    }

}
