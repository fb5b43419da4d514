/*
 * DisplayImage and getImage both go through loadBitmap, which looks in the memory cache, then the
 * file cache, and then downloads into the file cache and decodes from there. Worker threads come
 * from one pool shared by every ImageLoader, while each instance keeps its own memory cache and
 * view map; the file cache folder is common to all instances. The view map is what lets a view
 * that was reused for another URL ignore a download that finishes late.
 */
package com.valsabex.tst.cache;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads remote images (the brand logos). Images are kept in a small memory cache and in files
 * under the app's cache folder, so a logo is downloaded once. DisplayImage never blocks the
 * caller; getImage does.
 */
public class ImageLoader {

	// Largest width or height a decoded image keeps; bigger images are sampled down.
	private static final int MAX_SIZE = 1024;
	/**
	 * Applies to both the connect and the read phase, so a stalled server holds a worker for up to
	 * 15 seconds per phase.
	 */
	private static final int TIMEOUT_MS = 15000;

	// Shared worker threads for all loaders. Daemon threads, so they never keep the process alive.
	private static final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {

		@Override
		public Thread newThread(Runnable r) {
			// Every worker carries the same name, and the pool keeps at most three, so further
			// requests wait in its queue and run in order.
			Thread t = new Thread(r, "ImageLoader");
			t.setDaemon(true);
			return t;
		}
	});

	// Up to a sixteenth of the heap, counted in bytes of bitmap data.
	private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 16, Integer.MAX_VALUE)) {

		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Counts entries in bytes to match the byte budget. A 1024 x 512 bitmap at 4 bytes per
			// pixel counts 2 MB, and on a 256 MB heap the budget is 16 MB, so about eight such
			// images fit.
			return value.getByteCount();
		}
	};

	// The last URL asked for each view, so a late download does not overwrite a newer request.
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	/**
	 * The folder name is fixed, so every loader in the app reads and writes the same files.
	 */
	private final File cacheDir;

	public ImageLoader(Context context) {
		// The mkdirs result is not checked here; download makes the folder again before every
		// write.
		cacheDir = new File(context.getCacheDir(), "imagecache");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	/**
	 * Shows the image at url in imageView. A cached image is shown at once; otherwise the stub is
	 * shown, the image is fetched on a worker thread and set on the UI thread. On any failure the
	 * stub stays.
	 */
	public void DisplayImage(final String url, final Activity activity, final ImageView imageView, int stubResId) {
		// Recorded before the cache check, so even a cache hit or a null url cancels the result of
		// any download still running for this view.
		imageViews.put(imageView, url);
		Bitmap cached = (url == null) ? null : memoryCache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		// Set before the fetch starts, so the view never keeps showing a previous image while the
		// new one loads.
		imageView.setImageResource(stubResId);
		if (url == null) {
			return;
		}

		// The task holds activity and imageView until it runs, so both stay reachable until then.
		executor.execute(new Runnable() {

			@Override
			public void run() {
				final Bitmap bmp = loadBitmap(url);
				if (bmp == null) {
					return;
				}
				// Views may be touched only on the UI thread, hence the post from the worker.
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Only the latest request for this view may set it: a view asked for A and
						// then B shows B, even when A finishes last.
						if (url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(bmp);
						}
					}
				});
			}
		});
	}

	/**
	 * Fetches the image at once on the calling thread (not the UI thread), from a cache when
	 * possible. Returns null when it cannot be loaded.
	 */
	public Bitmap getImage(String url, Context ctx) {
		// On a miss this runs the download on the calling thread, so the call can wait through
		// both timeouts before it returns.
		return loadBitmap(url);
	}

	/**
	 * Tries memory, then the file named after url.hashCode(), then the network; each image decoded
	 * successfully is put back into the memory cache.
	 */
	private Bitmap loadBitmap(String url) {
		if (url == null) {
			return null;
		}
		Bitmap bmp = memoryCache.get(url);
		if (bmp != null) {
			return bmp;
		}
		try {
			// The file name is the hash in decimal, so it can begin with '-', for example "-123".
			File file = new File(cacheDir, String.valueOf(url.hashCode()));
			if (file.exists()) {
				bmp = decodeFile(file);
			}
			// Also reached when a cached file existed but decodeFile deleted it for not being an
			// image, so that file is downloaded again.
			if (bmp == null) {
				download(url, file);
				bmp = decodeFile(file);
			}
			if (bmp != null) {
				memoryCache.put(url, bmp);
			}
			return bmp;
		} catch (Throwable e) {
			// Bad URL, offline, not an image, or too large: the caller keeps its fallback.
			Log.e("ImageLoader", "Could not load " + url + ": " + e);
			return null;
		}
	}

	/**
	 * Streams the response into a temporary file in cacheDir and renames it over file on success;
	 * any failure throws and leaves file as it was.
	 */
	private void download(String url, File file) throws Exception {
		// The system may clear an app's cache folder at any time, so the folder is made again
		// before each write.
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT_MS);
		conn.setReadTimeout(TIMEOUT_MS);
		conn.setInstanceFollowRedirects(true);
		// Created before the status check, so the outer finally always has this file to delete.
		File tmp = File.createTempFile("img", ".tmp", cacheDir);
		try {
			// Only 200 counts as success; any other code, such as 304 or 404, throws, and nothing
			// is stored.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(tmp);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = is.read(buffer)) != -1) {
					os.write(buffer, 0, n);
				}
			} finally {
				// Both streams are closed here even when the copy stops part way.
				os.close();
				is.close();
			}
			// Written under a temporary name first, so a half-written file is never read.
			if (!tmp.renameTo(file)) {
				throw new Exception("Could not store " + file);
			}
		} finally {
			// After a successful rename tmp no longer exists, so this delete takes effect only on
			// a failure.
			conn.disconnect();
			tmp.delete();
		}
	}

	/**
	 * Decodes in two passes: a bounds-only pass that allocates no pixels picks a power-of-two
	 * sample size that brings both sides to at most MAX_SIZE, and the second pass decodes the
	 * pixels.
	 */
	private Bitmap decodeFile(File file) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			// Not an image: drop it so the next request downloads again.
			file.delete();
			return null;
		}
		int scale = 1;
		// For example, 4000 x 500 gives 4000/2 = 2000 and then 4000/4 = 1000, so scale is 4 and
		// the bitmap decodes at about 1000 x 125.
		while (bounds.outWidth / scale > MAX_SIZE || bounds.outHeight / scale > MAX_SIZE) {
			scale *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}
}
