/*
 * Robolectric tests of the music screens: the album list, an album's track list with its store
 * buttons, and the now-playing player. Before each test a StubServer is started with the sample
 * data and every media source is made to report a 30-second clip, so durations, seeks and track
 * ends give known numbers; after each test the server is stopped. openFirstAlbum walks from the
 * album list to the first album's tracks and is shared by the store and playback tests, while the
 * failure tests build the tracks screen straight from an intent.
 */
package us.pelvivia.bandmate.datamodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static us.pelvivia.bandmate.AppTesting.nextStarted;
import static us.pelvivia.bandmate.AppTesting.row;
import static us.pelvivia.bandmate.AppTesting.startNext;
import static us.pelvivia.bandmate.AppTesting.tapRow;
import static us.pelvivia.bandmate.AppTesting.waitFor;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import us.pelvivia.BandMateFamilyAndroid.R;
import us.pelvivia.bandmate.BandMateApp;
import us.pelvivia.bandmate.BandMateMediaService;
import us.pelvivia.bandmate.BandMatePack;
import us.pelvivia.bandmate.activities.ArtistAlbumsActivity;
import us.pelvivia.bandmate.activities.ArtistTracksActivity;
import us.pelvivia.bandmate.activities.MediaPlaybackActivity;
import us.pelvivia.bandmate.stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {

    /**
     * Started before every test and stopped after it; the failure test also stops it partway to
     * make the tracks request fail.
     */
    private StubServer server;

    @Before
    public void startServices() throws Exception {
        server = StubServer.start(StubServer.readSampleData());
        // MediaInfo takes a duration in milliseconds and a preparation delay, so every clip lasts
        // 30000 ms and is ready at once; the playback test's 00:30, 15-second seek and 31-second
        // idle all rest on this.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
    }

    @After
    public void stopServices() {
        server.stop();
    }

    /**
     * Checks the album list on the way, taps its first row and returns the tracks screen once its
     * list has an adapter; the rows themselves may still be loading, so callers read them only
     * after this returns.
     */
    private ArtistTracksActivity openFirstAlbum() throws Exception {
        ArtistAlbumsActivity albums = Robolectric.buildActivity(ArtistAlbumsActivity.class).setup().get();
        ListView albumList = albums.findViewById(R.id.artistAlbumsListView);
        // The sample data holds exactly two albums, with First Light first and Night Drive second.
        assertEquals(2, albumList.getAdapter().getCount());
        View firstRow = row(albumList, 0);
        assertEquals("First Light", ((TextView) firstRow.findViewById(R.id.albumTitleView)).getText().toString());
        assertNotNull(((ImageView) firstRow.findViewById(R.id.albumImageView)).getDrawable());
        assertEquals("Night Drive", ((TextView) row(albumList, 1).findViewById(R.id.albumTitleView)).getText().toString());

        tapRow(albumList, 0);
        ArtistTracksActivity tracks = startNext(ArtistTracksActivity.class);
        // The tapped row's album id reaches the tracks screen as the "album-id" extra, which the
        // failure test sets by hand.
        assertEquals("first-light", tracks.getIntent().getStringExtra("album-id"));
        ListView trackList = tracks.findViewById(R.id.artistTracksListView);
        // The tracks are fetched from the stub server, so the adapter can appear only after setup
        // has returned.
        waitFor("the album's tracks", () -> trackList.getAdapter() != null);
        return tracks;
    }

    @Test
    public void anAlbumListsItsiTunesTracksAndSellsThoseOnSale() throws Exception {
        ListView trackList = openFirstAlbum().findViewById(R.id.artistTracksListView);
        String[] titles = {"Morning Static", "Harbour Lights", "Long Way Down"};
        assertEquals(titles.length, trackList.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) row(trackList, i).findViewById(R.id.trackTitleView)).getText().toString());
        }
        // The third track is not on sale in the sample data, so its store button is hidden but
        // still takes its space.
        assertEquals(View.INVISIBLE, row(trackList, 2).findViewById(R.id.visitStoreButton).getVisibility());

        Button buy = row(trackList, 0).findViewById(R.id.visitStoreButton);
        assertEquals(View.VISIBLE, buy.getVisibility());
        assertEquals("Buy it on iTunes", buy.getText().toString());
        // The store button starts a view intent for the track's store page instead of opening a
        // screen of the app.
        buy.performClick();
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://itunes.apple.com/us/album/first-light/id1000001?i=1000101", store.getDataString());
    }

    @Test
    public void aTrackThatCannotBeFoundEndsInTheFailureToast() throws Exception {
        // An album id that the sample data lacks fails during setup, so the toast is checked
        // without waiting.
        Intent unknown = new Intent().putExtra("album-id", "no-such-album");
        Robolectric.buildActivity(ArtistTracksActivity.class, unknown).setup();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed to aquire tracks model"));

        try {
            // An album object without itunes-album-id makes the model constructor throw
            // JSONException, which is the expected outcome here.
            new ArtistiTunesMusicTracksModel(new JSONObject("{\"id\": \"bootleg\", \"title\": \"Bootleg\"}"));
            fail("an album without itunes-album-id has no tracks model");
        } catch (JSONException expected) {
        }

        // With the server stopped, the request for a known album fails; the toast is reset first
        // so that only the new toast can satisfy the wait.
        server.stop();
        ShadowToast.reset();
        Robolectric.buildActivity(ArtistTracksActivity.class, new Intent().putExtra("album-id", "night-drive")).setup();
        waitFor("the failure toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed to aquire tracks model"));
    }

    @Test
    public void aLibraryThatCannotBeReadShowsNoAlbums() throws Exception {
        // Reflection swaps the pack's album array for one whose only entry is a string, not an
        // object; the screen is expected to skip it and show zero rows rather than fail.
        Field albums = BandMatePack.class.getDeclaredField("musicAlbums");
        albums.setAccessible(true);
        albums.set(BandMateApp.getMainApp().getBandPack(), new JSONArray("[\"not an album\"]"));
        ArtistAlbumsActivity activity = Robolectric.buildActivity(ArtistAlbumsActivity.class).setup().get();
        assertEquals(0, ((ListView) activity.findViewById(R.id.artistAlbumsListView)).getAdapter().getCount());
    }

    @Test
    public void aTappedTrackPlaysInNowPlayingAndTheAlbumPlaysOn() throws Exception {
        ArtistTracksActivity tracks = openFirstAlbum();
        tapRow((ListView) tracks.findViewById(R.id.artistTracksListView), 0);
        MediaPlaybackActivity player = startNext(MediaPlaybackActivity.class);
        BandMateMediaService service = BandMateApp.getMainApp().getMediaService();
        TextView title = player.findViewById(R.id.mediaMainLabel);
        ImageButton previous = player.findViewById(R.id.mediaPreviousButton);
        ImageButton playPause = player.findViewById(R.id.mediaPlaybackButton);
        ImageButton next = player.findViewById(R.id.mediaNextButton);

        // Playback starts asynchronously after the player screen opens, so the state is polled
        // before the labels are read.
        waitFor("playback", () -> service.getMediaState() == BandMateMediaService.MediaState.MediaPlaybackStatePlaying);
        assertEquals("Morning Static", title.getText().toString());
        assertNotNull(((ImageView) player.findViewById(R.id.mediaArtworkImageView)).getDrawable());
        // The 30000 ms duration from the media info is shown as minutes and seconds, 00:30.
        waitFor("the duration", () -> "00:30".equals(((TextView) player.findViewById(R.id.mediaDurationLabel)).getText().toString()));
        // On the first of three tracks only "next" is enabled.
        assertFalse(previous.isEnabled());
        assertTrue(next.isEnabled());

        playPause.performClick();
        waitFor("pause", () -> service.getMediaState() == BandMateMediaService.MediaState.MediaPlaybackStatePaused);
        playPause.performClick();
        waitFor("play", () -> service.getMediaState() == BandMateMediaService.MediaState.MediaPlaybackStatePlaying);

        SeekBar seekBar = player.findViewById(R.id.mediaSeekBar);
        // setProgress alone does not end a drag, so onStopTrackingTouch is called by hand; at 50
        // on the bar the wait expects at least 15 of the 30 seconds, which treats the progress as
        // a percentage.
        seekBar.setProgress(50);
        player.onStopTrackingTouch(seekBar);
        waitFor("the seek", () -> service.getElapsedTime() >= 15.0);

        next.performClick();
        waitFor("the next track", () -> "Harbour Lights".equals(title.getText().toString()));
        // After moving to the second track, "previous" becomes enabled.
        assertTrue(previous.isEnabled());

        // At the end of a track the next one starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // Idling the main looper's clock 31 seconds runs past the 30-second end of Harbour Lights,
        // so Long Way Down should start on its own; as the last track it disables "next".
        waitFor("the last track", () -> "Long Way Down".equals(title.getText().toString())
                && service.getMediaState() == BandMateMediaService.MediaState.MediaPlaybackStatePlaying);
        assertFalse(next.isEnabled());

        // A freshly opened album list shows the now-playing button while a track plays, and
        // tapping it starts the player screen, which hides its own copy of the button.
        ArtistAlbumsActivity albums = Robolectric.buildActivity(ArtistAlbumsActivity.class).setup().get();
        View nowPlaying = albums.findViewById(R.id.nowPlayingButton);
        assertEquals(View.VISIBLE, nowPlaying.getVisibility());
        nowPlaying.performClick();
        assertEquals(MediaPlaybackActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(View.INVISIBLE, player.findViewById(R.id.nowPlayingButton).getVisibility());
    }
}
