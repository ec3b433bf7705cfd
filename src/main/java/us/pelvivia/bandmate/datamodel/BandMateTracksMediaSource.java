/*
 * Plays the tracks of an ArtistMusicTracksModel through the app's media service by holding a
 * selected track index. selectTrack makes this the service's source and asks it to load, and the
 * service then pulls info, resource and artwork for that index. Local broadcasts drive next and
 * previous steps, but each is acted on only while this source's id matches the service's current
 * source. Once another source takes over, the receiver unregisters itself.
 */
package us.pelvivia.bandmate.datamodel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONObject;

import us.pelvivia.bandmate.BandMateApp;
import us.pelvivia.bandmate.BandMateMediaService;
import us.pelvivia.bandmate.datamodel.music.Track;

/**
 * Implements a media source that plays through a list of tracks based on an ArtistMusicTracksModel
 */
public class BandMateTracksMediaSource implements BandMateMediaService.MediaSource {

    /**
     * Compared with the service's current source id to decide whether a broadcast concerns this
     * instance.
     */
    private String mMediaSourceId;
    private ArtistMusicTracksModel mTracksModel;
    private BandMateMediaService mMediaService;
    /**
     * -1 means no track chosen, and the getters treat any index outside 0..count-1 as no track.
     */
    private int selectedTrackIndex;
    /**
     * Set to null after unregistering, so the receiver is removed at most once.
     */
    private BroadcastReceiver mBroadcastReceiver;

    public BandMateTracksMediaSource(String sourceID, ArtistMusicTracksModel tracksModel) {
        mMediaSourceId = new String(sourceID);
        mTracksModel = tracksModel;
        selectedTrackIndex = -1;

        // The service is fetched once and reused for every load and id comparison.
        mMediaService = BandMateApp.getMainApp().getMediaService();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BandMateMediaService.MediaNextTrackRequestedBroadcastAction);
        intentFilter.addAction(BandMateMediaService.MediaPreviousTrackRequestedBroadcastAction);
        intentFilter.addAction(BandMateMediaService.MediaChangedStateBroadcastAction);
        intentFilter.addAction(BandMateMediaService.MediaSourceUpdatedBroadcastAction);

        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {

                    handleBroadcastAction(intent.getAction());
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };

        // Registration happens at construction, so every instance listens until a source-updated
        // broadcast shows another source in control.
        LocalBroadcastManager.getInstance(BandMateApp.getMainApp()).registerReceiver(mBroadcastReceiver, intentFilter);
    }

    /**
     * The index is not range-checked here, and an out-of-range value makes getMediaInfo and
     * getMediaResource return null.
     */
    public void selectTrack(int trackIndex) {
        selectedTrackIndex = trackIndex;

        // The source is set before load so the service reads this source's track.
        mMediaService.setMediaSource(this);
        try {
            mMediaService.load();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getMediaSourceId() {
        return mMediaSourceId;
    }

    @Override
    public JSONObject getMediaInfo() {
        JSONObject mediaInfo = null;

        // Returns null when no valid track is selected or the lookup throws.
        if (selectedTrackIndex >= 0 && selectedTrackIndex < mTracksModel.getNumberOfTracks()) {
            // Load in the selected audio file
            try {
                Track currentTrack = mTracksModel.getTrackAtIndex(selectedTrackIndex);

                mediaInfo = new JSONObject();
                mediaInfo.put("main-label", currentTrack.title);
                mediaInfo.put("secondary-label", "");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return mediaInfo;
    }

    @Override
    public boolean doesMediaHaveNextTrackAvailable() {
        // With 3 tracks and index -1 this gives 0 < 3, true, and with index 2 it gives 3 < 3,
        // false.
        return (selectedTrackIndex + 1 < mTracksModel.getNumberOfTracks());
    }

    @Override
    public boolean doesMediaHavePreviousTrackAvailable() {
        // False at index 0 and at the unselected index -1.
        return (selectedTrackIndex - 1 >= 0);
    }

    @Override
    public Object getMediaResource() {
        Object assetObject = null;

        if (selectedTrackIndex >= 0 && selectedTrackIndex < mTracksModel.getNumberOfTracks()) {
            // Load in the selected audio file
            try {
                Track currentTrack = mTracksModel.getTrackAtIndex(selectedTrackIndex);
                // The "http" prefix also matches "https", and the URL string itself is returned
                // for streaming.
                if (currentTrack.playbackURL.startsWith("http")) {
                    assetObject = currentTrack.playbackURL;
                }
                else {
                    // Other values name a file under the app's assets "music/" folder, for example
                    // "a.mp3" becomes "music/a.mp3", and an unopenable asset leaves the result
                    // null.
                    assetObject = BandMateApp.getMainApp().getAssets().openFd("music/" + currentTrack.playbackURL);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return assetObject;
    }

    @Override
    public Bitmap getMediaArtwork() {
        return mTracksModel.getArtwork();
    }

    private void handleBroadcastAction(String action) throws Exception {
        // Empty when the service has no source, so every id comparison below fails.
        String currentMediaSourceID = "";
        if (mMediaService.getMediaSource() != null) {
            currentMediaSourceID = mMediaService.getMediaSource().getMediaSourceId();
        }

        if (action.equals(BandMateMediaService.MediaSourceUpdatedBroadcastAction)) {
            // When a media source is updated, unregister from the local broadcast receiver if we are no longer
            // in control of the media
            if (!currentMediaSourceID.equals(mMediaSourceId) && mBroadcastReceiver != null) {
                LocalBroadcastManager.getInstance(BandMateApp.getMainApp()).unregisterReceiver(mBroadcastReceiver);
                mBroadcastReceiver = null;
            }
        }
        else if (action.equals(BandMateMediaService.MediaNextTrackRequestedBroadcastAction)) {
            // Next requests are ignored unless this instance is current, and at the last track
            // nothing happens.
            if (currentMediaSourceID.equals(mMediaSourceId)) {
                // Next track requested
                if (selectedTrackIndex + 1 < mTracksModel.getNumberOfTracks()) {
                    // We can load the next file, let's do it
                    selectedTrackIndex += 1;
                    // The index is advanced first so that load reads the new track.
                    mMediaService.load();
                }
            }
        }
        else if (action.equals(BandMateMediaService.MediaPreviousTrackRequestedBroadcastAction)) {
            if (currentMediaSourceID.equals(mMediaSourceId)) {
                // Previous track requested
                if (selectedTrackIndex - 1 >= 0) {
                    // We can load the previous file, let's do it
                    selectedTrackIndex -= 1;
                    // Mirrors the next-track case, doing nothing at index 0.
                    mMediaService.load();
                }
            }
        }
    }
}
