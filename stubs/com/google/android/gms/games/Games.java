/* Stand-in for Play Games' Games: hands out the clients for an account. */
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Games {
	public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
		return new AchievementsClient(account.getEmail());
	}

	public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
		return new LeaderboardsClient(account.getEmail());
	}

	public static GamesClient getGamesClient(Activity activity, GoogleSignInAccount account) {
		// This stub ignores both arguments, unlike the real account-bound client.
		return new GamesClient();
	}
}
