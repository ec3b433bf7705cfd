/*
 * Keeps one shared, cached list of the band's Facebook posts. refresh stores the listener, then
 * either reuses the feed when the last successful load is under 30 seconds old or requests the
 * feed for the band pack's Facebook name. The callback parses and filters posts, and on the main
 * thread it swaps in the new array, notifies the listener and stamps the time. A failed request
 * resets the stamp to 0 so the next refresh reloads. Only the listener from the latest refresh
 * call is notified.
 */
package us.pelvivia.bandmate.datamodel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import us.pelvivia.bandmate.BandMateApp;
import us.pelvivia.bandmate.api.BandMateAPICallback;
import us.pelvivia.bandmate.api.facebook.FacebookFeedRequest;

/**
 * Model class containing the loaders and data structures for Facebook feed refreshes.
 */
public class FacebookFeedModel {

    /**
     * Created lazily on the first getMainModel call.
     */
    private static FacebookFeedModel _mainModel = null;

    // State data
    private FacebookPost[] feed;
    /**
     * Epoch milliseconds of the last published load, where 0 forces the next refresh to reload.
     */
    private long timeLastUpdated;

    // Convenience data
    private ModelListener modelListener;

    /* Class Methods */
    public static FacebookFeedModel getMainModel() {
        if (_mainModel == null) {
            _mainModel = new FacebookFeedModel();
        }

        return _mainModel;
    }

    private FacebookFeedModel() {
        feed = new FacebookPost[0];
        timeLastUpdated = 0;
    }

    public int getFeedLength() {
        return feed.length;
    }

    public FacebookPost getPostAtIndex(int postIndex) {
        // No bounds check is done, so postIndex must be below getFeedLength.
        return feed[postIndex];
    }

    public void refresh(ModelListener refreshListener) {
        modelListener = refreshListener;

        // At this point in time we don't resolve for conflicts
        // between duplicate requests when events invalidate in-progress requests
        long currentTimeTicks = new Date().getTime();
        // For example, a load stamped at 100000 and a refresh at 125000 gives 25000, not over
        // 30000, so the cached feed is reused.
        if (currentTimeTicks - timeLastUpdated > 30 * 1000) {
            loadFacebookPosts();
        } else {
            // In the cached case the listener is called synchronously on the caller's thread.
            modelListener.feedLoaded();
        }
    }

    private void loadFacebookPosts() {

        FacebookFeedRequest feedRequest = new FacebookFeedRequest(BandMateApp.getMainApp().getBandPack().getFacebookName());
        feedRequest.connectWithCallback(new BandMateAPICallback() {
            @Override
            public void callback(boolean success, Object data, Exception ex) {
                // Starts empty and stays empty if parsing fails before any post is added.
                final ArrayList<FacebookPost> postArray = new ArrayList<>();

                if (success) {
                    try {
                        // Parses timestamps such as "2015-03-01T12:00:00+0000", reading the
                        // trailing digits as the zone offset.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                        // Display format uses a medium date and short time in the device's default
                        // locale.
                        DateFormat displayFormat = SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);

                        JSONObject feedData = (JSONObject) data;
                        // Expects a response shaped as {"posts":{"data":[...]}}.
                        JSONArray feedArray = feedData.getJSONObject("posts").getJSONArray("data");
                        for (int i = 0; i < feedArray.length(); i++) {
                            JSONObject feedPost = feedArray.getJSONObject(i);
                            FacebookPost post = new FacebookPost();
                            post.message = feedPost.optString("message");
                            post.title = feedPost.optString("name");
                            post.imageURL = feedPost.optString("picture");
                            post.linkURL = feedPost.optString("link");
                            post.postID = feedPost.optString("id");

                            // A missing or malformed created_time throws ParseException, which
                            // ends the loop.
                            long dateTicks = dateFormat.parse(feedPost.optString("created_time")).getTime();
                            post.dateString = displayFormat.format(new Date(dateTicks));

                            String[] postIDComps = post.postID.split("_");
                            String postID = postIDComps[1];
                            String userFBID = postIDComps[0];
                            post.postURL = String.format("https://m.facebook.com/%s/posts/%s", userFBID, postID);

                            // Posts without a status_type get "plain".
                            post.statusType = feedPost.optString("status_type", "plain");

                            // Posts without a message are dropped; untitled ones get "Update".
                            if (post.message.length() > 0) {
                                if (post.title.length() < 1)
                                    post.title = "Update";
                                postArray.add(post);
                            }
                        }
                    }

                    catch (Exception e) {
                        // Any parse error stops the loop, but the finally block still publishes
                        // the posts gathered so far.
                        e.printStackTrace();
                    }
                    finally {
                        // Handle when the posts have been updated
                        BandMateApp.getMainApp().executeOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // The whole array is swapped on the main thread, so readers never
                                // see a half-built feed.
                                feed = postArray.toArray(new FacebookPost[postArray.size()]);

                                modelListener.feedLoaded();
                                // The stamp is set after notifying, even when parsing stopped
                                // early.
                                timeLastUpdated = new Date().getTime();
                            }
                        });
                    }
                }
                else {
                    // Handle failure
                    BandMateApp.getMainApp().executeOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // Resetting to 0 makes the next refresh reload regardless of the
                            // 30-second window.
                            timeLastUpdated = 0;
                            modelListener.feedFailedToLoad(ex);
                        }
                    });
                }
            }
        });
    }

    /* Listener */
    public interface ModelListener {
        void feedLoaded();
        void feedFailedToLoad(Exception ex);
    }

    /* Data Definition */
    public static class FacebookPost {
        public String message;
        public String linkURL;
        public String imageURL;
        public String title;
        public String postID;
        public String postURL;
        public String dateString;
        public String statusType;
    }

}
