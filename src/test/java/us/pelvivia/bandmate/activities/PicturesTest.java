/*
 * Opens the photos grid, checks that it holds three photos and that thumbnails decode from assets,
 * then taps the second thumbnail. It follows the started intent into the full-size viewer and
 * presses the title bar home button there.
 */
package us.pelvivia.bandmate.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static us.pelvivia.bandmate.AppTesting.row;
import static us.pelvivia.bandmate.AppTesting.startNext;
import static us.pelvivia.bandmate.AppTesting.tapRow;

import android.graphics.drawable.Drawable;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import us.pelvivia.BandMateFamilyAndroid.R;
import us.pelvivia.bandmate.util.BandMateTitleBarManager;

@RunWith(RobolectricTestRunner.class)
public class PicturesTest {

    @Test
    public void aTappedThumbnailOpensThatPhotoFullSize() {
        ArtistPhotosActivity photos = Robolectric.buildActivity(ArtistPhotosActivity.class).setup().get();
        GridView grid = photos.findViewById(R.id.photosThumbView);
        assertEquals(3, grid.getAdapter().getCount());
        // The second thumbnail is 85 pixels wide, not the 600 of its full image, so the grid shows
        // the thumbnail asset.
        assertEquals(85, ((ImageView) row(grid, 1)).getDrawable().getIntrinsicWidth());

        tapRow(grid, 1);
        ArtistPhotoViewActivity viewer = startNext(ArtistPhotoViewActivity.class);
        Drawable photo = ((ImageView) viewer.findViewById(R.id.detailPhotoView)).getDrawable();
        assertNotNull(photo);
        // The second photo of info.json, crowd.png, is 600 by 400.
        assertEquals(600, photo.getIntrinsicWidth());
        assertEquals(400, photo.getIntrinsicHeight());

        BandMateTitleBarManager.getHomeButton(viewer).performClick();
        // The viewer's home button finishes the viewer itself.
        assertTrue(viewer.isFinishing());
    }
}
