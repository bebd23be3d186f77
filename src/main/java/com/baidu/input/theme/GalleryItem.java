/*
 * Holds one gallery cell's image path and decoded thumbnail, and whether ThemeGallery may recycle
 * that thumbnail.
 */
package com.baidu.input.theme;

import android.graphics.Bitmap;

class GalleryItem {

    final ThemeGallery gallery;
    
    public String path;

    public boolean recyclable;

    public Bitmap thumb;

    GalleryItem(ThemeGallery gallery) {
        this.gallery = gallery;
        this.recyclable = true;
    }  
}
