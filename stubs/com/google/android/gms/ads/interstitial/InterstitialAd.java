/*
 * Stand-in for Google Mobile Ads' InterstitialAd: load serves one at once (none without a unit
 * id); show reports shown, impression, a paid event priced by the screen, then dismissed.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

public class InterstitialAd {
	private final String unitId;
	private final ResponseInfo responseInfo = new ResponseInfo(InterstitialAd.class.getName());
	private FullScreenContentCallback callback;
	private OnPaidEventListener paidListener;

	private InterstitialAd(String unitId) {
		this.unitId = unitId;
	}

	/**
	 * Google Mobile Ads instead loads in the background and calls back later.
	 */
	public static void load(Context context, String unitId, AdRequest request,
			InterstitialAdLoadCallback loadCallback) {
		if (unitId == null || unitId.isEmpty()) {
			loadCallback.onAdFailedToLoad(new LoadAdError("no ad unit id"));
		} else {
			loadCallback.onAdLoaded(new InterstitialAd(unitId));
		}
	}

	public String getAdUnitId() {
		return unitId;
	}

	public ResponseInfo getResponseInfo() {
		return responseInfo;
	}

	public void setFullScreenContentCallback(FullScreenContentCallback callback) {
		this.callback = callback;
	}

	public void setOnPaidEventListener(OnPaidEventListener paidListener) {
		this.paidListener = paidListener;
	}

	/**
	 * Reports dismissal before returning, displaying nothing; a real interstitial stays up until
	 * the user closes it.
	 */
	public void show(Activity activity) {
		if (callback != null) {
			callback.onAdShowedFullScreenContent();
			callback.onAdImpression();
		}
		if (paidListener != null) paidListener.onPaidEvent(AdValue.ofScreen(activity));
		if (callback != null) callback.onAdDismissedFullScreenContent();
	}
}
