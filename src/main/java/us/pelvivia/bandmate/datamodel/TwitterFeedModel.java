/*
 * Keeps one shared list of recent tweets from the band's Twitter screen name. refresh stores the
 * listener and loads when any time has passed since the last load. The load runs on the app thread
 * pool: it authenticates, fetches up to 64 tweets and converts them. On the main thread it then
 * swaps the feed, notifies the listener and stamps the time. Any failure resets the stamp and
 * reports the exception on the main thread.
 */
package us.pelvivia.bandmate.datamodel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import twitter4j.Paging;
import twitter4j.ResponseList;
import twitter4j.Status;
import twitter4j.Twitter;

import us.pelvivia.bandmate.BandMateApp;
import us.pelvivia.bandmate.BandMatePack;
import us.pelvivia.bandmate.api.twitter.TwitterAuthentication;

/**
 * Model class containing the loaders and data structures for Twitter feed refreshes.
 */
public class TwitterFeedModel {

    private static TwitterFeedModel _mainModel = null;

    // State data
    private TwitterPost[] feed;
    /**
     * Epoch milliseconds of the last published load, where 0 forces a reload.
     */
    private long timeLastUpdated;

    // Convenience data
    private ModelListener modelListener;

    /* Class Methods */
    public static TwitterFeedModel getMainModel() {
        if (_mainModel == null) {
            _mainModel = new TwitterFeedModel();
        }

        return _mainModel;
    }

    private TwitterFeedModel() {
        feed = new TwitterPost[0];
        timeLastUpdated = 0;
    }

    public int getFeedLength() {
        return feed.length;
    }

    public TwitterPost getPostAtIndex(int postIndex) {
        // No bounds check is done, so postIndex must be below getFeedLength.
        return feed[postIndex];
    }

    public void refresh(ModelListener refreshListener) {
        modelListener = refreshListener;

        // At this point in time we don't resolve for conflicts
        // between duplicate requests when events invalidate in-progress requests
        long currentTimeTicks = new Date().getTime();
        // The threshold is 0 ms, so the cached branch runs only when the clock reads the same
        // millisecond as the last load, or earlier.
        if (currentTimeTicks - timeLastUpdated > 0) {
            loadTwitterPosts();
        } else {
            modelListener.feedLoaded();
        }
    }

    private void loadTwitterPosts() {
        // Get the Twitter Connection
        final BandMatePack bandPack = BandMateApp.getMainApp().getBandPack();
        // Authentication and the timeline call run on the thread pool, away from the main thread.
        BandMateApp.getMainApp().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    TwitterAuthentication twitterAuth = new TwitterAuthentication();

                    Twitter twitter = twitterAuth.getAuthenticatedTwitter();
                    if (twitter == null) {
                        // A null client is turned into an exception so it goes through the failure
                        // path below.
                        throw new Exception("Twitter is set to null");
                    }

                    DateFormat displayFormat = SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);

                    // Request Paging
                    Paging timelinePage = new Paging(1, 64);
                    // Page 1 with a count of 64 asks for the newest 64 tweets at most.
                    ResponseList<Status> tweets = twitter.getUserTimeline(bandPack.getTwitterScreenName(), timelinePage);

                    // Get the Tweets
                    final ArrayList<TwitterPost> translatedTweets = new ArrayList<>();
                    for (Status tweet : tweets) {
                        TwitterPost post = new TwitterPost();
                        // Concatenating with "" turns the long tweet id into a string.
                        post.postID = "" + tweet.getId();
                        post.message = tweet.getText();
                        post.dateString = displayFormat.format(tweet.getCreatedAt());

                        try {
                            // Just get the link for now
                            post.linkURL = "http://twitter.com/" + tweet.getUser().getScreenName() + "/status/" + tweet.getId();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        translatedTweets.add(post);
                    }

                    BandMateApp.getMainApp().executeOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // The whole array is swapped on the main thread, so readers never see
                            // a half-built feed.
                            feed = translatedTweets.toArray(new TwitterPost[translatedTweets.size()]);

                            modelListener.feedLoaded();
                            timeLastUpdated = new Date().getTime();
                        }
                    });
                } catch (final Exception ex) {
                    // Handle failing to load the request
                    BandMateApp.getMainApp().executeOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // Resetting to 0 makes the next refresh reload.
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
    public static class TwitterPost {
        public String message;
        public String linkURL;
        /**
         * imageURL and title are never set by loadTwitterPosts and stay null.
         */
        public String imageURL;
        public String title;
        public String postID;
        public String dateString;
    }

}
