/*
 * Robolectric tests for cloud saves. They drive AppActivity with the JSON messages native code
 * would send and read the replies that ShadowNativeMethods records. signIn sends a login command
 * and answers the account picker with a chosen account, and cloud and stored read that account's
 * files under user/uid in Firebase Storage. The tests check which files upload after sign-in, that
 * saves made before the Firebase login finishes leave later uploads working, that an install
 * downloads an account's saves only on its first sign-in, and that a signed-out game uploads
 * nothing.
 */
package com.evvolia.mahjongking2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.evvolia.ShadowNativeMethods;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PlayGamesAuthProvider;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** Cloud saves: Firebase login after the Google sign-in, downloads once per install, uploads. */
@RunWith(RobolectricTestRunner.class)
public class CloudSaveTest {
	/**
	 * The reply for a successful googlelogin; a failed one carries ret_code 1, as AppActivityTest
	 * expects.
	 */
	private static final String LOGIN_OK = "{\"cmd\":\"googlelogin\",\"ret_code\":\"0\"}";
	private AppActivity activity;

	@Before
	public void setUp() {
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setNetworkCountryIso("us");
		activity = start();
	}

	/**
	 * Sets up a fresh activity and then clears the calls, so each test sees only what follows its
	 * own setup.
	 */
	private static AppActivity start() {
		AppActivity a = Robolectric.buildActivity(AppActivity.class).setup().get();
		ShadowNativeMethods.calls.clear();
		return a;
	}

	/**
	 * Delivers the message as native code would, then runs the main looper so work posted to the
	 * UI thread is done before the test checks.
	 */
	private static void send(String json) {
		AppActivity.mxPlayGameMessage(json);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent picked(String name) {
		return new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, name);
	}

	/**
	 * Answers the login's account picker with RESULT_OK and the given account name, then idles
	 * again so the result's handling runs.
	 */
	private static void signIn(AppActivity a, String name) {
		send("{\"cmd\":\"googlelogin\"}");
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked(name));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String uid() {
		return FirebaseAuth.getInstance().getCurrentUser().getUid();
	}

	private static StorageReference cloud(String uid, String file) {
		return FirebaseStorage.getInstance("gs://evvolia-save-mahjongking2").getReference().child("user/" + uid + "/" + file);
	}

	private static String stored(String uid, String file) {
		// Reads at most 1 << 20 = 1,048,576 bytes and takes the task's result straight away.
		return new String(cloud(uid, file).getBytes(1 << 20).getResult());
	}

	// The "onsetdata" replies that native code got, by their setdatacom
	private static Map<String, JSONObject> setData() throws Exception {
		Map<String, JSONObject> m = new HashMap<>();
		for (String c : ShadowNativeMethods.calls) {
			if (c.contains("\"onsetdata\"")) {
				// Each onsetdata call carries its reply as a JSON string in rmsg, so it is parsed
				// twice; a later reply with the same setdatacom replaces the earlier one.
				JSONObject r = new JSONObject(new JSONObject(c).getString("rmsg"));
				m.put(r.getString("setdatacom"), r);
			}
		}
		return m;
	}

	@Test
	public void firstSignInWithoutCloudSaveAllowsUploads() throws Exception {
		signIn(activity, "cloud-new@x");
		String uid = uid();
		assertTrue(ShadowNativeMethods.calls.contains(LOGIN_OK));
		assertTrue(setData().isEmpty());
		SharedPreferences p = activity.getSharedPreferences("cloud", Context.MODE_PRIVATE);
		// With nothing in the cloud, the first sign-in marks the download done (first false) and
		// turns uploads on (write true), for the main save and for the bub0 slot.
		assertFalse(p.getBoolean("first", true));
		assertTrue(p.getBoolean("write", false));
		assertFalse(p.getBoolean("first_bub0", true));
		assertTrue(p.getBoolean("write_bub0", false));

		send("{\"cmd\":\"changejavadata\",\"value\":\"main-1\"}");
		send("{\"cmd\":\"changejavadata_second\",\"value\":\"slot-1\",\"filename\":\"scsave.dat\"}");
		// Only scsave.dat is uploaded as a second save; save2.dat never reaches the cloud, as the
		// last assertion checks.
		send("{\"cmd\":\"changejavadata_second\",\"value\":\"slot-2\",\"filename\":\"save2.dat\"}");
		assertEquals("main-1", stored(uid, "mxsave.dat"));
		assertEquals("slot-1", stored(uid, "scsave.dat"));
		assertFalse(cloud(uid, "save2.dat").getBytes(1 << 20).isSuccessful());
	}

