/*
 * Lists the tracks of one album, named by the "album-id" extra, and starts playback or opens a
 * store page on a tap. onCreate finds the model for that album and starts loading it, with this
 * activity as the TracksListener. tracksLoaded then installs the adapter and the row click
 * handler, and tracksFailedToLoad reports the error. Tapping a row wraps the album id and model in
 * a media source, selects the tapped track and starts MediaPlaybackActivity. A row's store button
 * opens the track's store URL instead.
 */
package us.pelvivia.bandmate.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import us.pelvivia.BandMateFamilyAndroid.R;
import us.pelvivia.bandmate.BandMateApp;
import us.pelvivia.bandmate.datamodel.ArtistMusicTracksModel;
import us.pelvivia.bandmate.datamodel.BandMateTracksMediaSource;
import us.pelvivia.bandmate.datamodel.music.Track;
import us.pelvivia.bandmate.util.BandMateAdManager;
import us.pelvivia.bandmate.util.BandMateTitleBarManager;

public class ArtistTracksActivity extends Activity implements ArtistMusicTracksModel.TracksListener, AdapterView.OnItemClickListener  {

	private ArtistMusicTracksModel tracksModel;
	private String albumId;
	private ListView tracksListView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		BandMateTitleBarManager.applyTitleBar(this, "Music", R.layout.artist_tracks_layout);
		
		ImageView bgView = new ImageView(getBaseContext());
		bgView.setImageDrawable(BandMateApp.getMainApp().getBandPack().getBackground("music"));
		bgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ViewGroup v = (ViewGroup) findViewById(android.R.id.content);
		v.addView(bgView,0);
		
		tracksListView = (ListView) findViewById(R.id.artistTracksListView);
		tracksListView.setDividerHeight(0);
		
		// The album id comes from the extra set by ArtistAlbumsActivity. It is kept so that row
		// taps can build the media source.
		albumId = this.getIntent().getStringExtra("album-id");
		
		try {
			tracksModel = ArtistMusicTracksModel.getModelByAlbumId(albumId);
			tracksModel.loadTracks(this);
			
		}
		catch(Exception ex) {
			// Exceptions thrown while getting the model or starting the load are shown as a toast
			// with the exception text.
			Toast.makeText(this, "Failed to aquire tracks model\r\n\t" + ex, Toast.LENGTH_LONG).show();
			
		}
		
		BandMateAdManager adManager = new BandMateAdManager();
		adManager.manageAd(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		 BandMateTitleBarManager.refreshTitleBar(this);
	}

	@Override
	public void tracksLoaded() {
		TrackListAdapter adapter = new TrackListAdapter(tracksModel);
		this.tracksListView.setAdapter(adapter);
		
		// Rows become clickable only once the tracks have loaded, together with the adapter.
		this.tracksListView.setOnItemClickListener(this);
		
	}

	@Override
	public void tracksFailedToLoad(final Exception ex) {
		
		// The failure toast is posted through the app's executeOnMainThread helper. tracksLoaded
		// uses the list view directly, without that helper.
		BandMateApp.getMainApp().executeOnMainThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(ArtistTracksActivity.this.getApplicationContext(),  "Failed to aquire tracks model\r\n\t" + ex, Toast.LENGTH_LONG).show();
			}
			
		});
		
		
	}
	
	private class TrackListAdapter extends BaseAdapter implements View.OnClickListener {

		private ArtistMusicTracksModel model;
		
		public TrackListAdapter(ArtistMusicTracksModel model) {
			this.model = model;
		}
		
		@Override
		public int getCount() {
			return model.getNumberOfTracks();
		}

		@Override
		public Object getItem(int index) {
			return model.getTrackAtIndex(index);
		}

		@Override
		public long getItemId(int index) {
			return 0;
		}

		@Override
		public View getView(int index, View recycledView, ViewGroup parentView) {
			View v = recycledView;
			
			if (v == null) {
				LayoutInflater vi = LayoutInflater.from(parentView.getContext());
				v = vi.inflate(R.layout.artist_track_cell, parentView, false);
			}
			
			Track track = model.getTrackAtIndex(index);
			TextView titleTextView = (TextView) v.findViewById(R.id.trackTitleView);
			titleTextView.setText(track.title);
			
			if (index % 2 == 0) {
				v.setBackgroundColor(Color.argb(100, 1, 1, 1));
			}
			else {
				v.setBackgroundColor(Color.argb(125, 1, 1, 1));
			}
			
			Button visitStoreButton = (Button) v.findViewById(R.id.visitStoreButton);
			
			// Only on-sale tracks show the store button, and the row's track is stored in the
			// button's tag for onClick. INVISIBLE hides the button but keeps its space, so the
			// titles line up in every row.
			if (track.onSale) {
				visitStoreButton.setTag(track);
				visitStoreButton.setOnClickListener(this);
				visitStoreButton.setText("Buy it on iTunes");
				visitStoreButton.setVisibility(Button.VISIBLE);
			}
			else {
				visitStoreButton.setVisibility(Button.INVISIBLE);
			}
			
			return v;
		}

		@Override
		public void onClick(View view) {
			
			// A track with no storeURL does nothing when tapped. startActivity here is the
			// enclosing activity's method.
			if (view instanceof Button) {
				Track targetTrack = (Track) view.getTag();
				if (targetTrack.storeURL != null) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(targetTrack.storeURL));
					startActivity(intent);
				}
			}
		}
		
		
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View itemView, int index, long itemId) {
		// The media source gets the album id, the model and the tapped index. The intent for
		// MediaPlaybackActivity carries no extras.
		BandMateTracksMediaSource mediaSource = new BandMateTracksMediaSource(albumId, tracksModel);
		mediaSource.selectTrack(index);
		
		Intent intent = new Intent(this, MediaPlaybackActivity.class);
		this.startActivity(intent);
	}
}
