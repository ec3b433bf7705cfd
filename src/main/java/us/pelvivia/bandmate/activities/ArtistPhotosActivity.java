/*
 * Shows photo thumbnails in a grid over a dimmed background and opens the tapped photo
 * full-screen. PhotosAdapter and the click listener both use the "STATIC_PHOTOS_PROVIDER" model.
 * The tapped position is passed on as the index, so the viewer shows the photo whose thumbnail was
 * tapped, as long as it looks up the same provider.
 */
package us.pelvivia.bandmate.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import us.pelvivia.BandMateFamilyAndroid.R;
import us.pelvivia.bandmate.BandMateApp;
import us.pelvivia.bandmate.datamodel.ArtistPhotosModel;
import us.pelvivia.bandmate.util.BandMateAdManager;
import us.pelvivia.bandmate.util.BandMateTitleBarManager;

public class ArtistPhotosActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		BandMateTitleBarManager.applyTitleBar(this, "Pictures",
				R.layout.artist_photos_layout);

		ImageView bgView = new ImageView(getBaseContext());

		Drawable backgroundPicture = BandMateApp.getMainApp().getBandPack()
				.getBackground("updates");
		// Alpha 128 of 255 draws the background at about half opacity over the black content
		// frame.
		backgroundPicture.setAlpha(128);
		bgView.setImageDrawable(backgroundPicture);
		bgView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		ViewGroup v = (ViewGroup) findViewById(android.R.id.content);
		v.addView(bgView, 0);
		v.setBackgroundColor(Color.BLACK);

		GridView gridView = (GridView) findViewById(R.id.photosThumbView);

		// The adapter gets the application context and uses it only to create the thumbnail
		// ImageViews.
		PhotosAdapter adapter = new PhotosAdapter(this.getApplicationContext());
		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent launchPhotosViewActivity = new Intent(
						ArtistPhotosActivity.this,
						ArtistPhotoViewActivity.class);
				launchPhotosViewActivity.putExtra("provider",
						ArtistPhotosModel.STATIC_PHOTOS_PROVIDER);
				launchPhotosViewActivity.putExtra("index", position);
				ArtistPhotosActivity.this
						.startActivity(launchPhotosViewActivity);
			}
		});

		BandMateAdManager adManager = new BandMateAdManager();
		adManager.manageAd(this);
	}

	protected void onStart() {
		super.onStart();

		BandMateTitleBarManager.refreshTitleBar(this);
	}

	private class PhotosAdapter extends BaseAdapter {

		private Context mContext;
		private ArtistPhotosModel photosModel;

		public PhotosAdapter(Context c) {
			mContext = c;
			photosModel = ArtistPhotosModel
					.getModelForProviderType(ArtistPhotosModel.STATIC_PHOTOS_PROVIDER);

		}

		public int getCount() {

			return photosModel.getNumberOfPhotos();

		}

		public Object getItem(int position) {
			// getItem and getItemId return placeholders, and the click listener passes on only the
			// position.
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		// create a new ImageView for each item referenced by the Adapter
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			// Size, scale type and padding are set only on newly created views. A recycled
			// convertView already carries them and just gets a new drawable.
			if (convertView == null) {
				// if it's not recycled, initialize some attributes
				imageView = new ImageView(mContext);
				// Cells are 85 by 85 pixels. With 8 pixels of padding on each side, the thumbnail
				// area is 69 by 69, cropped to fill it.
				imageView.setLayoutParams(new AbsListView.LayoutParams(85, 85));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setPadding(8, 8, 8, 8);
			} else {
				imageView = (ImageView) convertView;
			}
			imageView.setImageDrawable(photosModel
					.getThumbnailDrawable(position));
			return imageView;
		}
	}

}
