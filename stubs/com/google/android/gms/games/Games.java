// Plain stand-in for Google Play Games: leaderboard screen intent and the last submitted scores kept in memory.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

import java.util.HashMap;

public class Games {
    public static final Api API = new Api("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
    public static final LeaderboardsClient Leaderboards = new LeaderboardsClient();

    public static void signOut(GoogleApiClient c) {
    }

    public static class LeaderboardsClient {
        private static final HashMap<String, Long> scores = new HashMap<>();

        public Intent getLeaderboardIntent(GoogleApiClient c, String leaderboardId) {
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD").putExtra("leaderboardId", leaderboardId);
        }

        /**
         * Keeps only the latest score per leaderboard in a static map instead of sending it to
         * Play Games.
         */
        public void submitScore(GoogleApiClient c, String leaderboardId, long score) {
            scores.put(leaderboardId, score);
        }

        public static long getSubmittedScore(String id) {
            return scores.getOrDefault(id, 0L);
        }
    }
}
