/*
 * Home screen: a title-less window with a fixed five-entry menu list drawn over a band-pack
 * background. Each tap goes to the adapter's itemClicked. That method matches the row's title
 * string against the menu constants and starts the matching activity with
 * FLAG_ACTIVITY_REORDER_TO_FRONT, so an instance already in the task is brought forward instead of
 * being created again. An ad is set up at the end of onCreate.
 */
package us.pelvivia.bandmate.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import us.pelvivia.BandMateFamilyAndroid.R;
import us.pelvivia.bandmate.BandMateApp;
import us.pelvivia.bandmate.util.BandMateAdManager;

public final class HomeMenuActivity extends Activity 
{        
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        // A window feature must be requested before content is set, so this has to come before
        // setContentView.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.setContentView(R.layout.home_menu_layout);
        
        ViewGroup topContainer = (ViewGroup) this.findViewById(android.R.id.content);

        // Setup the menu list view
        ListView menuListView = (ListView)this.findViewById(R.id.homeMenuListView);
        // Final so the click listener can reach itemClicked.
        final MenuListAdapter listAdapter = new MenuListAdapter();
        menuListView.setAdapter(listAdapter);
        menuListView.setDividerHeight(0);

        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View cellView, int index, long itemId) 
			{
				// The clicked cell's context is used to start the next activity.
				listAdapter.itemClicked(index, cellView.getContext());
			}} );
        
        // Setup the background image...
        ImageView bgView = new ImageView(this);
        bgView.setImageDrawable(BandMateApp.getMainApp().getBandPack().getBackground("updates"));
        bgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        
        // Index 0 keeps the background behind the menu list.
        topContainer.addView(bgView, 0);
        
        BandMateAdManager manager = new BandMateAdManager();
        manager.manageAd(this);
    }
    
    /**
     * The titles here are both the row labels and the keys that itemClicked dispatches on.
     */
    private class MenuListAdapter extends BaseAdapter
    {
    	private static final String NEWS = "News";
    	private static final String MUSIC = "Music";
    	private static final String VIDEOS = "Videos";
    	private static final String EVENTS = "Events";
    	private static final String PICTURES = "Pictures";	
    	/**
    	 * Array order is the display order: News, Music, Events, Pictures, Videos. So index 2 is
    	 * Events, even though the constants are declared in a different order.
    	 */
    	private final String[] menuTitles = {NEWS, MUSIC, EVENTS, PICTURES, VIDEOS};
    	
		@Override
		public int getCount() 
		{
			return menuTitles.length;
		}

		@Override
		public Object getItem(int index) 
		{
			return menuTitles[index];
		}

		@Override
		public long getItemId(int index) 
		{
			// Hashes the array itself, not the row, so every row gets the same id.
			return menuTitles.hashCode();
		}

		@Override
		public View getView(int index, View recycledView, ViewGroup parentView) 
		{
	        View cellView = recycledView;

	        if (cellView == null)
	        {
		        // The adapter keeps no context of its own, so the inflater comes from the parent
		        // list.
		        LayoutInflater inflater = LayoutInflater.from(parentView.getContext());
		        cellView = inflater.inflate(R.layout.home_menu_cell, parentView, false);
	        }
	        
	        TextView menuTitleView = (TextView)cellView.findViewById(R.id.homeMenuTitle);
	        
	        String title = (String)this.getItem(index);
	        menuTitleView.setText(title);
	        menuTitleView.setGravity(Gravity.CENTER_VERTICAL);

			if (index % 2 == 0)
			{
				cellView.setBackgroundColor(Color.argb(100, 1, 1, 1));
			}
			else
			{
				cellView.setBackgroundColor(Color.argb(125, 1, 1, 1));
			}

	        return cellView;
		}
		
		/**
		 * Looks up the title at the index and compares it by equals with each constant. Each of
		 * the five titles has a branch, and the branches differ only in the target activity class.
		 */
		void itemClicked(int index, Context context)
		{
			String menuTitle = (String)this.getItem(index);
			
			if (menuTitle.equals(NEWS))
			{      
				Intent activityIntent = new Intent(context, ArtistUpdatesActivity.class);
				// If this activity already exists in the task it is moved to the front, which
				// keeps its state.
				activityIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				context.startActivity(activityIntent);
			}
			else if (menuTitle.equals(MUSIC))
			{
				Intent activityIntent = new Intent(context, ArtistAlbumsActivity.class);
				activityIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				context.startActivity(activityIntent);	
			}
			else if (menuTitle.equals(PICTURES))
			{
				Intent activityIntent = new Intent(context, ArtistPhotosActivity.class);
				activityIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				context.startActivity(activityIntent);	
			}
			else if (menuTitle.equals(EVENTS))
			{
				Intent activityIntent = new Intent(context, ArtistEventsActivity.class);
				activityIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				context.startActivity(activityIntent);				
			}
			else if (menuTitle.equals(VIDEOS))	
			{
				Intent activityIntent = new Intent(context, ArtistVideosActivity.class);
				activityIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				context.startActivity(activityIntent);				
			}
		}
    }


}
