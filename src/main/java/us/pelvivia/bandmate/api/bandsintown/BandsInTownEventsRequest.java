/*
 * Builds the Bandsintown events address for one artist and parses the answer as a JSON array.
 * Sending, the HTTP status check and error reporting come from
 * BandMateAPIRequest.connectWithCallback, which calls both methods on a worker thread.
 */
package us.pelvivia.bandmate.api.bandsintown;

import java.net.URLEncoder;

import org.json.JSONArray;

import us.pelvivia.bandmate.api.BandMateAPIRequest;

/**
 * Asks the Bandsintown events service for an artist's upcoming events; answers their JSON array.
 */
public class BandsInTownEventsRequest extends BandMateAPIRequest {

    public static final String SERVICE_URL_PROPERTY = "bandmate.bandsintown.url";

    private String artistName;

    public BandsInTownEventsRequest(String artistName) {
        this.artistName = artistName;
    }

    @Override
    protected String getRequestURL() throws Exception {
        // URLEncoder turns a space into "+", so "A B" becomes A+B in the path; the host is taken
        // from bandmate.bandsintown.url when that is set.
        return String.format("%s/artists/%s/events.json?api_version=2.0&app_id=BandMate", getServiceURL(SERVICE_URL_PROPERTY, "https://api.bandsintown.com"), URLEncoder.encode(artistName, "UTF-8"));
    }

    @Override
    protected Object parseResponse(String response) throws Exception {
        return new JSONArray(response);
    }
}
