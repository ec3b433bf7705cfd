package us.pelvivia.bandmate.datamodel;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

import org.json.JSONArray;

import us.pelvivia.bandmate.BandMateApp;

/**
 * The band's photos from a photos provider; only the static photos that info.json lists are
 * known. Each entry names a thumbnail and a full-size image in the app's assets.
 */
public class ArtistPhotosModel {

    public static final String STATIC_PHOTOS_PROVIDER = "STATIC_PHOTOS_PROVIDER";

    private JSONArray photos;

    /**
     * Returns null for a provider type it does not know.
     */
    public static ArtistPhotosModel getModelForProviderType(String providerType) {
        if (STATIC_PHOTOS_PROVIDER.equals(providerType)) {
            ArtistPhotosModel model = new ArtistPhotosModel();
            model.photos = BandMateApp.getMainApp().getBandPack().getStaticPhotos();
            return model;
        }
        return null;
    }

    public int getNumberOfPhotos() {
        return photos == null ? 0 : photos.length();
    }

    public Drawable getThumbnailDrawable(int index) {
        return getPhotoDrawable(index, "thumbnail");
    }

    public Drawable getImageDrawable(int index) {
        return getPhotoDrawable(index, "image");
    }

    /**
     * Returns null when the asset cannot be opened; the stream is always closed.
     */
    private Drawable getPhotoDrawable(int index, String key) {
        Drawable picture = null;
        InputStream inputStream = null;
        try {
            BandMateApp app = BandMateApp.getMainApp();
            inputStream = app.getAssets().open(photos.getJSONObject(index).getString(key));
            picture = new BitmapDrawable(app.getResources(), BitmapFactory.decodeStream(inputStream));
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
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
}
