/*
 * Loads an album's track list through an iTunes album-tracks request, using an album id read from
 * the album JSON. On success it replaces the inherited tracks array and track-ID map on the main
 * thread, then notifies the listener. Request failures and scheduling errors go to
 * tracksFailedToLoad.
 */
package us.pelvivia.bandmate.datamodel;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import us.pelvivia.bandmate.BandMateApp;
import us.pelvivia.bandmate.api.BandMateAPICallback;
import us.pelvivia.bandmate.api.itunes.iTunesAlbumTracksRequest;
import us.pelvivia.bandmate.datamodel.music.Track;

public class ArtistiTunesMusicTracksModel extends ArtistMusicTracksModel {

    private int itunesAlbumID = 0;

    ArtistiTunesMusicTracksModel(JSONObject album) throws JSONException {
        super();

        tracks = new Track[0];
        trackIDMap = new HashMap<>();
        // getInt throws JSONException when the key is absent or not numeric, so construction fails
        // instead of keeping the default 0.
        itunesAlbumID = album.getInt("itunes-album-id");
    }

    @Override
    public void loadTracks(final TracksListener listener) {
        iTunesAlbumTracksRequest request = new iTunesAlbumTracksRequest(itunesAlbumID);
        request.connectWithCallback(new BandMateAPICallback() {
            @Override
            public void callback(boolean success, Object data, Exception ex) {
                if (success) {
                    try {
                        BandMateApp.getMainApp().executeOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // A failed cast or null data raises on the main thread, outside
                                // the try around executeOnMainThread, so the listener is not told.
                                tracks = (Track[]) data;
                                // A fresh map drops IDs from any earlier load, and a duplicate
                                // trackID keeps the later track.
                                trackIDMap = new HashMap<>();
                                for (Track track : tracks) {
                                    trackIDMap.put(track.trackID, track);
                                }
                                listener.tracksLoaded();
                            }
                        });

                    } catch (Exception ex1) {
                        // Only errors thrown while posting the Runnable reach this.
                        listener.tracksFailedToLoad(ex1);
                    }
                }
                else {
                    listener.tracksFailedToLoad(ex);
                }
            }
        });
    }

}
