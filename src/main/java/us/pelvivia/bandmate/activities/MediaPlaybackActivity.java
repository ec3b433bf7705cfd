/*
 * Now Playing screen that mirrors the shared BandMateMediaService. onCreate binds the views and
 * registers this class as the click and seek-bar listener. Between onStart and onStop, two sources
 * keep the screen current. A one-second timer posts seek-bar and time updates to the main thread.
 * A local broadcast receiver for track, state and source changes redraws the whole UI. Button taps
 * call the service and then redraw. While the user drags the seek bar, isSeekBarTracking stops the
 * timer from moving it, and on release the service seeks to the chosen fraction.
 */
package us.pelvivia.bandmate.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import us.pelvivia.BandMateFamilyAndroid.R;
import us.pelvivia.bandmate.BandMateApp;
import us.pelvivia.bandmate.BandMateMediaService;
import us.pelvivia.bandmate.util.BandMateAdManager;
import us.pelvivia.bandmate.util.BandMateTitleBarManager;

public class MediaPlaybackActivity  extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener
{
	private ImageButton nextTrackButton;
	private ImageButton playbackButton;
	private ImageButton previousTrackButton;
	private ImageView mediaArtworkImageView;
	private SeekBar mediaSeekBar;
	private TextView mediaElapsedTimeLabel;
	private TextView mediaDurationLabel;
	private TextView mediaMainLabel;
	private TextView mediaSecondaryLabel;
	/**
	 * Taken from the app object, so this screen controls the same player that runs elsewhere in
	 * the app.
	 */
	private BandMateMediaService mediaService;
	/**
	 * True only between onStartTrackingTouch and onStopTrackingTouch. While true,
	 * updateSeekBarAndTime leaves the seek bar and labels alone so they are not moved under the
	 * user's finger.
	 */
	private boolean isSeekBarTracking;
	/**
	 * Created in onStart and cancelled and cleared in onStop, along with activityReceiver below.
	 */
	private Timer mediaProgressTimer;
	private BroadcastReceiver activityReceiver;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        BandMateTitleBarManager.applyTitleBar(this,  "Now Playing", R.layout.media_playback_layout);
        
        this.nextTrackButton = (ImageButton) this.findViewById(R.id.mediaNextButton);
        this.playbackButton = (ImageButton) this.findViewById(R.id.mediaPlaybackButton);
        this.previousTrackButton = (ImageButton) this.findViewById(R.id.mediaPreviousButton);
        this.mediaArtworkImageView = (ImageView) this.findViewById(R.id.mediaArtworkImageView);
        this.mediaSeekBar = (SeekBar) this.findViewById(R.id.mediaSeekBar);
        this.mediaElapsedTimeLabel = (TextView) this.findViewById(R.id.mediaTimeElapsedLabel);
        this.mediaDurationLabel = (TextView) this.findViewById(R.id.mediaDurationLabel);
        this.mediaMainLabel = (TextView) this.findViewById(R.id.mediaMainLabel);
        this.mediaSecondaryLabel = (TextView) this.findViewById(R.id.mediaSecondaryLabel);
        
        this.mediaService = BandMateApp.getMainApp().getMediaService();
        this.isSeekBarTracking = false;
        this.nextTrackButton.setOnClickListener(this);
        this.playbackButton.setOnClickListener(this);
        this.previousTrackButton.setOnClickListener(this);
        this.mediaSeekBar.setOnSeekBarChangeListener(this);
        
