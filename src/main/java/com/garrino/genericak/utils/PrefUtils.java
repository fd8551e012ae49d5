/*
 * Persists app state in Android SharedPreferences under two scopes: Global uses the app's default
 * preferences file, and ByContest uses a separate file named after a contest node. Keys holds the
 * key strings both scopes use. The selected contest is stored in Global as a dash-joined path and
 * turned back into a node through the configurator's contest tree, so every ByContest call that
 * targets the current contest depends on that Global entry. Writes use apply(), which updates the
 * in-memory values at once and saves them to disk in the background.
 */
package com.garrino.genericak.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.SharedPreferencesCompat;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.configuration.ContestTree;
import com.garrino.gak.configuration.contestTree.ContestNode;

import java.util.Date;
import java.util.GregorianCalendar;

public class PrefUtils {

    /**
     * Key strings shared by Global and ByContest; changing a value leaves data already saved under
     * the old key unread.
     */
    public static class Keys {

        /**
         * Builds a per-user key by appending the user id, so user 7 gives
         * "KEY_USER_NB_QUIZ_STARTED_7" and each user's count is stored separately.
         */
        public static String KEY_USER_NB_QUIZ_STARTED(int userId) {
            return KEY_USER_NB_QUIZ_STARTED+"_"+userId;
        }

        /**
         * Get the state of first launch
         */
        public static final String PREF_IS_FIRST_LAUNCH = "KEY_IS_FIRST_LAUNCH";

        public static final String PREF_USER_HAS_LEARNED_DRAWER = "PREF_USER_HAS_LEARNED_DRAWER";

        public static final String PREF_CURRENT_CONTEST_NODE = "PREF_CURRENT_CONTEST_NODE";

        public static final String PREF_MEDIA_LOCAL_VERSION = "PREF_MEDIA_LOCAL_VERSION";

        // Key pref to save the contest selection date
        public static final String PREF_CONTEST_SELECTION_DATE = "PREF_CONTEST_SELECTION_DATE";

        // Key pref to know if user has installed notification
        public static final String PREF_NOTIFICATION_INSTALLED = "PREF_NOTIFICATION_INSTALLED";

        /**
         * key to decide if user need to eval Exam
         */
        public static final String PREF_USER_NEED_EVAL = "PREF_USER_NEED_EVAL";



        public static final String KEY_ADS_DISPLAYED = "KEY_ADS_DISPLAYED";

        public static final String KEY_NB_QUIZ_IN_ROW_FOR_ONE_SESSION = "KEY_NB_QUIZ_IN_ROW_FOR_ONE_SESSION";

        public static final String KEY_LAST_TROPHY_UNLOCKED_NOT_ANNOUNCED = "KEY_LAST_TROPHY_UNLOCKED_NOT_ANNOUNCED";

        public static final String KEY_APP_LAUNCH_NUMBER = "KEY_APP_LAUNCH_NUMBER";

        public static final String  KEY_USER_NB_QUIZ_STARTED = "KEY_USER_NB_QUIZ_STARTED";

        public static final String  KEY_USER_NB_NOT_NOW_RATE = "KEY_USER_NB_NOT_NOW_RATE";

        public static final String  KEY_USER_NEVER_RATE = "KEY_USER_NEVER_RATE";

    }

    /**
     * Per-contest preferences: each contest node gets its own private file, so the same key holds
     * a separate value for each contest.
     */
    public static class ByContest {

        /**
         * Resolves the current contest through Global, which falls back to the tree root when none
         * is saved, so a file is still returned when no contest was chosen.
         */
        public static SharedPreferences getCurrentDefaultPref() {
            ContestNode contestNode = Global.getCurrentContestNode();
            return getDefaultPref(contestNode);
        }

        public static SharedPreferences getDefaultPref(ContestNode contestNode) {
            // The node's name is used as the file name, so two nodes with the same name share one
            // file.
            String contestSharedPrefKey = contestNode.getName();
            Context appContext = GAKConfigurator.GAK_CONFIGURATOR.getAppContext();
            SharedPreferences pref = appContext.getSharedPreferences(contestSharedPrefKey, Context.MODE_PRIVATE);
            return pref;
        }

        public static boolean isNotificationInstalled() {
            return getCurrentDefaultPref().getBoolean(Keys.PREF_NOTIFICATION_INSTALLED, false);
        }

        public static void setNotificationInstalled() {
            getCurrentDefaultPref().edit().putBoolean(Keys.PREF_NOTIFICATION_INSTALLED, true).apply();
        }


