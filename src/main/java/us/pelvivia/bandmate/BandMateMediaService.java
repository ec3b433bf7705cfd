/*
 * Wraps one MediaPlayer whose work runs on a single background thread, reporting every change by
 * local broadcast. Callers set a MediaSource, then call load(), which releases any old player,
 * builds a new one for the source's resource and prepares it; play(), pause(), seek() and
 * getElapsedTime() are queued on the same thread, and play, pause and getElapsedTime block until
 * their task has run. State, duration, elapsed time and the last error are read and written under
 * this object's monitor, so the getters may be called from any thread. next() and previous() do
 * not change tracks: they only broadcast a request, and a receiver must pick a new source and call
 * load() again.
 */
package us.pelvivia.bandmate;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * BandMateMediaService
 * ========================
 * The BandMateMediaService makes it easy to play sounds, and announces state changes through local broadcasts
 */
public final class BandMateMediaService {
    /**
     * The intents sent for these actions carry nothing but the action, so receivers must read
     * state, duration or errors through the getters.
     */
    public final static String MediaSourceUpdatedBroadcastAction             = "mobi.indi.MediaSourceUpdatedBroadcastAction";
    public final static String MediaNextTrackRequestedBroadcastAction        = "mobi.indi.MediaNextTrackRequestedBroadcastAction";
    public final static String MediaPreviousTrackRequestedBroadcastAction    = "mobi.indi.MediaPreviousTrackRequestedBroadcastAction";
    public final static String MediaChangedStateBroadcastAction              = "mobi.indi.MediaChangedStateBroadcastAction";

    /**
     * Unavailable is set only by the constructor; Loading is set during load and after a seek
     * starts; Playing is set after prepare, play or a finished seek; PlaybackComplete is set when
     * a track ends and when stop() releases a player.
     */
    public enum MediaState{
        MediaPlaybackStatePlaying,
        MediaPlaybackStatePaused,
        MediaPlaybackStateUnavailable,
        MediaPlaybackStateLoading,
        MediaPlaybackStateError,
        MediaPlaybackStatePlaybackComplete
    }

    /**
     * Static, so it is created by the first constructor and shared by every instance; its single
     * thread runs player tasks one at a time in the order they were queued.
     */
    private static ExecutorService audioThreadPool = null;

    private MediaSource mMediaSource;
    private Context mContext;

    private MediaState mMediaState;
    /**
     * Duration in seconds, held at -1 while no prepared track is known.
     */
    private double mMediaDuration;
    private Exception lastException;
    private MediaPlayer mMediaPlayer;
    /**
     * Last read playback position in seconds; refreshed only by getElapsedTime() and reset to 0 by
     * stop().
     */
    private double mElapsedTime;


    BandMateMediaService( Context context ) {
        mContext = context;

        if( audioThreadPool == null ){
            audioThreadPool = Executors.newSingleThreadExecutor();
        }

        mMediaState = MediaState.MediaPlaybackStateUnavailable;
        mMediaDuration = -1;
        lastException = null;
    }

    /**
     * load() accepts only a String (a URL starting with "http", or a path) or an
     * AssetFileDescriptor from getMediaResource(); any other type ends in the error state.
     */
    public interface MediaSource{
        public Object getMediaResource();
        public boolean doesMediaHaveNextTrackAvailable();
        public boolean doesMediaHavePreviousTrackAvailable();

        public Bitmap getMediaArtwork();
        public JSONObject getMediaInfo();

        public String getMediaSourceId();
    }

    /**
     * Thrown and caught inside load()'s task, so it reaches callers only through
     * getLastException().
     */
    public final class MediaResourceNotSupportedException extends Exception{
        public MediaResourceNotSupportedException(String message){
            super(message);
        }
    }

    /**
     * Only stores the source and announces it; nothing plays until load() is called.
     */
    public void setMediaSource( MediaSource mediaSource ){
        this.mMediaSource = mediaSource;

        this.sendBroadcast( MediaSourceUpdatedBroadcastAction );
    }
    public MediaSource getMediaSource(){
        return this.mMediaSource;
    }

