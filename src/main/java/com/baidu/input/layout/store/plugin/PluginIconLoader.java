/*
 * Shows plugin icons in StoreImageViews. It looks first in a static in-memory cache shared by all
 * loaders, then in a file on disk, and, if downloading is enabled, finally fetches the file on a
 * thread pool. A download hands the view its file path, cache id and an IconLoadHandler, which
 * later decodes the file and fills the cache. release stops the handler and the pool.
 */
package com.baidu.input.layout.store.plugin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.baidu.input.network.DownloadResReq;
import com.baidu.input_epd.R;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PluginIconLoader {

    protected ExecutorService executor;
    protected byte threadCount;
    /**
     * Passed to each DownloadResReq. Nothing here assigns it, so it stays 0 unless a subclass sets
     * it.
     */
    protected byte downloadMode;
    protected boolean downloadEnabled;
    protected IconLoadHandler handler;

    /**
     * Maps a cache id to a SoftReference of a Bitmap, so cached icons can be reclaimed under
     * memory pressure. The first loader creates it and every loader shares it. As a TreeMap with
     * natural ordering, it needs non-null String keys.
     */
    static TreeMap iconCache;

    public PluginIconLoader(boolean downloadEnabled) {
        this.threadCount = 0x05;
        if (iconCache == null) {
            iconCache = new TreeMap();
        }
        handler = new IconLoadHandler();
        this.downloadEnabled = downloadEnabled;
    }

    public void showImage(String httpUrl, StoreImageView imageView, Bitmap defaultBitmap, String iconPath, String iconName) {
        // The arguments move one place: iconPath becomes the file name with no directory, and
        // iconName becomes the cache key.
        loadImage(httpUrl, imageView, defaultBitmap, null, iconPath, iconName);
    }

    /**
     * load the image from the cache or the local dir, downloading it when missing
     * @param imageUrl the internet url for download
     * @param imageView The view to set the image
     * @param iconPath the icon path to store the icon
     * @param iconName icon name
     * @param cacheId the key of the image in the cache
     */
    public void loadImage(String imageUrl, StoreImageView imageView, Bitmap defaultBitmap,
            String iconPath, String iconName, String cacheId) {
        Bitmap bitmap = null;
        bitmap = getCachedBitmap(cacheId);
        if (bitmap != null && !bitmap.isRecycled()) {
            imageView.setImageBitmap(bitmap);
        } else {
            //cache miss
            String iconFilePath = iconPath == null ? iconName : (iconPath + File.separator + iconName);
            File iconFile = new File(iconFilePath);
            if(iconFile.exists()) {
                bitmap = BitmapFactory.decodeFile(iconFile.getPath());
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                    iconCache.put(cacheId, new SoftReference(bitmap));
                }
            } else if (downloadEnabled) {
                imageView.setImageResource(R.drawable.plugin_store_default_icon);
                if (iconPath != null) {
                    File dirFile = new File(iconPath);
                    if (!dirFile.exists()) {
                        // If the directory cannot be created, the download is skipped and the
                        // placeholder icon stays.
                        boolean isMkdir = dirFile.mkdirs();
                        if (!isMkdir) {
                            return;
                        }
                    }
                }
                //do not have cache,so download it
                startDownload(imageUrl, imageView, iconFilePath, cacheId);
            }
        }
    }

    protected void startDownload(String imageUrl, StoreImageView imgView, String iconFilePath, String cacheId) {
        // The view must get its path, handler and cache id before the task runs, because
        // IconLoadHandler reads the path and cache id back from the view.
        imgView.initData(iconFilePath, handler, cacheId);
        if (null == executor)
            executor = Executors.newFixedThreadPool(threadCount);

        executor.execute(new DownloadResReq(imgView, downloadMode, imageUrl, iconFilePath, false, false));
    }

    protected Bitmap getCachedBitmap(String cacheId) {
        Bitmap bitmap = null;
        if (iconCache.containsKey(cacheId)) {
            bitmap = (Bitmap) ((SoftReference) iconCache.get(cacheId)).get();
        }
        // Entries whose bitmap was cleared or recycled are removed, so a miss also cleans the
        // cache.
        if (bitmap == null || bitmap.isRecycled()) {
            iconCache.remove(cacheId);
            bitmap = null;
        }
        return bitmap;
    }

    public void release() {
        if (handler != null) {
            // Pending decode messages are dropped so no view is updated after release. Downloads
            // already queued or running still finish after shutdown.
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;

        if (null != executor) {
            executor.shutdown();
        }
        executor = null;
    }
}
