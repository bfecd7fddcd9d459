/*
 * Shows remote images in ImageViews using a memory cache, a disk cache and a default placeholder
 * image. display tries memoryCache and then diskCache. On a miss it installs an AsyncDrawable that
 * points at a new BitmapLoadTask, which downloads the image, fills both caches and sets it only if
 * the view still points at that task. The task reference held in the view's drawable is how a
 * reused view cancels a load for an older URL.
 */
package com.bratetra.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageLoader {
	/**
	 * One loader per default asset name, created on first request and kept for the life of the
	 * process.
	 */
	private static HashMap<String, ImageLoader> instances = new HashMap<String, ImageLoader>();

	private ImageFileCache diskCache;
	private BitmapCache memoryCache;

	private Bitmap defaultBitmap = null;
	private Drawable defaultDrawable = null;

	private ImageLoader(Context context, String defaultAsset) {
		memoryCache = BitmapCache.getInstance();
		diskCache = new ImageFileCache(context);

		InputStream in = null;
		// If the asset can't be opened, defaultBitmap and defaultDrawable stay null, so the
		// placeholder and the fallback image are null too.
		try {
			in = context.getResources().getAssets().open(defaultAsset);
			defaultBitmap = BitmapFactory.decodeStream(in);
			defaultDrawable = new BitmapDrawable(defaultBitmap);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			DianJinAgent.closeQuietly(in);
		}
	}

	public static synchronized ImageLoader getInstance(Context context,
			String defaultAsset) {
		ImageLoader loader = instances.get(defaultAsset);
		if (loader == null) {
			loader = new ImageLoader(context, defaultAsset);
			instances.put(defaultAsset, loader);
		}
		return loader;
	}

	public void display(String url, ImageView imageView) {
		Bitmap bitmap = getCachedBitmap(url);
		if (bitmap == null) {
			loadImage(url, imageView);
		} else {
			// Cancels any load for a different URL still attached to the view, then replaces the
			// drawable so a running task for this view no longer matches it.
			cancelStaleTask(url, imageView);
			imageView.setImageBitmap(bitmap);
		}
	}

	private void loadImage(String url, ImageView imageView) {
		if (url == null) {
			imageView.setImageDrawable(defaultDrawable);
			return;
		}

		// False means the view's task already loads this same URL, so nothing new is started.
		if (cancelStaleTask(url, imageView)) {
			BitmapLoadTask task = new BitmapLoadTask(imageView);
			AsyncDrawable drawable = null;
			try {
				// The placeholder shows the default bitmap while the task runs; the view reaches
				// the task only through this drawable.
				drawable = new AsyncDrawable(task);
			} catch (IOException e) {
				e.printStackTrace();
			}
			imageView.setImageDrawable(drawable);
			task.execute(url);
		}
	}

	/**
	 * Uses a fresh client per call and returns a bitmap only for a 200 response with a body; any
	 * failure is printed and yields null, and the finally block aborts the request and shuts the
	 * client's connections down.
	 */
	private Bitmap download(String url) {
		Bitmap bitmap = null;
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(url);
		try {
			HttpResponse response = client.execute(get);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					InputStream is = null;
					try {
						is = entity.getContent();
						byte[] buffer = FileUtils.readAll(is);
						bitmap = BitmapDecoder.decodeBitmap(buffer, true);
					} finally {
						if (is != null) {
							is.close();
						}
						entity.consumeContent();
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			get.abort();
			client.getConnectionManager().shutdown();
		}
		return bitmap;
	}

	private static boolean cancelStaleTask(String url, ImageView view) {
		BitmapLoadTask task = getBitmapTask(view);
		if (task != null) {
			String loadUrl = task.url;
			// task.url is set only once doInBackground starts, so a task still queued counts as a
			// different URL and is cancelled.
			if ((loadUrl == null) || (!loadUrl.equals(url))) {
				task.cancel(true);
			} else {
				return false;
			}
		}
		return true;
	}

	private static BitmapLoadTask getBitmapTask(ImageView view) {
		if (view != null) {
			Drawable drawable = view.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getTask();
			}
		}

		return null;
	}

	public Bitmap loadFromDisk(String url) {
		return diskCache.getBitmap(url);
	}

	public void downloadInBackground(final String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		// Created on the calling thread, which therefore needs a looper; it receives the
		// downloaded bitmap, null on failure, and passes it to the disk cache on that thread.
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				diskCache.putBitmap((Bitmap) msg.obj, url);
				super.handleMessage(msg);
			}
		};

		new Thread() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				msg.obj = download(url);
				handler.sendMessage(msg);
			}
		}.start();
	}

	private Bitmap getCachedBitmap(String url) {
		Bitmap bitmap = null;
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		// Called on every lookup, before memoryCache is read.
		memoryCache.scheduleClear();

		bitmap = memoryCache.get(url);
		if (bitmap == null) {
			// A disk hit is copied into memoryCache so the next lookup is served from memory.
			bitmap = diskCache.getBitmap(url);
			if (bitmap != null) {
				memoryCache.put(url, bitmap);
			}
		}
		return bitmap;
	}

	private Bitmap getDefaultBitmap() {
		// Null when the default asset failed to load.
		return null != defaultDrawable ? defaultBitmap : null;
	}

	class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {
		private final WeakReference<ImageView> imageViewRef;
		private String url;

		public BitmapLoadTask(ImageView imageView) {
			imageViewRef = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			url = params[0];
			return download(url);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A cancelled or failed load shows the default bitmap and caches nothing.
			if (isCancelled() || bitmap == null) {
				bitmap = defaultBitmap;
			} else {
				memoryCache.put(url, bitmap);
				diskCache.putBitmap(bitmap, url);
			}

			if (imageViewRef != null) {
				ImageView imageView = imageViewRef.get();
				// Only the task still attached to the view may set its image; a reused view
				// pointing at a newer task, or a collected view for which getBitmapTask returns
				// null, is left alone.
				BitmapLoadTask task = getBitmapTask(imageView);
				if (this == task) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	}

	class AsyncDrawable extends BitmapDrawable {
		/**
		 * A weak reference, so the drawable does not keep a finished task alive.
		 */
		private final WeakReference<BitmapLoadTask> taskRef;

		public AsyncDrawable(BitmapLoadTask task) throws IOException {
			super(getDefaultBitmap());
			taskRef = new WeakReference<ImageLoader.BitmapLoadTask>(task);
		}

		public BitmapLoadTask getTask() {
			return taskRef.get();
		}
	}
}
