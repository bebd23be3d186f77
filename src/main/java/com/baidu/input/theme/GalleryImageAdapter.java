/*
 * Gives the gallery one image view per preview picture and decodes each picture from its local
 * file path whenever that position is shown. The owner sets the cell size with setSize before
 * views are created. It replaces the paths with setPictures, which refreshes the gallery; a count
 * of zero with null paths empties it.
 */
package com.baidu.input.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

public class GalleryImageAdapter extends BaseAdapter {
    private Context mContext;
    private String[] picturePaths;
    private int count;
    private int mWidth;
    private int mHeight;

    public GalleryImageAdapter(Context context) {
        mContext = context;
        count = 0;
        picturePaths = null;
    }

    /**
     * length becomes the item count on its own; getView shows no bitmap for positions past the end
     * of paths.
     */
    public void setPictures(int length, String[] paths) {
        count = length;
        picturePaths = paths;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // The size is applied only to newly created views, so a later setSize does not resize
        // recycled ones.
        if (convertView == null) {
            imageView = new ImageView(mContext);
            Gallery.LayoutParams params = new Gallery.LayoutParams(mWidth, mHeight);
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            imageView = (ImageView) convertView;
        }
        Bitmap bitmap = null;
        if (picturePaths != null && position < picturePaths.length) {
            // decodeFile yields null for a missing or unreadable file, which leaves the cell
            // blank.
            bitmap = BitmapFactory.decodeFile(picturePaths[position], null);
        }
        imageView.setImageBitmap(bitmap);
        return imageView;
    }

    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }
}
