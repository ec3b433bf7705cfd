/*
 * Lists the artist's videos over a background image taken from the band pack. The videos model
 * loads asynchronously, and the adapter is only created and attached in its success callback, so
 * the list stays empty until then. Each row shows a title and a screenshot. A screenshot the image
 * provider does not yet have a path for is fetched in the background. When it arrives, the adapter
 * calls back into the activity's refreshView, which rebinds the visible rows in place. Tapping a
 * row opens the video URL through an ACTION_VIEW intent.
 */
package us.pelvivia.bandmate.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URI;
import java.net.URISyntaxException;

import us.pelvivia.BandMateFamilyAndroid.R;
import us.pelvivia.bandmate.BandMateApp;
import us.pelvivia.bandmate.datamodel.ArtistYouTubeVideosModel;
import us.pelvivia.bandmate.util.BandMateAdManager;
import us.pelvivia.bandmate.util.BandMateImageProvider;
import us.pelvivia.bandmate.util.BandMateTitleBarManager;

public class ArtistVideosActivity extends Activity 
{
	/**
	 * Set in onCreate and read by refreshView when a screenshot finishes loading.
	 */
	private ListView videosListView;
	
	/**
	 * Rebinds only the rows on screen by passing each existing child to getView as its
	 * convertView. Child index is position minus the first visible position, so with positions 5
	 * to 8 visible, children 0 to 3 are refreshed. The view getView returns is dropped, so this
	 * relies on the adapter filling in the view it is given.
	 */
	private void refreshView()
	{
		int i = videosListView.getFirstVisiblePosition();
		int j = videosListView.getLastVisiblePosition();
		for (; i <= j; i++) 
		{
			View cell = this.videosListView.getChildAt(i - this.videosListView.getFirstVisiblePosition());
	        this.videosListView.getAdapter().getView(i, cell, this.videosListView);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        // Sets the title bar and content layout together, so the findViewById calls below come
        // after it.
        BandMateTitleBarManager.applyTitleBar(this,  "Videos", R.layout.artist_videos_layout);
        
        // Setup the background image...
        ImageView bgView = new ImageView(this.getBaseContext());
        bgView.setImageDrawable(BandMateApp.getMainApp().getBandPack().getBackground("videos"));
        bgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        
        ViewGroup topView = (ViewGroup) findViewById(android.R.id.content);
        // Index 0 puts the background behind the content layout.
        topView.addView(bgView, 0);
        
        // Setup the list view
        videosListView = (ListView) findViewById(R.id.artistVideosListView);
        
        // Final so the anonymous listeners and the adapter can share this one model.
        final ArtistYouTubeVideosModel videosModel = new ArtistYouTubeVideosModel();
        final ArtistVideosActivity activity = this;
       
        videosListView.setDividerHeight(0);

        // Before this callback succeeds the list has no adapter. On failure it stays empty and
        // only a toast is shown.
        videosModel.loadVideos(new ArtistYouTubeVideosModel.ModelListener() 
        {
			@Override
			public void videosLoaded() 
			{
				ArtistVideosAdapter adapter = new ArtistVideosAdapter(videosModel, activity);
				videosListView.setAdapter(adapter);
			}

			@Override
			public void videosFailedToLoad(Exception ex) 
			{
				ex.printStackTrace();
				Toast.makeText(activity, "Failed to load videos", Toast.LENGTH_LONG).show();
			}
        	
        });
        
        videosListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> viewGroup, View cellView, int position, long itemID) 
			{
				// List positions are used directly as model indices.
				ArtistYouTubeVideosModel.Video video = videosModel.getVideoAtIndex(position);
				Intent webIntent = new Intent(Intent.ACTION_VIEW);
				webIntent.setData(Uri.parse(video.url));
				activity.startActivity(webIntent);
			}} );
	
        // The ad is set up last, after the list and its listeners.
        BandMateAdManager manager = new BandMateAdManager();
        manager.manageAd(this);
	}
	
    @Override
    protected void onStart() 
    {
        super.onStart();
        // Runs on every return to the screen, not only at creation.
        BandMateTitleBarManager.refreshTitleBar(this);
    }
	
	private static class ArtistVideosAdapter extends BaseAdapter
	{
        private ArtistYouTubeVideosModel videosModel;
        /**
         * Typed as the activity, not a plain Context, so a loaded screenshot can trigger
         * refreshView.
         */
        private ArtistVideosActivity context;
        
		ArtistVideosAdapter(ArtistYouTubeVideosModel model, ArtistVideosActivity context)
		{
			this.videosModel = model;
			this.context = context;
		}
		
		@Override
		public int getCount() 
		{
			return videosModel.getNumberOfVideos();
		}

		@Override
		public Object getItem(int position) 
		{
			return null;
		}

		@Override
		public long getItemId(int position) 
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parentView) 
		{
			View cellView = convertView;
			
			if (cellView == null)
			{
		        cellView = LayoutInflater.from(context).inflate(R.layout.artist_videos_cell, parentView, false);
			}
			
			ArtistYouTubeVideosModel.Video video = videosModel.getVideoAtIndex(position);
			TextView videoTitleTextView = (TextView) cellView.findViewById(R.id.videoTitleTextView);
			ImageView videoScreenShotView = (ImageView) cellView.findViewById(R.id.videoScreenShotImageView);
			// A new provider is made for each row bind.
			BandMateImageProvider imageProvider = new BandMateImageProvider();
			URI screenShotURI = null;
			String screenShotPath = null;
			try 
			{
				// A malformed screenshot URL leaves both null, so the row shows no screenshot.
				screenShotURI = new URI(video.screenShotURL);
				screenShotPath = imageProvider.getImagePath(screenShotURI);
			} 
			catch (URISyntaxException e) 
			{
				e.printStackTrace();
			}
			
			// Three cases. A known path is drawn straight away. A valid URI without a path clears
			// the image and starts a load. A malformed URL leaves both values null and falls to
			// the else branch.
			if (screenShotPath == null && screenShotURI != null)
			{
				// A recycled cell drops the previous row's screenshot while this one loads.
				videoScreenShotView.setImageDrawable(null);
				// The empty string is the tag handed back to the callbacks. On success, the
				// visible rows are rebound, which asks the provider for the path again.
				imageProvider.loadImage(screenShotURI, "", new BandMateImageProvider.LoadImageCallback() {
					@Override
					public void imageLoaded(String tag, Bitmap image) {
						context.refreshView();
					}

					@Override
					public void imageFailedToLoad(String tag, Exception ex) {
						// A failed load is only logged, so the row keeps an empty screenshot.
						ex.printStackTrace();
					}} );
			}
			else
			{
				// createFromPath gives null for a null path, which clears the cell.
				videoScreenShotView.setImageDrawable(Drawable.createFromPath(screenShotPath));
			}
			videoTitleTextView.setText(video.title);

			// Same alternating shade as the other lists: alpha 100 for even rows and 125 for odd
			// rows.
			if (position % 2 == 0)
			{
				cellView.setBackgroundColor(Color.argb(100, 1, 1, 1));
			}
			else
			{
				cellView.setBackgroundColor(Color.argb(125, 1, 1, 1));
			}
	
			return cellView;
		}	
	}
}
