/*
 * Checks the device helpers of JniMethods against Robolectric's shadowed system services on one
 * started activity. setUp sets the ringer to vibrate before the start and clears
 * ShadowNativeMethods.calls both before and after it, so tests see only the native calls their own
 * steps make. Toasts, dialogs and native replies are posted to the main looper, so each check
 * idles it first.
 */
package com.evvolia.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.evvolia.ShadowNativeMethods;
import com.evvolia.mahjongking2.AppActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.UUID;

/** The device helpers that native code calls through JniMethods while the game runs. */
@RunWith(RobolectricTestRunner.class)
public class DeviceHelpersTest {
	private AppActivity activity;

	@Before
	public void setUp() {
		ShadowNativeMethods.calls.clear();
		Context context = RuntimeEnvironment.getApplication();
		shadowOf(context.getSystemService(TelephonyManager.class)).setNetworkCountryIso("us");
		// Vibrate mode is what the sound-mode check later expects checkSoundMode to report as
		// true.
		context.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		ShadowNativeMethods.calls.clear();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void setActiveNetwork(int type) {
		ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
		// A negative type means no active network; otherwise a connected network of the given
		// type.
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void networkChecksFollowTheActiveNetwork() {
		setActiveNetwork(ConnectivityManager.TYPE_WIFI);
		assertTrue(JniMethods.checkNet());
		assertEquals(ConnectivityManager.TYPE_WIFI, JniMethods.getConnectedType());
		setActiveNetwork(ConnectivityManager.TYPE_MOBILE);
		assertEquals(ConnectivityManager.TYPE_MOBILE, JniMethods.getConnectedType());

		setActiveNetwork(-1);
		// With no network, checkNetSilent returns false without a toast and getConnectedType gives
		// -1, while checkNet shows the network toast.
		assertFalse(JniMethods.checkNetSilent());
		assertEquals(-1, JniMethods.getConnectedType());
		idle();
		assertEquals(0, ShadowToast.shownToastCount());
		assertFalse(JniMethods.checkNet());
		idle();
		assertEquals("Please check your network connection and try again.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deviceIdsAndDigest() {
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		// The id is a name-based UUID of ANDROID_ID; once computed it stays the same even after
		// ANDROID_ID changes and a new activity starts.
		String uuid = JniMethods.getDeviceUuid();
		assertEquals(UUID.nameUUIDFromBytes("a1b2c3".getBytes()).toString(), uuid);
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "other");
		Robolectric.buildActivity(AppActivity.class).setup();
		assertEquals(uuid, JniMethods.getDeviceUuid());

		shadowOf(activity.getSystemService(WifiManager.class).getConnectionInfo()).setMacAddress("aa:bb:cc:dd:ee:ff");
		// Both the device id and getMacAddressNoColon give the Wi-Fi MAC with its colons removed;
		// md5 returns 32 lowercase hex characters.
		assertEquals("aabbccddeeff", JniMethods.getDeviceId());
		assertEquals("aabbccddeeff", JniMethods.getMacAddressNoColon(activity));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", JniMethods.md5("abc"));
	}

	@Test
	public void vibrationToastsDialogAndExit() {
		Vibrator vibrator = activity.getSystemService(Vibrator.class);
		// vibrate passes the milliseconds and vibrateWithPattern the pattern to the vibrator, and
		// cancelVibrate stops it.
		JniMethods.vibrate(300);
		assertEquals(300, shadowOf(vibrator).getMilliseconds());
		JniMethods.vibrateWithPattern(new long[] {0, 100, 50}, -1);
		assertArrayEquals(new long[] {0, 100, 50}, shadowOf(vibrator).getPattern());
		JniMethods.cancelVibrate();
		assertFalse(shadowOf(vibrator).isVibrating());

		// An empty text shows no toast, so only the long toast is counted.
		JniMethods.makeToast("");
		JniMethods.makeToastLong("long one");
		idle();
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

		JniMethods.alert("a message");
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// alert uses the app name as dialog title.
		assertEquals("Mahjong King 2", shadowOf(dialog).getTitle());
		assertEquals("a message", shadowOf(dialog).getMessage());

		JniMethods.setContinueGame(true);
		idle();
		// setContinueGame(true) answers native with this one call and nothing else.
		assertEquals(Collections.singletonList("NativeContinueGame:true,false"), ShadowNativeMethods.calls);
		JniMethods.exitProgram();
		// exitProgram finishes the activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void screenUnitsAndBannerRoom() {
		// At xxhdpi one dp is three pixels, so 300 pixels is 100 dp and 100 dp is 300 pixels.
		assertEquals(100, JniMethods.getPixelToDp(activity, 300));
		assertEquals(300, JniMethods.getDpToPixel(activity, 100));
		// With the second argument at 1280, both banner checks return true for 130 and false for
		// 50.
		assertTrue(JniMethods.canBanner(activity, 130, 1280));
		assertTrue(JniMethods.canSmartBanner(activity, 130, 1280));
		assertFalse(JniMethods.canBanner(activity, 50, 1280));
		assertFalse(JniMethods.canSmartBanner(activity, 50, 1280));
	}

	@Test
	public void cheatToolsAndSoundMode() {
		// noCheat returns false until a package with the listed name is installed, then true.
		assertFalse(JniMethods.noCheat());
		PackageInfo cheat = new PackageInfo();
		cheat.packageName = "cn.maocai.gamekiller";
		shadowOf(activity.getPackageManager()).installPackage(cheat);
		assertTrue(JniMethods.noCheat());
		assertTrue(JniMethods.checkSoundMode());
	}
}
