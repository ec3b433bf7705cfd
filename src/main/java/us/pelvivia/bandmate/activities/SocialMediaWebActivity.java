/*
 * Opens the URL from the starting intent's "url" extra in an in-app WebView with JavaScript and
 * zoom controls turned on. A custom WebViewClient checks each link the page follows. Links
 * containing youtube.com or soundcloud.com are handed to an ACTION_VIEW intent, and this screen
 * then closes. All other links load inside the WebView.
 */
package us.pelvivia.bandmate.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import us.pelvivia.BandMateFamilyAndroid.R;

public class SocialMediaWebActivity extends Activity 
{
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Must be requested before setContentView below.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setContentView(R.layout.social_media_web_layout);
		
		// The starting intent has to carry a string extra named "url".
		String targetUrl = this.getIntent().getExtras().getString("url");
		
		WebView webView = (WebView)this.findViewById(R.id.socialMediaWebView);		
		webView.setWebViewClient(new WebViewClient() 
		{
		
		   @Override
		   public boolean shouldOverrideUrlLoading(WebView view, String url) 
		   {
			   // Returning false lets the WebView load the URL itself.
			   boolean handledReturn = false;
			   
			   // A plain substring test, so the domain text can appear anywhere in the URL.
			   if ((url.contains("youtube.com")) ||
				   (url.contains("soundcloud.com")))
			   {
				   // Launch the external app...
				   Intent launchActivityIntent = new Intent(Intent.ACTION_VIEW);
				   launchActivityIntent.setData(Uri.parse(url));
				   startActivity(launchActivityIntent);
				   // Closes this screen so going back from the external viewer does not return to
				   // the web page.
				   finish();
				   
				   handledReturn = true;
			   }
			   
			   return(handledReturn);
		   }
		});
		// This is the call the SetJavaScriptEnabled suppression on onCreate covers.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.loadUrl(targetUrl);
	}	
}
