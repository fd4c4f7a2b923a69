/* Stand-in for Google Mobile Ads' MobileAds: done at once; the adapters are the ad classes here. */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;

import java.util.HashMap;
import java.util.Map;

public class MobileAds {
	/**
	 * Calls the listener synchronously before returning, whereas Google Mobile Ads initializes in
	 * the background.
	 */
	public static void initialize(Context context, OnInitializationCompleteListener listener) {
		long start = System.currentTimeMillis();
		Map<String, AdapterStatus> map = new HashMap<>();
		for (Class<?> c : new Class<?>[] { AdView.class, InterstitialAd.class, RewardedAd.class }) {
			map.put(c.getName(), new AdapterStatus("Ready", (int) (System.currentTimeMillis() - start)));
		}
		listener.onInitializationComplete(new InitializationStatus(map));
	}
}
