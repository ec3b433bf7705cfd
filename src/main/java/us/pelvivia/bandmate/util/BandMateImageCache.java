/*
 * Keeps downloaded images as JPEG files in a folder under the app's cache directory. Each file is
 * named by the MD5 hex of the image URL, so a lookup and a store for the same URL reach the same
 * file. One shared instance comes from getDefaultCache, and storing and purging lock on that
 * instance so that a purge cannot run while a file is being written. A lookup returns null on a
 * miss.
 */
package us.pelvivia.bandmate.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import us.pelvivia.bandmate.BandMateApp;

public class BandMateImageCache {

	private final String UNIQUE_CACHE_NAME = "bandmate-image-cache";

	private static BandMateImageCache _imageCache = null;

	public BandMateImageCache() {

	}

	/**
	 * Creates the shared instance on the first call and returns that same instance on later calls.
	 */
	public static BandMateImageCache getDefaultCache() {
		if (_imageCache == null) {
			_imageCache = new BandMateImageCache();
		}
		return _imageCache;
	}

	public String getCachedImagePath(Context appContext, String imageURL) {

		// The path has the form <cacheDir>/bandmate-image-cache/<md5 of URL>.jpg, and the name
		// ends in .jpg because stores always write JPEG.
		String cachePath = String.format("%s/%s.jpg",
				getCacheFilePath(appContext),
				BandMateApp.getMD5HexString(imageURL));

		File cachedImageFile = new File(cachePath);
		// A missing file means a miss, so callers get null instead of a path.
		if (!cachedImageFile.exists()) {
			cachePath = null;
		}

		return cachePath;
	}
	
	public void storeImageInCache(Context appContext, BitmapDrawable image, String imageURL) {
		synchronized (_imageCache) {
			String cachePath = String.format("%s/%s.jpg",
					getCacheFilePath(appContext),
					BandMateApp.getMD5HexString(imageURL));
					
			File cachedImageFile = new File(cachePath);
			
	    	OutputStream out = null;
	    	
	    	try {
			   if (!cachedImageFile.exists())
	            	cachedImageFile.createNewFile();
			   
			   // FileOutputStream truncates any existing file, so storing the same URL again
			   // replaces the old image.
			   out = new FileOutputStream(cachePath);
			   
			   // JPEG quality out of 100; budget phones get 40 for smaller files.
			   int compressFactor = 66;
			   if (BandMateApp.getMainApp().determinePhoneRange() == BandMateApp.MOBILE_BUDGET_PHONE)
				   compressFactor = 40;
			   
			   // compress reports failure with false, not an exception, so the code throws here to
			   // reach the delete in the catch block.
			   if (!image.getBitmap().compress(Bitmap.CompressFormat.JPEG, compressFactor, out))
				   throw new IOException("The image could not be written to " + cachePath);
	    	}
	    	catch (Exception ex) {
	    		ex.printStackTrace();
	    		// A partly written file would be found as a cached image later.
	    		cachedImageFile.delete();
	    	}
	    	finally {
	    		if (out != null) {
	                try {
						out.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
	            }
	    	}
		}
	}
	
	/**
	 * Deletes only the files inside the cache folder; the folder itself stays in place.
	 */
	public void purge(Context appContext) {
		synchronized (_imageCache) {
			File cacheFile = new File(getCacheFilePath(appContext));
			File[] cachedFiles;
			if (cacheFile.exists()) {
				cachedFiles = cacheFile.listFiles();
				if (cachedFiles != null) {
					for (File f : cachedFiles) {
						if (f.exists())
							f.delete();
					}
				}
			}
		}
	}
	
	/**
	 * Creates the folder when it is missing, so every path built from it points into a directory
	 * that exists.
	 */
	private String getCacheFilePath(Context appContext){
		String cachePath = appContext.getCacheDir().getPath();
		String imageCachePath = String.format("%s/%s", cachePath, UNIQUE_CACHE_NAME);
		if (new File(imageCachePath).exists() == false) {
			new File(imageCachePath).mkdirs();
		}
		return imageCachePath;
	}
	
}
