/*
 * Callback receiving download progress, outcome and package name.
 */
package com.baidu;

public interface ProgressListener {

    public void onProcessChanged(DownloadError error, int progress,
            String packageName, boolean success);

}
