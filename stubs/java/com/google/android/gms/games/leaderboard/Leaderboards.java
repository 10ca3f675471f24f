package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Google Play games services' leaderboards API: the last score sent to each
 * leaderboard id is kept here, in {@link #scores}, instead of on a server; the leaderboards
 * screen is an Intent that no installed app answers.
 */
public final class Leaderboards {

    public final Map<String, Long> scores = new ConcurrentHashMap<>();

    public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
    }

    public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        // Overwrites even with a worse score; the real leaderboard keeps each player's best.
        scores.put(leaderboardId, score);
    }
}