	@Test
	public void aSaveBeforeTheFirebaseLoginDoesNotBlockLaterUploads() {
		signIn(activity, "cloud-late@x");
		String uid = uid();
		// As just after the Google sign-in, before the Firebase login has finished
		FirebaseAuth.getInstance().signOut();
		send("{\"cmd\":\"changejavadata\",\"value\":\"main-1\"}");
		send("{\"cmd\":\"changejavadata_second\",\"value\":\"slot-1\",\"filename\":\"scsave.dat\"}");

		// Logs in again with the same account's server auth code, so the uid is unchanged and
		// later saves land in the same folder.
		FirebaseAuth.getInstance().signInWithCredential(PlayGamesAuthProvider.getCredential(
				GoogleSignIn.getLastSignedInAccount(activity).getServerAuthCode()));
		send("{\"cmd\":\"changejavadata\",\"value\":\"main-2\"}");
		send("{\"cmd\":\"changejavadata_second\",\"value\":\"slot-2\",\"filename\":\"scsave.dat\"}");
		assertEquals("main-2", stored(uid, "mxsave.dat"));
		assertEquals("slot-2", stored(uid, "scsave.dat"));
	}

	@Test
	public void freshInstallGetsTheAccountsCloudSavesOnce() throws Exception {
		// The account's uid, to seed its saves as an earlier install left them
		FirebaseAuth.getInstance().signInWithCredential(PlayGamesAuthProvider.getCredential(
				GoogleSignIn.getSignedInAccountFromIntent(picked("cloud-old@x")).getResult().getServerAuthCode()));
		String uid = uid();
		cloud(uid, "mxsave.dat").putBytes("main-old".getBytes());
		cloud(uid, "scsave.dat").putBytes("slot-old".getBytes());

		signIn(activity, "cloud-old@x");
		Map<String, JSONObject> m = setData();
		// The download reaches native code as one onsetdata reply per file: checksavedata with the
		// main save, and checksavedata_second with the second save and its file name.
		assertEquals("main-old", m.get("checksavedata").getString("value"));
		assertEquals("slot-old", m.get("checksavedata_second").getString("value"));
		assertEquals("scsave.dat", m.get("checksavedata_second").getString("filename"));

		// Signed out and in again on a new activity: the install downloaded already
		send("{\"cmd\":\"googlelogout\"}");
		AppActivity again = start();
		signIn(again, "cloud-old@x");
		assertTrue(ShadowNativeMethods.calls.contains(LOGIN_OK));
		// The same account on a new activity still gets the login reply, but no onsetdata, since
		// the install has recorded its download.
		assertTrue(setData().isEmpty());
	}

	@Test
	public void signedOutChangeKeepsTheSaveAndUploadsNothing() {
		signIn(activity, "cloud-out@x");
		String uid = uid();
		// Logging out offline leaves Google and Firebase signed in; the game is signed out all the same
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		send("{\"cmd\":\"googlelogout\"}");

		send("{\"cmd\":\"changejavadata\",\"value\":\"kept\"}");
		// The change is kept in the listener's m_saveString, while no cloud copy of mxsave.dat
		// appears.
		assertEquals("kept", activity.mxPlayGameMultiListener.m_saveString);
		assertFalse(cloud(uid, "mxsave.dat").getBytes(1 << 20).isSuccessful());
	}
}
