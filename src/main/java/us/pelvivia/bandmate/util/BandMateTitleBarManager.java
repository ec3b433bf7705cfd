/*
 * Installs the app's custom title bar on an activity and wires up its two buttons. The home button
 * returns to the home menu and finishes the current screen. The now-playing button opens the
 * playback screen and is shown only when the media service has a source and the activity is not
 * the playback screen itself. refreshTitleBar updates that visibility later and depends on
 * applyTitleBar having been called first.
 */
package us.pelvivia.bandmate.util;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import us.pelvivia.BandMateFamilyAndroid.R;
import us.pelvivia.bandmate.BandMateApp;
import us.pelvivia.bandmate.activities.HomeMenuActivity;
import us.pelvivia.bandmate.activities.MediaPlaybackActivity;

public class BandMateTitleBarManager {
	
	public static void applyTitleBar(final Activity activity, String title, int layoutResID) {

		// Android requires the custom title feature to be requested before the content view is
		// set, which is why this method calls setContentView itself. Callers must not set their
		// content view first.
		activity.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		activity.setContentView(layoutResID);
		activity.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_titlebar);
		
		TextView titleTextView = (TextView)activity.findViewById(R.id.title_bar_viewname);
		titleTextView.setText(title);

		ImageView homeButton = (ImageView) activity
				.findViewById(R.id.homeMenuButton);
		homeButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				Intent intent = new Intent(activity, HomeMenuActivity.class);
				// REORDER_TO_FRONT brings an existing home activity forward instead of stacking a
				// new one, and finish removes the current screen.
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				activity.startActivity(intent);
				activity.finish();
			}
		});
		
		ImageView nowPlayingButton = (ImageView) activity
				.findViewById(R.id.nowPlayingButton);
		nowPlayingButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				Intent intent = new Intent(activity, MediaPlaybackActivity.class);
				activity.startActivity(intent);
			}
		});
		
		boolean showNowPlaying = BandMateApp.getMainApp().getMediaService().getMediaSource() != null;
		
		if (showNowPlaying
				&& !(activity instanceof MediaPlaybackActivity)) {
			nowPlayingButton.setVisibility(View.VISIBLE);
		}
		else {
			// INVISIBLE keeps the button's space in the layout, so the title does not shift when
			// playback starts or stops.
			nowPlayingButton.setVisibility(View.INVISIBLE);
		}

	}
	
	/**
	 * Updates only the now-playing button, for example after playback state changes while this
	 * screen is open.
	 */
	public static void refreshTitleBar(final Activity activity) {
		
		ImageView nowPlayingButton = (ImageView) activity
				.findViewById(R.id.nowPlayingButton);
		
		boolean showNowPlaying = BandMateApp.getMainApp().getMediaService().getMediaSource() != null;
		
		if (showNowPlaying
				&& !(activity instanceof MediaPlaybackActivity)) {
			nowPlayingButton.setVisibility(View.VISIBLE);
		}
		else {
			nowPlayingButton.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Gives callers the home button so they can change its behavior, which replaces the listener
	 * set in applyTitleBar.
	 */
	public static ImageView getHomeButton(Activity activity) {
		ImageView homeButton = (ImageView) activity
				.findViewById(R.id.homeMenuButton);
		return homeButton;
	}

}
