/*
 * Downloads images on one background thread, one at a time in the order they were requested. On
 * success it switches to the main thread, writes the image to the shared disk cache and then calls
 * imageLoaded; any failure calls imageFailedToLoad, also on the main thread. The caller's tag is
 * handed back in both callbacks, so it can match each result to its request. getImagePath only
 * checks the cache, so it lets a caller skip a download when the image is already stored.
 */
package us.pelvivia.bandmate.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import us.pelvivia.bandmate.BandMateApp;

public class BandMateImageProvider {

	private static LinkedBlockingQueue<Runnable> imageThreadPoolQueue;
	private static ThreadPoolExecutor imageThreadPool;

	/**
	 * One core thread and one maximum thread with an unbounded queue means that loads never run in
	 * parallel and always run in the order they were submitted.
	 */
	private static ThreadPoolExecutor getImageThreadPool() {
		if (imageThreadPool == null) {
			imageThreadPoolQueue = new LinkedBlockingQueue<Runnable>();
			imageThreadPool = new ThreadPoolExecutor(1, 1, 15,
					TimeUnit.SECONDS, imageThreadPoolQueue);
		}

		return imageThreadPool;
	}

	/**
	 * Returns null when the image has not been cached yet.
	 */
	public String getImagePath(URI imageURI) {
		BandMateImageCache imageCache = BandMateImageCache.getDefaultCache();
		String cachedImagePath = imageCache.getCachedImagePath(BandMateApp
				.getMainApp().getApplicationContext(), imageURI.toASCIIString());
		return cachedImagePath;
	}

	public void loadImage(final URI imageURI, final String tag, final LoadImageCallback imageCallback) {
		getImageThreadPool().execute(new Runnable() {

			@Override
			public void run() {
				InputStream imageStream = null;

				try {

					URL url = imageURI.toURL();
					URLConnection conn = url.openConnection();
					// A host that stalls gives up after ten seconds, so the queued loads behind it run.
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					imageStream = conn.getInputStream();

					final Bitmap image = BitmapFactory
							.decodeStream(imageStream);

					// A null bitmap means the data was not a decodable image; the throw below
					// sends that case to the failure callback.
					if (image != null) {

						BandMateApp.getMainApp().executeOnMainThread(
								new Runnable() {

									@Override
									public void run() {
										
										BandMateApp bandMateApp = BandMateApp.getMainApp();

										BitmapDrawable bitmapDrawable = new BitmapDrawable(
												bandMateApp.getResources(),
												image);

										BandMateImageCache imageCache = BandMateImageCache
												.getDefaultCache();

										// The cache write happens on the main thread, before the
										// callback.
										imageCache.storeImageInCache(
												bandMateApp, bitmapDrawable,
												imageURI.toASCIIString());

										// The callback runs after the store attempt, so
										// getImagePath for this URI finds the file unless the
										// write failed.
										imageCallback.imageLoaded(tag, image);
									}
								});

					} else {
						throw new Exception("Image failed to be decoded");
					}

				} catch (final Exception ex) {
					BandMateApp.getMainApp().executeOnMainThread(
							new Runnable() {

								@Override
								public void run() {
									imageCallback
											.imageFailedToLoad(tag, ex);
								}
							});
				} finally {
					// The stream is closed on the worker thread; the main-thread runnables use
					// only the decoded bitmap, so closing it here does not affect them.
					if (imageStream != null) {
						try {
							imageStream.close();
						} catch (Exception ex) {
							System.err.println(ex);
						}
					}
				}
			}
		});
	}

	/**
	 * viewId receives the tag that was passed to loadImage.
	 */
	public interface LoadImageCallback {
		public void imageLoaded(String viewId, Bitmap image);
		public void imageFailedToLoad(String viewId, Exception ex);
	}

}
