/*
 * Stand-in for Play Games' AchievementsClient: each account's achievement progress is kept in
 * memory for the life of the JVM (the Play Games server's replacement).
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class AchievementsClient {
	private static final Map<String, Map<String, Achievement>> progress = new HashMap<>();

	private final Map<String, Achievement> mine;

	AchievementsClient(String account) {
		synchronized (progress) {
			Map<String, Achievement> m = progress.get(account);
			if (m == null) {
				m = new LinkedHashMap<>();
				progress.put(account, m);
			}
			mine = m;
		}
	}

	public void unlock(String id) {
		synchronized (progress) {
			mine.put(id, new Achievement(id, Achievement.TYPE_STANDARD, 0));
		}
	}

	// Progress never goes back: a count below the one held leaves it as it is.
	public void setSteps(String id, int steps) {
		synchronized (progress) {
			Achievement a = mine.get(id);
			int current = a != null && a.getType() == Achievement.TYPE_INCREMENTAL ? a.getCurrentSteps() : 0;
			mine.put(id, new Achievement(id, Achievement.TYPE_INCREMENTAL, Math.max(current, steps)));
		}
	}

	/**
	 * forceReload is ignored in this stub, which always reads the held progress; Play Games can
	 * answer from a local cache when it is false.
	 */
	public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
		synchronized (progress) {
			return new Task<>(new AnnotatedData<>(new AchievementBuffer(new ArrayList<>(mine.values()))), null);
		}
	}

	public Task<Intent> getAchievementsIntent() {
		return new Task<>(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"), null);
	}
}
