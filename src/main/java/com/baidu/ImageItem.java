/*
 * Adds a download URL, local path, expected byte size and in-flight flag to ResourceItem.
 */
package com.baidu;

public class ImageItem extends ResourceItem {
	public int expectedSize = 0;

	public String url = null;

	public String localPath = null;

	public boolean loading;

	public ImageItem() {
		this.loading = false;
	}
}
