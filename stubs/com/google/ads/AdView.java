/*
 * Stand-in for the ad service's banner view, which is not rebuilt here: a plain view that the
 * ad_activity layout can hold; loadAd keeps the request it is given and fetches nothing.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	private AdRequest mAdRequest;

	public AdView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	/**
	 * Only stores the request, unlike the SDK's loadAd, which fetches and shows an ad.
	 */
	public void loadAd(AdRequest adRequest) {
		mAdRequest = adRequest;
	}

	public AdRequest getAdRequest() {
		return mAdRequest;
	}
}
