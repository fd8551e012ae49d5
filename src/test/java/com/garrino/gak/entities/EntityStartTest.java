/*
 * Robolectric tests of what the configured entities do when the application and the splash start.
 * They cover a cron-driven daily notification alarm, text-to-speech setup, lesson-screen ads with
 * at most one interstitial a minute, first-launch and screen tracking, and push tags. Each test
 * saves a contest as the chooser would, then starts the splash and drives screens through their
 * lifecycle. Between steps, settle or a looper idle lets posted work run. restart imitates a new
 * process by clearing the runner's process state before onCreate and the splash run again. The
 * shadow classes record calls into static fields, which tests reset because static state outlives
 * a test.
 */
package com.garrino.gak.entities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.customtabs.CustomTabsService;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.cyvivik.feedget.learning.utils.IntentUtils;
import com.garrino.api.DigiApi;
import com.garrino.bts.Accounts;
import com.garrino.bts.BtsTestRunner;
import com.garrino.bts.Screens;
import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.contestChooser.activities.ContestChooserActivity;
import com.garrino.gak.entities.ads.EntityAds;
import com.garrino.gak.entities.ads.internal.engines.AdMobEngine;
import com.garrino.genericak.R;
import com.garrino.genericak.ui.activities.GAKHomeActivity;
import com.garrino.genericak.ui.activities.GAKSplashActivity;
import com.garrino.genericak.ui.activities.learning.GenericAKLessonDetailActivity;
import com.garrino.genericak.utils.PrefUtils;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.Tracker;
import com.garrino.stubs.push.OneSignalServer;
import com.onesignal.OneSignal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The entities configured in the SIO contest theme (notifications, text-to-speech, ads) and in the
 * root theme (analytics), declared in the manifest, as the application and the splash screen start
 * them, and the push tags the drawer header sends. Every test starts as a fresh install in a fresh
 * process.
 */
@RunWith(BtsTestRunner.class)
public class EntityStartTest {

