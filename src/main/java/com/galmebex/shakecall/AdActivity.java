/*
 * Shows an ad screen: a banner view gets a plain ad request, and a web view with JavaScript
 * enabled loads a hosted ad page.
 */
package com.galmebex.shakecall;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class AdActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ad_activity);
		
		AdView adView = (AdView) findViewById(R.id.admob);
	    adView.loadAd(new AdRequest());
	    
	    WebView webView = (WebView) findViewById(R.id.adsense);
	    // JavaScript is turned on before loadUrl so scripts on the page can run.
	    webView.getSettings().setJavaScriptEnabled(true);
	    webView.loadUrl("https://app-ads.example/adsense.html");
	}
}
