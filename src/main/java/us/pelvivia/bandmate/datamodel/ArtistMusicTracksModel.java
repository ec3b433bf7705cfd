package us.pelvivia.bandmate.datamodel;

import android.graphics.Bitmap;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import us.pelvivia.bandmate.BandMateApp;
import us.pelvivia.bandmate.datamodel.music.Album;
import us.pelvivia.bandmate.datamodel.music.Track;

/**
 * The tracks of one album of the band pack; a subclass loads them from its store.
 */
public abstract class ArtistMusicTracksModel {

    protected Track[] tracks;
    protected HashMap<String, Track> trackIDMap;

    private Album album;

    /**
     * Throws when no album has that id, or when the album names no store to load its tracks from.
     */
    public static ArtistMusicTracksModel getModelByAlbumId(String albumId) throws Exception {
        JSONArray musicAlbums = BandMateApp.getMainApp().getBandPack().getMusicAlbums();
        for (int i = 0; i < musicAlbums.length(); i++) {
            JSONObject albumJSON = musicAlbums.getJSONObject(i);
            if (albumJSON.optString("id").equals(albumId)) {
                ArtistMusicTracksModel model = new ArtistiTunesMusicTracksModel(albumJSON);
                model.album = Album.getFromJSON(albumJSON);
                return model;
            }
        }
        throw new Exception("No album has the id " + albumId);
    }

    /**
     * Calls the listener's tracksLoaded on the main thread once the tracks are in, or
     * tracksFailedToLoad.
     */
    public abstract void loadTracks(TracksListener listener);

    public int getNumberOfTracks() {
        return tracks.length;
    }

    public Track getTrackAtIndex(int index) {
        return tracks[index];
    }

    public Bitmap getArtwork() {
        return album == null ? null : album.getLargeArtworkBitmap();
    }

    public interface TracksListener {
        public void tracksLoaded();
        public void tracksFailedToLoad(Exception ex);
    }
}