    /**
     * The application under test, taken anew before each test.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    // ---------------------------------------------------------------------------------------
    // Jobs
    // ---------------------------------------------------------------------------------------

    @Test
    public void notificationIsScheduledAtTheNextTimeOfItsCronExpressionAndItsAlarmPostsANotificationOpeningTheApp() throws Exception {
        chooseContest("Sio");
        // The selection date saved with the contest is the base from which the first alarm time is
        // computed.
        long chosenAt = PrefUtils.Global.getContestSelectionDate().getTime();
        startSplash();

        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        // Exactly one alarm is scheduled after the start.
        assertEquals(1, scheduled.size());
        ShadowAlarmManager.ScheduledAlarm alarm = scheduled.get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // For example, a choice at 18:30 expects 19:00 that day, and a choice at 19:30 expects
        // 19:00 the next day.
        assertEquals(nextEvening(chosenAt), alarm.getTriggerAtMs());

        // Firing delivers the alarm's intent, and idling the main looper lets its handling post
        // the notification and arm the next alarm.
        alarms().fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(notificationManager).getAllNotifications();
        assertEquals(1, notifications.size());
        Notification notification = notifications.get(0);
        assertEquals("Time to revise", shadowOf(notification).getContentTitle().toString());
        assertEquals("A quiz a day keeps you ready for the BTS.", shadowOf(notification).getContentText().toString());
        // The intent saved in the content PendingIntent shows that tapping the notification opens
        // the splash screen.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(GAKSplashActivity.class.getName(), tap.getComponent().getClassName());
        // repeating: armed again for the next evening
        scheduled = alarms().getScheduledAlarms();
        assertEquals(1, scheduled.size());
        // The new alarm is computed from now, not from the selection date, and the fired alarm has
        // left the list, so the count is one again.
        assertEquals(nextEvening(System.currentTimeMillis()), scheduled.get(0).getTriggerAtMs());
    }

    @Test
    public void choosingTheContestInTheChooserArmsItsNotificationInTheSameSession() throws Exception {
        // a fresh install: the splash leads to the chooser
        Activity splash = Robolectric.buildActivity(GAKSplashActivity.class).setup().get();
        // Built from the intent the splash started, so the chooser gets exactly what the splash
        // passed it.
        Activity chooser = Robolectric.buildActivity(ContestChooserActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        Screens.settle(chooser);
        // No contest has been chosen yet, so nothing is armed before the click.
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        ((RecyclerView) chooser.findViewById(R.id.contestList)).getChildAt(0).performClick();

        // The first row of the chooser list is the SIO contest.
        assertEquals("SIO", PrefUtils.Global.getCurrentContestNode().getInformationSheet().getName());
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(1, scheduled.size());
        // The alarm is armed at the click itself and computed from the selection date that the
        // click recorded.
        assertEquals(nextEvening(PrefUtils.Global.getContestSelectionDate().getTime()), scheduled.get(0).getTriggerAtMs());
    }

    @Test
    public void speakMenuOfALessonReadsItsText() throws Exception {
        chooseContest("Sio");
        startSplash();
        // the engine reports it is ready, with French voices
        ShadowTextToSpeech.addLanguageAvailability(Locale.FRANCE);
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The engine was created during the splash start. Robolectric never calls onInit, so the
        // test calls it to report the engine ready.
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);

        // Lesson 1 of subject 2.
        Activity lesson = Robolectric.buildActivity(GenericAKLessonDetailActivity.class,
                IntentUtils.getLessonIntent(2, 1)).setup().get();
        settle();
        // clickMenuItem returns true only when the menu has the item and it was clicked.
        assertTrue(shadowOf(lesson).clickMenuItem(R.id.menu_text_to_speech));

        assertEquals(Locale.FRANCE, shadowOf(engine).getCurrentLanguage());
        // The first spoken chunk is the start of the lesson's text.
        assertTrue(shadowOf(engine).getSpokenTextList().get(0).startsWith("Le modèle OSI décrit la communication"));
    }

    @Test
    public void aUserWithoutPremiumGetsTheConfiguredAdsOnALesson() throws Exception {
        chooseContest("Sio");
        startSplash();
        EntityAds entityAds = GAKConfigurator.GAK_CONFIGURATOR.getEntityConfigured(EntityAds.class);
        // The ad engine chosen from the configuration is the AdMob one.
        assertTrue(entityAds.getEngine() instanceof AdMobEngine);

        // Only create and start run here, so the ad-screen state can be read while the
        // interstitial is still awaited.
        ActivityController<GenericAKLessonDetailActivity> controller = Robolectric.buildActivity(
                GenericAKLessonDetailActivity.class, IntentUtils.getLessonIntent(2, 1)).create().start();
        Activity lesson = controller.get();
        // the ad screen shows while an interstitial is awaited, then gives way to the lesson
        assertEquals(View.VISIBLE, lesson.findViewById(R.id.ads_loading).getVisibility());
        assertEquals(View.GONE, lesson.findViewById(R.id.pager).getVisibility());
        ViewGroup bannerContainer = (ViewGroup) lesson.findViewById(R.id.adViewContainer);
        assertTrue(bannerContainer.getChildAt(0) instanceof AdView);
        // The rest of the lifecycle runs, and settle lets the ad requests end unfilled in the test
        // environment.
        controller.postCreate(null).resume().visible();
        settle();
        assertEquals(View.GONE, lesson.findViewById(R.id.ads_loading).getVisibility());
        assertEquals(View.VISIBLE, lesson.findViewById(R.id.pager).getVisibility());
        // the banner was asked for: unfilled, it collapses
        assertEquals(View.GONE, bannerContainer.getChildAt(0).getVisibility());
    }

    @Test
    public void atMostOneInterstitialAMinute() throws Exception {
        chooseContest("Sio");
        startSplash();
        // the interstitial awaited on the first lesson (never filled) ends its ad screen
        assertTrue(lessonShowsAdScreen(1));
        // The time of the last ad screen is kept in the preferences, and a positive value means
        // one was shown.
        long shownAt = PrefUtils.Global.getDateAdsDisplayed();
        assertTrue(shownAt > 0);
        // another lesson within the minute: no interstitial
        assertFalse(lessonShowsAdScreen(2));
        // a minute later
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong(PrefUtils.Keys.KEY_ADS_DISPLAYED, shownAt - 61000).commit();
        // Moving the stored time back 61 000 ms places the last ad screen just over a minute ago,
        // so lesson 3 shows one again.
        assertTrue(lessonShowsAdScreen(3));
    }

    @Test
    @Config(shadows = {ShadowConversionReporter.class, ShadowTracker.class},
            instrumentedPackages = {"com.google.ads.conversiontracking", "com.google.android.gms.analytics"})
    public void theFirstLaunchIsReportedOnceAndTheContestChooserIsTracked() throws Exception {
        // The recording lists are static and outlive a test, so they are emptied first.
        ShadowConversionReporter.reports.clear();
        ShadowTracker.screens.clear();
        // a fresh install: no contest is chosen yet
        startSplash();
        // Built directly, as the splash would start it when no contest is chosen.
        Robolectric.buildActivity(ContestChooserActivity.class).setup();

        assertEquals(Arrays.asList("000000000/first_launch"), ShadowConversionReporter.reports);
        assertEquals(Arrays.asList("ContestChooser"), ShadowTracker.screens);

        chooseContest("Sio");
        // The second start runs in a new process, yet the count stays at one, so the first launch
        // is remembered across processes.
        restart();
        assertEquals(1, ShadowConversionReporter.reports.size());
    }

    /** Where the AdWords conversions go. */
    @Implements(AdWordsConversionReporter.class)
    public static class ShadowConversionReporter {
        /**
         * Static because Robolectric creates the shadow instances itself, while the test reads the
         * list directly.
         */
        static final List<String> reports = new ArrayList<String>();

