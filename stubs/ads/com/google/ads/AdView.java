// Stand-in for the ad network's client library (not served by any registry): an ad slot never gets an ad.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View implements Ad {
	private AdListener listener;

	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/** No ad network is reachable: every request ends with no ad. */
	public void loadAd(AdRequest request) {
		// Reports the failure at once inside loadAd; the library reports later.
		if (listener != null) {
			listener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NO_FILL);
		}
	}
}
