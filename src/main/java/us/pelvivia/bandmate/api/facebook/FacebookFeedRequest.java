/*
 * Builds the Graph address for one page, asking only for its posts field, and parses the answer as
 * a JSON object. The page name is URL-encoded as UTF-8, and the host comes from
 * bandmate.facebook.url when that property is set.
 */
package us.pelvivia.bandmate.api.facebook;

import java.net.URLEncoder;

import org.json.JSONObject;

import us.pelvivia.bandmate.api.BandMateAPIRequest;

/**
 * Asks the Facebook Graph service for a page's posts; answers the page object, posts.data[].
 */
public class FacebookFeedRequest extends BandMateAPIRequest {

    public static final String SERVICE_URL_PROPERTY = "bandmate.facebook.url";

    private String facebookName;

    public FacebookFeedRequest(String facebookName) {
        this.facebookName = facebookName;
    }

    @Override
    protected String getRequestURL() throws Exception {
        return String.format("%s/%s?fields=posts", getServiceURL(SERVICE_URL_PROPERTY, "https://graph.facebook.com"), URLEncoder.encode(facebookName, "UTF-8"));
    }

    @Override
    protected Object parseResponse(String response) throws Exception {
        return new JSONObject(response);
    }
}
