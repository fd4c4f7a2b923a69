/*
 * Checks the intents that the store, link, mail and share helpers of JniMethods start from the
 * activity. Each helper call is followed by started(), which idles the main looper and takes the
 * next started activity, so intents are read in the order they were started, and null means
 * nothing was started.
 */
package com.evvolia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.evvolia.ShadowNativeMethods;
import com.evvolia.mahjongking2.AppActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** Store pages, links and sharing, as native code asks for them through JniMethods. */
@RunWith(RobolectricTestRunner.class)
public class StoreLinksTest {
	private AppActivity activity;

	@Before
	public void setUp() {
		ShadowNativeMethods.calls.clear();
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setNetworkCountryIso("us");
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		ShadowNativeMethods.calls.clear();
	}

	private Intent started() {
		shadowOf(Looper.getMainLooper()).idle();
		// Takes the intent off the queue, so a second call for one helper gives the next started
		// activity or null.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void goMarketAppOpensTheStoreOfEachTelkind() {
		String oneStore = "https://m.onestore.co.kr/mobilepoc/apps/appsDetail.omp?prodId=app.id";
		// One expected page per telkind by index: 0 and 4 give the same market link, 2 and 3 the
		// same web page, and 7 starts nothing.
		String[] pages = {"market://details?id=app.id", "onestore://common/product/app.id", oneStore, oneStore,
				"market://details?id=app.id", "samsungapps://ProductDetail/app.id",
				"appstore://store?packageName=app.id", null, "amzn://apps/android?p=app.id"};
		for (int telkind = 0; telkind < pages.length; telkind++) {
			JniMethods.goMarketApp(telkind, "app.id");
			Intent intent = started();
			if (pages[telkind] == null) {
				assertNull(intent);
			} else {
				assertEquals(Intent.ACTION_VIEW, intent.getAction());
				assertEquals(pages[telkind], intent.getDataString());
			}
		}

		// For telkind 6, an http argument is opened as given instead of being put into the store
		// link.
		JniMethods.goMarketApp(6, "http://example.com/app");
		assertEquals("http://example.com/app", started().getDataString());
	}

	@Test
	public void goUpdateOpensGooglePlayAndEndsTheGame() {
		JniMethods.goUpdate(0, "app.id");
		assertEquals("market://details?id=app.id", started().getDataString());
		// goUpdate also finishes the activity and tells native NativeGoEnd as its only call.
		assertTrue(activity.isFinishing());
		assertEquals(Collections.singletonList("NativeGoEnd"), ShadowNativeMethods.calls);
	}

	@Test
	public void linksMailAndSharing() {
		JniMethods.goEvvolia(0);
		assertEquals("market://search?q=pub:examplestudio", started().getDataString());
		JniMethods.goGoogleEvvolia();
		assertEquals("http://play.google.com/store/apps/dev?id=0000000000000000000", started().getDataString());
		JniMethods.goEvvoliaYouTube();
		Intent youtube = started();
		assertEquals("https://www.youtube.com/user/examplestudio", youtube.getDataString());
		// No package is set, so any app able to view the link may open it.
		assertNull(youtube.getPackage());
		JniMethods.openUrl("https://example.com/");
		assertEquals("https://example.com/", started().getDataString());

		JniMethods.kkoCSMailTo("cs@example.com");
		// kkoCSMailTo starts a chooser wrapping the mail intent, with the address as the first
		// EXTRA_EMAIL entry.
		Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("cs@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		JniMethods.goshare(0);
		Intent chooser = started();
		assertEquals("Share via", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Mahjong King 2", share.getStringExtra(Intent.EXTRA_SUBJECT));
		// goshare(0) shares the app's Google Play link under the app name as subject; goshare(8)
		// shares a different store link.
		assertEquals("\n\nhttps://play.google.com/store/apps/details?id=com.evvolia.mahjongking2\n",
				share.getStringExtra(Intent.EXTRA_TEXT));
		JniMethods.goshare(8);
		share = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("\n\nhttp://www.amazon.com/gp/mas/dl/android?p=com.evvolia.mahjongking2\n",
				share.getStringExtra(Intent.EXTRA_TEXT));
	}
}
