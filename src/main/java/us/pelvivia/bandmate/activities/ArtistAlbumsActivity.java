/*
 * Shows the artist's albums as a list over a themed background and opens the track list for the
 * tapped album. onCreate builds the model, hands it to AlbumsListAdapter and sets up the click
 * listener. Both read albums by list position, so the album opened from row N is the one drawn in
 * row N. The album's albumID goes to ArtistTracksActivity as the "album-id" extra. onStart
 * refreshes the shared title bar each time the screen becomes visible.
 */
package us.pelvivia.bandmate.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import us.pelvivia.BandMateFamilyAndroid.R;
import us.pelvivia.bandmate.BandMateApp;
import us.pelvivia.bandmate.datamodel.ArtistAlbumsModel;
import us.pelvivia.bandmate.datamodel.music.Album;
import us.pelvivia.bandmate.util.BandMateAdManager;
import us.pelvivia.bandmate.util.BandMateTitleBarManager;

public class ArtistAlbumsActivity extends Activity {

	private ArtistAlbumsModel albumsModel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		BandMateTitleBarManager.applyTitleBar(this, "Music", R.layout.artist_albums_layout);
		
		ImageView bgView = new ImageView(getBaseContext());
		bgView.setImageDrawable(BandMateApp.getMainApp().getBandPack().getBackground("music"));
		bgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The background ImageView is inserted as child 0 of the window's content frame, so it is
		// drawn first and sits behind the layout that the title bar manager applied.
		ViewGroup v = (ViewGroup) findViewById(android.R.id.content);
		v.addView(bgView,0);
		
		ListView albumsListView = (ListView) findViewById(R.id.artistAlbumsListView);
		// A zero divider height lets the alternating row shades set in getView meet without gaps.
		albumsListView.setDividerHeight(0);
		
		try {
			this.albumsModel = new ArtistAlbumsModel();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		AlbumsListAdapter listAdapter = new AlbumsListAdapter(albumsModel);
		albumsListView.setAdapter(listAdapter);
		albumsListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> adapterView, View itemView, int position,
					long itemId) {
				Album album = albumsModel.getAlbumAtIndex(position);
				Intent intent = new Intent(getApplicationContext(), ArtistTracksActivity.class);
				intent.putExtra("album-id", album.albumID);
				ArtistAlbumsActivity.this.startActivity(intent);
			}
			
		});
		
		BandMateAdManager adManager = new BandMateAdManager();
		adManager.manageAd(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		 BandMateTitleBarManager.refreshTitleBar(this);
	}
	
	private class AlbumsListAdapter extends BaseAdapter {

		private ArtistAlbumsModel model;
		
		public AlbumsListAdapter(ArtistAlbumsModel model) {
			this.model = model;
		}
		
		@Override
		public int getCount() {
			// A model that failed to build shows as an empty list.
			return model == null ? 0 : model.getNumberOfAlbums();
		}

		@Override
		public Object getItem(int index) {
			return model.getAlbumAtIndex(index);
		}

		@Override
		public long getItemId(int index) {
			// Row ids come from the album's hashCode, not from the position.
			return model.getAlbumAtIndex(index).hashCode();
		}

		@Override
		public View getView(int index, View recycledView, ViewGroup parentView) {
			View v = recycledView;
			
			if (v == null) {
				LayoutInflater vi = LayoutInflater.from(parentView.getContext());
				v = vi.inflate(R.layout.artist_albums_cell, parentView, false);
			}
			
			Album album = model.getAlbumAtIndex(index);
			TextView albumTitleView = (TextView) v.findViewById(R.id.albumTitleView);
			albumTitleView.setText(album.title);
			ImageView albumView = (ImageView) v.findViewById(R.id.albumImageView);
			// Clearing the image first drops artwork that a recycled row showed for another album
			// before the new bitmap is set.
			albumView.setImageBitmap(null);
			albumView.setImageBitmap(album.getArtworkBitmap());
			
			// Rows alternate translucent near-black shades by parity: index 0 gets alpha 100 of
			// 255, index 1 gets 125, index 2 gets 100 again.
			if (index % 2 == 0) {
				v.setBackgroundColor(Color.argb(100, 1, 1, 1));
			}
			else {
				v.setBackgroundColor(Color.argb(125, 1, 1, 1));
			}
			
			return v;
		}
		
	}
	
}
