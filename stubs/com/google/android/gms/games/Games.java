/* Stand-in for Google Play services (not served; servers not rebuilt): see GoogleApiClient. */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Games {
	private Games() {
	}

	public static final class Achievements {
		public static final String ACTION_SHOW = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
		private static final Set<String> sUnlocked = new HashSet<String>();

		private Achievements() {
		}

		public static void unlock(final GoogleApiClient pApiClient, final String pAchievementId) {
			sUnlocked.add(pAchievementId);
		}

		public static Set<String> getUnlocked() {
			return sUnlocked;
		}

		public static Intent getAchievementsIntent(final GoogleApiClient pApiClient) {
			return new Intent(ACTION_SHOW);
		}
	}

	public static final class Leaderboards {
		public static final String ACTION_SHOW = "com.google.android.gms.games.SHOW_LEADERBOARDS";
		private static final Map<String, Long> sScores = new HashMap<String, Long>();

		private Leaderboards() {
		}

		public static void submitScore(final GoogleApiClient pApiClient, final String pLeaderboardId, final long pScore) {
			// Keeps the last score submitted to each leaderboard, whatever the client; Play Games
			// keeps a player's best score instead.
			sScores.put(pLeaderboardId, pScore);
		}

		public static Map<String, Long> getScores() {
			return sScores;
		}

		public static Intent getAllLeaderboardsIntent(final GoogleApiClient pApiClient) {
			return new Intent(ACTION_SHOW);
		}
	}
}
