/*
 * Drives the home screen. The test checks the application class, builds HomeMenuActivity from the
 * package's launch intent, and checks the background image behind the menu. It then taps the five
 * menu rows in order and checks which activity each row asks to start. Only the Music screen is
 * actually started, so that its title bar home button can be tested.
 */
package us.pelvivia.bandmate.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static us.pelvivia.bandmate.AppTesting.nextStarted;
import static us.pelvivia.bandmate.AppTesting.startNext;
import static us.pelvivia.bandmate.AppTesting.tapRow;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import us.pelvivia.BandMateFamilyAndroid.R;
import us.pelvivia.bandmate.BandMateApp;
import us.pelvivia.bandmate.util.BandMateTitleBarManager;

@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {

    @Test
    public void theLauncherMenuOpensEachScreenAndTheTitleBarReturnsHome() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof BandMateApp);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent comes from the manifest's launcher entry for this package.
        HomeMenuActivity home = Robolectric.buildActivity(HomeMenuActivity.class, launch).setup().get();

        ImageView background = (ImageView) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
        assertNotNull(background.getDrawable());

        ListView menu = home.findViewById(R.id.homeMenuListView);
        // screens and titles are parallel arrays indexed by menu position.
        Class<?>[] screens = {ArtistUpdatesActivity.class, ArtistAlbumsActivity.class, ArtistEventsActivity.class,
                ArtistPhotosActivity.class, ArtistVideosActivity.class};
        String[] titles = {"News", "Music", "Events", "Pictures", "Videos"};
        assertEquals(titles.length, menu.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], menu.getAdapter().getItem(i));
            tapRow(menu, i);
            // Index 1 is Music.
            if (i != 1) {
                assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
            } else {
                ArtistAlbumsActivity music = startNext(ArtistAlbumsActivity.class);
                BandMateTitleBarManager.getHomeButton(music).performClick();
                Intent back = nextStarted();
                assertEquals(HomeMenuActivity.class.getName(), back.getComponent().getClassName());
                // Home reorders the existing menu to the front rather than stacking a new one, and
                // finishes the screen it was pressed on.
                assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
                assertTrue(music.isFinishing());
            }
        }
    }
}
