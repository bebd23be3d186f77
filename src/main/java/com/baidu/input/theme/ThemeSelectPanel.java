/*
 * Panel for choosing and applying an installed theme. A ThemeGallery lists the ThemeManager items,
 * the arrows page through it, and the share button applies the selected item. Indices 0 and 1 are
 * special: applySelection uses the current skin path for both, and index 1 also sets reset. The
 * saved "selectSavePath" preference locates the selection after an apply or update, and
 * PreviewThread is started for that item. A task result of 102 posts ThumbnailLoader, which shows
 * the preview and enables sharing. The field x carries an item index between the dialog callbacks.
 */
package com.baidu.input.theme;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.PreviewThread;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input.pub.ImeIntentFactory;
import com.baidu.input_epd.ImeCropImageActivity;
import com.baidu.input_epd.ImeThemeActivity;
import com.baidu.input_epd.ImeUserExperienceActivity;
import com.baidu.input_epd.R;

/**
 * 选择主题的面板
 */

public final class ThemeSelectPanel extends ThemeDetailView implements
        DialogInterface.OnClickListener, View.OnClickListener,
        AdapterView.OnItemClickListener, ThemeListener {
    private ImageView leftArrow;

    /**
     * The dialog now showing, either the type-1 menu or the delete confirmation; clean and a menu
     * choice dismiss it.
     */
    private AlertDialog dialog2;

    ImageView preview;

    private ThemeGallery skinList;

    View shareButton;

    /**
     * Index of the item last queued, or the item a pending delete dialog refers to;
     * onClick(DialogInterface, int) reads it.
     */
    private int x;

    private ImageView rightArrow;

    public ThemeSelectPanel(ImeThemeActivity activity) {
        super(activity);
    }

    /**
     * Searches linearly for the item whose extractDir equals the saved preference. It returns 0
     * when there are no preferences, no saved value or no match.
     */
    private int findSelectedIndex() {
        int k = 0;
        SharedPreferences pref = AppState.getPrefs(getContext());
        if (pref != null) {
            String name = pref.getString("selectSavePath", null);
            if (name != null) {
                final int count = ThemeManager.getItemCount();
                int i = 0;
                while (i < count) {
                    if (name.equals(ThemeManager.getItem(i).extractDir)) {
                        k = i;
                        break;
                    } else {
                        i++;
                    }
                }
            }
        }
        return k;
    }

    final void applySelection() {
        final int i = skinList.getSelection();
        byte type;
        String name;
        boolean reset = false;
        // The first two indices apply the activity's current skin path: a null path, or one equal
        // to the label_def string, gives type 3 with a null name; any other path gives type 4.
        // Other indices take the type and path from their item.
        if (i < 2) {
            name = ((ImeThemeActivity) getContext()).currentSkinPath;
            if (name == null
                    || name
                            .equals(((ImeThemeActivity) getContext())
                                    .getString(R.string.label_def))) {
                name = null;
                type = 3;
            } else {
                name = ((ImeThemeActivity) getContext()).currentSkinPath;
                type = 4;
            }
            if (i == 1) {
                reset = true;
            }
        } else {
            final ThemeFileUtil item = ThemeManager.getItem(i);
            type = item.type;
            name = item.path;
        }
        shareTheme(type, reset, name);
    }

    @Override
    public void onTaskResult(int v, int arg) {
        super.onTaskResult(v, arg);
        switch (v) {
        case 102:
            // 加载缩略图
            post(new ThumbnailLoader(this));
            break;
        }
    }

    @Override
    protected void onDownloaded(ThemeFileUtil theme) {
    }

    @Override
    protected void onApplied(ThemeFileUtil theme) {
        // The share button stays disabled until ThumbnailLoader runs for the new preview.
        skinList.setSelection(findSelectedIndex());
        shareButton.setEnabled(false);
        PreviewThread.startGeneration(this, ThemeManager.getItem(skinList
                .getSelection()), getContext());
    }

    /**
     * 释放资源
     */
    @Override
    public final void clean() {
        super.clean();
        if (dialog2 != null) {
            dialog2.dismiss();
            dialog2 = null;
        }
        skinList.clean();
        // The image view drops the preview before the bitmap is recycled, so it never tries to
        // draw a recycled bitmap.
        preview.setImageDrawable(null);
        PreviewThread.recyclePreviewBitmap();
        System.gc();
    }

    /**
     * 在滑动到边缘（或者停止）时回调此方法
     * 
     * @param direction 滚动到的边缘方向（即边缘按钮），0代表滚动停止
     */
    @Override
    public void onScrollEdgeChanged(int direction) {
        // Any value other than 0 to 3 leaves both arrows as they are.
        switch (direction) {
        // 停止滚动或者到了中部时，开启左右按钮
        case 0:
            leftArrow.setVisibility(View.VISIBLE);
            rightArrow.setVisibility(View.VISIBLE);
            break;
        // 到了左边
        case 1:
            leftArrow.setVisibility(View.INVISIBLE);
            rightArrow.setVisibility(View.VISIBLE);
            break;
        // 到了右边
        case 2:
            leftArrow.setVisibility(View.VISIBLE);
            rightArrow.setVisibility(View.INVISIBLE);
            break;
        // 左右边
        case 3:
            leftArrow.setVisibility(View.INVISIBLE);
            rightArrow.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onItemClick2(int position) {
        final ThemeFileUtil skin = ThemeManager.getItem(position);
        if (skin != null) {
            // Without an SD card only a toast is shown; nothing is applied or opened.
            if (!AppState.hasSDcard) {
                Toast.makeText(
                        getContext(),
                        getContext().getResources().getString(
                                R.string.sdcard_removed), Toast.LENGTH_SHORT)
                        .show();
                return;
            }

            // A type-1 item opens a two-entry menu instead of being applied; the chosen entry
            // reaches onItemClick(AdapterView, ...) as position 0 or 1, and x is left unchanged.
            if (skin.type == 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        getContext());
                builder.setTitle(ImeThemeActivity.themeParseData[26]);
                ArrayAdapter<String> menuItemAdapter = new ArrayAdapter<String>(
                        getContext(), android.R.layout.select_dialog_item,
                        new String[] { ImeThemeActivity.themeParseData[27],
                                ImeThemeActivity.themeParseData[28] });

                ListView lv = new ListView(getContext());
                lv.setAdapter(menuItemAdapter);
                lv.setOnItemClickListener(this);
                lv.setCacheColorHint(0);
                builder.setView(lv);
                builder.setInverseBackgroundForced(true);
                dialog2 = builder.create();
                dialog2.show();
            } else {
                x = position;
                queueApply(skin, false);
            }
        }
    }

    @Override
    public void onItemLongClick(int selectedPos) {
        // Indices 0 and 1 cannot be long-pressed for deletion.
        if (selectedPos >= 2) {
            if (!AppState.hasSDcard) {
                Toast.makeText(
                        getContext(),
                        getContext().getResources().getString(
                                R.string.sdcard_removed), Toast.LENGTH_SHORT)
                        .show();
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.del_theme);
            builder.setPositiveButton(R.string.bt_confirm, this);
            builder.setNegativeButton(R.string.bt_cancel, this);
            builder.setCancelable(false);
            dialog2 = builder.create();
            dialog2.show();
            // The buttons are pressed only after show returns, so x is set before onClick reads
            // it.
            x = selectedPos;
        }
    }

    @Override
    protected final void init() {
        DeviceInfo.getSysParam(getResources());
        // 加载主题选择面板布局文件
        final LinearLayout l = (LinearLayout) ((Activity) getContext())
                .getLayoutInflater().inflate(R.layout.thm_theme_select, null);
        final FrameLayout layout = (FrameLayout) l.findViewById(R.id.theme_list);
        skinList = new ThemeGallery(getContext());
        skinList.setListener(this);
        layout.addView(skinList, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        preview = (ImageView) l.findViewById(R.id.preview);
        leftArrow = (ImageView) l.findViewById(R.id.left_arrow);
        rightArrow = (ImageView) l.findViewById(R.id.right_arrow);
        shareButton = l.findViewById(R.id.btshare);
        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        addView(l);
    }

    @Override
    public final void onClick(DialogInterface dialog, int button) {
        // Only the positive button acts; the negative button just closes the dialog.
        if (button == DialogInterface.BUTTON_POSITIVE) {
            ThemeManager.selectItem(x, true);
            // If the affected item was the gallery's selection, item 0 is queued and x is reset to
            // 0.
            if (x == skinList.getSelection()) {
                final ThemeFileUtil skin = ThemeManager.getItem(0);
                x = 0;
                queueApply(skin, false);
            }
            // Refreshes the selection from the saved preference and then redraws the gallery.
            skinList.setSelection(findSelectedIndex());
            skinList.update();
        }
    }

    @Override
    public final void onClick(View v) {
        final int id = v.getId();
        switch (id) {
        case R.id.left_arrow:
            skinList.scrollByPage(-1);
            break;
        case R.id.right_arrow:
            skinList.scrollByPage(1);
            break;
        case R.id.btshare:
            // In this mode, sharing launches action 37 and leaves a ShareCallback in
            // ImeUserExperienceActivity.keyHandHost, so the selection is applied when that screen
            // reports a view change. Otherwise it is applied at once.
            if (AppState.isAutoUpDisabled()) {
                ImeIntentFactory.launchAction(getContext(),
                        (byte) 37, "19");
                ImeUserExperienceActivity.keyHandHost = new ShareCallback(this);
            } else {
                applySelection();
            }
            break;
        }
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position,
            long id) {
        // Closes the type-1 menu before starting the crop screen.
        if (dialog2 != null) {
            dialog2.dismiss();
            dialog2 = null;
        }
        String output = AppStrings.paths[8] + AppStrings.paths[29];
        try {
            Intent intent = new Intent();
            intent.setClass(getContext(), ImeCropImageActivity.class);
            intent.putExtra("output", output);
            intent.putExtra("transfer", true);
            intent.putExtra("key", 48424);
            // The menu position tells the crop screen which entry was picked; the result comes
            // back to the activity with request code 5, and a failure to start it is ignored.
            intent.putExtra("type", position);
            ((Activity) getContext()).startActivityForResult(intent,
                    5);
        } catch (Exception e) {
        }
    }

    /**
     * Queues item 1 and records its index in x, the same path onItemClick2 takes for an ordinary
     * item.
     */
    public final void selectDefaultSkin() {
        final ThemeFileUtil skin = ThemeManager.getItem(1);
        x = 1;
        queueApply(skin, false);
    }

    @Override
    public final void update() {
        // Hides the share button, refreshes the gallery and its selection, brings the button back
        // with an animation but disabled, then starts preview generation; ThumbnailLoader enables
        // the button later.
        super.update();
        shareButton.setVisibility(View.INVISIBLE);
        skinList.update();
        skinList.setSelection(findSelectedIndex());
        shareButton.setAnimation(AnimationUtils.loadAnimation(getContext(),
                R.anim.theme_share_button_translate));
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setEnabled(false);
        PreviewThread.startGeneration(this, ThemeManager.getItem(skinList
                .getSelection()), getContext());
    }
}
