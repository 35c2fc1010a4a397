// Stand-in for the ads SDK's Ad, with only the member the app calls.
package com.google.ads;

public interface Ad {
	void loadAd(AdRequest request);
}
