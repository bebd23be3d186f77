package com.baidu;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the nine-patch part of the platform's image decoder, which Robolectric's legacy
 * graphics leave out: a drawable compiled from a .9.png gets the chunk the platform gives it (the
 * file's npTc chunk, its 32-bit fields turned from file order to the device's little-endian).
 */
@Implements(BitmapFactory.class)
public class ShadowNinePatchDecoding extends ShadowBitmapFactory {

    @Implementation
    protected static Bitmap decodeResource(Resources res, int id, BitmapFactory.Options options) {
        Bitmap bitmap = ShadowBitmapFactory.decodeResource(res, id, options);
        byte[] chunk = null;
        try (InputStream in = res.openRawResource(id)) {
            ByteBuffer png = ByteBuffer.wrap(in.readAllBytes());
            // A PNG file opens with an 8-byte signature, so the first chunk starts at offset 8.
            png.position(8);
            // Each chunk needs at least 12 bytes: a 4-byte length, a 4-byte type and a 4-byte CRC
            // after the data. The loop stops at the first npTc chunk.
            while (png.remaining() >= 12 && chunk == null) {
                int length = png.getInt();
                int type = png.getInt();
                if (type == 0x6e705463) { // "npTc"
                    chunk = new byte[length];
                    png.get(chunk);
                } else {
                    // Skips this chunk's data and its 4-byte CRC to reach the next chunk's length.
                    png.position(png.position() + length + 4);
                }
            }
        } catch (Exception e) {
            // An unreadable resource or a truncated chunk both leave the bitmap without a chunk.
            chunk = null;
        }
        if (bitmap != null && chunk != null) {
            ByteBuffer in = ByteBuffer.wrap(chunk);
            ByteBuffer out = ByteBuffer.wrap(chunk.clone()).order(ByteOrder.LITTLE_ENDIAN);
            // The first 4 bytes are copied as they are. Each later whole 32-bit word is re-read
            // big-endian and written little-endian, so 00 00 00 05 becomes 05 00 00 00. A trailing
            // partial word is kept unchanged.
            for (int i = 4; i + 4 <= chunk.length; i += 4) {
                out.putInt(i, in.getInt(i));
            }
            ReflectionHelpers.callInstanceMethod(bitmap, "setNinePatchChunk",
                    ReflectionHelpers.ClassParameter.from(byte[].class, out.array()));
        }
        return bitmap;
    }
}
