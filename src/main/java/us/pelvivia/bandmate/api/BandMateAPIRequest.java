package us.pelvivia.bandmate.api;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import us.pelvivia.bandmate.BandMateApp;
import us.pelvivia.bandmate.util.BandMateData;

/**
 * A GET request to one of the web services, sent on the app's thread pool. Each service's address
 * is a JVM system property, so that a run or a test can point it at another machine.
 */
public abstract class BandMateAPIRequest {

    /**
     * The address this request asks for.
     */
    protected abstract String getRequestURL() throws Exception;

    /**
     * Turns the service's answer into the object handed to the callback.
     */
    protected abstract Object parseResponse(String response) throws Exception;

    protected static String getServiceURL(String property, String defaultURL) {
        return System.getProperty(property, defaultURL);
    }

    public void connectWithCallback(final BandMateAPICallback callback) {
        BandMateApp.getMainApp().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                Object data;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(getRequestURL()).openConnection();
                    try {
                        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                            throw new IOException("HTTP " + connection.getResponseCode() + " from " + connection.getURL());
                        }
                        data = parseResponse(BandMateData.getStringFromInputStream(connection.getInputStream()));
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception ex) {
                    callback.callback(false, null, ex);
                    return;
                }
                // Called outside the try, so a failure inside the callback is not reported as a
                // second, failed answer.
                callback.callback(true, data, null);
            }
        });
    }
}