        BandMateAdManager manager = new BandMateAdManager();
        manager.manageAd(this);
    }
	
    @Override
    protected void onStart() 
    {
        super.onStart();
        // Draws the current state at once, before the first timer tick or broadcast.
        this.updateUI();
        
        mediaProgressTimer = new Timer();
        // Delay 0 and period 1000 ms. The task runs on the Timer's own thread, so it posts the
        // view update to the main thread, where views must be touched.
        mediaProgressTimer.schedule(new TimerTask() {

			@Override
			public void run() 
			{
				BandMateApp.getMainApp().executeOnMainThread(new Runnable() {

					@Override
					public void run() 
					{
						MediaPlaybackActivity.this.updateSeekBarAndTime();
					}
					
				} );
			}}, 0, 1000);
        
        activityReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) 
			{
				// The action string is passed on but not used; any of the four registered actions
				// leads to a full updateUI.
				handleBroadcastAction(intent.getAction());
			}};
		
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BandMateMediaService.MediaNextTrackRequestedBroadcastAction);
		intentFilter.addAction(BandMateMediaService.MediaPreviousTrackRequestedBroadcastAction);
		intentFilter.addAction(BandMateMediaService.MediaChangedStateBroadcastAction);
		intentFilter.addAction(BandMateMediaService.MediaSourceUpdatedBroadcastAction);
		// LocalBroadcastManager delivers only broadcasts sent inside this app's process.
		LocalBroadcastManager.getInstance(this).registerReceiver(activityReceiver, intentFilter);
    }
    
    @Override
    protected void onStop() 
    {
    	// The null checks make onStop harmless if the timer or receiver was never created or was
    	// already cleared.
    	if (mediaProgressTimer != null)
    	{
    		mediaProgressTimer.cancel();
    		mediaProgressTimer = null;
    	}
    	
    	if (activityReceiver != null)
    	{
    		LocalBroadcastManager.getInstance(this).unregisterReceiver(activityReceiver);
    		activityReceiver = null;
    	}
    	
    	super.onStop();
    }
    
	@Override
	public void onClick(View targetView) 
	{
		// With no media source, a tap changes nothing in the service but still redraws the UI.
		BandMateMediaService.MediaSource mediaSource = this.mediaService.getMediaSource();
		
		if (mediaSource != null)
		{
			if (targetView == this.nextTrackButton)
			{
				if (mediaSource.doesMediaHaveNextTrackAvailable())
				{
					this.mediaService.next();
				}
			}
			else if (targetView == this.playbackButton)
			{
				BandMateMediaService.MediaState state = this.mediaService.getMediaState();
				// The play button only toggles between playing and paused; any other state ignores
				// the tap.
				if (state == BandMateMediaService.MediaState.MediaPlaybackStatePlaying)
				{
					this.mediaService.pause();
				}
				else if (state == BandMateMediaService.MediaState.MediaPlaybackStatePaused)
				{
					this.mediaService.play();
				}
			}
			else if (targetView == this.previousTrackButton)
			{
				if (mediaSource.doesMediaHavePreviousTrackAvailable())
				{
					this.mediaService.previous();
				}
			}
		}
		
		// Redraws after every tap; a state broadcast from the service may redraw again.
		this.updateUI();
	}
	
	private void updateUI()
	{
		BandMateMediaService.MediaSource mediaSource = this.mediaService.getMediaSource();
		
		if (mediaSource != null)
		{
			// Update the media info
			JSONObject mediaInfo = mediaSource.getMediaInfo();
			// optString supplies defaults, so missing info shows "Unknown" as the main label and
			// an empty secondary label.
			this.mediaMainLabel.setText(mediaInfo.optString("main-label", "Unknown"));
			this.mediaSecondaryLabel.setText(mediaInfo.optString("secondary-label", ""));
			this.mediaArtworkImageView.setImageBitmap(mediaSource.getMediaArtwork());
		
			if (mediaSource.doesMediaHaveNextTrackAvailable())
			{
				this.nextTrackButton.setEnabled(true);
			} 
			else
			{
				this.nextTrackButton.setEnabled(false);
			}
		
			if (mediaSource.doesMediaHavePreviousTrackAvailable())
			{
				this.previousTrackButton.setEnabled(true);
			}
			else
			{
				this.previousTrackButton.setEnabled(false);
			}
		
			BandMateMediaService.MediaState state = this.mediaService.getMediaState();
			// The button shows pause while playing and play while paused. In any other state it is
			// disabled, and its image is left as it was.
			if (state == BandMateMediaService.MediaState.MediaPlaybackStatePlaying)
			{
				this.playbackButton.setEnabled(true);
				this.playbackButton.setImageResource(R.drawable.button_pause_track);
			}
			else if (state == BandMateMediaService.MediaState.MediaPlaybackStatePaused)
			{
				this.playbackButton.setEnabled(true);
				this.playbackButton.setImageResource(R.drawable.button_play_track);
			}
			else
			{
				this.playbackButton.setEnabled(false);
			}
		
			// Seeking is allowed only in the two states where onStopTrackingTouch will act on it.
			if ((state == BandMateMediaService.MediaState.MediaPlaybackStatePlaying) ||
				(state == BandMateMediaService.MediaState.MediaPlaybackStatePaused))
			{
				this.mediaSeekBar.setEnabled(true);
			}
			else
			{
				this.mediaSeekBar.setEnabled(false);
			}
		}
		else
		{
			this.mediaMainLabel.setText("");
			this.mediaSecondaryLabel.setText("");
			// With no source loaded, the screen shows placeholder artwork and disables every
			// control.
			this.mediaArtworkImageView.setImageResource(R.drawable.blue_savannah);
			this.mediaSeekBar.setEnabled(false);
			this.playbackButton.setEnabled(false);
			this.nextTrackButton.setEnabled(false);
			this.previousTrackButton.setEnabled(false);
		}
		
		// Runs the time update in every case; with no source the labels change only if the service
		// still reports a positive duration.
		this.updateSeekBarAndTime();
	}
	
	private void updateSeekBarAndTime()
	{
		if (!this.isSeekBarTracking)
		{
			// A positive duration prevents dividing by zero below, and a negative elapsed time
			// skips the update.
			if ((this.mediaService.getMediaDuration() > 0.0) &&
				(this.mediaService.getElapsedTime() >= 0.0))
			{
				
				double duration = this.mediaService.getMediaDuration();
				// Progress is a percentage of elapsed over duration: 45 s of 180 s gives 0.25 ×
				// 100 = 25. The cast truncates.
				this.mediaSeekBar.setProgress((int)((this.mediaService.getElapsedTime() / this.mediaService.getMediaDuration()) * 100.0));
				
				// The hours count is taken out before minutes and seconds are computed, and it is
				// not shown in the label. For example, 245 s gives hours 0, minutes 4 and seconds
				// 5, shown as "04:05".
				int seconds = (int)duration;
				int hours = seconds / (60 * 60);
		    	int minutes = (seconds - (hours * 60 * 60)) / 60;
		    	seconds = (seconds - (hours * 60 * 60)) % 60;
		    
		    	String durationString = String.format("%02d:%02d", minutes, seconds);
		    	this.mediaDurationLabel.setText(durationString);
		    
		    	// The elapsed time is split the same way as the duration.
		    	seconds = (int)this.mediaService.getElapsedTime();
		    	hours = seconds / (60 * 60);
		    	minutes = (seconds - (hours * 60 * 60)) / 60;
		    	seconds = (seconds - (hours * 60 * 60)) % 60;
		    	String elapsedString = String.format("%02d:%02d", minutes, seconds);
			    mediaElapsedTimeLabel.setText(elapsedString);
			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) 
	{
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) 
	{
		this.isSeekBarTracking = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) 
	{
		BandMateMediaService.MediaState mediaState = this.mediaService.getMediaState();
		
		if ((mediaState == BandMateMediaService.MediaState.MediaPlaybackStatePlaying) ||
			(mediaState == BandMateMediaService.MediaState.MediaPlaybackStatePaused))
		{
			// Turns the percentage back into a fraction, so progress 25 is passed as 0.25.
			this.mediaService.seek(((double)seekBar.getProgress() / 100));
		}
		
		// Cleared after the seek so the next timer tick repaints from the service's new position.
		this.isSeekBarTracking = false;
	}
	
	private void handleBroadcastAction(String action)
	{
		this.updateUI();
	}
}
