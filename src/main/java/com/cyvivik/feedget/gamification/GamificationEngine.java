package com.cyvivik.feedget.gamification;

/**
 * Entry point of the gamification framework. The engine created last is the one returned by
 * getInstance(); the application creates it at startup.
 */
public abstract class GamificationEngine {

    private static GamificationEngine sInstance;

    public GamificationEngine() {
        sInstance = this;
    }

    public static GamificationEngine getInstance() {
        return sInstance;
    }

    /**
     * @return the id of the user whose trophies are read and written
     */
    public abstract int getUserId();
}
