/*
 * Clears a PageGalleryView's cached positions and visible range when its adapter data changes or
 * is invalidated. A change also relays out the children and posts a redraw, while invalidation
 * drops every child without requesting layout and scrolls back to the origin.
 */
package com.baidu.input.layout.widget;

import android.database.DataSetObserver;

/**
 * DataSetObserver implementation, used to reset the cached data as appropriate.
 */
class PageGalleryObserver extends DataSetObserver {
    final PageGalleryView gallery;

    PageGalleryObserver(PageGalleryView gallery) {
        this.gallery = gallery;
    }

    @Override
    public void onChanged() {
        for (int i = 0; i < gallery.cachedPositions.length; i++) {
            gallery.cachedPositions[i] = -1;
        }
        gallery.firstVisible = gallery.lastVisible = -1;
        gallery.layoutChildren();
        gallery.postInvalidate();
    }

    @Override
    public void onInvalidated() {
        for (int i = 0; i < gallery.cachedPositions.length; i++) {
            gallery.cachedPositions[i] = -1;
        }
        gallery.firstVisible = gallery.lastVisible = -1;
        gallery.removeAllViewsInLayout();
        gallery.scrollTo(0, 0);
    }
}
