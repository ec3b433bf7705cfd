/*
 * Robolectric tests of the events screens against a StubServer that serves the sample service
 * data. Every test starts the stub before opening an activity, and AppTesting.waitFor runs the
 * main looper until answers posted by worker threads have been applied. The After hook stops the
 * server. The assertions cover row text, ticket links, the empty and failed cases, and the details
 * background.
 */
package us.pelvivia.bandmate.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static us.pelvivia.bandmate.AppTesting.nextStarted;
import static us.pelvivia.bandmate.AppTesting.row;
import static us.pelvivia.bandmate.AppTesting.tapRow;
import static us.pelvivia.bandmate.AppTesting.waitFor;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import us.pelvivia.BandMateFamilyAndroid.R;
import us.pelvivia.bandmate.stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    private StubServer server;

    @After
    public void stopServices() {
        server.stop();
    }

    /**
     * The stub is started before the activity is built, so the request sent during setup can reach
     * it; the field keeps the server for stopServices.
     */
    private ListView openEvents(JSONObject services) throws Exception {
        server = StubServer.start(services);
        ArtistEventsActivity events = Robolectric.buildActivity(ArtistEventsActivity.class).setup().get();
        return events.findViewById(R.id.artistEventsListView);
    }

    @Test
    public void theBandsEventsListAndOpenTheirTicketPages() throws Exception {
        ListView events = openEvents(StubServer.readSampleData());
        // The list has no adapter until the events arrive, so an adapter means the load finished.
        waitFor("the events", () -> events.getAdapter() != null);

        assertEquals(2, events.getAdapter().getCount());
        // The title view holds the formatted location and the location view holds the formatted
        // date.
        assertEquals("Portland, OR", ((TextView) row(events, 0).findViewById(R.id.eventTitleTextView)).getText().toString());
        assertEquals("Friday, May 16, 2031 at 8:00PM", ((TextView) row(events, 0).findViewById(R.id.eventLocationTextView)).getText().toString());

        tapRow(events, 0);
        assertEquals("https://www.bandsintown.com/t/9002", nextStarted().getDataString());
        // The second row opens ticketmaster.com with ACTION_VIEW rather than a ticket page of its
        // own.
        tapRow(events, 1);
        Intent fallback = nextStarted();
        assertEquals(Intent.ACTION_VIEW, fallback.getAction());
        assertEquals("http://ticketmaster.com", fallback.getDataString());
    }

    @Test
    public void noEventsSendsTheUserHomeAndAFailedLoadIsToasted() throws Exception {
        JSONObject services = StubServer.readSampleData();
        // An empty array under the band's key makes the service answer with no events at all.
        services.put("bandsintown", new JSONObject().put("fbid_1234567890", new JSONArray()));
        openEvents(services);
        waitFor("the no-events toast", () -> "No events are available yet".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(HomeMenuActivity.class.getName(), nextStarted().getComponent().getClassName());

        // With the stub stopped, the next activity's request fails, which exercises the failure
        // toast.
        server.stop();
        Robolectric.buildActivity(ArtistEventsActivity.class).setup();
        waitFor("the failure toast", () -> "Failed to load events".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void eventDetailsShowOverTheEventsBackground() throws Exception {
        server = StubServer.start(StubServer.readSampleData());
        ArtistEventDetailsActivity details = Robolectric.buildActivity(ArtistEventDetailsActivity.class).setup().get();
        ViewGroup content = details.findViewById(android.R.id.content);
        assertNotNull(((ImageView) content.getChildAt(0)).getDrawable());
        // The content frame holds exactly two children: the background image at index 0 and the
        // details layout.
        assertEquals(2, content.getChildCount());
    }
}
