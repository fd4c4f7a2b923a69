/*
 * Loads and shows one rewarded video ad for a single unit id, doing its ad work on the UI thread.
 * setOpenBiddingComplete starts the first load. Each successful load stores the ad and wires its
 * paid, impression and click events to the listeners. Dismissing the ad drops it and loads the
 * next. showVideoAd shows the stored ad if there is one, and getAdmobRewardState tells whether the
 * reward was earned since that ad last opened.
 */
package com.evvolia.util;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/** The rewarded video: one ad kept loaded; the reward state turns true when it is earned. */
public class AdmobReward {
	public interface MarketTrackingListener {
		void onAdImpression();

		void onAdClicked();
	}

	private final Activity activity;
	private final String unitId;
	private RewardedAd mRewardedAd;
	/**
	 * Volatile so a read from another thread sees the latest write made on the UI thread.
	 */
	private volatile boolean bReward = false;
	private MarketTrackingListener tracking;
	private OnPaidEventListener paid;

	public AdmobReward(Activity activity, String unitId) {
		this.activity = activity;
		this.unitId = unitId;
	}

	public void setTrackingListener(MarketTrackingListener l) {
		tracking = l;
	}

	public void setReward_PaidEventListener(OnPaidEventListener l) {
		paid = l;
	}

	public void setOpenBiddingComplete() {
		activity.runOnUiThread(this::load);
	}

	/**
	 * Does nothing while no ad is loaded, so callers learn the outcome only through the reward
	 * state.
	 */
	public void showVideoAd() {
		activity.runOnUiThread(() -> {
			if (mRewardedAd != null)
				mRewardedAd.show(activity, item -> bReward = true);
		});
	}

	public boolean getAdmobRewardState() {
		return bReward;
	}

	/**
	 * Empty until an ad has loaded, and empty again after dismissal or destroy.
	 */
	public String getMediationAdapterClassName() {
		return mRewardedAd == null ? "" : mRewardedAd.getResponseInfo().getMediationAdapterClassName();
	}

	// A rewarded ad has no lifecycle of its own to pause or resume.
	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
		mRewardedAd = null;
	}

	private void load() {
		RewardedAd.load(activity, unitId, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
			@Override
			public void onAdLoaded(RewardedAd ad) {
				// The paid and tracking listeners are looked up when each event fires, not when
				// the ad loads.
				ad.setOnPaidEventListener(v -> paid.onPaidEvent(v));
				ad.setFullScreenContentCallback(new FullScreenContentCallback() {
					@Override
					public void onAdShowedFullScreenContent() {
						bReward = false;
					}

					@Override
					public void onAdImpression() {
						tracking.onAdImpression();
					}

					@Override
					public void onAdClicked() {
						tracking.onAdClicked();
					}

					@Override
					public void onAdDismissedFullScreenContent() {
						// Cleared before reloading so showVideoAd cannot show the used ad again
						// while the next one loads.
						mRewardedAd = null;
						load();
					}
				});
				mRewardedAd = ad;
			}

			@Override
			public void onAdFailedToLoad(LoadAdError error) {
				Log.w("AdmobReward", error.getMessage());
			}
		});
	}
}
