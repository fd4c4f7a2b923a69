/*
 * Robolectric tests that run AppActivity through its lifecycle while ShadowNativeMethods records
 * every native call. Each test starts from an empty call list and a fixed network country. The
 * tests check the mute flag, billing setup, the held lock, GL view focus and the native calls seen
 * at resume, pause, keyguard unlock, a second launch and the power key.
 */
package com.evvolia.mahjongking2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import org.robolectric.RuntimeEnvironment;

import com.evvolia.ShadowNativeMethods;
import com.evvolia.payment.PaymentManager;
import com.evvolia.util.JniMethods;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

/** The program's start: Robolectric creates AppActivity and takes it through its lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		ShadowNativeMethods.calls.clear();
		shadowOf(context.getSystemService(TelephonyManager.class)).setNetworkCountryIso("us");
	}

	@Test
	public void startRunsTheLifecycleAndUndoesIt() {
		// Silent ringer mode set before setup is what the bMute assertion below expects the
		// activity to pick up.
		context.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_SILENT);

		ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
		AppActivity activity = controller.get();

		assertTrue(JniMethods.bMute);
		assertTrue(PaymentManager.bInitialized);
		assertTrue(activity.lock.isHeld());
		assertTrue(activity.moreManager != null);
		assertTrue(Cocos2dxGLSurfaceView.getInstance().hasFocus());
		// No account is remembered yet: the silent sign-in at resume reports a failed login.
		assertEquals(Arrays.asList("{\"cmd\":\"googlelogin\",\"ret_code\":\"1\"}", "NativeSetSoundResume"),
				ShadowNativeMethods.calls);

		// Pausing alone releases the lock; billing is checked as uninitialized only after stop and
		// destroy.
		controller.pause();
		assertFalse(activity.lock.isHeld());
		controller.stop().destroy();
		assertFalse(PaymentManager.bInitialized);
	}

	@Test
	public void soundWaitsForTheUnlockWhileTheKeyguardIsUp() {
		// With the keyguard up, setup must not resume sound: after the looper idles, the call list
		// is still empty.
		shadowOf(context.getSystemService(KeyguardManager.class)).setinRestrictedInputMode(true);
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		ShadowNativeMethods.calls.clear();

		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowNativeMethods.calls.isEmpty());
		activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		// Two unlock broadcasts yield only one NativeSetSoundResume, so the wait ends at its first
		// unlock.
		activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("NativeSetSoundResume"), ShadowNativeMethods.calls);
		shadowOf(context.getSystemService(KeyguardManager.class)).setinRestrictedInputMode(false);
	}

	@Test
	public void destroyBeforeTheUnlockDropsTheUnlockWait() {
		shadowOf(context.getSystemService(KeyguardManager.class)).setinRestrictedInputMode(true);
		Robolectric.buildActivity(AppActivity.class).setup().pause().stop().destroy();
		ShadowNativeMethods.calls.clear();

		// The unlock arrives after destroy, so any sound resume it caused would show here; the
		// empty list shows the wait was dropped.
		context.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowNativeMethods.calls.isEmpty());
	}

	@Test
	public void aSecondInstanceThatIsNotTheTaskRootFinishesAndLeavesTheFirstRunning() {
		AppActivity first = Robolectric.buildActivity(AppActivity.class).setup().get();
		ActivityController<AppActivity> second = Robolectric.buildActivity(AppActivity.class);
		// Marked as not the task root before create, which is what makes the second activity
		// finish itself.
		shadowOf(second.get()).setIsTaskRoot(false);

		assertTrue(second.create().get().isFinishing());
		// Destroying the finished second instance must leave the shared billing flag and the first
		// instance's lock as they were.
		second.destroy();
		assertTrue(PaymentManager.bInitialized);
		assertTrue(first.lock.isHeld());
	}

	@Test
	public void powerKeyPausesTheGameAndIsConsumed() {
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		ShadowNativeMethods.calls.clear();

		// A true return means the power key is consumed, and NativeSetPause is the only native
		// call it makes.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_POWER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_POWER)));
		assertEquals(Collections.singletonList("NativeSetPause"), ShadowNativeMethods.calls);
	}
}
