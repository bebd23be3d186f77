/*
 * Loads a skin image atlas and cuts it into SkinImage chunks. A load first parses a text
 * description (resource kind 2), whose callbacks size the chunk table and fill each chunk's
 * fields. It then decodes the image (kind 4) and slices it. Each chunk becomes a plain bitmap, or
 * a NinePatch built from a hand-made chunk when it has a stretch region and no paddings. The
 * static scratch buffers are shared by all instances: patchBytes and intScratch are dropped after
 * each load, while pixelBuffer is kept for reuse.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;

public final class NinePatchLoader extends KeyMapBase {
    // wasDeserialized, x div count, y div count, color count
    private static final byte[] patchHeader = {1, 2, 2, 9};
    public static byte[] intScratch;
    public static byte[] patchBytes;
    /**
     * Indexed from 1 to chunkCount; slot 0 is never filled by the loaders.
     */
    public SkinImage[] chunks;
    public int chunkCount = 0;
    /**
     * The decoded atlas, held only for the length of a load.
     */
    private Bitmap bitmap;
    public static int[] pixelBuffer;

    /**
     * Writes the value little-endian into intScratch; buildPatch copies those four bytes out after
     * each call.
     */
    private static final void writeInt(int value) {
        if (intScratch == null) {
            intScratch = new byte[4];
        }
        intScratch[3] = (byte) (value >> 24);
        intScratch[2] = (byte) (value >> 16);
        intScratch[1] = (byte) (value >> 8);
        intScratch[0] = (byte) value;
    }

    // Builds a serialized nine-patch chunk with one stretchable area in each direction.
    public static final void buildPatch(int leftDiv, int left, int topDiv, int top, int right, int bottom) {
        // The result is 84 bytes, and bytes 4-11 stay zero.
        patchBytes = new byte[84];
        System.arraycopy(patchHeader, 0, patchBytes, 0, 4);
        // The words at 12-27 take the x start, width minus x end, the y start, and height minus y
        // end. Offset 28 takes zero, 32-39 the x pair and 40-47 the y pair. E.g. a region spanning
        // x 10..30 in width 40 writes 10 and 10, then the pair 10, 30.
        for (int offset = 12; offset < patchBytes.length; offset += 4) {
            switch (offset) {
                case 12:
                case 32:
                    writeInt(leftDiv);
                    break;
                case 16:
                    writeInt(right - left);
                    break;
                case 20:
                case 40:
                    writeInt(topDiv);
                    break;
                case 24:
                    writeInt(bottom - top);
                    break;
                case 28:
                    writeInt(0);
                    break;
                case 36:
                    writeInt(left);
                    break;
                case 44:
                    writeInt(top);
                    break;
                default:
                    // Offsets 48-80 are the nine color words; only the low byte of each is set to
                    // 1.
                    patchBytes[offset] = 1;
                    continue;
            }
            System.arraycopy(intScratch, 0, patchBytes, offset, 4);
        }
    }

    /**
     * Each chunk's padRect is its source rectangle in the atlas. A chunk whose rectangle falls
     * outside the image or is empty is skipped and left without a bitmap.
     */
    private final void buildChunks() {
        int reuse = 0;
        for (int index = 1; index <= chunkCount; index++) {
            if (chunks[index] != null) {
                Rect padRect = chunks[index].padRect;
                int width = padRect.width();
                int height = padRect.height();
                Bitmap piece;
                // This path copies the pixels, passes them through GlSetNight, and builds a new
                // ARGB_8888 bitmap. It never reuses the source, so the source is recycled at the
                // end.
                if (PrefConfig.feature32Enabled) {
                    if (padRect.left < 0 || padRect.top < 0 || width <= 0 || height <= 0
                            || padRect.right > bitmap.getWidth() || padRect.bottom > bitmap.getHeight()) {
                        continue;
                    }
                    int size = width * height;
                    // The buffer grows only when a chunk needs more pixels, and it is kept across
                    // chunks and loads.
                    if (pixelBuffer == null || pixelBuffer.length < size) {
                        pixelBuffer = new int[size];
                    }
                    bitmap.getPixels(pixelBuffer, 0, width, padRect.left, padRect.top, width, height);
                    com.baidu.input.pub.AppState.core.GlSetNight(pixelBuffer, size);
                    piece = Bitmap.createBitmap(pixelBuffer, width, height, Bitmap.Config.ARGB_8888);
                } else {
                    // a single chunk covering the whole image uses the decoded bitmap directly
                    if (chunkCount == 1) {
                        // A single chunk that covers the whole image uses the decoded bitmap
                        // itself instead of a copy.
                        reuse = bitmap.getWidth() == width && bitmap.getHeight() == height ? 1 : 0;
                    }
                    if (reuse != 0) {
                        piece = bitmap;
                    } else {
                        if (padRect.left < 0 || padRect.top < 0 || width <= 0 || height <= 0
                                || padRect.right > bitmap.getWidth() || padRect.bottom > bitmap.getHeight()) {
                            continue;
                        }
                        piece = Bitmap.createBitmap(bitmap, padRect.left, padRect.top, width, height);
                    }
                }
                Rect region = chunks[index].rect;
                // The stretch region is clamped into the source rectangle. If the clamped region
                // is empty, the chunk gets neither a nine-patch nor a bitmap.
                if (chunks[index].paddings == null && region != null) {
                    if (region.left < padRect.left) {
                        region.left = padRect.left;
                    }
                    if (region.top < padRect.top) {
                        region.top = padRect.top;
                    }
                    if (region.right > padRect.right) {
                        region.right = padRect.right;
                    }
                    if (region.bottom > padRect.bottom) {
                        region.bottom = padRect.bottom;
                    }
                    if (region.width() > 0 && region.height() > 0) {
                        chunks[index].color = piece.getPixel(region.centerX() - padRect.left, region.centerY() - padRect.top);
                        // Coordinates are made relative to the piece; e.g. padRect (100,50,140,90)
                        // and region (110,60,130,80) give a 40x40 piece that stretches over 10..30
                        // on both axes, with the color sampled at (20,20).
                        buildPatch(region.left - padRect.left, region.right - padRect.left, region.top - padRect.top,
                                region.bottom - padRect.top, width, height);
                        chunks[index].ninePatch = new NinePatch(piece, patchBytes, null);
                    }
                } else {
                    chunks[index].bitmap = piece;
                }
            }
        }
        // The source is recycled only when no chunk kept it as its own bitmap.
        if (reuse == 0) {
            bitmap.recycle();
        }
    }

    /**
     * Resolves the asset path and reads the description and the image from the same resolved name,
     * with kinds 2 and 4.
     */
    public final void loadFromAssets(String name) {
        String resolved = com.baidu.input.pub.AppStrings.resolvePath(name, true);
        data = loadResource(resolved, (byte) 2);
        parse(data, true);
        data = loadResource(resolved, (byte) 4);
        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        buildChunks();
        bitmap = null;
        patchBytes = null;
        intScratch = null;
    }

    /**
     * Same sequence as loadFromAssets, but the data is read through SysFileManager from the scaled
     * resource directory.
     */
    public final void loadFromFile(String name) {
        String resolved = com.baidu.input.pub.SysFileManager.getScaledResPath() + name;
        data = com.baidu.input.pub.SysFileManager.load(sContext, com.baidu.input.pub.AppStrings.resolveEntry(resolved, (byte) 2));
        parse(data, true);
        data = com.baidu.input.pub.SysFileManager.load(sContext, com.baidu.input.pub.AppStrings.resolveEntry(resolved, (byte) 4));
        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        buildChunks();
        bitmap = null;
        patchBytes = null;
        intScratch = null;
    }

    /**
     * A new chunk object is created at curIndex when its section opens, and only if the table
     * exists and the index is in range.
     */
    @Override
    protected final void onSection(int section) {
        switch (section) {
            case 4803911:
                if (chunks != null && curIndex >= 0 && curIndex < chunks.length) {
                    chunks[curIndex] = new SkinImage();
                }
                break;
        }
    }

    /**
     * Releases chunks 1..chunkCount and then drops the table.
     */
    public final void clean() {
        if (chunks != null) {
            for (int i = 1; i <= chunkCount; i++) {
                if (chunks[i] != null) {
                    chunks[i].clean();
                    chunks[i] = null;
                }
            }
            chunks = null;
        }
    }

    @Override
    protected final void onValue(int section, int id, int value) {
        switch (section) {
            case 4672591:
                switch (id) {
                    case 43:
                        // The table gets one extra slot because chunks are numbered from 1. A
                        // negative count gives a table with only the unused slot 0.
                        chunkCount = parseDecimal(value);
                        if (chunkCount < 0) {
                            chunkCount = 0;
                        }
                        chunks = new SkinImage[chunkCount + 1];
                        return;
                }
                return;
            case 4803911:
                // Fields for a chunk that its section did not create are ignored.
                if (chunks != null && curIndex >= 0 && curIndex < chunks.length && chunks[curIndex] != null) {
                    chunks[curIndex].readField(id, token, value);
                }
                break;
        }
    }
}
