/*
 * Loads two JSON assets once in the constructor, info.json and music/musicLibrary.json, and keeps
 * the parsed data for its getters. Each getter reads one field by fixed keys, prints the stack
 * trace and returns null when a key is absent or the data never loaded. getBackground decodes a
 * PNG from the assets folder, halving its size on narrow screens.
 */
package us.pelvivia.bandmate;

import android.app.Application;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import us.pelvivia.bandmate.util.BandMateData;

/**
 * BandMatePack.java
 * ========================
 * Utility class that deals with the data that is held within the info.json and music/musicLibrary.json assets.
 */
public final class BandMatePack{

    /**
     * Stay null if parsing fails; info.json is read first, so if it fails musicAlbums is never set
     * either.
     */
    private JSONObject bandInfo;
    private JSONArray musicAlbums;

    public BandMatePack( Application app ){
        InputStream bandInfoIS = null;

        // One stream variable serves both files; it is set to null after a normal close so the
        // finally block closes only a stream left open by a failure.
        try {
            AssetManager assetMgr = app.getAssets();

            bandInfoIS = assetMgr.open("info.json");
            String JSONString = BandMateData.getStringFromInputStream( bandInfoIS );
            bandInfo = new JSONObject( JSONString );
            bandInfoIS.close();

            bandInfoIS = assetMgr.open("music/musicLibrary.json");
            JSONString = BandMateData.getStringFromInputStream( bandInfoIS );

            JSONObject musicAlbumsObject = new JSONObject( JSONString );
            // Only the "albums" array is kept; any other keys in the library file are dropped.
            musicAlbums = musicAlbumsObject.getJSONArray("albums");

            bandInfoIS.close();
            bandInfoIS = null;
        }catch( Exception ex ){
            ex.printStackTrace();
        }finally {
            if(bandInfoIS != null) {
                try {
                    bandInfoIS.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Always returns a two-element array, [token, secret]; if "app-secret" is missing the token is
     * still filled in, and if "twitter" is missing both stay null.
     */
    public String[] getTwitterConsumerTokenAndKey(){
        String[] twitterTokenSecretPair = null;
        try {
            twitterTokenSecretPair = new String[]{ null, null };

            twitterTokenSecretPair[0] = bandInfo.getJSONObject("twitter").getString("app-token");
            twitterTokenSecretPair[1] = bandInfo.getJSONObject("twitter").getString("app-secret");
        }catch ( Exception ex ){
            ex.printStackTrace();
        }
        return twitterTokenSecretPair;
    }

    public String getTwitterScreenName(){
        String twitterScreenName = null;
        try {
            twitterScreenName = bandInfo.getJSONObject("twitter").getString("screen-name");
        }catch ( Exception ex ){
            ex.printStackTrace();
        }
        return twitterScreenName;
    }

    public String getFacebookName(){
        String facebookName = null;
        try {
            facebookName = bandInfo.getJSONObject("facebook").getString("name");
        }catch ( Exception ex ){
            ex.printStackTrace();
        }

        return facebookName;
    }

    public JSONArray getStaticPhotos(){
        JSONArray photos = null;
        try {
            photos = bandInfo.getJSONArray("photos");
        }catch ( Exception ex ){
            ex.printStackTrace();
        }

        return photos;
    }

    public JSONArray getMusicAlbums(){
        return musicAlbums;
    }

    /**
     * The name maps to an asset path, e.g. "stage" opens backgrounds/stage.png. Returns null if
     * the asset can't be opened or decoded.
     */
    public Drawable getBackground( String bgName ){
        Drawable background = null;
        InputStream imageIS = null;

        try {
            AssetManager assetMgr = BandMateApp.getMainApp().getAssets();
            imageIS = assetMgr.open(String.format("backgrounds/%s.png", bgName) );

            Rect screenFrame = BandMateApp.getMainApp().getScreenResolution();

            BitmapFactory.Options opt = new BitmapFactory.Options();

            // Downsample on small screens to save memory
            if( screenFrame.width() <= 320 ) {
                // Decodes every second pixel in each direction, so a 640x960 image becomes
                // 320x480, a quarter of the memory.
                opt.inSampleSize = 2;
                opt.inDither = true;
                opt.inPreferQualityOverSpeed = false;
            }

            Bitmap bg = BitmapFactory.decodeStream( imageIS, null, opt );
            background = new BitmapDrawable( BandMateApp.getMainApp().getResources(), bg );
        }catch( Exception ex ){
            ex.printStackTrace();
        }finally {
            if(imageIS != null) {
                try {
                    imageIS.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return background;
    }

    /**
     * Prefixes the "facebook" object's "id", e.g. "12345" becomes "fbid_12345"; null if the key is
     * missing.
     */
    public String getBandsInTownName(){
        String bitName = null;
        try {
            String facebookID = bandInfo.getJSONObject("facebook").getString("id");
            bitName = String.format( "fbid_%s", facebookID );
        }catch ( Exception ex ){
            ex.printStackTrace();
        }
        return bitName;
    }

    public String getYouTubeScreenName(){
        String youTubeName = null;
        try {
            youTubeName = bandInfo.getJSONObject("youtube").getString("screen-name");
        }catch ( Exception ex ){
            ex.printStackTrace();
        }
        return youTubeName;
    }

    public String getSoundCloudArtistID(){
        String soundCloudID = null;
        try {
            soundCloudID = bandInfo.getJSONObject("sound-cloud").getString("artist-id");
        }catch ( Exception ex ){
            ex.printStackTrace();
        }
        return soundCloudID;
    }

    /**
     * The "videos" array sits inside the "youtube" object, beside the "screen-name" used above.
     */
    public JSONArray getYouTubeVideos(){
        JSONArray videosArray = null;
        try {
            videosArray = bandInfo.getJSONObject("youtube").getJSONArray("videos");
        }catch ( Exception ex ){
            ex.printStackTrace();
        }

        return videosArray;
    }
}