        /**
         * Stores whatever media version number the caller passes; getContestMediaLocalVersion
         * returns the caller's default when nothing was stored for this contest.
         */
        public static void setContestMediaLocalVersion(int mediaAreReady) {
            getCurrentDefaultPref().edit().putInt(Keys.PREF_MEDIA_LOCAL_VERSION, mediaAreReady).apply();
        }

        public static int getContestMediaLocalVersion(int defaultValue) {
            return getCurrentDefaultPref().getInt(Keys.PREF_MEDIA_LOCAL_VERSION, defaultValue);
        }

    }

    /**
     * App-wide preferences, held in the default SharedPreferences file of the configurator's
     * application context.
     */
    public static class Global {

        private static SharedPreferences getDefaultSharedPreferences() {
            return PreferenceManager.getDefaultSharedPreferences(GAKConfigurator.GAK_CONFIGURATOR.getAppContext());
        }



        /**
         * Defaults to true, so a fresh install reports that evaluation is needed until
         * setUserNeedEval(false) is called.
         */
        public static boolean userNeedEval() {
            return getDefaultSharedPreferences().getBoolean(Keys.PREF_USER_NEED_EVAL,true);
        }

        public static void setUserNeedEval(boolean needEval) {
            getDefaultSharedPreferences().edit().putBoolean(Keys.PREF_USER_NEED_EVAL, needEval).apply();
        }

        /**
         * True until setIsFirstLaunch stores false.
         */
        public static boolean isFirstLaunch() {
            return getDefaultSharedPreferences().getBoolean(Keys.PREF_IS_FIRST_LAUNCH,true);
        }

        public static void setIsFirstLaunch(boolean needEval) {
            getDefaultSharedPreferences().edit().putBoolean(Keys.PREF_IS_FIRST_LAUNCH, needEval).apply();
        }

        /** Tell whether a contest has been selected by the user */
        public static boolean isContestChosen() {
            // Only checks that a key is stored; it does not check that the key still matches a
            // node in the contest tree.
            String currentContestNodeKey = getDefaultSharedPreferences().getString(Keys.PREF_CURRENT_CONTEST_NODE, null);
            return currentContestNodeKey!=null;
        }

        public static ContestNode getCurrentContestNode() {
            String currentContestNodeKey = getDefaultSharedPreferences().getString(Keys.PREF_CURRENT_CONTEST_NODE, null);
            ContestTree currentContestTree = GAKConfigurator.GAK_CONFIGURATOR.getContestTree();
            // Keys come from saveContest via getPathWithDash; with no saved key the tree root is
            // returned.
            ContestNode node = currentContestNodeKey != null ? currentContestTree.getNode(currentContestNodeKey) : currentContestTree.getRoot();
            return node;
        }

        public static void saveContest(ContestNode contestNode) {
            SharedPreferences.Editor editor = getDefaultSharedPreferences().edit();
            // A null node clears the saved choice, after which getCurrentContestNode returns the
            // root again.
            if (contestNode != null) {
                editor.putString(Keys.PREF_CURRENT_CONTEST_NODE, contestNode.getPathWithDash());
            } else {
                editor.remove(Keys.PREF_CURRENT_CONTEST_NODE);
            }
            SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
            // The selection time and the configurator notice come after the edit is applied, so
            // code reacting to onContestChanged reads the new contest from memory even before the
            // disk write finishes.
            setContestSelectionDate();
            GAKConfigurator.GAK_CONFIGURATOR.onContestChanged();
        }

        public static void setContestSelectionDate() {
            // Stored as epoch milliseconds; getContestSelectionDate treats -1 as never set and
            // returns null.
            Date now = new GregorianCalendar().getTime();
            SharedPreferences.Editor editDatePref = getDefaultSharedPreferences().edit();
            editDatePref.putLong(Keys.PREF_CONTEST_SELECTION_DATE, now.getTime()).apply();
        }

        public static Date getContestSelectionDate() {
            long nowInMill = getDefaultSharedPreferences().getLong(Keys.PREF_CONTEST_SELECTION_DATE,-1);
            return   nowInMill!=-1 ? new Date(nowInMill) : null;
        }




        // Get whether the user has learned the drawer
        public static boolean isUserHasLearnedDrawer(boolean defaultValue) {
            return getDefaultSharedPreferences().getBoolean(Keys.PREF_USER_HAS_LEARNED_DRAWER, defaultValue);
        }

        // Set whether the user has learned the drawer
        public static void setUserHasLearnedDrawer(boolean hasLearnedDrawer) {
            getDefaultSharedPreferences().edit().putBoolean(PrefUtils.Keys.PREF_USER_HAS_LEARNED_DRAWER, hasLearnedDrawer).apply();
        }