        @Implementation
        protected static void reportWithConversionId(Context context, String conversionId, String label, String value,
                                                     boolean isRepeatable) {
            // Each report is recorded as "id/label"; the value and the repeatable flag are
            // ignored.
            reports.add(conversionId + "/" + label);
        }
    }

    /** Where the analytics screen views go. */
    @Implements(Tracker.class)
    public static class ShadowTracker {
        /**
         * Screen names are stored in call order, one entry per setScreenName call.
         */
        static final List<String> screens = new ArrayList<String>();

        @Implementation
        protected void setScreenName(String screenName) {
            screens.add(screenName);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Rules
    // ---------------------------------------------------------------------------------------

    @Test
    public void laterStartsLeaveTheArmedNotificationAlone() throws Exception {
        chooseContest("Sio");
        // chosen three days ago: the first start arms the first evening after that, already past
        long chosenAt = System.currentTimeMillis() - 3 * AlarmManager.INTERVAL_DAY;
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong(PrefUtils.Keys.PREF_CONTEST_SELECTION_DATE, chosenAt).commit();
        startSplash();
        ShadowAlarmManager.ScheduledAlarm first = alarms().getScheduledAlarms().get(0);
        assertEquals(nextEvening(chosenAt), first.getTriggerAtMs());
        // the system delivers it at once; it is armed again for the next evening
        alarms().fireAlarm(first);
        shadowOf(Looper.getMainLooper()).idle();
        long next = nextEvening(System.currentTimeMillis());
        // peekNextScheduledAlarm gives the earliest pending alarm, here the one armed after
        // firing.
        assertEquals(next, alarms().peekNextScheduledAlarm().getTriggerAtMs());

        // The later start in a new process must keep the armed alarm, with still one alarm at the
        // same time.
        restart();

        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(next, scheduled.get(0).getTriggerAtMs());
    }

    @Test
    @Config(shadows = ShadowTextToSpeechVoiceData.class)
    public void missingVoiceDataIsInstalledThenTheEngineIsSetUpAgain() throws Exception {
        // The static flag outlives tests, so it is reset here to start with the voice missing.
        ShadowTextToSpeechVoiceData.installed = false;
        chooseContest("Sio");
        startSplash();
        TextToSpeech firstEngine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        ActivityController<GenericAKLessonDetailActivity> controller = Robolectric.buildActivity(
                GenericAKLessonDetailActivity.class, IntentUtils.getLessonIntent(2, 1)).setup();
        settle();
        // Init is reported only after the lesson screen is up, so the missing-voice path opens the
        // installer from that screen.
        shadowOf(firstEngine).getOnInitListener().onInit(TextToSpeech.SUCCESS);

        // the French voice is missing: its installer is opened
        Intent installer = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, installer.getAction());
        ShadowTextToSpeechVoiceData.installed = true;
        // Handing RESULT_OK back to the lesson makes it shut the first engine down and build a new
        // one, as the asserts below check.
        shadowOf(controller.get()).receiveResult(installer, Activity.RESULT_OK, null);

        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertNotSame(firstEngine, engine);
        assertTrue(shadowOf(firstEngine).isShutdown());
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(Locale.FRANCE, shadowOf(engine).getCurrentLanguage());
    }

    /** A device whose French voice data is missing until installed. */
    @Implements(TextToSpeech.class)
    public static class ShadowTextToSpeechVoiceData extends ShadowTextToSpeech {
        /**
         * Static because Robolectric creates the shadow instance, while the test flips the flag.
         */
        static boolean installed;

        @Implementation
        protected int isLanguageAvailable(Locale locale) {
            // Reports LANG_MISSING_DATA for every locale until the flag is set, then
            // LANG_COUNTRY_AVAILABLE.
            return installed ? TextToSpeech.LANG_COUNTRY_AVAILABLE : TextToSpeech.LANG_MISSING_DATA;
        }
    }

