/*
 * Holds metadata for one downloadable resource; isComplete is true only when every string field is
 * non-empty and both size and time are positive.
 */
package com.baidu.input.pref;

import android.text.TextUtils;

public class ResourceItem {

    /*
     * 资源名称
     */
    public String name;

    /*
     * 资源所在目录
     */
    public String path;

    public String url;

    /*
     * 资源大小
     */
    public int size;

    public int time;

    public String checksum;

    /**
     * 判断资源信息是否完整
     */
    public final boolean isComplete() {
        return !TextUtils.isEmpty(name) && !TextUtils.isEmpty(path) && !TextUtils.isEmpty(url)
                && size > 0 && time > 0 && !TextUtils.isEmpty(checksum);
    }
}
