package us.pelvivia.bandmate.api;

/**
 * Receives the outcome of a web service request: on success the parsed answer in data, on failure
 * the reason in ex. It is called on the request's worker thread, not on the main thread.
 */
public interface BandMateAPICallback {
    public void callback(boolean success, Object data, Exception ex);
}
