package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for Google Play services' AdMob banner, which no registry here serves: it loads no ad,
 * it only shows a plain "Ad" placeholder once a request is given.
 */
public class AdView extends TextView {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Nothing is fetched and no AdListener is ever notified, unlike the library's view, which
	 * loads the ad in the background.
	 */
	public void loadAd(AdRequest request) {
		setText("Ad");
	}
}
