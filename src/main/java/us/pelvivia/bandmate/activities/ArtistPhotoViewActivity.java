/*
 * Shows one full-size photo in a zoomable TouchImageView on a black background. The "provider" and
 * "index" extras pick a photos model and a position in it. The title bar's home button becomes a
 * grid icon that closes this screen.
 */
package us.pelvivia.bandmate.activities;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.touch.TouchImageView;

import us.pelvivia.BandMateFamilyAndroid.R;
import us.pelvivia.bandmate.datamodel.ArtistPhotosModel;
import us.pelvivia.bandmate.util.BandMateAdManager;
import us.pelvivia.bandmate.util.BandMateTitleBarManager;

public class ArtistPhotoViewActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		BandMateTitleBarManager.applyTitleBar(this,
				"Use gestures to zoom in and out", R.layout.artist_photo_view);

		ImageView button = BandMateTitleBarManager.getHomeButton(this);
		button.setImageDrawable(this.getResources().getDrawable(
				R.drawable.grid));
		// Finishing returns to the previous screen in the task, such as the thumbnail grid that
		// launched this one.
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
		content.setBackgroundColor(Color.BLACK);

		String providerType = this.getIntent().getStringExtra("provider");
		// A missing "index" extra defaults to 0, the first photo.
		int index = this.getIntent().getIntExtra("index", 0);
		ArtistPhotosModel photoModel = ArtistPhotosModel
				.getModelForProviderType(providerType);
		// The drawable is fetched once here, so the viewer shows whatever the model holds at that
		// index when the screen is created.
		Drawable d = photoModel.getImageDrawable(index);

		TouchImageView imageView = (TouchImageView) findViewById(R.id.detailPhotoView);

		imageView.setImageDrawable(d);

		BandMateAdManager adManager = new BandMateAdManager();
		adManager.manageAd(this);

	}

	protected void onStart() {
		super.onStart();

		BandMateTitleBarManager.refreshTitleBar(this);
	}

}
