/*
 * Checks how analytics calls from native code reach Firebase and Facebook: each test starts the
 * activity, calls a JniMethods sender, idles the main looper so posted logging runs, and reads the
 * recorded events from the static FirebaseAnalytics.sent and AppEventsLogger.sent lists. Both
 * lists are cleared in setUp before the start, so start-up events such as the app activation stay
 * visible; tests that look only at their own events clear again.
 */
package com.evvolia.util;

import static com.facebook.appevents.AppEventsConstants.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.evvolia.mahjongking2.AppActivity;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Firebase analytics and Facebook app events, as native code sends them through JniMethods. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
	/**
	 * Aliases of the static lists, so clearing fa or fb clears the shared lists too.
	 */
	private final List<FirebaseAnalytics.Sent> fa = FirebaseAnalytics.sent;
	private final List<AppEventsLogger.Sent> fb = AppEventsLogger.sent;

	@Before
	public void setUp() {
		fa.clear();
		fb.clear();
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setNetworkCountryIso("us");
		Robolectric.buildActivity(AppActivity.class).setup();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startActivatesFacebookAppEvents() {
		// The first Facebook event after start is the app activation.
		assertEquals(EVENT_NAME_ACTIVATED_APP, fb.get(0).name);
	}

	@Test
	public void sendAnalyticsLogsNumberTypedAndStringParams() {
		fa.clear();
		// Seven params go in and six come out, since the entry without a key is dropped. level,
		// coin_value, best_score and play_count become longs and mode stays a string, yet
		// level_name keeps "7" as a string although it is numeric, so the type depends on the key
		// and not only on the value.
		JniMethods.sendAnalytics("stage_clear", "{\"params\":[{\"key\":\"level\",\"value\":\"12\"},"
				+ "{\"key\":\"mode\",\"value\":\"arcade\"},{\"value\":\"x\"},{\"key\":\"coin_value\",\"value\":\"5\"},"
				+ "{\"key\":\"best_score\",\"value\":\"300\"},{\"key\":\"play_count\",\"value\":\"4\"},"
				+ "{\"key\":\"level_name\",\"value\":\"7\"}]}");
		idle();
		assertEquals(1, fa.size());
		assertEquals("event", fa.get(0).kind);
		assertEquals("stage_clear", fa.get(0).name);
		Bundle p = fa.get(0).params;
		assertEquals(6, p.size());
		assertEquals(12L, p.get("level"));
		assertEquals("arcade", p.get("mode"));
		assertEquals(5L, p.get("coin_value"));
		assertEquals(300L, p.get("best_score"));
		assertEquals(4L, p.get("play_count"));
		assertEquals("7", p.get("level_name"));
	}

	@Test
	public void userPropertyAndScreenReachFirebaseUnlessNull() {
		fa.clear();
		JniMethods.sendUserProperty("tier", "gold");
		JniMethods.sendScreenname("Lobby");
		// Calls with a null name, null value or null screen are skipped, so only the first two are
		// recorded, in order.
		JniMethods.sendUserProperty(null, "gold");
		JniMethods.sendUserProperty("tier", null);
		JniMethods.sendScreenname(null);
		idle();
		assertEquals(2, fa.size());
		assertEquals("user_property", fa.get(0).kind);
		assertEquals("tier", fa.get(0).name);
		assertEquals("gold", fa.get(0).params.getString("value"));
		assertEquals("screen", fa.get(1).kind);
		assertEquals("Lobby", fa.get(1).name);
	}

	@Test
	public void facebookEventsForCustomAndStages() {
		fb.clear();
		// A non-empty second argument gives a plain custom event with no params; with an empty
		// one, Stage10, Stage25 and Stage50 map to tutorial completed, level achieved and
		// achievement unlocked, each carrying the stage name in a different param.
		JniMethods.sendAnalyticsFacebook("Bonus", "custom");
		JniMethods.sendAnalyticsFacebook("Stage10", "");
		JniMethods.sendAnalyticsFacebook("Stage25", "");
		JniMethods.sendAnalyticsFacebook("Stage50", "");
		idle();
		assertEquals(4, fb.size());
		assertEquals("Bonus", fb.get(0).name);
		assertTrue(fb.get(0).params.isEmpty());
		assertEquals(EVENT_NAME_COMPLETED_TUTORIAL, fb.get(1).name);
		assertEquals("Stage10", fb.get(1).params.getString(EVENT_PARAM_CONTENT_ID));
		assertEquals(1, fb.get(1).params.getInt(EVENT_PARAM_SUCCESS));
		assertEquals(EVENT_NAME_ACHIEVED_LEVEL, fb.get(2).name);
		assertEquals("Stage25", fb.get(2).params.getString(EVENT_PARAM_LEVEL));
		assertEquals(EVENT_NAME_UNLOCKED_ACHIEVEMENT, fb.get(3).name);
		assertEquals("Stage50", fb.get(3).params.getString(EVENT_PARAM_DESCRIPTION));
	}
}
