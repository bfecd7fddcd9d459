/*
 * Gallery adapter with one ImageView per url. getView reuses a recycled ImageView when it is given
 * one, and asks the shared ImageLoader to fill it, passing a default image name to the loader.
 */
package com.bratetra.other;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * Screenshots of an app for the detail screen's gallery; null urls give an empty gallery.
 */
public class ScreenshotAdapter extends BaseAdapter {

	private Context context;
	private String[] urls;

	public ScreenshotAdapter(Context context, String[] urls) {
		this.context = context;
		this.urls = urls;
	}

	@Override
	public int getCount() {
		return urls == null ? 0 : urls.length;
	}

	@Override
	public Object getItem(int position) {
		// Only called for positions below getCount(), which is 0 when urls is null.
		return urls[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		// Views are built only when the gallery has none to recycle. A recycled view keeps its
		// scale and layout settings and only gets a new image.
		if (imageView == null) {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setAdjustViewBounds(true);
			imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT,
					Gallery.LayoutParams.MATCH_PARENT));
		}
		ImageLoader.getInstance(context, "dianjin_default_img.png").display(urls[position], imageView);
		return imageView;
	}
}
