/*
 * Drives the Play Games command channel of AppActivity the way native code does: each test sends a
 * JSON command through the static mxPlayGameMessage, runs the main looper so posted work finishes,
 * and then reads what was sent back to native from the shared ShadowNativeMethods.calls list.
 * Sign-in goes through an account picker started for result with request code 9001, which the test
 * answers with an account name or a cancel. Because calls is static and outlives each activity,
 * setUp drains it after the start, so each test sees only the replies its own steps cause.
 */
package com.evvolia.mahjongking2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.evvolia.ShadowNativeMethods;
import com.google.android.gms.games.achievement.Achievement;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Play Games commands as the native game sends them; each test signs in its own account. */
@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {
	private static final String OK = "{\"cmd\":\"googlelogin\",\"ret_code\":\"0\"}";
	private static final String FAIL = "{\"cmd\":\"googlelogin\",\"ret_code\":\"1\"}";
	/**
	 * Unlike OK and FAIL, which reach native through calls, this is the direct return value for
	 * input that has no JSON or no cmd field.
	 */
	private static final String ERR = "{\"ret_code\":\"50001\"}";
	private ActivityController<AppActivity> controller;
	private AppActivity activity;

	@Before
	public void setUp() {
		// Set before the activity is built, so start-up sees a fixed country of us in every test.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setNetworkCountryIso("us");
		start();
		// Throws away start-up's own replies so later replies() calls hold only what the test
		// itself caused.
		replies();
	}

	private void start() {
		controller = Robolectric.buildActivity(AppActivity.class).setup();
		activity = controller.get();
	}

	/**
	 * The return value is the synchronous reply; idling the main looper afterwards lets work
	 * posted by the command run, so its replies to native are in calls before the test reads them.
	 */
	private String send(String json) {
		String ret = AppActivity.mxPlayGameMessage(json);
		shadowOf(Looper.getMainLooper()).idle();
		return ret;
	}

	// The replies to native so far (JSON only), then forgets them
	private List<String> replies() {
		// Only entries starting with a brace are kept, so non-JSON native calls are dropped;
		// clearing afterwards means a second call with nothing new in between returns an empty
		// list.
		List<String> r = new ArrayList<>();
		for (String c : ShadowNativeMethods.calls) {
			if (c.startsWith("{")) r.add(c);
		}
		ShadowNativeMethods.calls.clear();
		return r;
	}

	// googlelogin, then the account picker answers with the name (null: backed out)
	private void signIn(String name) {
		send("{\"cmd\":\"googlelogin\"}");
		// googlelogin must have started the picker for result with 9001; if nothing was started,
		// started is null and the test fails here.
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(9001, started.requestCode);
		// A null name is answered as RESULT_CANCELED with no data, any other name as RESULT_OK
		// with the name under KEY_ACCOUNT_NAME.
		shadowOf(activity).receiveResult(started.intent, name == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
				name == null ? null : new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, name));
		// Idles again so the sign-in set off by the picker result completes and sends its reply.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int id(String name) {
		// Maps a resource name such as achievement_1_firstclear to its string id; getIdentifier
		// gives 0 when no such string exists.
		return activity.getResources().getIdentifier(name, "string", activity.getPackageName());
	}

	private Achievement achievement(String kind) {
		// load(true) asks for a fresh load, so the progress seen is what the client holds after
		// the latest unlock; the match is on the string resource's value, and null comes back when
		// no achievement has that id.
		for (Achievement a : activity.mxPlayGameMultiListener.mAchievementsClient.load(true).getResult().get()) {
			if (a.getAchievementId().equals(activity.getString(id(kind)))) return a;
		}
		return null;
	}

	@Test
	public void googleloginWithThePickedAccountConnects() {
		signIn("login@t");
		// Exactly one reply, the OK, then both Play Games clients exist and a Firebase user is
		// signed in.
		assertEquals(Arrays.asList(OK), replies());
		assertNotNull(activity.mxPlayGameMultiListener.mAchievementsClient);
		assertNotNull(activity.mxPlayGameMultiListener.mLeaderboardsClient);
		assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
	}

	@Test
	public void googleloginFailsWithoutAnAccountOrANetwork() {
		// Kept so the test can tell that the cancelled picker showed a new error dialog rather
		// than an old one.
		Dialog before = ShadowAlertDialog.getLatestAlertDialog();
		signIn(null);
		Dialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(before, error);
		assertTrue(error.isShowing());
		assertEquals(Arrays.asList(FAIL), replies());

		// With no active network, googlelogin stops before the picker: a toast is shown and no
		// activity is started for result.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		send("{\"cmd\":\"googlelogin\"}");
		assertEquals("Please check your network connection and try again.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void googlelogoutHoldsUntilTheNextSignIn() {
		signIn("logout@t");
		// Drops the sign-in's OK so only the logout reply is checked next.
		replies();
		send("{\"cmd\":\"googlelogout\"}");
		assertTrue(replies().contains("{\"cmd\":\"googlelogout\",\"ret_code\":\"0\"}"));
		// After logout, a pause and resume answers FAIL instead of signing the account in again;
		// only a new picker sign-in gives OK.
		controller.pause().resume();
		assertEquals(Arrays.asList(FAIL), replies());
		signIn("logout@t");
		assertEquals(Arrays.asList(OK), replies());
	}

	@Test
	public void silentSignInAtResumeRepliesOncePerAccount() {
		signIn("resume@t");
		replies();
		// A new activity finds the account already signed in and replies OK once; the following
		// pause and resume sends nothing more for the same account.
		start();
		assertEquals(Arrays.asList(OK), replies());
		controller.pause().resume();
		assertEquals(Arrays.asList(), replies());
	}

	@Test
	public void leaderboardsAndAchievementsShowAndTakeScores() {
		signIn("boards@t");
		MxPlayGameMultiListener l = activity.mxPlayGameMultiListener;
		// googleleaderboard returns "{}" at once and starts the all-leaderboards screen, compared
		// here by intent action.
		assertEquals("{}", send("{\"cmd\":\"googleleaderboard\"}"));
		assertEquals(l.mLeaderboardsClient.getAllLeaderboardsIntent().getResult().getAction(),
				shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
		send("{\"cmd\":\"googleachivement\"}");
		assertEquals(l.mAchievementsClient.getAchievementsIntent().getResult().getAction(),
				shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

		// Index i - 1 pairs changeleaderboard_i with its board, and each command sends i * 10, so
		// board 1 ends with best score 10 and board 4 with 40.
		int[] ids = {R.string.leaderboard_single_stage_clear, R.string.leaderboard_single_stage_star,
				R.string.leaderboard_single_arcade_score1, R.string.leaderboard_multi_win};
		for (int i = 1; i <= 4; i++) {
			send("{\"cmd\":\"changeleaderboard_" + i + "\",\"value\":" + i * 10 + "}");
		}
		for (int i = 1; i <= 4; i++) {
			assertEquals(i * 10, l.mLeaderboardsClient.getBestScore(activity.getString(ids[i - 1])));
		}
	}

	@Test
	public void unlockachivementSendsOnlyStepsBeyondTheKnownProgress() {
		signIn("achieve@t");
		// Achievements in once are unlocked with subvalue 0 and load as standard; those in steps
		// take a step count as subvalue.
		String[] once = {"achievement_1_firstclear", "achievement_3_firstwinmulti", "achievement_5_first3starstage"};
		String[] steps = {"achievement_2_50thclear_p", "achievement_4_100winmulti_p", "achievement_6_300starcollect_p",
				"achievement_7_600starcollect_p", "achievement_8_1200starcollect_p"};
		for (String k : once) {
			send("{\"cmd\":\"unlockachivement\",\"value\":\"" + k + "\",\"subvalue\":0}");
			assertEquals(Achievement.TYPE_STANDARD, achievement(k).getType());
		}
		for (String k : steps) {
			// Sending 5, 3, then 8 ends at 8 steps: 5 is sent, 3 is below the known 5 and sends
			// nothing, and 8 sends only the 3 steps beyond 5.
			for (int s : new int[] {5, 3, 8}) {
				send("{\"cmd\":\"unlockachivement\",\"value\":\"" + k + "\",\"subvalue\":" + s + "}");
			}
			assertEquals(8, achievement(k).getCurrentSteps());
		}

		start(); // a fresh start signs the account in again and loads its progress
		// The restart loaded progress 8 for each, so resending 8 sends nothing and the count stays
		// 8.
		for (String k : steps) {
			send("{\"cmd\":\"unlockachivement\",\"value\":\"" + k + "\",\"subvalue\":8}");
			assertEquals(8, achievement(k).getCurrentSteps());
		}
	}

	@Test
	public void messageWithoutJsonOrCmdReturns50001() {
		// Both unparsable text and JSON without cmd return ERR directly.
		assertEquals(ERR, send("not json"));
		assertEquals(ERR, send("{\"value\":1}"));
	}
}