        public static int getNbQuizInARow() {
            return getDefaultSharedPreferences().getInt(Keys.KEY_NB_QUIZ_IN_ROW_FOR_ONE_SESSION,0);
        }

        public static void incrementNbQuizInARow() {
            // Reads the stored count (0 when unset) and writes count + 1, so 2 becomes 3;
            // resetNbQuizInARow sets it back to 0.
            int currentNbQuizInRow = getDefaultSharedPreferences().getInt(Keys.KEY_NB_QUIZ_IN_ROW_FOR_ONE_SESSION,0);
            getDefaultSharedPreferences().edit().putInt(Keys.KEY_NB_QUIZ_IN_ROW_FOR_ONE_SESSION,currentNbQuizInRow+1).apply();
        }

        public static void resetNbQuizInARow() {
            getDefaultSharedPreferences().edit().putInt(Keys.KEY_NB_QUIZ_IN_ROW_FOR_ONE_SESSION,0).apply();
        }

        public static long getDateAdsDisplayed() {
            // Epoch milliseconds of the last setDateAdsDisplayed call, or 0 if it was never
            // called.
            return getDefaultSharedPreferences().getLong(PrefUtils.Keys.KEY_ADS_DISPLAYED,0);
        }

        public static void setDateAdsDisplayed() {
            getDefaultSharedPreferences().edit().putLong(PrefUtils.Keys.KEY_ADS_DISPLAYED, new Date().getTime()).apply();
        }

        public static int getLastTrophyIdNotAnnounced() {
            // Returns -1 when no trophy id has been stored.
            return getDefaultSharedPreferences().getInt(Keys.KEY_LAST_TROPHY_UNLOCKED_NOT_ANNOUNCED, -1);
        }

        public static void setLastTrophyIdNotAnnounced(int lastUnlockedTrophyIdNotAnnounced) {
            getDefaultSharedPreferences().edit().putInt(Keys.KEY_LAST_TROPHY_UNLOCKED_NOT_ANNOUNCED, lastUnlockedTrophyIdNotAnnounced).apply();
        }

        public static int getCurrentAppLaunchNumber() {
            return getDefaultSharedPreferences().getInt(Keys.KEY_APP_LAUNCH_NUMBER, 0);
        }

        public static void incrementCurrentAppLaunchNumber() {
            // Same read-then-write as the quiz counter: an unset value reads as 0, so the first
            // call stores 1.
            int currentAppLaunchNumber = getCurrentAppLaunchNumber();
            currentAppLaunchNumber++;
            getDefaultSharedPreferences().edit().putInt(Keys.KEY_APP_LAUNCH_NUMBER, currentAppLaunchNumber).apply();
        }

        public static void incrementNbUserQuizAccess(int currentUserId) {
            // Counts per user through the suffixed key from Keys.KEY_USER_NB_QUIZ_STARTED(int),
            // starting at 0 for a user with no entry.
            int currentQuizAccesssForCurrentUser = getNbUserQuizAccess( currentUserId);
            getDefaultSharedPreferences().edit().putInt(Keys.KEY_USER_NB_QUIZ_STARTED(currentUserId), currentQuizAccesssForCurrentUser + 1).apply();
        }

        public static int getNbUserQuizAccess(int currentUserId) {
            return getDefaultSharedPreferences().getInt(Keys.KEY_USER_NB_QUIZ_STARTED(currentUserId), 0);
        }

        public static int getCurrentLaterRate() {
            return getDefaultSharedPreferences().getInt(Keys.KEY_USER_NB_NOT_NOW_RATE, 0);
        }

        public static void incrementCurrentLaterRate() {
            // An unset count reads as 0, so the first call stores 1.
            int currentLaterRate = getCurrentLaterRate();
            currentLaterRate++;
            getDefaultSharedPreferences().edit().putInt(Keys.KEY_USER_NB_NOT_NOW_RATE, currentLaterRate).apply();
        }

        public static void userNeverWantRate(boolean userNeverRate) {
            // Stores the flag that isUserNeverWantRated reads, which defaults to false.
            getDefaultSharedPreferences().edit().putBoolean(Keys.KEY_USER_NEVER_RATE, userNeverRate).apply();

        }

        /** return true it means that we will never asked to rate the app */
        public static boolean isUserNeverWantRated() {
            return getDefaultSharedPreferences().getBoolean(Keys.KEY_USER_NEVER_RATE, false);
        }
    }

}
