/*
 * Stand-in for the ad service (stubs/): every screen asks it to manage its ad, and it shows none.
 */
package us.pelvivia.bandmate.util;

import android.app.Activity;

public class BandMateAdManager {

	public void manageAd(Activity activity) {
		// No ad service here: the screen is left as it is.
	}
}
