/*
 * Shows the band's news in two tabs, Facebook and Twitter, each holding its feed fragment, over the
 * updates background.
 */
package us.pelvivia.bandmate.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;

import us.pelvivia.BandMateFamilyAndroid.R;
import us.pelvivia.bandmate.BandMateApp;
import us.pelvivia.bandmate.util.BandMateAdManager;
import us.pelvivia.bandmate.util.BandMateTitleBarManager;

public class ArtistUpdatesActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The tabs layout has to be in place first, because every findViewById below looks up
		// views from it, including the content frame, the tab host and both feed containers.
		BandMateTitleBarManager.applyTitleBar(this, "News", R.layout.artist_updates_tabs);

		ImageView bgView = new ImageView(getBaseContext());
		// The background comes from the band pack's drawable for the "updates" key.
		bgView.setImageDrawable(BandMateApp.getMainApp().getBandPack().getBackground("updates"));
		bgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ViewGroup v = (ViewGroup) findViewById(android.R.id.content);
		// Index 0 puts the image first in the content frame, so it draws behind the tabs instead
		// of covering them.
		v.addView(bgView, 0);

		// A re-created activity gets its fragments back from the saved state.
		if (savedInstanceState == null) {
			// Both feed fragments are added in one transaction, each to the container view that
			// its tab shows below.
			getSupportFragmentManager().beginTransaction()
					.add(R.id.facebookFeedContainer, new ArtistFacebookFeedActivity.FacebookFeedListFragment())
					.add(R.id.twitterFeedContainer, new ArtistTwitterFeedActivity.TwitterFeedListFragment())
					.commit();
		}

		TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup() must come before addTab when the TabHost is found by id rather than supplied by
		// a TabActivity.
		tabHost.setup();
		tabHost.addTab(tabHost.newTabSpec("facebook").setIndicator("Facebook").setContent(R.id.facebookFeedContainer));
		tabHost.addTab(tabHost.newTabSpec("twitter").setIndicator("Twitter").setContent(R.id.twitterFeedContainer));

		BandMateAdManager adManager = new BandMateAdManager();
		adManager.manageAd(this);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The title bar is refreshed on every start, including a return from another screen, not
		// only on creation.
		BandMateTitleBarManager.refreshTitleBar(this);
	}
}
