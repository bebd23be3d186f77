/*
 * Grid adapter for the skin list: one cell per ThemeManager entry, each with a thumbnail, a name
 * and an "applied" marker. getView binds a cell at once with a gray placeholder image. It then
 * asks the base adapter to load the real thumbnail later through postLoadMessage. updateItemView
 * puts the loaded bitmap into the image view. Each cell's view id is set to its position, and the
 * panel's click listener reads that id back to find the skin.
 */
package com.baidu.input.theme;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.input_epd.ImeThemeActivity;
import com.baidu.input_epd.R;

/**
 * <p>皮肤缩略图适配器</p>
 */
public final class SkinThumbnailAdapter extends ThemeBaseAdapter {

    /**
     * Click listener set on every cell; ThemeSkinPanel passes itself here.
     */
    View.OnClickListener clickListener;

    public SkinThumbnailAdapter(Context c, View.OnClickListener clickListener) {
        super(c);
        this.clickListener = clickListener;
    }


    @Override
    protected void updateItemView(View convertView, int i, int position) {
        if (convertView != null) {
            Bitmap thumb;
            if (i == 0) {
                thumb = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.theme_official_skin);
            } else {
                ThemeFileUtil skin = ThemeManager.getTypeItem(i);
                if (skin == null || skin.extractDir == null) {
                    return;
                }
                thumb = decodeFile(skin.extractDir);
            }
            if (thumb != null) {
                ((ImageView) convertView).setScaleType(ImageView.ScaleType.FIT_XY);
                ((ImageView) convertView).setImageBitmap(thumb);
            }
        }
    }


    @Override
    public int getCount() {
        return ThemeManager.getTypeCount();
    }


    /**
     * Returns the position itself, boxed, because callers look skins up in ThemeManager by index.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) ((Activity) mContext).getLayoutInflater();
        View v = null;
        if (null == convertView) {
            v = inflater.inflate(R.layout.thm_skin_item, null);
        } else {
            v = convertView;
        }
        // The panel's onClick turns this id back into a skin index, so it must equal the adapter
        // position, even for a recycled view.
        v.setId(position);
        ThemeFileUtil skin = ThemeManager.getTypeItem(position);
        String fname = null, fpath = null;
        if (skin != null) {
            fname = skin.name;
            fpath = skin.path;
        }
        v.setOnClickListener(clickListener);
        ImageView img = (ImageView) v.findViewById(R.id.skin_thumbnail);
        // Clears any bitmap left from the cell's last position before it is reused.
        img.setImageBitmap(null);
        img.setVisibility(View.VISIBLE);
        img.setScaleType(ImageView.ScaleType.FIT_XY);
        TextView t = (TextView) v.findViewById(R.id.name);
        t.setTextColor(0xffebebed);
        t.setText(fname);
        View appliedTip = v.findViewById(R.id.skin_applied);
        // The marker is shown only when the skin's path equals the activity's currentSkinPath; a
        // null path always hides it.
        if (fpath != null && (fpath.equals(((ImeThemeActivity) mContext).currentSkinPath))) {
            appliedTip.setVisibility(View.VISIBLE);
        } else {
            appliedTip.setVisibility(View.GONE);
        }
        // Cancels any thumbnail load still pending for a recycled view, so an older position's
        // image cannot land in this cell.
        cancelLoad(img);
        img.getLayoutParams().width = thumbWidth;
        img.getLayoutParams().height = thumbHeight;
        img.setScaleType(ImageView.ScaleType.CENTER);
        img.setBackgroundColor(Color.GRAY);
        img.setImageBitmap(defaultSkinBitmap);
        // Shows the placeholder now and schedules the real thumbnail load for this position
        // through the base adapter.
        postLoadMessage(img, position, 0, 100);

        return v;
    }

}
