/*
 * Shows a feed of posts as a list and opens a post's URL in a browser when it is tapped. The outer
 * activity declares no methods of its own; the nested FacebookFeedListFragment does the work. The
 * fragment gets the shared feed model in onCreate, then in onStart it sets up the list and asks
 * the model to refresh. When the refresh reports success, the adapter is set again so the list
 * re-reads the model's length and posts.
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
import us.pelvivia.bandmate.datamodel.FacebookFeedModel;

public final class ArtistFacebookFeedActivity extends FragmentActivity {

	public static class FacebookFeedListFragment extends ListFragment {
		
		/**
		 * This is the shared model from getMainModel. The adapter and the click listener both read
		 * posts from it by position.
		 */
		private FacebookFeedModel feedModel;
		private FacebookFeedListAdapter listAdapter;
		
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        feedModel = FacebookFeedModel.getMainModel();
	        listAdapter = new FacebookFeedListAdapter(this.getActivity(),feedModel);
	        this.setListAdapter(listAdapter);
	    }
	    
	    @Override
	    public void onStart() {
	    	super.onStart();

	    	// The list view exists only after the fragment's view has been created, so list setup
	    	// waits for onStart rather than onCreate.
	    	this.getListView().setDividerHeight(0);
	    	
	    	this.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> adapterView, View itemView,
						int position, long itemId) {
					FacebookFeedModel.FacebookPost post = feedModel.getPostAtIndex(position);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(post.postURL));
					getActivity().startActivity(intent);
				}
	    		
	    	});
	    	this.setListAdapter(this.listAdapter);
	    	 
	    	// The refresh runs on every onStart, so coming back to this screen fetches the feed
	    	// again.
	    	feedModel.refresh(new FacebookFeedModel.ModelListener() {

				@Override
				public void feedLoaded() {
					// Setting the same adapter again makes the list rebuild its rows from the
					// updated model.
					setListAdapter(listAdapter);
				}

				@Override
				public void feedFailedToLoad(Exception ex) {
					// On failure the error is shown as a toast while the fragment still has its
					// activity, and printed to standard error; the adapter is left as it was.
					if (getActivity() != null) {
						Toast.makeText(getActivity(),"Failed to load the Facebook feed",Toast.LENGTH_LONG).show();
					}
					System.err.println(ex);
				}
	        	
	        });
	    }
	}
	
	private static class FacebookFeedListAdapter extends BaseAdapter {
		
		private FacebookFeedModel feedModel;
		private Context context;
		
		FacebookFeedListAdapter(Context context, FacebookFeedModel feedModel) {
			this.feedModel = feedModel;
			this.context = context;
		}
		
		@Override
		public int getCount() {
			return this.feedModel.getFeedLength();
		}

		@Override
		public Object getItem(int position) {
			return this.feedModel.getPostAtIndex(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, and the click listener relies only on the position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = LayoutInflater.from(context);
				v = vi.inflate(R.layout.artist_updates_cell, parent, false);
			}
			
			FacebookFeedModel.FacebookPost post = feedModel.getPostAtIndex(position);
			TextView updateHeaderTextView = (TextView) v.findViewById(R.id.updateHeadline);
			TextView updateTextView = (TextView) v.findViewById(R.id.updateText);
			TextView updateDateView = (TextView) v.findViewById(R.id.updateDateLine);
			
			updateHeaderTextView.setText(post.title);
			updateTextView.setText(post.message);
			updateDateView.setText(post.dateString);
			// Rows alternate translucent shades over near-black: even positions get alpha 100, odd
			// positions 125.
			if (position % 2 == 0) {
				v.setBackgroundColor(Color.argb(100,1,1,1));
			}
			else {
				v.setBackgroundColor(Color.argb(125,1,1,1));
			}
			
			return v;
		}
		
	}
}
