/*
 * Robolectric tests of the news screen's Facebook and Twitter feeds, each served by a StubServer.
 * Both feed models are forgotten before every test, and each test starts its own server, mostly
 * through openFeed, which opens the news screen and returns the list of the feed fragment asked
 * for. The feeds load off the main thread, so each test waits before reading rows or toasts. After
 * each test the default time zone is restored and the server stopped, because the date test
 * changes the zone.
 */
package us.pelvivia.bandmate.datamodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.pelvivia.bandmate.AppTesting.forgetMainModel;
import static us.pelvivia.bandmate.AppTesting.nextStarted;
import static us.pelvivia.bandmate.AppTesting.row;
import static us.pelvivia.bandmate.AppTesting.tapRow;
import static us.pelvivia.bandmate.AppTesting.waitFor;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import us.pelvivia.BandMateFamilyAndroid.R;
import us.pelvivia.bandmate.BandMateApp;
import us.pelvivia.bandmate.activities.ArtistUpdatesActivity;
import us.pelvivia.bandmate.stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    private StubServer server;
    /**
     * Read when the test instance is built, before any test can change the zone, and put back in
     * stopServices.
     */
    private final TimeZone deviceZone = TimeZone.getDefault();

    @Before
    public void forgetFeeds() throws Exception {
        forgetMainModel(FacebookFeedModel.class);
        forgetMainModel(TwitterFeedModel.class);
    }

    @After
    public void stopServices() {
        TimeZone.setDefault(deviceZone);
        server.stop();
    }

    /**
     * The returned list may still be empty; callers wait for rows or a toast before checking it.
     */
    private ListView openFeed(JSONObject services, int feedContainer) throws Exception {
        server = StubServer.start(services);
        ArtistUpdatesActivity news = Robolectric.buildActivity(ArtistUpdatesActivity.class).setup().get();
        return ((ListFragment) news.getSupportFragmentManager().findFragmentById(feedContainer)).getListView();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theFacebookTabListsPostsWithAMessageAndOpensThem() throws Exception {
        ListView feed = openFeed(StubServer.readSampleData(), R.id.facebookFeedContainer);
        waitFor("the Facebook posts", () -> feed.getAdapter().getCount() > 0);

        // The sample data holds two Facebook posts; row 1 is the one whose date and link are
        // checked.
        assertEquals(2, feed.getAdapter().getCount());
        assertEquals("Update", text(row(feed, 0), R.id.updateHeadline));
        assertEquals("Thank you Harbour Hall! What a night.", text(row(feed, 0), R.id.updateText));
        assertEquals("Night Drive is out", text(row(feed, 1), R.id.updateHeadline));
        // Only the date part is fixed here, since the time that follows depends on the zone, as
        // the last test shows.
        assertTrue(text(row(feed, 1), R.id.updateDateLine).startsWith("Mar 1, 2015"));

        tapRow(feed, 1);
        Intent post = nextStarted();
        assertEquals(Intent.ACTION_VIEW, post.getAction());
        assertEquals("https://m.facebook.com/1234567890/posts/1001", post.getDataString());
    }

    @Test
    public void theTwitterTabListsTweetsNewestFirstAndOpensThem() throws Exception {
        ListView feed = openFeed(StubServer.readSampleData(), R.id.twitterFeedContainer);
        waitFor("the tweets", () -> feed.getAdapter().getCount() > 0);

        // Three tweets newest first: row 0 holds the latest and row 2 the oldest.
        assertEquals(3, feed.getAdapter().getCount());
        assertEquals("Harbour Hall, you were loud tonight!", text(row(feed, 0), R.id.updateText));
        assertEquals("Rehearsals start tomorrow.", text(row(feed, 2), R.id.updateText));

        tapRow(feed, 0);
        assertEquals("http://twitter.com/bluesavannah/status/570000000000000003", nextStarted().getDataString());
    }

    @Test
    public void aKeyPairThatTwitterDoesNotKnowIsRefused() throws Exception {
        JSONObject services = StubServer.readSampleData();
        // Changing the secret of the first Twitter app in the served data makes the stub refuse
        // the key pair the app sends, so the feed stays empty and the failure toast appears.
        services.getJSONObject("twitter").getJSONArray("apps").getJSONObject(0).put("secret", "another-secret");
        ListView feed = openFeed(services, R.id.twitterFeedContainer);
        waitFor("the failure toast", () -> "Failed to load the Twitter feed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, feed.getAdapter().getCount());
    }

    @Test
    public void feedsThatFailAfterNewsIsLeftAreDroppedQuietly() throws Exception {
        // An empty data object gives the stub nothing to serve, so both feed requests fail.
        server = StubServer.start(new JSONObject());
        // The app's threads wait until News has been left, so both feeds fail after that.
        CountDownLatch newsLeft = new CountDownLatch(1);
        ThreadPoolExecutor pool = BandMateApp.getMainApp().getThreadPool();
        // Each core thread is taken by a task blocked on the latch, so the feed requests wait in
        // the queue until the news screen is gone.
        for (int i = 0; i < pool.getCorePoolSize(); i++) {
            pool.execute(() -> {
                try {
                    newsLeft.await();
                } catch (InterruptedException ignored) {
                }
            });
        }
        // The screen is taken through pause, stop and destroy before any feed request can run.
        Robolectric.buildActivity(ArtistUpdatesActivity.class).setup().pause().stop().destroy();
        newsLeft.countDown();
        // The pool is idle once the blocking tasks and both failed requests have run.
        waitFor("both feeds", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        // Idling the main looper runs anything the failed requests posted there, so a toast they
        // showed would be seen by the next line.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFacebookDateIsShownInTheDevicesZone() throws Exception {
        server = StubServer.start(StubServer.readSampleData());
        // The same post instant in two zones: New York is UTC-5 and Tokyo UTC+9, so 7:00 AM there
        // is 14 hours before 9:00 PM in Tokyo on the same day.
        String[][] zones = {{"America/New_York", "Mar 1, 2015, 7:00"}, {"Asia/Tokyo", "Mar 1, 2015, 9:00"}};
        for (String[] zone : zones) {
            TimeZone.setDefault(TimeZone.getTimeZone(zone[0]));
            // The model is forgotten again inside the loop so that each zone gets its own load.
            forgetMainModel(FacebookFeedModel.class);
            FacebookFeedModel model = FacebookFeedModel.getMainModel();
            // A one-element array lets the anonymous listener set the flag that the wait reads.
            final boolean[] loaded = {false};
            model.refresh(new FacebookFeedModel.ModelListener() {
                @Override
                public void feedLoaded() {
                    loaded[0] = true;
                }

                @Override
                public void feedFailedToLoad(Exception ex) {
                    throw new AssertionError(ex);
                }
            });
            waitFor("the posts", () -> loaded[0]);
            String date = model.getPostAtIndex(1).dateString;
            assertTrue(zone[0] + " shows " + date, date.startsWith(zone[1]));
            // The suffix check completes the example: AM for New York and PM for Tokyo.
            assertTrue(date, date.endsWith(zone[0].startsWith("America") ? "AM" : "PM"));
        }
    }
}
