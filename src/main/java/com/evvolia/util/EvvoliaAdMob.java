/*
 * Manages three AdMob placements. The banner and the middle rectangle are AdViews added hidden to
 * a full-screen FrameLayout laid over the activity, and the interstitial is loaded on its own.
 * Creation, showing and the bidding signal are posted to the UI thread. No request is sent until
 * setOpenBiddingComplete sets bBiddingComplete; it then loads the views already created and the
 * interstitial, and views created after it load at once. The OnlyView methods toggle visibility or
 * show the interstitial, and each placement reports impressions, clicks and paid events to its own
 * listeners.
 */
package com.evvolia.util;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/** Banner, middle and interstitial ads; the views sit hidden in a layer over the game. */
public class EvvoliaAdMob {
	public interface MarketTrackingListener {
		void onAdImpression();

		void onAdClicked();
	}

	public AdView mAdview;
	public AdView mAdmiddleview;
	public InterstitialAd mFullview;
	public String mFullAdmobUnitId;

	private final Activity activity;
	private final FrameLayout layer;
	/**
	 * False until setOpenBiddingComplete; while false, load and loadFull return without sending
	 * any request.
	 */
	private boolean bBiddingComplete = false;
	/**
	 * Read by the ad callbacks each time an event fires, so these may be set after the ads exist.
	 */
	private MarketTrackingListener bannerTracking, rectangleTracking, fullTracking;
	private OnPaidEventListener bannerPaid, rectanglePaid, fullPaid;

