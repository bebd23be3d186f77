package com.baidu.input.theme.crop;

/**
 * What a touch on the crop region is doing: nothing, moving the whole region, or pulling an edge
 * to resize it (CropRegion draws the edge handles only then).
 */
public enum CropMode {
	/**
	 * With None, a touch leaves the region as it is.
	 */
	None, Move, Grow
}
