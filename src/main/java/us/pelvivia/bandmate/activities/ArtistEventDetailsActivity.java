/*
 * Shows event details: it applies the title bar, sets event_details_layout as the content and puts
 * the "events" background image behind it.
 */
package us.pelvivia.bandmate.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import us.pelvivia.BandMateFamilyAndroid.R;
import us.pelvivia.bandmate.BandMateApp;
import us.pelvivia.bandmate.util.BandMateTitleBarManager;

public class ArtistEventDetailsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		BandMateTitleBarManager.applyTitleBar(this, "Event Details", R.layout.artist_updates_tabs);
		
		setContentView(R.layout.event_details_layout);
		
		ImageView bgView = new ImageView(getBaseContext());
		
		bgView.setImageDrawable(BandMateApp.getMainApp().getBandPack().getBackground("events"));
		
		bgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		ViewGroup v = (ViewGroup) findViewById(android.R.id.content);
		
		// Index 0 places the background below every other child of the content frame, so it is
		// drawn first.
		v.addView(bgView,0);
	}
	
}
