/*
 * Stand-in for Google Mobile Ads' AdView: loadAd serves an ad at once (loaded, impression, paid
 * event priced by size); no unit id, no ad. A tap on a loaded ad is a click. isPaused() is for tests.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	private String unitId;
	private AdSize size;
	private AdListener listener;
	private OnPaidEventListener paidListener;
	private ResponseInfo responseInfo;
	private boolean paused;

	public AdView(Context context) {
		super(context);
		setOnClickListener(v -> {
			if (responseInfo != null && listener != null) listener.onAdClicked();
		});
	}

	public void setAdUnitId(String unitId) {
		this.unitId = unitId;
	}

	public String getAdUnitId() {
		return unitId;
	}

	public void setAdSize(AdSize size) {
		this.size = size;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void setOnPaidEventListener(OnPaidEventListener paidListener) {
		this.paidListener = paidListener;
	}

	public ResponseInfo getResponseInfo() {
		return responseInfo;
	}

	/**
	 * The library throws when the size or unit id is unset; here only a missing id fails, as a
	 * load error.
	 */
	public void loadAd(AdRequest request) {
		if (unitId == null || unitId.isEmpty()) {
			if (listener != null) listener.onAdFailedToLoad(new LoadAdError("no ad unit id"));
			return;
		}
		responseInfo = new ResponseInfo(AdView.class.getName());
		if (listener != null) {
			listener.onAdLoaded();
			listener.onAdImpression();
		}
		if (paidListener != null) paidListener.onPaidEvent(AdValue.of(size));
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
	}

	public boolean isPaused() {
		return paused;
	}

	public void destroy() {
		responseInfo = null;
		listener = null;
		paidListener = null;
	}
}
