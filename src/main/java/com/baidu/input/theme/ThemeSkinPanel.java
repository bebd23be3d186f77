/*
 * Skin tab of the theme screen: a GridView fed by SkinThumbnailAdapter. Tapping a cell opens a
 * detail dialog with download or apply, share, and for type-4 skins, delete. pendingId lets only
 * one dialog open at a time: it is set on a tap and reset by DialogDismissListener. When automatic
 * updates are disabled, download and share first launch action 37 and leave a callback in
 * ImeUserExperienceActivity.keyHandHost that finishes the step later. Download and apply results
 * return through onDownloaded and onApplied, which refresh the grid.
 */
package com.baidu.input.theme;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.ImeIntentFactory;
import com.baidu.input_epd.ImeThemeActivity;
import com.baidu.input_epd.ImeUserExperienceActivity;
import com.baidu.input_epd.R;

/**
 * <p>皮肤</p>
 */
public final class ThemeSkinPanel extends ThemeDetailView
        implements DialogInterface.OnClickListener, View.OnClickListener {

    SkinThumbnailAdapter adapter;
    /**
     * Index of the skin whose dialog is open, or -1 when none; a tap is ignored while this is 0 or
     * more.
     */
    int pendingId = -1;


    public ThemeSkinPanel(ImeThemeActivity activity) {
        super(activity);
    }


    /**
     * The confirm button is handled by DeleteConfirmListener; cancel has no listener and only
     * closes the dialog.
     */
    private final void showDeleteConfirm(final ThemeFileUtil skin) {
        String msg = String.format(getContext().getResources().getString(
                R.string.skin_delete_confirm), skin.name);
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setTitle(AppStrings.messages[42]);
        dialog.setMessage(msg);
        dialog.setPositiveButton(R.string.bt_confirm,
                new DeleteConfirmListener(this, skin));
        dialog.setNegativeButton(R.string.bt_cancel, null);
        dialog.create().show();
    }


    @Override
    protected final void onDownloaded(ThemeFileUtil skin) {
        skin.load(skin.path, true);
        if (skin.sizeLevel != 3) {
            ThemeManager.selectTypeItem(skin, true);
            Toast.makeText(this.getContext(),
                    AppStrings.messages[40], Toast.LENGTH_SHORT)
                    .show();
            adapter.notifyDataSetChanged();
        } else {
            showSkinDialog(skin);
        }
    }


    @Override
    protected final void onApplied(ThemeFileUtil skin) {
        adapter.notifyDataSetChanged();
    }


    @Override
    public final void clean() {
        super.clean();
        int count = gridView.getChildCount();
        for (int i = 0; i < count; i++) {
            ImageView thumbView = (ImageView) gridView.getChildAt(i).findViewById(R.id.skin_thumbnail);
            if (thumbView != null) {
                thumbView.setImageDrawable(null);
            }
        }
        System.gc();
    }


    /**
     * 显示皮肤详情对话框
     */
    public void showSkinDialog(ThemeFileUtil skin) {
        // Closes any dialog already open before building a new one. Only a skin without extractDir
        // gets the bundled official thumbnail; otherwise null goes to createDetailView.
        if (skin == null) {
            return;
        }
        Bitmap thumb;
        if (dialog != null) {
            dismissDialog();
        }
        AlertDialog.Builder build = new AlertDialog.Builder(this.getContext());
        build.setCancelable(false);
        if (skin.extractDir != null) {
            thumb = null;
        } else {
            thumb = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.theme_official_skin);
        }
        View v = createDetailView(skin, thumb);
        build.setView(v);
        build.setNeutralButton(R.string.bt_back, null);

        // sizeLevel 2 offers download. Other levels offer apply, or reapply when the skin is
        // already current.
        if (skin.sizeLevel == 2) {
            build.setPositiveButton(R.string.bt_download, this);
        } else {
            if (!skin.path.equals(((ImeThemeActivity) this.getContext()).currentSkinPath)) {
                build.setPositiveButton(R.string.bt_apply, this);
            } else {
                build.setPositiveButton(R.string.bt_reapply, this);
            }
        }

        // Calling setNeutralButton again replaces the earlier Back button, so type-4 skins get
        // Delete in that slot, routed to this panel's onClick.
        if (skin.type == 4) {
            build.setNeutralButton(R.string.delete, this);
        }

        build.setNegativeButton(R.string.str_share, this);

        dialog = build.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DialogDismissListener(this));
        //此处弹窗必须先show()，然后再设置宽度，否则无效
        if (!dialog.isShowing()) {
            dialog.show();
            Window w = dialog.getWindow();
            WindowManager.LayoutParams p = w.getAttributes();
            // Dialog width of 300 dp in pixels; at density 2.0 this is 600 px.
            p.width = (int) (300 * ImeThemeActivity.density);
            w.setAttributes(p);
        }
    }


    private GridView gridView;

    @Override
    public void init() {

        gridView = new GridView(getContext(), null);
        gridView.setVerticalScrollBarEnabled(false);
        int pad = (int) (8 * ImeThemeActivity.density);
        gridView.setPadding(pad, pad, pad, pad);
        gridView.setBackgroundColor(0xffdddddf);
        // Uses the same colour as the background for the scroll cache hint, so the cache is drawn
        // in the background colour while scrolling.
        gridView.setCacheColorHint(0xffdddddf);
        adapter = new SkinThumbnailAdapter(getContext(), this);
        gridView.setAdapter(adapter);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(gridView, param);

    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (detailView == null) {
            return;
        }
        ThemeFileUtil skin = (ThemeFileUtil) detailView.getTag();
        if (skin == null) {
            return;
        }

        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                if (skin.sizeLevel == 2) {
                    // The description is rebuilt from a fixed prefix plus the skin's token before
                    // any download starts.
                    skin.description = AppStrings.prefixes[29] + skin.token;
                    if (AppState.isAutoUpDisabled()) {
                        // With auto-update disabled, the download waits: ApplySkinCallback is
                        // stored and action 37 is launched with "17". That callback calls
                        // queueDownload when its view changes.
                        ImeUserExperienceActivity.keyHandHost = new ApplySkinCallback(this, skin);
                        ImeIntentFactory.launchAction(
                                getContext(), (byte) 37, "17");
                    } else {
                        queueDownload(skin, false);
                    }
                } else {
                    queueApply(skin, false);
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                if (AppState.isAutoUpDisabled()) {
                    // Same deferral for sharing: DownloadSkinCallback calls shareTheme later,
                    // after action 37 is launched with "18".
                    ImeUserExperienceActivity.keyHandHost = new DownloadSkinCallback(this, skin);
                    ImeIntentFactory.launchAction(
                            getContext(), (byte) 37, "18");
                } else {
                    shareTheme(skin.type, false, skin.path);
                }
                break;
            case DialogInterface.BUTTON_NEUTRAL: {
                showDeleteConfirm(skin);
            }
            default:
                break;
        }

    }

    @Override
    public void onClick(View v) {
        if (pendingId < 0) {
            pendingId = v.getId();
            ThemeFileUtil skin = ThemeManager.getTypeItem(pendingId);
            showSkinDialog(skin);
        }
    }


    @Override
    public final void update() {
        super.update();
        adapter.clean();
        int columns = getColumnNum();
        gridView.setNumColumns(columns);
        adapter.setColumns(columns);
        adapter.notifyDataSetChanged();
    }

}
