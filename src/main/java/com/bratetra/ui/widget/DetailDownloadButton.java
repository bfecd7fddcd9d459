package com.bratetra.ui.widget;

import android.content.Context;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bratetra.other.BannerDrawables;

/**
 * Image button with fixed pressed and normal background images; the foreground image is set later
 * by name.
 */
public class DetailDownloadButton extends ImageButton {

    public DetailDownloadButton(Context context) {
        super(context);
        setScaleType(ImageView.ScaleType.CENTER_CROP);
        setBackgroundDrawable(BannerDrawables
                .createStateDrawable(context,
                        "dianjin_download_control_click.png",
                        "dianjin_download_control.png"));
    }

    /**
     * The image is looked up by resource name through BannerDrawables each time this is called.
     */
    public void setImage(final String name) {
        setImageDrawable(BannerDrawables.loadDrawable(getContext(), name));
    }

}
