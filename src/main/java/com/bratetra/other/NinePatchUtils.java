/*
 * Turns a raw .9.png asset, which still has its one-pixel guide border, into a NinePatchDrawable
 * at runtime. loadDrawable calls loadAssetBitmap, which calls decodeNinePatch. decodeNinePatch
 * builds a chunk from the border pixels with buildNinePatchChunk, crops the border off, and
 * attaches the chunk to the bitmap through reflection. loadDrawable then reads the padding back
 * out of that chunk. The chunk is a 32-byte header followed by the x divs, the y divs and one int
 * per region, all little-endian.
 */
package com.bratetra.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

public class NinePatchUtils {

    /**
     * Only static methods, so no instances are made.
     */
    private NinePatchUtils() {
    }

    public static Drawable loadDrawable(Context context, String fileName) throws Exception {
        Bitmap bitmap = loadAssetBitmap(context, fileName);
        // With no chunk the bitmap is drawn whole, and since decodeNinePatch returns the uncropped
        // bitmap in that case, the border pixels are drawn too.
        if (null == bitmap.getNinePatchChunk()) {
            return new BitmapDrawable(bitmap);
        }
        Rect padding = new Rect();
        readPadding(bitmap.getNinePatchChunk(), padding);
        return new NinePatchDrawable(context.getResources(), bitmap, bitmap.getNinePatchChunk(), padding, null);
    }

