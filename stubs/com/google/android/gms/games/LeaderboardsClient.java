/*
 * Stand-in for Play Games' LeaderboardsClient: each account's best score per leaderboard is kept
 * in memory for the life of the JVM (the Play Games server's replacement).
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {
	private static final Map<String, Map<String, Long>> best = new HashMap<>();

	private final Map<String, Long> mine;

	LeaderboardsClient(String account) {
		synchronized (best) {
			Map<String, Long> m = best.get(account);
			if (m == null) {
				m = new HashMap<>();
				best.put(account, m);
			}
			mine = m;
		}
	}

	public void submitScore(String leaderboardId, long score) {
		synchronized (best) {
			Long old = mine.get(leaderboardId);
			if (old == null || score > old) {
				mine.put(leaderboardId, score);
			}
		}
	}

	public Task<Intent> getAllLeaderboardsIntent() {
		return new Task<>(new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS"), null);
	}

	// Test view: this account's best score on the leaderboard, -1 when none was submitted
	public long getBestScore(String leaderboardId) {
		synchronized (best) {
			Long score = mine.get(leaderboardId);
			return score == null ? -1 : score;
		}
	}
}