    public MediaState getMediaState(){
        synchronized (this) {
            return mMediaState;
        }
    }
    public Exception getLastException(){
        synchronized (this) {
            return lastException;
        }
    }
    public double getMediaDuration(){
        synchronized (this) {
            return mMediaDuration;
        }
    }
    /**
     * Reads the position on the audio thread and waits up to 7 seconds; on timeout or failure the
     * previous value is returned. For example, a position of 83500 ms gives 83.5.
     */
    public double getElapsedTime(){
        try {
            audioThreadPool.submit(new Runnable() {
                @Override
                public void run() {
                    if (mMediaPlayer != null) {
                        synchronized (BandMateMediaService.this) {
                            mElapsedTime = (double) mMediaPlayer.getCurrentPosition() / 1000.0;
                        }
                    }
                }
            }).get(7, TimeUnit.SECONDS);
        }catch(Exception ex){
            ex.printStackTrace();
        }

        synchronized (BandMateMediaService.this) {
            return mElapsedTime;
        }
    }

    /**
     * The resource is fetched on the calling thread, and the rest runs later on the audio thread,
     * so failures show up as the Error state plus lastException rather than as a thrown exception.
     * With no source set, nothing happens and nothing is broadcast.
     */
    public void load() throws Exception{
        if( this.mMediaSource != null ){
            final Object mediaResource = this.mMediaSource.getMediaResource();

            audioThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Releasing the previous player first keeps at most one player alive; this
                        // sends its own PlaybackComplete broadcast before Loading.
                        stop();

                        synchronized (BandMateMediaService.this) {
                            mMediaState = MediaState.MediaPlaybackStateLoading;
                        }
                        sendBroadcast(MediaChangedStateBroadcastAction);

                        mMediaPlayer = new MediaPlayer();

                        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer){
                                synchronized (BandMateMediaService.this) {
                                    mMediaState = MediaState.MediaPlaybackStatePlaybackComplete;
                                }
                                sendBroadcast(MediaChangedStateBroadcastAction);

                                // Auto-advance only asks for the next track by broadcast; the
                                // receiver decides what to load.
                                if (mMediaSource.doesMediaHaveNextTrackAvailable()) {
                                    next();
                                }
                            }
                        });
                        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mediaPlayer) {
                                mediaPlayer.start();

                                synchronized (BandMateMediaService.this) {
                                    mMediaState = MediaState.MediaPlaybackStatePlaying;
                                    // Milliseconds to seconds, e.g. 215000 ms becomes 215.0.
                                    mMediaDuration = (double) mediaPlayer.getDuration() / 1000.0;
                                }
                                sendBroadcast(MediaChangedStateBroadcastAction);
                            }
                        });

                        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {

                                synchronized (BandMateMediaService.this) {
                                    mMediaState = MediaState.MediaPlaybackStateError;
                                    lastException = new Exception(String.format("Media error what %d extra %d", what, extra));
                                }
                                sendBroadcast(MediaChangedStateBroadcastAction);

                                // Returning false tells MediaPlayer the error was not handled,
                                // which the platform follows by calling the completion listener,
                                // so the state may then move on to PlaybackComplete.
                                return false;
                            }
                        });

                        if (mediaResource instanceof String) {
                            String mediaString = (String) mediaResource;

                            // Any string starting with "http", including "https", is parsed as a
                            // URI and resolved with the application context; other strings are
                            // passed as a path.
                            if (mediaString.startsWith("http")) {
                                mMediaPlayer.setDataSource(BandMateApp.getMainApp(), Uri.parse(mediaString));
                            } else {
                                mMediaPlayer.setDataSource(mediaString);
                            }
                        } else if (mediaResource instanceof AssetFileDescriptor) {
                            AssetFileDescriptor assetFD = (AssetFileDescriptor)mediaResource;

                            // The descriptor is closed as soon as the data source is set, whether
                            // or not that succeeded.
                            try {
                                mMediaPlayer.setDataSource(assetFD.getFileDescriptor(), assetFD.getStartOffset(), assetFD.getLength());
                            } finally {
                                assetFD.close();
                            }
                        } else {
                            throw (new MediaResourceNotSupportedException(mediaResource.getClass().getName() + " not supported"));
                        }

                        // prepare() blocks the audio thread until the player is ready or throws,
                        // so any tasks queued after load wait behind it.
                        mMediaPlayer.prepare();
                    } catch ( Exception ex) {
                        synchronized (BandMateMediaService.this) {
                            lastException = ex;
                            mMediaState = MediaState.MediaPlaybackStateError;
                        }
                        sendBroadcast(MediaChangedStateBroadcastAction);
                    }
                }
            });
        }
    }

    /**
     * With no source set, or no next track, no broadcast is sent.
     */
    public void next(){
        if( mMediaSource != null && mMediaSource.doesMediaHaveNextTrackAvailable()){
            sendBroadcast(MediaNextTrackRequestedBroadcastAction);
        }
    }
    public void previous(){
        if( mMediaSource != null && mMediaSource.doesMediaHavePreviousTrackAvailable()){
            sendBroadcast(MediaPreviousTrackRequestedBroadcastAction);
        }
    }

    /**
     * percentage is a fraction of the track length, e.g. 0.25 of a 200000 ms track seeks to 50000
     * ms. This call returns at once; the state goes to Loading after seekTo and to Playing when
     * the seek completes.
     */
    public void seek( final double percentage ){
        audioThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (mMediaPlayer != null) {
                    mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                        @Override
                        public void onSeekComplete(MediaPlayer mediaPlayer) {
                            synchronized (BandMateMediaService.this) {
                                mMediaState = MediaState.MediaPlaybackStatePlaying;
                            }
                            sendBroadcast(MediaChangedStateBroadcastAction);
                        }
                    });

                    mMediaPlayer.seekTo((int) ((double) mMediaPlayer.getDuration() * percentage));

                    synchronized (BandMateMediaService.this) {
                        mMediaState = MediaState.MediaPlaybackStateLoading;
                    }
                    sendBroadcast(MediaChangedStateBroadcastAction);
                }
            }
        });
    }

    /**
     * Blocks the caller until the task runs, including behind any queued load; nothing changes if
     * no player exists or it is not playing.
     */
    public void pause(){
        try{
            audioThreadPool.submit(new Runnable(){
                @Override
                public void run() {
                if( mMediaPlayer != null && mMediaPlayer.isPlaying() ){
                    mMediaPlayer.pause();

                    synchronized (BandMateMediaService.this) {
                        mMediaState = MediaState.MediaPlaybackStatePaused;
                    }
                    sendBroadcast(MediaChangedStateBroadcastAction);
                }
                }
            }).get();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Blocks like pause(); it starts only an existing player that is not already playing.
     */
    public void play(){
        try{
            audioThreadPool.submit(new Runnable() {
                @Override
                public void run() {
                if( mMediaPlayer != null && mMediaPlayer.isPlaying() == false ){
                    mMediaPlayer.start();

                    synchronized (BandMateMediaService.this) {
                        mMediaState = MediaState.MediaPlaybackStatePlaying;
                    }
                    sendBroadcast(MediaChangedStateBroadcastAction);
                }
                }
            }).get();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Re-sends the source-updated broadcast so receivers re-read the current source.
     */
    public void refresh(){
        this.sendBroadcast(MediaSourceUpdatedBroadcastAction);
    }

    /**
     * Called only from load()'s task, so it runs on the audio thread; it clears the error,
     * duration and position along with the player.
     */
    private void stop(){
        if( mMediaPlayer != null ){
            // reset() is allowed in every state, where stop() throws on a player that failed or
            // never prepared.
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;

            synchronized (BandMateMediaService.this) {
                mMediaState = MediaState.MediaPlaybackStatePlaybackComplete;
                lastException = null;
                mMediaDuration = -1;
                mElapsedTime = 0;
            }
            sendBroadcast(MediaChangedStateBroadcastAction);
        }
    }

    /**
     * Posting to the main looper makes receivers run on the main thread, in the order the
     * broadcasts were sent.
     */
    private void sendBroadcast( final String broadcastAction ){
        BandMateApp.getMainApp().executeOnMainThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setAction(broadcastAction);

                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }
        });
    }
}
