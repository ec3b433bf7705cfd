package us.pelvivia.bandmate.api.itunes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import us.pelvivia.bandmate.api.BandMateAPIRequest;
import us.pelvivia.bandmate.datamodel.music.Track;

/**
 * Asks the iTunes lookup service for the songs of one collection (album); answers a Track[] in
 * the service's order.
 */
public class iTunesAlbumTracksRequest extends BandMateAPIRequest {

    public static final String SERVICE_URL_PROPERTY = "bandmate.itunes.url";

    private int albumId;

    public iTunesAlbumTracksRequest(int albumId) {
        this.albumId = albumId;
    }

    @Override
    protected String getRequestURL() {
        return String.format("%s/lookup?id=%d&entity=song", getServiceURL(SERVICE_URL_PROPERTY, "https://itunes.apple.com"), albumId);
    }

    @Override
    protected Object parseResponse(String response) throws Exception {
        JSONArray results = new JSONObject(response).getJSONArray("results");
        ArrayList<Track> tracks = new ArrayList<>();
        for (int i = 0; i < results.length(); i++) {
            JSONObject result = results.getJSONObject(i);
            // The collection itself comes first in the results; only its songs are tracks.
            if (!"track".equals(result.optString("wrapperType"))) {
                continue;
            }
            Track track = new Track();
            track.trackID = String.valueOf(result.getLong("trackId"));
            track.title = result.getString("trackName");
            long seconds = result.optLong("trackTimeMillis") / 1000;
            track.duration = String.format("%d:%02d", seconds / 60, seconds % 60);
            track.artworkPath = result.optString("artworkUrl100");
            track.playbackURL = result.optString("previewUrl");
            track.storeURL = result.optString("trackViewUrl", null);
            // A track sold on its own has a price; an album-only track has none or a negative one.
            track.onSale = result.optDouble("trackPrice", -1) > 0;
            tracks.add(track);
        }
        return tracks.toArray(new Track[tracks.size()]);
    }
}
