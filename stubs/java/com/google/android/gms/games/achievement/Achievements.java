package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Google Play games services' achievements API: unlocked achievement ids are kept
 * here, in {@link #unlocked}, instead of on a server; the achievements screen is an Intent
 * that no installed app answers.
 */
public final class Achievements {

    public final Set<String> unlocked = ConcurrentHashMap.newKeySet();

    public Intent getAchievementsIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
    }

    public void unlock(GoogleApiClient client, String id) {
        unlocked.add(id);
    }
}
