/*
 * Decodes image bytes into a Bitmap, optionally downsampled: a bounds-only decode reads the size,
 * computeSampleSize turns a pixel budget into a sample size, and a second decode uses it.
 */
package com.bratetra.other;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapDecoder {

    /**
     * With scaleDown set, the image is scaled down to about 240x240 = 57,600 pixels. Example:
     * 960x960 needs a ratio of 4, which stays at 4 as a power of two.
     */
    public static Bitmap decodeBitmap(byte[] data, boolean scaleDown) {
        int length = data.length;
        BitmapFactory.Options options = new BitmapFactory.Options();
        if(scaleDown) {
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set this decode fills only outWidth and outHeight; no pixels
            // are allocated.
            BitmapFactory.decodeByteArray(data, 0, length, options);
            int maxNumOfPixels = 240 * 240;
            options.inSampleSize = computeSampleSize(options, -1,
                maxNumOfPixels);
            options.inJustDecodeBounds = false;
        }
        
        options.inPurgeable = true;
        options.inInputShareable = true;
       
        return BitmapFactory.decodeByteArray(data, 0, length,
            options);
    }

    public static int computeSampleSize(BitmapFactory.Options options,
            int minSideLength, int maxNumOfPixels) {
        int initialSize = computeInitialSampleSize(options, minSideLength,
            maxNumOfPixels);
        int roundedSize;
        // Ratios up to 8 round up to a power of two, e.g. 3 becomes 4 and 5 becomes 8; larger ones
        // round up to a multiple of 8, e.g. 9 becomes 16.
        if(initialSize <= 8) {
            roundedSize = 1;
            while(roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    private static int computeInitialSampleSize(BitmapFactory.Options options,
            int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        // -1 means no limit. lowerBound is the smallest ratio keeping w*h divided by its square
        // within the budget: 1000x800 with 57,600 gives ceil(sqrt(13.89)) = 4, while an image
        // under the budget gets 1 and is not scaled. upperBound keeps both sides at least
        // minSideLength, or is 128 with no minimum.
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int)Math.ceil(Math
            .sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 128 : (int)Math.min(Math
            .floor(w / minSideLength), Math.floor(h / minSideLength));
        // When the two bounds conflict, the pixel budget wins over the side minimum.
        if(upperBound < lowerBound) {
            return lowerBound;
        }
        if((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if(minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }
}
