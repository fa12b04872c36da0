/*
 * Stand-in for Google Play Games (not rebuilt): achievements and leaderboards of the signed-in
 * account. Unlocks and scores are logged under "PlayGames"; the screens are intents for the
 * Play Games app. A client that is not connected gets a SecurityException.
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

public final class Games {
    private static final String TAG = "PlayGames";
    public static final Api API = new Api("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

    public static final class Achievements {
        public static void unlock(GoogleApiClient client, String id) {
            Log.i(TAG, client.requireAccount().name + " unlocked achievement " + id);
        }

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            client.requireAccount();
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        }
    }

    public static final class Leaderboards {
        public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            Log.i(TAG, client.requireAccount().name + " submitted " + score + " to leaderboard " + leaderboardId);
        }

        public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            client.requireAccount();
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD")
                    .putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboardId);
        }
    }
}
