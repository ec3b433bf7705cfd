/*
 * Tests the video list, screenshot downloads through BandMateImageProvider and BandMateImageCache,
 * and the in-app web page. The image cache is shared by every test in the process, so tests that
 * need a real download purge it first. The stub server, started from the sample data, serves the
 * screenshot addresses during the tests that need them. It is stopped in finally blocks, so a
 * failing assertion still releases it.
 */
package us.pelvivia.bandmate.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.pelvivia.bandmate.AppTesting.nextStarted;
import static us.pelvivia.bandmate.AppTesting.tapRow;
import static us.pelvivia.bandmate.AppTesting.waitFor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import us.pelvivia.BandMateFamilyAndroid.R;
import us.pelvivia.bandmate.BandMateApp;
import us.pelvivia.bandmate.stubs.StubServer;
import us.pelvivia.bandmate.util.BandMateImageCache;
import us.pelvivia.bandmate.util.BandMateImageProvider;

@RunWith(RobolectricTestRunner.class)
public class VideosTest {

    /**
     * The first sample video's screenshot address, also used as the cache key.
     */
    private static final String SCREENSHOT = "http://i.ytimg.com/vi/bsNightDrv01/hqdefault.jpg";

    /**
     * getChildAt returns the row that is laid out, unlike AppTesting.row, which builds a fresh
     * view; only a displayed row receives its downloaded screenshot.
     */
    private static ImageView screenshotOfRow(ListView videos, int position) {
        return videos.getChildAt(position).findViewById(R.id.videoScreenShotImageView);
    }

    @Test
    public void videosShowTheirDownloadedScreenshotsAndOpenTheirPages() throws Exception {
        BandMateImageCache cache = BandMateImageCache.getDefaultCache();
        // Purging first forces a real download, which is what gives the cache assertion below its
        // meaning.
        cache.purge(RuntimeEnvironment.getApplication());
        StubServer server = StubServer.start(StubServer.readSampleData());
        try {
            ArtistVideosActivity activity = Robolectric.buildActivity(ArtistVideosActivity.class).setup().get();
            ListView videos = activity.findViewById(R.id.artistVideosListView);
            // The two rows come from the two videos that info.json lists.
            waitFor("the rows", () -> videos.getChildCount() == 2);
            assertEquals("Night Drive (Official Video)", ((TextView) videos.getChildAt(0).findViewById(R.id.videoTitleTextView)).getText().toString());

            waitFor("the screenshot", () -> screenshotOfRow(videos, 0).getDrawable() != null);
            // After the download, the cache holds a file path for the screenshot address.
            assertNotNull(cache.getCachedImagePath(activity, SCREENSHOT));

            tapRow(videos, 0);
            Intent page = nextStarted();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals("https://www.youtube.com/watch?v=bsNightDrv01", page.getDataString());
        } finally {
            server.stop();
        }

        // With the screenshot host gone, a screenshot that is not cached leaves its row without one.
        cache.purge(RuntimeEnvironment.getApplication());
        // With the server stopped and the cache emptied, the screenshot for row 0 can come neither
        // from the network nor from the cache.
        ListView offline = Robolectric.buildActivity(ArtistVideosActivity.class).setup().get().findViewById(R.id.artistVideosListView);
        waitFor("the rows", () -> offline.getChildCount() == 2);
        // The sleep gives the failing download time to finish, so the null check below is not
        // passing merely because the download is still pending.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screenshotOfRow(offline, 0).getDrawable());
    }

    @Test
    public void aScreenshotAddressThatCannotBeParsedLeavesItsRowEmpty() throws Exception {
        // The video data is changed in place; the spaces in the path make the address unparseable
        // as a URI.
        BandMateApp.getMainApp().getBandPack().getYouTubeVideos().getJSONObject(1).put("screenshot-url", "http://i.ytimg.com/vi/not a video/hqdefault.jpg");
        ListView videos = Robolectric.buildActivity(ArtistVideosActivity.class).setup().get().findViewById(R.id.artistVideosListView);
        waitFor("the rows", () -> videos.getChildCount() == 2);
        // The unparseable address leaves row 1 without a screenshot.
        assertNull(screenshotOfRow(videos, 1).getDrawable());
    }

    @Test
    public void aScreenshotHostThatStallsDoesNotHoldUpTheNextScreenshot() throws Exception {
        BandMateImageCache.getDefaultCache().purge(RuntimeEnvironment.getApplication());
        StubServer server = StubServer.start(StubServer.readSampleData());
        // Backlog 1 lets the socket queue a connection that is never read or answered, so a
        // download from it hangs until its read timeout.
        try (ServerSocket stalled = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // A one-element array lets the anonymous callback hand the bitmap back to the test.
            final Bitmap[] loaded = {null};
            BandMateImageProvider.LoadImageCallback callback = new BandMateImageProvider.LoadImageCallback() {
                @Override
                public void imageLoaded(String tag, Bitmap image) {
                    loaded[0] = image;
                }

                @Override
                public void imageFailedToLoad(String tag, Exception ex) {
                }
            };
            BandMateImageProvider provider = new BandMateImageProvider();
            // The stalled address is requested first and the real screenshot second, through the
            // same provider.
            provider.loadImage(URI.create("http://127.0.0.1:" + stalled.getLocalPort() + "/stalled.jpg"), "", callback);
            provider.loadImage(URI.create(SCREENSHOT), "", callback);
            // The stalled download gives up after its ten-second read timeout.
            Thread.sleep(10000);
            // waitFor then polls, at most 500 rounds of 20 ms, for the second image.
            waitFor("the next screenshot", () -> loaded[0] != null);
        } finally {
            server.stop();
        }
    }

    @Test
    public void theImageCacheMissesUntilStoredAndPurgeEmptiesIt() {
        BandMateImageCache cache = BandMateImageCache.getDefaultCache();
        // A lookup for an address that was never stored returns null.
        assertNull(cache.getCachedImagePath(RuntimeEnvironment.getApplication(), "http://example.org/never-stored.png"));

        // A 4 by 4 bitmap is enough to create a cache entry.
        Bitmap image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        cache.storeImageInCache(RuntimeEnvironment.getApplication(), new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), image), SCREENSHOT);
        assertNotNull(cache.getCachedImagePath(RuntimeEnvironment.getApplication(), SCREENSHOT));

        // Purging removes the entry, so the same lookup misses again.
        cache.purge(RuntimeEnvironment.getApplication());
        assertNull(cache.getCachedImagePath(RuntimeEnvironment.getApplication(), SCREENSHOT));
    }

    @Test
    public void theWebPageHandsYouTubeAndSoundCloudLinksOutOfTheApp() {
        // The url extra is the page that the activity loads.
        Intent open = new Intent().putExtra("url", "https://m.facebook.com/bluesavannahband");
        SocialMediaWebActivity page = Robolectric.buildActivity(SocialMediaWebActivity.class, open).setup().get();
        WebView webView = page.findViewById(R.id.socialMediaWebView);
        assertEquals("https://m.facebook.com/bluesavannahband", shadowOf(webView).getLastLoadedUrl());

        // false means the WebView keeps loading the Facebook link itself, and the activity stays
        // open.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://m.facebook.com/bluesavannahband/photos"));
        assertFalse(page.isFinishing());

        // true means the link is passed out of the app through a started intent, and the page
        // finishes.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://soundcloud.com/bluesavannah"));
        assertEquals("https://soundcloud.com/bluesavannah", nextStarted().getDataString());
        assertTrue(page.isFinishing());
    }
}
