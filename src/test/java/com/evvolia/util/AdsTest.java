/*
 * Drives the ad helpers of JniMethods the way native code does, on a 360 by 640 dp screen at
 * xhdpi. setUp clears the static ad state in JniMethods (init flag, both ad holders, no-ad flag)
 * before starting the activity and empties the recorded Firebase and Facebook events after it, so
 * every test decides for itself when init_admob runs. Paid-impression events are looked up in the
 * Firebase list by ad unit id, and Facebook events are compared by name in the order sent.
 */
package com.evvolia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;

import com.evvolia.mahjongking2.AppActivity;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Banner, middle, interstitial and rewarded ads as native code drives them through JniMethods. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AdsTest {
	private ActivityController<AppActivity> controller;

	@Before
	public void setUp() {
		// These statics outlive an activity; without resetting them, ads initialized by an earlier
		// test would carry over.
		JniMethods.isMobileAdsInitializeCalled = false;
		JniMethods.mxAdmob = null;
		JniMethods.mxAdmobReward = null;
		JniMethods.bNoAd = false;
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setNetworkCountryIso("us");
		controller = Robolectric.buildActivity(AppActivity.class).setup();
		FirebaseAnalytics.sent.clear();
		AppEventsLogger.sent.clear();
	}

	/**
	 * Names only, in sending order, so tests can compare against a list such as Banner then
	 * Middle.
	 */
	private static List<String> facebook() {
		List<String> names = new ArrayList<>();
		for (AppEventsLogger.Sent s : AppEventsLogger.sent)
			names.add(s.name);
		return names;
	}

	/**
	 * The first paid_ad_impression event whose adunitid matches, or null when that unit never
	 * reported one.
	 */
	private static Bundle paid(String unitId) {
		for (FirebaseAnalytics.Sent s : FirebaseAnalytics.sent)
			if (s.name.equals("paid_ad_impression") && unitId.equals(s.params.getString("adunitid")))
				return s.params;
		return null;
	}

	@Test
	public void showAndHideBannerAndMiddle() {
		JniMethods.init_admob();
		View banner = JniMethods.mxAdmob.mAdview, middle = JniMethods.mxAdmob.mAdmiddleview;
		// The banner starts hidden after init; hideAd hides it again and leaves the middle view
		// gone until showMidAd.
		assertEquals(View.GONE, banner.getVisibility());
		JniMethods.showAd(0);
		assertEquals(View.VISIBLE, banner.getVisibility());
		JniMethods.hideAd();
		assertEquals(View.GONE, banner.getVisibility());
		assertEquals(View.GONE, middle.getVisibility());
		JniMethods.showMidAd(0);
		assertEquals(View.VISIBLE, middle.getVisibility());
		JniMethods.hideMidAd();
		assertEquals(View.GONE, middle.getVisibility());
	}

	@Test
	public void fullAdShowsAndTheNextLoads() {
		JniMethods.init_admob();
		// Init loads an interstitial at once; after it is shown, the holder must have a different,
		// newly loaded one.
		InterstitialAd first = JniMethods.mxAdmob.mFullview;
		assertNotNull(first);
		AppEventsLogger.sent.clear();
		JniMethods.showFullAd();
		assertEquals(Arrays.asList("Interstitial"), facebook());
		// The paid event for the full-ad unit names the InterstitialAd class as its network.
		assertEquals(InterstitialAd.class.getName(), paid(JniMethods.FullAdID).getString("network"));
		assertNotNull(JniMethods.mxAdmob.mFullview);
		assertNotSame(first, JniMethods.mxAdmob.mFullview);
	}

	@Test
	public void noAdFlagStopsTheInterstitial() {
		// Written before init, so init reads the no-ad flag, loads no interstitial, and showFullAd
		// then reports nothing.
		JniMethods.activity.getSharedPreferences("nad", Context.MODE_PRIVATE).edit().putBoolean("bnad", true).commit();
		JniMethods.init_admob();
		assertTrue(JniMethods.bNoAd);
		assertNull(JniMethods.mxAdmob.mFullview);
		JniMethods.showFullAd();
		assertFalse(facebook().contains("Interstitial"));
		assertNull(paid(JniMethods.FullAdID));
	}

	@Test
	public void videoAdGivesTheReward() {
		JniMethods.init_admob();
		// No reward before the video; showing it sets the reward state.
		assertFalse(JniMethods.getAdmobRewardState());
		JniMethods.showVideoAd();
		assertTrue(JniMethods.getAdmobRewardState());
	}

	@Test
	public void paidEventsAndImpressionsReachAnalytics() {
		JniMethods.init_admob();
		Bundle b = paid(JniMethods.AdId);
		// The banner's paid event carries 16000 micros in USD with precision 1, and both banner
		// and middle name AdView as network.
		assertEquals(320L * 50, b.getLong("valuemicros"));
		assertEquals("USD", b.getString("currency"));
		assertEquals(1, b.getInt("precision"));
		assertEquals(AdView.class.getName(), b.getString("network"));
		assertEquals(AdView.class.getName(), paid(JniMethods.MidAdId).getString("network"));
		// Banner and middle each send one Facebook event at init, banner first.
		assertEquals(Arrays.asList("Banner", "Middle"), facebook());
	}

	@Test
	public void adCallsWaitForInitAndInitRunsOnce() {
		// Before init_admob every ad call does nothing: showMidAd returns 0, no reward is given,
		// mxAdmob stays null and no event is sent.
		JniMethods.createAd();
		JniMethods.createMidAd();
		JniMethods.createFullAD();
		JniMethods.showAd(0);
		JniMethods.hideAd();
		assertEquals(0, JniMethods.showMidAd(0));
		JniMethods.hideMidAd();
		JniMethods.showFullAd();
		JniMethods.showVideoAd();
		assertFalse(JniMethods.getAdmobRewardState());
		assertNull(JniMethods.mxAdmob);
		assertTrue(FirebaseAnalytics.sent.isEmpty() && AppEventsLogger.sent.isEmpty());

		JniMethods.init_admob();
		EvvoliaAdMob ads = JniMethods.mxAdmob;
		AdmobReward reward = JniMethods.mxAdmobReward;
		int events = FirebaseAnalytics.sent.size();
		// A second init keeps both holders and sends no more events, so init runs its work only
		// once.
		JniMethods.init_admob();
		assertSame(ads, JniMethods.mxAdmob);
		assertSame(reward, JniMethods.mxAdmobReward);
		assertEquals(events, FirebaseAnalytics.sent.size());
	}

	@Test
	public void lifecycleReachesTheAdViews() {
		JniMethods.init_admob();
		EvvoliaAdMob ads = JniMethods.mxAdmob;
		// Pausing and resuming the activity pauses and resumes both ad views.
		controller.pause();
		assertTrue(ads.mAdview.isPaused() && ads.mAdmiddleview.isPaused());
		controller.resume();
		assertFalse(ads.mAdview.isPaused() || ads.mAdmiddleview.isPaused());
		assertEquals(RewardedAd.class.getName(), JniMethods.mxAdmobReward.getMediationAdapterClassName());
		// After destroy the reward and the banner report an empty adapter class name and the
		// interstitial holder is null.
		controller.pause().stop().destroy();
		assertEquals("", JniMethods.mxAdmobReward.getMediationAdapterClassName());
		assertEquals("", ads.getMediationAdapterClassName(AdSize.BANNER));
		assertNull(ads.mFullview);
	}
}
