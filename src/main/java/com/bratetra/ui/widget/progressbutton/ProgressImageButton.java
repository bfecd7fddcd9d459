/*
 * Clickable frame holding one ImageView that shows a bitmap with centre crop, with its background
 * built from named images through BannerDrawables. The two-argument constructor lets the caller
 * size and place the inner image; the one-argument constructor makes it fill the frame.
 */
package com.bratetra.ui.widget.progressbutton;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bratetra.other.BannerDrawables;

public class ProgressImageButton extends FrameLayout {

    /**
     * A field initializer runs after super(context), so getContext() already has a value here.
     */
    private ImageView imageView = new ImageView(getContext());

    public ProgressImageButton(Context context, LayoutParams params) {
        super(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, params);
        setClickable(true);
        imageView.setAdjustViewBounds(true);
    }

    public ProgressImageButton(Context context) {
        super(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setAdjustViewBounds(true);
        addView(imageView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT));
        setClickable(true);
    }

    public void setBackgroundDrawable(String normalBitmapName,
            String pressedBitmapName) {
        // createSelector takes the pressed name first and the normal name second, the reverse of
        // this method's parameter order.
        setBackgroundDrawable(BannerDrawables.createSelector(getContext(),
                pressedBitmapName, normalBitmapName));
    }

    @SuppressWarnings("deprecation")
	public void setBackgroundDrawable(String bitmapName) {
        setBackgroundDrawable(BannerDrawables.loadDrawable(getContext(), bitmapName));
    }

    public void setImageBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
        // The centre-crop scale type is reapplied after each new bitmap.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

}