    public static Bitmap decodeNinePatch(InputStream is) throws Exception {
        Bitmap bitmap = BitmapFactory.decodeStream(is);
        byte[] chunk = buildNinePatchChunk(bitmap);
        // If the built chunk is not accepted, the bitmap is returned uncropped and without a
        // chunk.
        if (NinePatch.isNinePatchChunk(chunk)) {
            // Cropping one pixel from each side removes the guides. The div offsets were measured
            // from the first inner pixel, so they line up with the cropped image.
            Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, 1, 1, bitmap.getWidth() - 2, bitmap.getHeight() - 2);
            bitmap.recycle();
            // The chunk is stored in a hidden field so the bitmap is treated as a nine-patch
            Field field = croppedBitmap.getClass().getDeclaredField("mNinePatchChunk");
            field.setAccessible(true);
            field.set(croppedBitmap, chunk);
            return croppedBitmap;
        } else {
            return bitmap;
        }
    }

    public static Bitmap loadAssetBitmap(Context context, String fileName) throws Exception {
        // The finally block closes the stream even when decoding throws.
        InputStream inputStream = context.getAssets().open(fileName);
        try {
            return decodeNinePatch(inputStream);
        } finally {
            inputStream.close();
        }
    }

    /**
     * Reads the four ints at the same offsets where writePadding stored them.
     */
    public static void readPadding(byte[] chunk, Rect padding) {
        padding.left = readInt(chunk, 12);
        padding.right = readInt(chunk, 16);
        padding.top = readInt(chunk, 20);
        padding.bottom = readInt(chunk, 24);
    }

    public static byte[] buildNinePatchChunk(Bitmap bitmap) throws IOException {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        ByteArrayOutputStream chunk = new ByteArrayOutputStream();
        // Reserves the 32-byte header; its fields are filled in once the divs are known.
        for (int i = 0; i < 32; ++i) {
            chunk.write(0);
        }

        int[] xDivs = new int[width - 2];
        // Reads the top row from x = 1 for width - 2 pixels, which skips the corners. The bitmap
        // must be at least 3 pixels wide, or xDivs[0] throws.
        bitmap.getPixels(xDivs, 0, width, 1, 0, width - 2, 1);
        // A guide pixel is opaque black.
        boolean xStartsWithDiv = xDivs[0] == Color.BLACK;
        boolean xEndsWithDiv = xDivs[xDivs.length - 1] == Color.BLACK;
        int prev = 0;
        int xDivCount = 0;

        // A div is written at each index where the color changes, starting from prev = 0
        // (transparent). Any change counts, not only to black. For the row [0,0,B,B,0], the divs
        // are 2 and 4, so the count is 2.
        for (int index = 0; index < xDivs.length; ++index) {
            int color = xDivs[index];
            if (prev != color) {
                ++xDivCount;
                writeInt(chunk, index);
                prev = color;
            }
        }

        // A run that reaches the end gets a closing div at the length. For [0,B,B], the divs are 1
        // and 3.
        if (xEndsWithDiv) {
            ++xDivCount;
            writeInt(chunk, xDivs.length);
        }

        // Regions are the divs plus one, less one for each end that falls on a div. For [B,B,0],
        // the divs are 0 and 2, so the count is 3 - 1 = 2, and the regions are [0,2) and [2,3).
        int xRegions = xDivCount + 1;
        if (xStartsWithDiv) {
            --xRegions;
        }

        if (xEndsWithDiv) {
            --xRegions;
        }

        int[] yDivs = new int[height - 2];
        // Reads the left column from y = 1 with a stride of 1, so the height must also be at least
        // 3.
        bitmap.getPixels(yDivs, 0, 1, 0, 1, 1, height - 2);
        boolean yStartsWithDiv = yDivs[0] == Color.BLACK;
        boolean yEndsWithDiv = yDivs[yDivs.length - 1] == Color.BLACK;
        prev = 0;
        int yDivCount = 0;

        for (int index = 0; index < yDivs.length; ++index) {
            int color = yDivs[index];
            if (prev != color) {
                ++yDivCount;
                writeInt(chunk, index);
                prev = color;
            }
        }

        if (yEndsWithDiv) {
            ++yDivCount;
            writeInt(chunk, yDivs.length);
        }

        int yRegions = yDivCount + 1;
        if (yStartsWithDiv) {
            --yRegions;
        }

        if (yEndsWithDiv) {
            --yRegions;
        }

        // Writes one int per region, each set to 1; the count is the x regions times the y
        // regions.
        for (int k = 0; k < xRegions * yRegions; ++k) {
            writeInt(chunk, 1);
        }

        byte[] result = chunk.toByteArray();
        // Header bytes are set after the body is written. Each count is stored in a single byte,
        // so a count above 255 loses its high bits.
        result[0] = 1;
        result[1] = (byte) xDivCount;
        result[2] = (byte) yDivCount;
        result[3] = (byte) (xRegions * yRegions);
        // Writes the padding into bytes 12 to 27 of the header, over the reserved zeros.
        writePadding(bitmap, result);
        return result;
    }

    /**
     * The bottom row and the right column give the content padding. Left and top are the index of
     * the first black pixel; right and bottom are the number of pixels after the last black one.
     * With no black pixel, the padding is 0.
     */
    private static void writePadding(Bitmap bitmap, byte[] chunk) {
        int[] pixels = new int[bitmap.getWidth() - 2];
        // Bottom row, y = height - 1, from x = 1 for width - 2 pixels.
        bitmap.getPixels(pixels, 0, pixels.length, 1, bitmap.getHeight() - 1, pixels.length, 1);
        int paddingLeft = 0;
        int paddingRight = 0;
        int paddingTop = 0;
        int paddingBottom = 0;

        int i;
        for (i = 0; i < pixels.length; ++i) {
            if (Color.BLACK == pixels[i]) {
                paddingLeft = i;
                break;
            }
        }

        for (i = pixels.length - 1; i >= 0; --i) {
            if (Color.BLACK == pixels[i]) {
                // This is the count of pixels after the last black one. For example, with 10 pixels
                // and the last black at index 6, the padding is 10 - 6 - 1 = 3.
                paddingRight = pixels.length - i - 1;
                break;
            }
        }

        pixels = new int[bitmap.getHeight() - 2];
        // Right column, x = width - 1, from y = 1 downward.
        bitmap.getPixels(pixels, 0, 1, bitmap.getWidth() - 1, 1, 1, pixels.length);

        for (i = 0; i < pixels.length; ++i) {
            if (Color.BLACK == pixels[i]) {
                paddingTop = i;
                break;
            }
        }

        for (i = pixels.length - 1; i >= 0; --i) {
            if (Color.BLACK == pixels[i]) {
                paddingBottom = pixels.length - i - 1;
                break;
            }
        }

        putInt(chunk, 12, paddingLeft);
        putInt(chunk, 16, paddingRight);
        putInt(chunk, 20, paddingTop);
        putInt(chunk, 24, paddingBottom);
    }

    /**
     * Little-endian: 300 is written as 44, 1, 0, 0.
     */
    private static void writeInt(OutputStream out, int val) throws IOException {
        out.write(val >> 0 & 255);
        out.write(val >> 8 & 255);
        out.write(val >> 16 & 255);
        out.write(val >> 24 & 255);
    }

    private static void putInt(byte[] buffer, int offset, int val) {
        buffer[offset + 0] = (byte) (val >> 0);
        buffer[offset + 1] = (byte) (val >> 8);
        buffer[offset + 2] = (byte) (val >> 16);
        buffer[offset + 3] = (byte) (val >> 24);
    }

    /**
     * Reverses putInt. The & 0xff stops negative bytes from sign-extending into the higher bits.
     */
    private static int readInt(byte[] buffer, int offset) {
        return (buffer[offset + 0] & 0xff) | (buffer[offset + 1] & 0xff) << 8 | (buffer[offset + 2] & 0xff) << 16
                | (buffer[offset + 3] & 0xff) << 24;
    }
}