    @Test
    public void aPremiumUserGetsNoAdsOnALesson() throws Exception {
        // A cached sign-in carrying the role "abonne" makes isSubscribed report true, as the next
        // line checks.
        Accounts.cachedSignIn("abonne");
        assertTrue(Accounts.first(DigiApi.RxAuth.isSubscribed()));
        chooseContest("Sio");
        startSplash();

        ActivityController<GenericAKLessonDetailActivity> controller = Robolectric.buildActivity(
                GenericAKLessonDetailActivity.class, IntentUtils.getLessonIntent(2, 1)).create().start();
        Activity lesson = controller.get();
        // the screen's subscription checks are answered before this one
        assertTrue(Accounts.first(DigiApi.RxAuth.isSubscribed()));
        controller.postCreate(null).resume().visible();
        settle();
        assertEquals(View.VISIBLE, lesson.findViewById(R.id.pager).getVisibility());
        // no ad screen was shown (the screen records when it shows one)
        assertEquals(0, PrefUtils.Global.getDateAdsDisplayed());
        // the banner was never asked for (an unfilled request collapses it)
        View banner = ((ViewGroup) lesson.findViewById(R.id.adViewContainer)).getChildAt(0);
        // Still VISIBLE, whereas an unfilled request would have set it to GONE.
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void aPremiumUserSigningInWithHomeOpenIsTaggedPremiumOnItsPushPlayer() throws Exception {
        OneSignalServer server = new OneSignalServer();
        // The stub registers the app id read from the manifest meta-data, so the push SDK's
        // requests match a known app.
        server.addApp(app.getPackageManager().getApplicationInfo(app.getPackageName(),
                PackageManager.GET_META_DATA).metaData.getString("onesignal_app_id"));
        server.start("/servers/server.p12", "changeit");
        try {
            // a device without Chrome: its custom-tabs service cannot be bound
            shadowOf(app).declareActionUnbindable(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
            chooseContest("Sio");
            // a start with the push server reachable, then home with the sign-in switch in its drawer header
            restart();
            Robolectric.buildActivity(GAKHomeActivity.class).setup();
            Accounts.cachedSignIn("abonne");

            String player = null;
            // At most 300 rounds of 100 ms of looper time plus a 20 ms real sleep. The player id
            // is read again each round because it exists only after the device registers.
            for (int i = 0; i < 300 && (player == null || !server.getTags(player).containsKey("Premium")); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
                player = OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId();
            }
            // Tag values are strings, so the premium flag arrives as "true".
            assertEquals("true", server.getTags(player).get("Premium"));
        } finally {
            // Stopped in finally so that a failed assert still shuts the server down.
            server.stop();
        }
    }

    // ---------------------------------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------------------------------

    /** A later start of the app: a new process, then the launcher. */
    private void restart() throws Exception {
        // Clears the state the runner keeps for the process, so the application's onCreate runs as
        // in a fresh process.
        BtsTestRunner.Env.clearProcessState();
        app.onCreate();
        startSplash();
    }

    /** What the contest chooser does with the chosen node. */
    private void chooseContest(String name) {
        // Contest nodes carry a "Bts_" prefix, so "Sio" looks up "Bts_Sio".
        PrefUtils.Global.saveContest(GAKConfigurator.GAK_CONFIGURATOR.getContestTree().getNode("Bts_" + name));
    }

    private void startSplash() {
        Robolectric.buildActivity(GAKSplashActivity.class).setup();
        // Runs what the splash posted to the main looper before the test checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets loaders, the ad network and the screens' delays run. */
    private static void settle() throws InterruptedException {
        // 100 rounds give 5 s of looper time for posted delays. The 10 ms real sleeps, 1 s in all,
        // give other threads time to post their results.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** Opens a lesson of the subject Réseaux to its end and tells whether it began with the ad screen. */
    private boolean lessonShowsAdScreen(int lessonId) throws Exception {
        ActivityController<GenericAKLessonDetailActivity> controller = Robolectric.buildActivity(
                GenericAKLessonDetailActivity.class, IntentUtils.getLessonIntent(2, lessonId)).create().start();
        // Read straight after create and start, before the interstitial wait can end.
        boolean adScreen = controller.get().findViewById(R.id.ads_loading).getVisibility() == View.VISIBLE;
        controller.postCreate(null).resume().visible();
        settle();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.pager).getVisibility());
        // Destroyed so that the next lesson opens with no screen left over from this one.
        controller.pause().stop().destroy();
        return adScreen;
    }

    private ShadowAlarmManager alarms() {
        // The shadow records every alarm the app schedules, so tests can list, peek at and fire
        // them.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** The first 19:00 strictly after the given time, as the configured cron expression "0 19 * * * *" gives. */
    private static long nextEvening(long after) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(after);
        calendar.set(Calendar.HOUR_OF_DAY, 19);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Using <= makes the result strictly later: at exactly 19:00:00.000, or at 20:15, the same
        // day's 19:00 is not after, so one day is added.
        if (calendar.getTimeInMillis() <= after) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return calendar.getTimeInMillis();
    }
}
