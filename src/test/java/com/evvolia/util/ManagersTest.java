/*
 * Covers two start-up behaviours. The first activity start shows two dialogs whose positive
 * buttons the test presses, after which a second start shows no more; and the country reported by
 * moreManager and CrossManager comes from the network country and, when that is empty, from the
 * default locale.
 */
package com.evvolia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.evvolia.mahjongking2.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The consent dialogs of the first start, and the promotions' country. */
@RunWith(RobolectricTestRunner.class)
public class ManagersTest {
	private void setNetworkCountry(String country) {
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setNetworkCountryIso(country);
	}

	@Test
	public void firstStartAsksForConsentAndAgreementOnce() {
		setNetworkCountry("us");
		Robolectric.buildActivity(AppActivity.class).setup();
		// A copy, so the later check compares against the dialogs of the first start only.
		List<Dialog> first = new ArrayList<>(ShadowDialog.getShownDialogs());
		assertEquals(2, first.size());
		for (Dialog dialog : first) {
			assertTrue(dialog.isShowing());
			((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();

		AppActivity second = Robolectric.buildActivity(AppActivity.class).setup().get();
		// An unchanged list means the second start showed no dialog.
		assertEquals(first, ShadowDialog.getShownDialogs());
		assertEquals("us", second.moreManager.country);
	}

	@Test
	public void countryFollowsTheNetworkThenTheLocale() {
		Locale locale = Locale.getDefault();
		try {
			// The default locale is shared by the whole JVM, so it is restored in finally to keep
			// it from leaking into other tests.
			Locale.setDefault(Locale.FRANCE);
			setNetworkCountry("kr");
			Robolectric.buildActivity(AppActivity.class).setup();
			assertEquals("kr", CrossManager.cross_getCountry());
			// An empty network country makes cross_getCountry fall back to the locale's country,
			// FR in upper case, while the network gave kr in lower case.
			setNetworkCountry("");
			assertEquals("FR", CrossManager.cross_getCountry());
		} finally {
			Locale.setDefault(locale);
		}
	}
}
