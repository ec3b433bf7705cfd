/*
 * Shows the band's Twitter posts as a list inside a fragment hosted by this activity. The fragment
 * reads posts from the shared model returned by TwitterFeedModel.getMainModel() and wraps it in an
 * adapter that reads rows from the model on demand. Each onStart wires row taps and asks the model
 * to refresh. On success the adapter is set again so the list reads the new post count. Tapping a
 * post that has a link opens that link through an ACTION_VIEW intent.
 */
package us.pelvivia.bandmate.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import us.pelvivia.BandMateFamilyAndroid.R;
import us.pelvivia.bandmate.datamodel.TwitterFeedModel;

public final class ArtistTwitterFeedActivity extends FragmentActivity
{

	/**
	 * Declared as a static nested class so the framework can create the fragment without an
	 * enclosing activity instance.
	 */
	public static class  TwitterFeedListFragment extends ListFragment
	{
		private TwitterFeedModel  feedModel;
		private TwitterFeedListAdapter listAdapter;
		
	    @Override
	    public void onCreate(Bundle  savedInstanceState)
	    {
	    	super.onCreate(savedInstanceState);
			// The adapter and the click handler both read this one model, so list positions and
			// post indices match.
			feedModel = TwitterFeedModel.getMainModel();
			listAdapter = new TwitterFeedListAdapter(getActivity(), feedModel);
			setListAdapter(listAdapter);
	    }

	    @Override
	    public void onStart()
	    {
	        super.onStart();
	        
	        // Setting the adapter again makes the list ask for the row count anew when the screen
	        // comes back.
	        setListAdapter(listAdapter);
			// With no dividers, only the alternating row shades set rows apart.
			getListView().setDividerHeight(0);
			getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View itemView,
						int position, long itemId) 
				{
					TwitterFeedModel.TwitterPost post = feedModel.getPostAtIndex(position);
					// Posts with no link ignore the tap.
					if (post.linkURL != null)
					{
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(post.linkURL));
						getActivity().startActivity(intent);
					}
				}} );		    
			// Runs on every onStart, so each return to the screen reloads the feed.
			feedModel.refresh(new TwitterFeedModel.ModelListener() {

				@Override
				public void feedLoaded() 
				{
					// Re-setting the adapter makes the list read the new getFeedLength() and
					// redraw.
					setListAdapter(listAdapter);
				}

				@Override
				public void feedFailedToLoad(Exception ex) 
				{
					// After the screen has been left the fragment has no activity to show a toast in.
					if (getActivity() != null)
					{
						Toast.makeText(getActivity(), "Failed to load the Twitter feed", Toast.LENGTH_LONG).show();
					}
					System.err.println(ex);
				}
				
			});
	    }
	}
	
	/**
	 * Holds no copy of the posts; every call reads the model's current contents.
	 */
	private static class TwitterFeedListAdapter extends BaseAdapter
	{
		private TwitterFeedModel feedModel;
		private Context context;
		
		TwitterFeedListAdapter(Context context, TwitterFeedModel feedModel)
		{
			this.feedModel = feedModel;
			this.context = context;
		}
		
		@Override
		public int getCount() 
		{
			return feedModel.getFeedLength();
		}

		@Override
		public Object getItem(int position) 
		{
			return feedModel.getPostAtIndex(position);
		}

		@Override
		public long getItemId(int position) 
		{
			// Every row gets id 0, so ids do not tell rows apart.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View cellView = convertView;
			if (cellView == null)
			{
				LayoutInflater inflater = LayoutInflater.from(context);
				// Inflated with the parent for layout params but not attached, because the
				// ListView adds the row itself.
				cellView = inflater.inflate(R.layout.artist_updates_cell, parent,false);
			}
			TwitterFeedModel.TwitterPost post = feedModel.getPostAtIndex(position);
			TextView updateHeaderTextView = (TextView)cellView.findViewById(R.id.updateHeadline);
			TextView updateTextView = (TextView) cellView.findViewById(R.id.updateText);
			TextView updateDateView = (TextView) cellView.findViewById(R.id.updateDateLine);
			updateHeaderTextView.setText(post.title);
			updateTextView.setText(post.message);
			updateDateView.setText(post.dateString);
			
			// Even rows get alpha 100 out of 255 (about 39% opaque) and odd rows get 125 (about
			// 49%), over the same near-black colour. So row 0 is lighter and row 1 darker.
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