	public EvvoliaAdMob(Activity activity) {
		this.activity = activity;
		layer = new FrameLayout(activity);
		// Native code calls in from the GL thread: view work goes to the UI thread.
		activity.runOnUiThread(() -> activity.addContentView(layer, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)));
	}

	public void setBannerTrackingListener(MarketTrackingListener l) {
		bannerTracking = l;
	}

	public void setRectangleTrackingListener(MarketTrackingListener l) {
		rectangleTracking = l;
	}

	public void setFullTrackingListener(MarketTrackingListener l) {
		fullTracking = l;
	}

	public void setBanner_PaidEventListener(OnPaidEventListener l) {
		bannerPaid = l;
	}

	public void setRectangle_PaidEventListener(OnPaidEventListener l) {
		rectanglePaid = l;
	}

	public void setFull_PaidEventListener(OnPaidEventListener l) {
		fullPaid = l;
	}

	/**
	 * Adds the banner at most once, so a later call with another size or unit id is ignored; the
	 * view starts hidden and loads only once bidding is complete.
	 */
	public void createBannerAd(AdSize size, int gravity, String unitId, int bannerHeightDefault,
			int smartBannerTop) {
		activity.runOnUiThread(() -> {
			// Only where the strip the game leaves for the banner is tall enough.
			if (mAdview != null || !JniMethods.canBanner(activity, bannerHeightDefault, smartBannerTop))
				return;
			mAdview = addAdView(size, gravity, unitId, true);
			load(mAdview);
		});
	}

	public void createMiddleAd(AdSize size, int gravity, String unitId) {
		activity.runOnUiThread(() -> {
			if (mAdmiddleview != null)
				return;
			mAdmiddleview = addAdView(size, gravity, unitId, false);
			load(mAdmiddleview);
		});
	}

	/**
	 * Keeps the newest unit id even while an interstitial is held; the load after that ad is
	 * dismissed uses it.
	 */
	public void createFullAd(String unitId) {
		activity.runOnUiThread(() -> {
			mFullAdmobUnitId = unitId;
			if (mFullview == null)
				loadFull();
		});
	}

	public void bannerOnlyView(boolean show) {
		activity.runOnUiThread(() -> setShown(mAdview, show));
	}

	public void middleOnlyView(boolean show) {
		activity.runOnUiThread(() -> setShown(mAdmiddleview, show));
	}

	public void fullOnlyView() {
		activity.runOnUiThread(() -> {
			if (mFullview != null)
				mFullview.show(activity);
		});
	}

	/**
	 * Each call sends fresh requests for both views that exist, while the interstitial is loaded
	 * only when none is held.
	 */
	public void setOpenBiddingComplete() {
		activity.runOnUiThread(() -> {
			bBiddingComplete = true;
			load(mAdview);
			load(mAdmiddleview);
			if (mFullview == null)
				loadFull();
		});
	}

	/**
	 * Compares size by identity with the SDK constants: BANNER selects the banner,
	 * MEDIUM_RECTANGLE the middle view and FULL_BANNER the interstitial; any other size, or a
	 * placement not loaded, gives an empty string.
	 */
	public String getMediationAdapterClassName(AdSize size) {
		ResponseInfo info = null;
		if (size == AdSize.BANNER && mAdview != null)
			info = mAdview.getResponseInfo();
		else if (size == AdSize.MEDIUM_RECTANGLE && mAdmiddleview != null)
			info = mAdmiddleview.getResponseInfo();
		else if (size == AdSize.FULL_BANNER && mFullview != null)
			info = mFullview.getResponseInfo();
		return info == null ? "" : info.getMediationAdapterClassName();
	}

	public void pause() {
		if (mAdview != null) mAdview.pause();
		if (mAdmiddleview != null) mAdmiddleview.pause();
	}

	public void resume() {
		if (mAdview != null) mAdview.resume();
		if (mAdmiddleview != null) mAdmiddleview.resume();
	}

	/**
	 * Destroyed views stay in their fields and in the layer, so the create methods still see them
	 * and add no new ones.
	 */
	public void destroy() {
		if (mAdview != null) mAdview.destroy();
		if (mAdmiddleview != null) mAdmiddleview.destroy();
		mFullview = null;
	}

	/**
	 * Shared by both AdViews; the banner flag picks which tracking and paid listeners the
	 * callbacks use, and the view is placed at the given gravity with its own wrapped size.
	 */
	private AdView addAdView(AdSize size, int gravity, String unitId, boolean banner) {
		AdView view = new AdView(activity);
		view.setAdSize(size);
		view.setAdUnitId(unitId);
		view.setVisibility(View.GONE);
		view.setAdListener(new AdListener() {
			@Override
			public void onAdImpression() {
				(banner ? bannerTracking : rectangleTracking).onAdImpression();
			}

			@Override
			public void onAdClicked() {
				(banner ? bannerTracking : rectangleTracking).onAdClicked();
			}
		});
		view.setOnPaidEventListener(v -> (banner ? bannerPaid : rectanglePaid).onPaidEvent(v));
		layer.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, gravity));
		return view;
	}

	private void load(AdView view) {
		// Skipping null views lets setOpenBiddingComplete run before either view has been created.
		if (bBiddingComplete && view != null)
			view.loadAd(new AdRequest.Builder().build());
	}

	private void setShown(AdView view, boolean show) {
		if (view != null)
			view.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	private void loadFull() {
		// Needs both the bidding signal and a unit id, so whichever of createFullAd and
		// setOpenBiddingComplete comes second starts the first load.
		if (!bBiddingComplete || mFullAdmobUnitId == null)
			return;
		InterstitialAd.load(activity, mFullAdmobUnitId, new AdRequest.Builder().build(),
				new InterstitialAdLoadCallback() {
			@Override
			public void onAdLoaded(InterstitialAd ad) {
				ad.setOnPaidEventListener(v -> fullPaid.onPaidEvent(v));
				ad.setFullScreenContentCallback(new FullScreenContentCallback() {
					@Override
					public void onAdImpression() {
						fullTracking.onAdImpression();
					}

					@Override
					public void onAdClicked() {
						fullTracking.onAdClicked();
					}

					@Override
					public void onAdDismissedFullScreenContent() {
						// Each interstitial shows once: drop it and load the next.
						mFullview = null;
						loadFull();
					}
				});
				mFullview = ad;
			}

			@Override
			public void onAdFailedToLoad(LoadAdError error) {
				// A failed load is only logged; another load starts when createFullAd or
				// setOpenBiddingComplete runs while no interstitial is held.
				Log.w("EvvoliaAdMob", error.getMessage());
			}
		});
	}
}
