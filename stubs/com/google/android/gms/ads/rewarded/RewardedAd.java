/*
 * Stand-in for Google Mobile Ads' RewardedAd: load serves one at once (none without a unit id);
 * show reports shown, impression, a paid event priced by the screen, the reward, then dismissed.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;

public class RewardedAd {
	private final ResponseInfo responseInfo = new ResponseInfo(RewardedAd.class.getName());
	private FullScreenContentCallback callback;
	private OnPaidEventListener paidListener;

	private RewardedAd() {
	}

	/**
	 * Google Mobile Ads instead loads in the background and calls back later.
	 */
	public static void load(Context context, String unitId, AdRequest request,
			RewardedAdLoadCallback loadCallback) {
		if (unitId == null || unitId.isEmpty()) {
			loadCallback.onAdFailedToLoad(new LoadAdError("no ad unit id"));
		} else {
			loadCallback.onAdLoaded(new RewardedAd());
		}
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
	 * Always grants the reward and dismisses before returning; a real rewarded ad is displayed and
	 * rewards only a finished view.
	 */
	public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
		if (callback != null) {
			callback.onAdShowedFullScreenContent();
			callback.onAdImpression();
		}
		if (paidListener != null) paidListener.onPaidEvent(AdValue.ofScreen(activity));
		rewardListener.onUserEarnedReward(new RewardItem());
		if (callback != null) callback.onAdDismissedFullScreenContent();
	}
}
