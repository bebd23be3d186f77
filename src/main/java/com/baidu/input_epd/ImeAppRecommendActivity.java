/*
 * Runs one of two flows, chosen by the "start_from_shortcut" extra. The shortcut flow, also used
 * when the extra is missing, builds no layout: it either shows a dialog whose buttons land in
 * onClick(DialogInterface), or opens a web page. The other flow builds a scrollable screen in
 * which a plain hint block or a quick-download checkbox block is chosen in onWindowFocusChanged,
 * based on the "entry" type, network state and install state. Flags set by clicks, key presses and
 * configuration changes are read in onStop to decide what gets recorded through AppSearchHelper.
 */
package com.baidu.input_epd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.SettingsFileWriter;
import com.baidu.UpdateCheckDialog;
import com.baidu.ServiceStartDialog;
import com.baidu.input.pub.AppSearchHelper;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input.pub.ImeIntentFactory;

import java.io.IOException;

public class ImeAppRecommendActivity extends Activity implements DialogInterface.OnClickListener,
        View.OnClickListener {
    /**
     * True for the shortcut flow; the later callbacks check it first because no views are built in
     * that flow.
     */
    private boolean startFromShortcut;
    /**
     * Value of the "entry" extra. 0, 1 and 2 each select their own behaviour for the download
     * button, the back key and the layout choice, and any other value matches no case.
     */
    private byte entryType = 0;
    /**
     * When both showGuide and firstRun are true, onStop calls AppSearchHelper.prepare and clears
     * "isfirst".
     */
    private boolean showGuide;
    /**
     * When false, onStop skips the store updates; only the back key with entry type 0 clears it.
     */
    private boolean guideEnabled;
    private boolean downloadRequested;
    /**
     * Loaded from the "isfirst" preference, but forced to true for any non-zero entry type.
     */
    private boolean firstRun;
    private boolean clickedLogo;
    /**
     * quickUpdateLayout and defaultLayout both start GONE, and onWindowFocusChanged makes at most
     * one of them visible.
     */
    private View quickUpdateLayout;
    private View defaultLayout;
    private Button downloadButton;
    private CheckBox autoDownloadBox;

    public ImeAppRecommendActivity() {
        showGuide = true;
        guideEnabled = true;
        downloadRequested = false;
        startFromShortcut = true;
        firstRun = true;
        clickedLogo = false;
    }

    /**
     * Builds the whole view tree in code, scaling every size by AppState.appScale (with scale 1.5
     * the 14 px padding becomes 21). The three asset images load in one try block, so if the first
     * one fails the later ones are never read and stay null, leaving their ImageViews empty.
     */
    private void buildLayout(Context context) {
        Bitmap asHintImage = null;
        Bitmap asHintIconImage = null;
        Bitmap asLogoImage = null;

        int padding = (int) (14.0F * AppState.appScale);

        try {
            asHintImage = BitmapFactory.decodeStream(context.getAssets().open(
                    "as/as_hint.png"));
            asHintIconImage = BitmapFactory.decodeStream(context.getAssets().open(
                    "as/as_hint_icon.png"));
            asLogoImage = BitmapFactory.decodeStream(context.getAssets().open(
                    "as/as_big_logo.png"));
        } catch (IOException e) {
        }

        // The ScrollView root lets the content scroll when the scaled sizes exceed the screen.
        ScrollView rootView = new ScrollView(context);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        rootView.setBackgroundColor(0xffebebec);

        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mainLayout.setGravity(Gravity.CENTER);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setPadding(padding, padding, padding, padding);

        rootView.addView(mainLayout);

        ImageView headImage = new ImageView(context);
        LinearLayout.LayoutParams headImageLayout = new LinearLayout.LayoutParams(
                (int) (128.0F * AppState.appScale), (int) (128.0F * AppState.appScale));
        headImageLayout.setMargins(0, (int) (68.0F * AppState.appScale), 0, 0);
        headImage.setLayoutParams(headImageLayout);
        headImage.setImageBitmap(asLogoImage);

        mainLayout.addView(headImage);

        TextView signTextView1 = new TextView(context);
        LinearLayout.LayoutParams line1LayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        line1LayoutParams.setMargins(0, (int) (36.0F * AppState.appScale), 0, 0);
        signTextView1.setLayoutParams(line1LayoutParams);
        signTextView1.setText(R.string.guide_app_reommend_line1);
        signTextView1.setTextColor(0xff403f40);
        signTextView1.setTextSize(19F);

        mainLayout.addView(signTextView1);

        TextView signTextView2 = new TextView(context);
        LinearLayout.LayoutParams line2LayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        line2LayoutParams.setMargins(0, (int) (2.0F * AppState.appScale), 0, 0);
        signTextView2.setLayoutParams(line2LayoutParams);
        signTextView2.setText(R.string.guide_app_reommend_line2);
        signTextView2.setTextColor(0xff403f40);
        signTextView2.setTextSize(26F);

        mainLayout.addView(signTextView2);

        // Both alternative content blocks sit in this RelativeLayout and start GONE; which one
        // becomes visible is decided later, when the window gains focus.
        RelativeLayout centerLayout = new RelativeLayout(context);
        LinearLayout.LayoutParams centerLayoutLayout = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        centerLayoutLayout.setMargins(0, (int) (58.0F * AppState.appScale), 0, 0);
        centerLayout.setLayoutParams(centerLayoutLayout);
        centerLayout.setGravity(Gravity.CENTER);
        mainLayout.addView(centerLayout);

        LinearLayout defaultLayout = new LinearLayout(context);
        defaultLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        defaultLayout.setGravity(Gravity.CENTER);
        defaultLayout.setOrientation(LinearLayout.VERTICAL);
        defaultLayout.setVisibility(View.GONE);

        centerLayout.addView(defaultLayout);

        ImageView defaultImage = new ImageView(context);
        defaultImage.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        defaultImage.setImageBitmap(asHintImage);

        defaultLayout.addView(defaultImage);

        LinearLayout quickUpdateLayout = new LinearLayout(context);
        quickUpdateLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        quickUpdateLayout.setOrientation(LinearLayout.VERTICAL);
        quickUpdateLayout.setGravity(Gravity.CENTER);
        quickUpdateLayout.setVisibility(View.GONE);

        centerLayout.addView(quickUpdateLayout);

        LinearLayout quickUpdateLineLayout = new LinearLayout(context);
        quickUpdateLineLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        quickUpdateLineLayout.setOrientation(LinearLayout.HORIZONTAL);
        quickUpdateLineLayout.setGravity(Gravity.TOP);

        quickUpdateLayout.addView(quickUpdateLineLayout);

        CheckBox quickUpdateCheckBox = new CheckBox(context);
        LinearLayout.LayoutParams quickUpdateCheckBoxLayout = new LinearLayout.LayoutParams(
                (int) (24F * AppState.appScale), (int) (24.0F * AppState.appScale));
        quickUpdateCheckBoxLayout.setMargins(0, (int) (3F * AppState.appScale),
                (int) (3F * AppState.appScale), 0);
        quickUpdateCheckBox.setLayoutParams(quickUpdateCheckBoxLayout);
        // Starts checked and ignores its own taps; a click on the whole quickUpdateLayout toggles
        // it instead, through onClick(View).
        quickUpdateCheckBox.setChecked(true);
        quickUpdateCheckBox.setClickable(false);
        quickUpdateCheckBox.setButtonDrawable(R.drawable.noti_checkbox_style);
        quickUpdateLineLayout.addView(quickUpdateCheckBox);

        TextView quickUpdatePreTextView = new TextView(context);
        quickUpdatePreTextView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        quickUpdatePreTextView.setGravity(Gravity.CENTER_HORIZONTAL);

        quickUpdatePreTextView.setText(R.string.guide_download_as);
        quickUpdatePreTextView.setTextColor(0xff403f40);
        quickUpdatePreTextView.setTextSize(19F);

        quickUpdateLineLayout.addView(quickUpdatePreTextView);

        ImageView quickUpdateTextImageView = new ImageView(context);
        LinearLayout.LayoutParams quickUpdateTextImageViewLayout = new LinearLayout.LayoutParams(
                (int) (24F * AppState.appScale), (int) (24.0F * AppState.appScale));
        quickUpdateTextImageViewLayout.setMargins((int) (8F * AppState.appScale),
                (int) (3F * AppState.appScale), 0, 0);
        quickUpdateTextImageView.setLayoutParams(quickUpdateTextImageViewLayout);
        quickUpdateTextImageView.setImageBitmap(asHintIconImage);

        quickUpdateLineLayout.addView(quickUpdateTextImageView);

        TextView quickUpdatePostTextView = new TextView(context);
        LinearLayout.LayoutParams quickUpdatePostTextViewLayout = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        quickUpdatePostTextViewLayout.setMargins(0, (int) (2F * AppState.appScale), 0, 0);
        quickUpdatePostTextView.setLayoutParams(quickUpdatePostTextViewLayout);
        quickUpdatePostTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        quickUpdatePostTextView.setText(R.string.guide_quick_update);
        quickUpdatePostTextView.setTextColor(0xff838384);
        quickUpdatePostTextView.setTextSize(17F);

        quickUpdateLayout.addView(quickUpdatePostTextView);

        Button downloadBtn = new Button(context);
        LinearLayout.LayoutParams downloadBtnLayout = new LinearLayout.LayoutParams(
                (int) (182F * AppState.appScale), (int) (42.0F * AppState.appScale));
        downloadBtnLayout.setMargins(0, (int) (28F * AppState.appScale), 0, 0);
        downloadBtn.setLayoutParams(downloadBtnLayout);
        downloadBtn.setGravity(Gravity.CENTER);
        downloadBtn.setBackgroundResource(R.drawable.guide_btef);
        downloadBtn.setTextSize(16F);

        // Its text is set later in onCreate from AppSearchHelper.assetNames.
        mainLayout.addView(downloadBtn);

        ((ImeAppRecommendActivity) context).setContentView(rootView);

        // The setContentView cast just above requires context to be this activity, which onCreate
        // passes. These references let the click handlers, onStop and onWindowFocusChanged reach
        // the widgets.
        this.quickUpdateLayout = quickUpdateLayout;
        this.downloadButton = downloadBtn;
        this.autoDownloadBox = quickUpdateCheckBox;
        this.defaultLayout = defaultLayout;
    }

    /**
     * Handles the shortcut-flow dialog, where which is DialogInterface.BUTTON_POSITIVE (-1) or
     * BUTTON_NEGATIVE (-2). stateList[0] starts at -1, so the store is written only when one of
     * those two cases ran, with 1 for positive and 0 for negative.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        byte[] stateList = new byte[8];
        stateList[0] = -1;
        DeviceInfo.initStorageDirs(this);
        AppStrings.setEnabled(this, false);
        switch (which) {
             // Positive button: start the download with flags 1, then close.
             case -1:
                 startDownload(this.getApplicationContext(), 1);
                 stateList[0] = 1;
                 finish();
                 break;
             case -2:
                 // Negative button: openWebsite already calls finish, and finish does not end this
                 // method, so the value below is still recorded.
                 openWebsite();
                 finish();
                 stateList[0] = 0;
                 break;
        }
        // Any other button leaves the -1 marker, and the write is skipped.
        if (stateList[0] >= 0) {
            SettingsFileWriter.writeAll(this.getApplicationContext(), AppSearchHelper.secondaryStore, (byte) 1, stateList);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == this.quickUpdateLayout) {
            this.autoDownloadBox.setChecked(!this.autoDownloadBox.isChecked());
        } else if (view == this.downloadButton) {
            // showGuide is cleared first and set back to true only when no download starts, so
            // onStop prepares the guide only when quick download was not taken.
            this.showGuide = false;
            AppSearchHelper.updateStore(this, (byte) 0, (byte) 4, (byte) 1);
            try {
                 if (downloadRequested) {
                     ServiceStartDialog dialog = new ServiceStartDialog(this, 5);
                 }
            } catch (Exception e) {
            }
            // A download starts only when the quick-update block is actually on screen and the box
            // is checked; isShown also requires every parent to be visible.
            if (this.quickUpdateLayout.isShown() && this.autoDownloadBox.isChecked()) {
                startDownload(this.getApplicationContext(), 0);
            } else {
                this.showGuide = true;
            }
            // Each entry type clears "isfirst" before finishing: type 0 goes to the home screen,
            // type 2 hands off through ImeIntentFactory, and type 1 just closes.
            switch (this.entryType) {
                 case 0:
                     try {
                         Intent intent = new Intent();
                         intent.setAction(Intent.ACTION_MAIN);
                         intent.addCategory(Intent.CATEGORY_HOME);
                         this.startActivity(intent);
                         // This runs inside the try after startActivity, so if launching the home
                         // screen throws, "isfirst" is not cleared.
                         AppSearchHelper.setPreference(this, "isfirst", false);
                     } catch (Exception e) {
                     }
                     finish();
                     break;
                 case 1:
                     AppSearchHelper.setPreference(this, "isfirst", false);
                     finish();
                     break;
                 case 2:
                     ImeIntentFactory.launchAction(this, (byte) 2, null);
                     AppSearchHelper.setPreference(this, "isfirst", false);
                     finish();
                     break;
            }
        }
    }

    /**
     * Opens a fixed address with ACTION_VIEW and finishes this activity, so callers need not call
     * finish themselves.
     */
    private void openWebsite() {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.setData(Uri.parse("http://m.appstore.example/app"));
        startActivity(i);
        finish();
    }

    /**
     * In the non-shortcut flow a configuration change clears showGuide, so onStop skips
     * AppSearchHelper.prepare unless the download button sets it again later.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (startFromShortcut) {
            return;
        }
        this.showGuide = false;
    }

    /**
     * Constructs an UpdateCheckDialog for this activity with the given flags (1 from the dialog, 0
     * from the download button); an exception during construction ends the method quietly.
     */
    private void startDownload(Context context, int flags) {
        try {
            UpdateCheckDialog detectUpdate = new UpdateCheckDialog(this, flags);
        } catch (Exception e) {
            return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra defaults to true, so a missing intent or a missing extra selects the shortcut
        // flow, which returns before any layout is built; below that return, getIntent() is known
        // to be non-null.
        if (getIntent() != null) {
            this.startFromShortcut = getIntent().getBooleanExtra("start_from_shortcut", true);
        } else {
            this.startFromShortcut = true;
        }
        if (this.startFromShortcut) {
            showPromptOrOpen();
            return;
        }
        AppSearchHelper.initAssets(this);
        downloadRequested = getIntent().getBooleanExtra("download_biword", false);
        clickedLogo = getIntent().getBooleanExtra("clickedlogo", false);
        // requestWindowFeature must run before setContentView, which buildLayout calls.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        buildLayout(this);
        // Listeners are attached here because buildLayout only stores the widgets.
        this.quickUpdateLayout.setOnClickListener(this);
        this.downloadButton.setOnClickListener(this);
        this.downloadButton.setText(AppSearchHelper.assetNames[1]);
        // A returning user has "isfirst" false, but a non-zero entry type always forces firstRun
        // back to true.
        firstRun = AppSearchHelper.getPreference(this, "isfirst", true);
        entryType = getIntent().getByteExtra("entry", (byte) 0);
        if (this.entryType != 0) {
            firstRun = true;
        }
        // Type 2 replaces the button text set above, and types 1 and 2 each record a different
        // value in the store.
        if (this.entryType == 2) {
            this.downloadButton.setText(AppSearchHelper.assetNames[7]);
            AppSearchHelper.updateStore(this, (byte) 0, (byte) 0, (byte) 1);
        }
        if (this.entryType == 1) {
            AppSearchHelper.updateStore(this, (byte) 0, (byte) 0, (byte) 2);
        }
    }

    /**
     * Only the non-shortcut flow reacts to the back key. For non-zero entry types it keeps
     * showGuide set, so onStop prepares the guide. For type 0 it clears both flags, so onStop
     * records nothing, and hands over to ImeGuiderActivity with state 17 and the download flag.
     * super is still called for every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!startFromShortcut && keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.entryType != 0) {
                showGuide = true;
                finish();
            } else {
                showGuide = false;
                guideEnabled = false;
                Intent guideActivity = new Intent(this, ImeGuiderActivity.class);
                guideActivity.putExtra("state", 17);
                guideActivity.putExtra("download_biword", this.downloadRequested);
                startActivity(guideActivity);
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The shortcut flow finishes whenever the activity stops, so it does not remain in the back
     * stack. In the other flow the two blocks are independent. The first prepares the guide and
     * clears "isfirst". The second records whether quick download was chosen and, when
     * isAppSearchInstalled is true, a further value; these updates are made before saveStore is
     * called.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (startFromShortcut) {
            finish();
        } else {
            if (showGuide && firstRun) {
                AppSearchHelper.prepare(this.getApplicationContext());
                AppSearchHelper.setPreference(this, "isfirst", false);
            }
            if (guideEnabled && firstRun) {
                AppSearchHelper.updateStore(this, (byte) 0, (byte) 3,
                        this.quickUpdateLayout.isShown() && this.autoDownloadBox.isChecked() ? (byte) 1: (byte) 0);
                if (AppSearchHelper.isAppSearchInstalled(this)) {
                    AppSearchHelper.updateStore(this, (byte) 0, (byte) 5, (byte) 1);
                }
                AppSearchHelper.saveStore(this, (byte) 0);
            }
        }
    }

    /**
     * Re-evaluated each time the window gains focus, so coming back from another screen can switch
     * which block is shown.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (startFromShortcut) {
            return;
        }
        if (hasFocus) {
            boolean searchAllowed = AppSearchHelper.isSearchAllowed(this);
            // Its return value is ignored; AppState.netStat is read right after it.
            DeviceInfo.isOnline(this);
            // check network
            switch (entryType) {
                 // Entry type 0 shows the quick-update block only on a first run with netStat 3
                 // and isAppSearchInstalled false, and the checkbox then mirrors isSearchAllowed;
                 // otherwise the plain hint is shown.
                 case 0:
                     if (firstRun && AppState.netStat == 3
                             && !AppSearchHelper.isAppSearchInstalled(this)) {
                         this.quickUpdateLayout.setVisibility(View.VISIBLE);
                         this.defaultLayout.setVisibility(View.GONE);
                         synchronized (AppState.class) {
                         if (searchAllowed) {
                             this.autoDownloadBox.setChecked(true);
                         } else {
                             this.autoDownloadBox.setChecked(false);
                         }
                     }
                     } else {
                         this.quickUpdateLayout.setVisibility(View.GONE);
                         this.defaultLayout.setVisibility(View.VISIBLE);
                     }
                     break;
                 case 1:
                 // Types 1 and 2 require isSearchAllowed; when it is false neither branch runs,
                 // and both blocks keep their current visibility, which is GONE on the first
                 // focus.
                 case 2: {
                     synchronized (AppState.class) {
                     if (searchAllowed && AppState.netStat == 3
                             && !AppSearchHelper.isAppSearchInstalled(this)) {
                         this.quickUpdateLayout.setVisibility(View.VISIBLE);
                         this.defaultLayout.setVisibility(View.GONE);
                         this.autoDownloadBox.setChecked(true);
                     }
                     else if (searchAllowed){
                         this.quickUpdateLayout.setVisibility(View.GONE);
                         this.defaultLayout.setVisibility(View.VISIBLE);
                     }
                     }
                     break;
                 }
            }
        }
    }

    // Started from the shortcut: asks once before opening the app page, otherwise opens it directly
    private void showPromptOrOpen() {
        AppSearchHelper.initAssets(this);
        DeviceInfo.isOnline(this);
        // "isclicked" is set to true as soon as the dialog is shown, not when a button is pressed,
        // so later launches take the else branch even if the dialog was dismissed without a
        // choice. Launches without netStat 3, or with isAppSearchInstalled true, also go straight
        // to openWebsite.
        if (AppState.netStat != 0 && AppState.netStat == 3
                 && !AppSearchHelper.isAppSearchInstalled(this)
                 && !AppSearchHelper.getPreference(this, "isclicked", false)) {
            // Both buttons use this activity as their listener, so the choice arrives in
            // onClick(DialogInterface).
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(
                    AppSearchHelper.assetNames[3])
                    .setTitle(AppSearchHelper.assetNames[2])
                    .setNegativeButton(AppSearchHelper.assetNames[4], this)
                    .setPositiveButton(AppSearchHelper.assetNames[5], this);
            AlertDialog dialog = builder.create();
            dialog.show();
            AppSearchHelper.setPreference(this, "isclicked", true);
        } else {
            openWebsite();
        }
    }
}
