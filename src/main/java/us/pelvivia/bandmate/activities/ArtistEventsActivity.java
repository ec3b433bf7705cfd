/*
 * Lists events from an events model over a themed background and opens an event's ticket page in a
 * browser when it is tapped. onCreate asks for the events asynchronously. The adapter is created
 * only inside the eventsLoaded callback, so the list stays empty until the data arrives. The
 * callback, the adapter and the click listener share one model and look up events by the same
 * position.
 */
package us.pelvivia.bandmate.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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

import us.pelvivia.BandMateFamilyAndroid.R;
import us.pelvivia.bandmate.BandMateApp;
import us.pelvivia.bandmate.datamodel.ArtistEventsModel;
import us.pelvivia.bandmate.util.BandMateAdManager;
import us.pelvivia.bandmate.util.BandMateTitleBarManager;

public class ArtistEventsActivity extends Activity {
	
	@Override
	protected void onStart() {
		super.onStart();
		
		BandMateTitleBarManager.refreshTitleBar(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		Context activity = this;
		
		super.onCreate(savedInstanceState);
		
		BandMateTitleBarManager.applyTitleBar(this, "Events", R.layout.artist_events_layout);
		
		ImageView bgView = new ImageView(getBaseContext());
		
		bgView.setImageDrawable(BandMateApp.getMainApp().getBandPack().getBackground("events"));
		
		bgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		ViewGroup v = (ViewGroup) findViewById(android.R.id.content);
		
		v.addView(bgView,0);
	
		final ListView eventsListView = (ListView) findViewById(R.id.artistEventsListView);
		// The model is chosen by a provider-type string. The same final reference is captured by
		// both anonymous listeners below.
		final ArtistEventsModel eventsModel = ArtistEventsModel.getModelForProviderType(ArtistEventsModel.BANDS_IN_TOWN_PROVIDER);
		
		eventsModel.loadEvents(new ArtistEventsModel.ModelListener() {
			
			@Override
			public void eventsLoaded() {
				ArtistEventsAdapter adapter = new ArtistEventsAdapter(eventsModel,activity);
				eventsListView.setAdapter(adapter);
				// With no events, a notice is shown and the user is sent to HomeMenuActivity.
				// FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of it to the top of
				// the task instead of starting a new one.
				if (eventsModel.getNumberOfEvents() < 1) {
					Toast.makeText(activity, "No events are available yet", Toast.LENGTH_LONG).show();
					Intent intent = new Intent(activity,HomeMenuActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					activity.startActivity(intent);
				}
			}
			
			@Override
			public void eventsFailedToLoad(Exception error) {
				// On failure only a toast is shown and no adapter is set, so the list stays empty.
				Toast.makeText(activity, "Failed to load events", Toast.LENGTH_LONG).show();
			}
		});
		
		eventsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long l) {
	            // open the ticket page for the clicked event in the browser
	        	ArtistEventsModel.Event event = eventsModel.getEventAtIndex(index);
	        	Intent launchBrowser = new Intent(Intent.ACTION_VIEW);
	        	// A null ticketURL falls back to a fixed page, so a tap always launches a browser
	        	// intent.
	        	if (event.ticketURL != null) {
	        		launchBrowser.setData(Uri.parse(event.ticketURL));
	        	}
	        	else {
	        		launchBrowser.setData(Uri.parse("http://ticketmaster.com"));
	        	}
	        	activity.startActivity(launchBrowser);
	        }
	    });
		
		BandMateAdManager adManager = new BandMateAdManager();
		adManager.manageAd(this);
	}

	private static class ArtistEventsAdapter extends BaseAdapter {

		private ArtistEventsModel eventsModel;
		private Context context;
		
		ArtistEventsAdapter(ArtistEventsModel model, Context context) {
			this.eventsModel = model;
			this.context = context;
		}
		
		@Override
		public int getCount() {
			return eventsModel.getNumberOfEvents();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return placeholders, and the click listener reads events
			// straight from the model by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = LayoutInflater.from(context);
				v = vi.inflate(R.layout.artist_event_cell, parent, false);
			
			}
			ArtistEventsModel.Event event = eventsModel.getEventAtIndex(position);
			TextView eventTitleTextView = (TextView) v.findViewById(R.id.eventTitleTextView);
			TextView eventLocationTextView = (TextView) v.findViewById(R.id.eventLocationTextView);
			
			// The view with the title id shows the formatted location, and the one with the
			// location id shows the formatted date.
			eventTitleTextView.setText(event.formattedLocation);
			eventLocationTextView.setText(event.formattedDate);
			
			// Even positions get alpha 100 and odd positions alpha 125 over near-black, which
			// gives alternating row shades.
			if (position% 2 == 0) {
				v.setBackgroundColor(Color.argb(100,1,1,1));
			}
			else {
				v.setBackgroundColor(Color.argb(125,1,1,1));
			}
			
			return v;
		}

	}
	
	
}
