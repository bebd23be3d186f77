/*
 * Builds the share screen for an incoming request intent, whose byte extra "action" selects the
 * flow. Types 1 and 2 replace the request with a plain-text ACTION_SEND intent. Type 4 tries to
 * share a bundled image straight to the requested app, and otherwise swaps in an untargeted image
 * share intent plus a caption. The constructor then inflates the layout and fills its list from
 * ShareTargetAdapter using the current intent, falling back to the system chooser when no targets
 * are found. The return button closes the hosting Activity.
 */
package com.baidu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.SysFileManager;
import com.baidu.input_epd.R;
import com.baidu.input_epd.wxapi.WxShareHelper;

import java.io.File;
import java.io.FileOutputStream;

public class ShareView extends LinearLayout implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        finishActivity();
    }

    public byte shareState = 0;

    private View shareView; // inflate得来的分享新view

    private Context mContext;

    private Intent intent;

    /**
     * Index into AppStrings.texts for the chooser title; it is 0 unless other code sets it.
     */
    public byte chooserIndex;

    public byte pendingFlag;

    public byte shareFlags;

    private String shareText;

    private byte shareType;

    private String[] shareStrings;

    public ShareView(Context context, Intent intent) {
        super(context);
        mContext = context;
        this.intent = intent; // 暂时保留，因为需要从里面取其它的东西，自己组装intent自用

        // A missing extra gives 0, which leaves the intent as received and selects the "share"
        // category.
        shareType = intent.getByteExtra("action", (byte) 0);

        switch (shareType) {
            case 1:
            case 2: {
                prepareIntent(intent); // 初始化intent，它将用于所有的分享类
                break;
            }

            // 春节分享
            case 4: {
                handleShareRequest();
            }
            default:
                break;
        }
        // Must run after the intent and shareText are settled, since setupListView reads both.
        inflateView();
        setupListView();
    }

    private Intent buildShareIntent(String pkgName, String content, Bitmap img) {
        Intent intent = new Intent();
        if (pkgName != null) {
            intent.setPackage(pkgName);
        }
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/jpeg");

        // store bitmap to a temporary file
        intent.putExtra(Intent.EXTRA_TEXT, content); // shared string content
        intent.putExtra("sms_body", content);
        // Loads the shared paths on demand so the path prefix used below is available.
        if (AppStrings.paths == null) {
            AppStrings.load(mContext, false);
        }
        String fileName = AppStrings.paths[8] + "spring.png";
        saveBitmap(fileName, img, Bitmap.CompressFormat.PNG);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + fileName));

        return intent;
    }

    /**
     * Replaces any existing file and compresses at quality 60; returns false for a null bitmap or
     * when opening or writing throws, and closes the stream whenever it was opened.
     */
    private boolean saveBitmap(String fileName, Bitmap img, Bitmap.CompressFormat format) {
        boolean ok = false;
        if (img == null) {
            return ok;
        }
        FileOutputStream out = null;
        try {
            File file = new File(fileName);
            if (file.exists()) {
                file.delete();
            }
            out = new FileOutputStream(file);
            img.compress(format, 60, out);
            ok = true;
        } catch (Exception e) {
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ex) {
                }
            }
        }
        return ok;
    }

    // Check whether a package installed
    private boolean isPackageInstalled(String pkgName) {
        // getPackageInfo throws NameNotFoundException for a package that is not installed, which
        // is the only case reported as false.
        boolean installed = true;
        try {
            mContext.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Does nothing when the context is not an Activity.
     */
    private void finishActivity() {
        if (mContext instanceof Activity) {
            ((Activity) mContext).finish();
        }
    }

    /**
     * Reads the "platform", "content", "title" and "webUrl" extras; any exception is swallowed,
     * leaving the intent unchanged and shareText unset.
     */
    private void handleShareRequest() {

        try {

            if (mContext != null && mContext instanceof Activity) {
                String platform = intent.getStringExtra("platform");
                Bitmap img = BitmapFactory.decodeResource(mContext.getResources(),
                        R.drawable.spring_activity_share);

                String content = intent.getStringExtra("content");

                boolean installed = isPackageInstalled(platform);

                if (installed) { // If the target application is installed, share to it directly
                    // WeChat is shared as a web page through WxShareHelper; any other installed
                    // app gets a targeted image intent.
                    if (platform.equals("com.tencent.mm")) { // Weixin integration
                        WxShareHelper.shareWebPage(
                                img,
                                intent.getStringExtra("title"),
                                intent.getStringExtra("webUrl"),
                                content, true);
                    }
                    else {
                        ((Activity) mContext).startActivity(buildShareIntent(platform, content, img));
                    }

                    // The bitmap has already been written to disk or handed to the share helper,
                    // so it is released here.
                    if (img != null && !img.isRecycled()) {
                        img.recycle();
                    }
                    // finish() only schedules closing; the constructor still goes on to inflate
                    // and set up the list.
                    finishActivity();
                    return;
                }
                else { // If the target application not installed, then show general share list
                    // The share strings are read once and then kept in the field.
                    if (shareStrings == null) {
                        // Load share text when necessary only
                        shareStrings = SysFileManager.read(mContext, "spring_bainian");
                    }

                    // Caption entry 3 is used for WeChat and entry 4 for any other platform.
                    shareText = (platform.equals("com.tencent.mm") ? shareStrings[3]
                            : shareStrings[4]);

                    // The intent is built with no package, so the list and chooser are not tied to
                    // the missing app.
                    intent = buildShareIntent(null, content, img);
                }
            }
        }
        catch (Exception ex) {

        }
    }



    /**
     * Inflated with no root, then added as this view's only child.
     */
    private void inflateView() {
        LayoutInflater layoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        shareView = layoutInflater.inflate(R.layout.share, null);
        addView(shareView);
    }

    private void setupListView() {

        ListView listView = (ListView) shareView.findViewById(R.id.shareListView); // shareview
        // Type 4 inserts the caption above contentView's first child, with 5 units of bottom
        // padding scaled by AppState.sysScale.
        if (shareType == 4) {
            if (AppStrings.paths == null) {
                AppStrings.load(mContext, false);
            }
            LinearLayout contentView = (LinearLayout) shareView.findViewById(R.id.contentView);
            TextView textView = new TextView(mContext);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(textView.getPaddingLeft(),
                    textView.getPaddingTop(), textView.getPaddingRight(),
                    (int) (5.0F * AppState.sysScale));
            textView.setText(shareText);
            textView.setTextColor(Color.BLACK);
            contentView.addView(textView, 0);
        }

        ShareTargetAdapter adapter = new ShareTargetAdapter(mContext, intent,
                listView, this);
        String category;
        // Type 1 maps to "wise_share", type 2 to "emoji_share", types 5 and 6 to "event_share",
        // and all other types, including 0 and 4, to "share".
        switch (shareType) {
            case 1: {
                category = "wise_share";
                break;
            }
            case 2: {
                category = "emoji_share";
                break;
            }
            case 5:
            case 6:
                category = "event_share";
                break;
            default:
                category = "share";
                break;
        }

        adapter.loadShareConfig(category); // 需要传一个标记

        // chooser 方式分享功能
        if (!adapter.queryShareTargets()) { // 没有取到任何分享可用标识
            // The fallback copy keeps the action, type and extras but not the package, so the
            // system chooser lists every matching app; the screen then finishes.
            String action = intent.getAction();
            String type = intent.getType();

            Intent chooserIntent = new Intent();
            chooserIntent.setAction(action);
            chooserIntent.setType(type);

            if (intent.getExtras() != null) {
                chooserIntent.putExtras(intent.getExtras());
            }

            mContext.startActivity(Intent.createChooser(chooserIntent, AppStrings.texts[chooserIndex]));
            finishActivity();
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);

        Button btReturn = (Button) shareView.findViewById(R.id.bt_return);
        btReturn.setOnClickListener(this);
    }

    /**
     * Reads shareType, so it must run after that field is set; the emoji extras are copied only
     * when all three are present, and the content goes to both EXTRA_TEXT and "sms_body".
     */
    public void prepareIntent(Intent intent) {
        String content = intent.getStringExtra("content");
        String emojiqq = null, emojiweixin = null, emojisms = null;
        if (shareType == 2) { // 表情分享须多取参数
            emojiqq = intent.getStringExtra("emojiQQ");
            emojiweixin = intent.getStringExtra("emojiWeixin");
            emojisms = intent.getStringExtra("emojiSms");
        }
        this.intent = new Intent(); // 重新生成，同时写入emoji内容，字符
        this.intent.setAction(Intent.ACTION_SEND);
        this.intent.setType("text/plain");
        if (emojiweixin != null && emojiqq != null && emojisms != null) {
            this.intent.putExtra("emojiQQ", emojiqq);
            this.intent.putExtra("emojiWeixin", emojiweixin);
            this.intent.putExtra("emojiSms", emojisms);
        }
        if (content != null) {
            this.intent.putExtra(Intent.EXTRA_TEXT, content); // emoji 内容
            this.intent.putExtra("sms_body", content); // 对emoji短信用这个字段
        }
    }

    public byte getShareType() {
        return shareType;
    }

}
