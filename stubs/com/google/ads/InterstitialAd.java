// Stand-in for the ads SDK's full-screen ad. It serves no ad: a load succeeds when the device has
// a network and fails with NETWORK_ERROR otherwise; show() presents and at once dismisses it, as if
// the user closed it.
package com.google.ads;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InterstitialAd implements Ad {
	private final Activity activity;
	private AdListener listener;
	private boolean ready;

	/**
	 * Ignores adUnitId, which the SDK uses to request ads.
	 */
	public InterstitialAd(Activity activity, String adUnitId) {
		this.activity = activity;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	@Override
	public void loadAd(AdRequest request) {
		NetworkInfo network = ((ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		ready = network != null && network.isConnected();
		// Calls back within loadAd, whereas the SDK reports later.
		if (ready)
			listener.onReceiveAd(this);
		else
			listener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NETWORK_ERROR);
	}

	public boolean isReady() {
		return ready;
	}

	public void show() {
		ready = false;
		listener.onPresentScreen(this);
		listener.onDismissScreen(this);
	}
}
