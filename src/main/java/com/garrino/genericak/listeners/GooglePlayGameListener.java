package com.garrino.genericak.listeners;

/**
 * Receives the actions asked for from the Google Play Games menu items.
 */
public interface GooglePlayGameListener {
    void onAchievementsButtonClicked();
}
