/*
 * Builds an album from a JSON object and loads its artwork from the app's bundled assets. Each
 * image field is used as a file name under the "music/" asset folder, not as a network address.
 * getFromJSON returns null instead of a partly filled album, so callers must check for null before
 * using the result. Each loader opens, decodes and closes its own asset stream, and returns null
 * when the asset is missing or cannot be decoded.
 */
package us.pelvivia.bandmate.datamodel.music;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

import org.json.JSONObject;

import us.pelvivia.bandmate.BandMateApp;

public class Album {

	public String albumID;
	public String title;
	public String smallImageURL;
	public String imageURL;
	
	/**
	 * getString throws when a key is missing, and the catch below turns that into a null return.
	 * For example, JSON without "large-image-url" gives null, not an album with a null imageURL.
	 */
	public static Album getFromJSON(JSONObject jsonAlbum) {
		Album album = new Album();
		
		try {
			
			album.albumID = jsonAlbum.getString("id");
			album.title = jsonAlbum.getString("title");
			album.imageURL = jsonAlbum.getString("large-image-url") ;
			album.smallImageURL = jsonAlbum.getString("image-url");
			
		}
		catch (Exception ex) {
			album = null;
		}
		
		return album;
	}
	
	@Deprecated
	public Drawable getAlbumArtwork() {
		
		Drawable picture = null;
		
		InputStream inputStream = null;
		
		try {
			String imagePath = "music/" + this.smallImageURL;

			AssetManager assetManager = BandMateApp.getMainApp().getAssets();
			
			inputStream = assetManager.open(imagePath);
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			// On a budget phone the image is decoded at half width and height, a quarter of the
			// pixels, to save memory.
			if (BandMateApp.getMainApp().determinePhoneRange() == BandMateApp.MOBILE_BUDGET_PHONE) {
				//set the image to half-scale
				options.inSampleSize = 2;
				options.inDither = true;
				options.inPreferQualityOverSpeed = false;
			}
			// decodeStream returns null when the asset is not a decodable image.
			Bitmap thumbBitmap = BitmapFactory.decodeStream(inputStream, null, options);
			
			picture = new BitmapDrawable(BandMateApp.getMainApp().getResources(), thumbBitmap);
			
		} catch (Exception ex) {
			// On any failure picture stays null, so the method returns null.
			ex.printStackTrace();
		}
		finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		
		return picture;
	}
	
	/**
	 * Unlike getAlbumArtwork, this decodes at full size on every phone, because no options are
	 * passed.
	 */
	private Bitmap getBitmap(String imageName) {
		Bitmap artworkBitmap = null;
		
		InputStream inputStream = null;
		
		try {
			String imagePath = "music/" + imageName;

			AssetManager assetManager = BandMateApp.getMainApp().getAssets();
			
			inputStream = assetManager.open(imagePath);
			
			artworkBitmap = BitmapFactory.decodeStream(inputStream, null, null);
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		
		return artworkBitmap;
	}
	
	/**
	 * Uses the "large-image-url" field; the next method uses the smaller "image-url" one.
	 */
	public Bitmap getLargeArtworkBitmap() {
		return this.getBitmap(this.imageURL);
	}
	
	public Bitmap getArtworkBitmap() {
		return this.getBitmap(this.smallImageURL);
	}
}
