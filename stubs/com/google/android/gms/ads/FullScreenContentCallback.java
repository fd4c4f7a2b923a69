/* Stand-in for Google Mobile Ads' FullScreenContentCallback: a full-screen ad's events. */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
	public void onAdShowedFullScreenContent() {
	}

	public void onAdImpression() {
	}

	public void onAdClicked() {
	}

	public void onAdDismissedFullScreenContent() {
	}
}
