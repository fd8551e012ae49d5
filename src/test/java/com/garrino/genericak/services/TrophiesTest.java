/*
 * Drives the trophy rules end to end under Robolectric. Each test either opens a learning screen
 * or sends the progress broadcasts those screens send. runStartedGamificationServices then takes
 * the started gamification service intents off the shadow application and runs each service until
 * it stops itself. The won trophies are read back from the gamification provider by
 * achievedTrophies, and announcements are found by detail, which polls the host's fragment manager
 * for the trophy detail dialog tagged with the trophy id. Every event must be followed by a drain
 * of the started services, since a service runs only when the test builds it.
 */
package com.garrino.genericak.services;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrino.bts.BtsTestRunner;
import com.garrino.bts.Screens;
import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.ui.home.pages.quiz.QuizDataType;
import com.garrino.genericak.R;
import com.garrino.genericak.provider.gamification.GenericAKGamificationContract;
import com.garrino.genericak.receivers.ProgressEventReceiver;
import com.garrino.genericak.ui.activities.GAKHomeActivity;
import com.garrino.genericak.ui.activities.learning.GenericAKLessonDetailActivity;
import com.garrino.genericak.ui.fragments.dialogs.TrophyDetailDialogFragment;
import com.garrino.genericak.ui.widgets.TrophyView;
import com.garrino.genericak.utils.PrefUtils;
import com.cyvivik.feedget.learning.receivers.ProgressReceiver;
import com.cyvivik.feedget.learning.receivers.QuizReceiver;
import com.cyvivik.feedget.learning.task.QuizService;
import com.cyvivik.feedget.learning.utils.IntentUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.garrino.bts.Screens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Trophies are won through the progress broadcasts the learning screens send: the manifest's
 * receiver starts the gamification service, which marks the trophy and announces it on the screen
 * in front. Every test starts as a fresh install in a fresh process, its contest chosen.
 */
@RunWith(BtsTestRunner.class)
public class TrophiesTest {

    /**
     * Trophy ids as stored in the trophy table. achievedTrophies returns them in ascending id
     * order, so every expected list below is written in that order.
     */
    private static final int FIRST_LESSON_READ = 1;
    private static final int ALL_LESSON_READ = 2;
    private static final int FIRST_QUIZ_START = 3;
    private static final int FIRST_QUIZ_FINISH = 4;
    private static final int FIRST_GENERATED_QUIZ_FINISH = 7;
    private static final int RESTART_NOT_PERFECT_QUIZ = 10;
    private static final int PERFECT_QUIZ = 11;
    private static final int BAD_QUIZ = 12;
    private static final int PERFECT_GENERATED_QUIZ = 13;

    /**
     * Expected ring colours of the detail dialog: the track of a locked trophy and the swept
     * progress of a won one. Color.rgb gives full alpha, and ringPixel forces full alpha too, so
     * only the red, green and blue parts decide a match.
     */
    private static final int RING_BACKGROUND = Color.rgb(224, 224, 224);
    private static final int RING_PROGRESS = Color.rgb(30, 136, 229);

    /**
     * Set before each test. It sends the broadcasts, exposes the started services through its
     * shadow and queries the provider.
     */
    private Application app;

    @Before
    public void setUp() {
        // Runs before each test, ahead of any screen or broadcast the test makes.
        app = RuntimeEnvironment.getApplication();
        // what the contest chooser does with the first contest
        PrefUtils.Global.saveContest(GAKConfigurator.GAK_CONFIGURATOR.getContestTree().getNode("Bts_Sio"));
    }

    // ---------------------------------------------------------------------------------------
    // Jobs
    // ---------------------------------------------------------------------------------------

    @Test
    public void firstLessonAndFirstQuizUnlockTheirTrophiesAndTheScreenInFrontAnnouncesThem() {
        // the lesson screen, as the lesson lists open it, sends its open-lesson event itself
        FragmentActivity lessonScreen = Robolectric.buildActivity(GenericAKLessonDetailActivity.class,
                IntentUtils.getLessonIntent(2, 1)).setup().get();
        // Building the activity only queued its open-lesson broadcast. This call idles the main
        // looper so the receiver runs, then runs the gamification service the receiver started; it
        // fails if none was started.
        runStartedGamificationServices();

        // Opening one lesson wins only trophy 1, and trophy 2 stays locked.
        assertEquals(Arrays.asList(FIRST_LESSON_READ), achievedTrophies());
        // The lesson screen is still resumed, so the announcement lands on it as a detail dialog
        // tagged with trophy 1.
        assertAnnounced(lessonScreen, FIRST_LESSON_READ, "First step");

        // the quiz screen's end event, every answer right
        broadcast(ProgressEventReceiver.getEndQuizEvent(1, 7f, 7f, System.currentTimeMillis(), false, 2));

        // One event with a mark of 7 out of 7 wins both the first-finished-quiz trophy (4) and the
        // perfect-quiz trophy (11). The list reads 1, 4, 11 because it is sorted by id.
        assertEquals(Arrays.asList(FIRST_LESSON_READ, FIRST_QUIZ_FINISH, PERFECT_QUIZ), achievedTrophies());
        assertAnnounced(lessonScreen, FIRST_QUIZ_FINISH, "First quiz");
        // Each trophy won gets its own dialog under its own tag, so both can be checked on the
        // same screen.
        assertAnnounced(lessonScreen, PERFECT_QUIZ, "Flawless");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void trophyPageListsWonAndLockedTrophiesAndItsDetailShowsWhetherOneIsWon() {
        // Sent before any screen is open, so the trophies are stored with no screen in front to
        // announce them.
        broadcast(ProgressReceiver.getOpenLessonEvent(1, System.currentTimeMillis()));
        // first quiz, and the bad-score trophy, which is hidden from the list
        broadcast(ProgressEventReceiver.getEndQuizEvent(1, 1f, 7f, System.currentTimeMillis(), false, 2));

        GAKHomeActivity home = Robolectric.buildActivity(GAKHomeActivity.class).setup().get();
        settle(home);
        Menu menu = ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu();
        // The drawer item, and below it the tab, are matched by their shown titles rather than by
        // id.
        for (int i = 0; i < menu.size(); i++) {
            if ("My progress".equals(String.valueOf(menu.getItem(i).getTitle()))) {
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
            }
        }
        settle(home);
        TabLayout tabs = (TabLayout) home.findViewById(R.id.tabLayout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if ("Trophies".equals(String.valueOf(tabs.getTabAt(i).getText()))) {
                tabs.getTabAt(i).select();
            }
        }
        settle(home);

        // Two trophies won out of 22. The bad-score trophy won by the quiz event is not among
        // them, as it is hidden.
        assertEquals("2 of 22 trophies won", ((TextView) home.findViewById(R.id.trophy_total)).getText().toString());
        List<TrophyView> cells = new ArrayList<TrophyView>();
        // Only visible cells are collected, so the hidden trophy's cell is skipped and the indexes
        // used below follow the shown list order.
        collect(home.findViewById(R.id.listview), cells);
        int accent = GAKConfigurator.GAK_CONFIGURATOR.getThemeColors().getColorAccent();
        List<String> won = new ArrayList<String>();
        for (TrophyView cell : cells) {
            TextView name = (TextView) cell.findViewById(R.id.trophy_tv);
            // A won trophy's name is drawn in the theme's accent colour. This is the only sign of
            // being won that the loop reads.
            if (name.getCurrentTextColor() == accent) {
                won.add(name.getText().toString());
            }
        }
        assertEquals(Arrays.asList("First step", "First quiz"), won);
        // Cell 1 is the all-lessons trophy, still locked, which the next click opens.
        assertEquals("Bookworm", ((TextView) cells.get(1).findViewById(R.id.trophy_tv)).getText().toString());

        // Clicking a cell's layout opens the detail dialog for that trophy. detail then waits
        // until the dialog has loaded its title.
        cells.get(1).findViewById(R.id.layout).performClick();
        AlertDialog locked = detail(home, ALL_LESSON_READ);
        // A locked trophy has no share button, and its ring shows only the track colour.
        assertEquals(View.GONE, locked.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        assertEquals(RING_BACKGROUND, ringPixel(locked));
        locked.dismiss();

        cells.get(0).findViewById(R.id.layout).performClick();
        AlertDialog achieved = detail(home, FIRST_LESSON_READ);
        assertEquals("First step", ((TextView) achieved.findViewById(R.id.trophy_title)).getText().toString());
        // Opened from the list, the detail hides the unlocked banner that an announcement shows.
        // assertAnnounced relies on this difference.
        assertEquals(View.GONE, achieved.findViewById(R.id.trophy_unlocked).getVisibility());
        assertEquals(RING_PROGRESS, ringPixel(achieved));
        // past what home started itself (its permission request)
        while (shadowOf(home).getNextStartedActivity() != null) {
            continue;
        }
        achieved.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idled so anything the click posted to the main looper runs before the started activity
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Every earlier start was drained, so the first activity started now is the share: an
        // ACTION_SEND whose text names the trophy.
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("First step"));
    }

    /**
     * Lays the trophy image out as a 100 by 100 square and draws it into a bitmap, so its colour
     * can be read without a shown window. Pixel (97, 50) is 3 pixels inside the right edge at half
     * height. ORing 0xFF000000 sets full alpha before the comparison.
     */
    private static int ringPixel(AlertDialog dialog) {
        View image = dialog.findViewById(R.id.trophy_image);
        int spec = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY);
        image.measure(spec, spec);
        image.layout(0, 0, 100, 100);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        image.draw(new Canvas(bitmap));
        // on the silhouette ring, which the progress sweeps
        return bitmap.getPixel(97, 50) | 0xFF000000;
    }

    // ---------------------------------------------------------------------------------------
    // Rules
    // ---------------------------------------------------------------------------------------

    @Test
    public void quizTrophiesFollowTheMarkAndTheKindOfQuizTheScreensSend() {
        // a mock exam with every answer right: the generated quiz trophies, none of a defined quiz
        broadcast(ProgressEventReceiver.getEndQuizEvent(3, 10f, 10f, System.currentTimeMillis(), true, -1,
                QuizDataType.QuizGenType.MEGA.ordinal()));
        // The mock exam at 10 of 10 wins the generated first-finish and generated perfect
        // trophies, 7 and 13, and neither 4 nor 11.
        assertEquals(Arrays.asList(FIRST_GENERATED_QUIZ_FINISH, PERFECT_GENERATED_QUIZ), achievedTrophies());

        // a quiz with most answers wrong: the (hidden) bad-score trophy, not the perfect one
        broadcast(ProgressEventReceiver.getEndQuizEvent(1, 1f, 7f, System.currentTimeMillis(), false, 2));
        // A mark of 1 of 7 on quiz 1 adds trophies 4 and 12 to the earlier two while 11 stays
        // unwon. By id order the list is 4, 7, 12, 13.
        assertEquals(Arrays.asList(FIRST_QUIZ_FINISH, FIRST_GENERATED_QUIZ_FINISH, BAD_QUIZ, PERFECT_GENERATED_QUIZ),
                achievedTrophies());
    }

    @Test
    public void startingAQuizAgainAfterFinishingItBelowFullMarksUnlocksTheRestartTrophy() {
        // the quiz screen's start event: first start, nothing finished yet
        broadcast(ProgressEventReceiver.getStartQuizEvent(1, System.currentTimeMillis(), false, false, false));
        // The start event alone wins trophy 3, before any quiz is finished.
        assertEquals(Arrays.asList(FIRST_QUIZ_START), achievedTrophies());

        // The quiz service ends the user quiz with no answer given, so it finishes below full
        // marks, which is the restart trophy's condition.
        finishQuiz(1);
        // The same start event a second time, now after an imperfect finish, adds trophy 10.
        broadcast(ProgressEventReceiver.getStartQuizEvent(1, System.currentTimeMillis(), false, false, false));
        assertEquals(Arrays.asList(FIRST_QUIZ_START, RESTART_NOT_PERFECT_QUIZ), achievedTrophies());
    }

    @Test
    public void aTrophyWonWhileTheScreenIsPausedIsAnnouncedByTheNextScreen() {
        ActivityController<GenericAKLessonDetailActivity> first = Robolectric.buildActivity(
                GenericAKLessonDetailActivity.class, IntentUtils.getLessonIntent(2, 1)).setup();
        // Paused before the services run, so this screen is no longer in front when the trophy is
        // won.
        first.pause();
        runStartedGamificationServices();
        assertEquals(Arrays.asList(FIRST_LESSON_READ), achievedTrophies());
        // No dialog with trophy 1's tag was added to the paused screen.
        assertNull(first.get().getSupportFragmentManager().findFragmentByTag(TrophyDetailDialogFragment.TAG + FIRST_LESSON_READ));

        GenericAKLessonDetailActivity next = Robolectric.buildActivity(
                GenericAKLessonDetailActivity.class, IntentUtils.getLessonIntent(2, 2)).setup().get();
        // A second lesson screen, built and resumed afterwards, gets the announcement the paused
        // one did not show.
        assertAnnounced(next, FIRST_LESSON_READ, "First step");
    }

    // ---------------------------------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------------------------------

    private static void collect(View view, List<TrophyView> cells) {
        // Walks the view tree depth first, keeping visible TrophyViews in layout order. It does
        // not look inside a TrophyView, and GONE or INVISIBLE cells are left out.
        if (view instanceof TrophyView) {
            if (view.getVisibility() == View.VISIBLE) {
                cells.add((TrophyView) view);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), cells);
            }
        }
    }

    /**
     * Sends a progress broadcast as the learning screens do, then runs the service the receiver
     * started.
     */
    private void broadcast(Intent event) {
        // sendBroadcast only queues delivery. The idle runs the receiver, whose service start the
        // shadow records instead of running it.
        app.sendBroadcast(event);
        shadowOf(Looper.getMainLooper()).idle();
        runStartedGamificationServices();
    }

    private void runStartedGamificationServices() {
        // Idles first so broadcasts still queued reach the receiver before the started services
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        int run = 0;
        // Reads started service intents until none is left. Intents for other services are taken
        // off and dropped without counting.
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            if (!GenericAKGamificationService.class.getName().equals(intent.getComponent().getClassName())) {
                continue;
            }
            ServiceController<GenericAKGamificationService> controller =
                    Robolectric.buildService(GenericAKGamificationService.class, intent).create().startCommand(0, 1);
            long end = System.currentTimeMillis() + 10000;
            while (!shadowOf(controller.get()).isStoppedBySelf() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                sleep();
            }
            assertTrue("the service did not end", shadowOf(controller.get()).isStoppedBySelf());
            controller.destroy();
            run++;
        }
        // A call that finds no gamification service to run fails instead of passing silently.
        assertTrue("no gamification service started", run > 0);
        // A last idle runs whatever the services left on the main looper before the screens are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts and ends a quiz through the quiz service, as the quiz screen does, with no answer.
     */
    private void finishQuiz(int quizId) {
        // Initialises a user quiz for quizId and reads its id from the init result, with -1 if
        // that extra is absent. The end request names that same user quiz, so the init must run
        // first.
        Intent init = new Intent(app, GAKQuizService.class).setAction(QuizService.ACTION_INIT_QUIZ)
                .putExtra(QuizService.EXTRA_QUIZ_ID, quizId);
        int userQuizId = Screens.runQuizService(init, QuizReceiver.ACTION_TASK_QUIZ_INIT).getIntExtra(QuizReceiver.EXTRA_USER_QUIZ_ID, -1);
        Intent end = new Intent(app, GAKQuizService.class).setAction(QuizService.ACTION_END_QUIZ)
                .putExtra(QuizService.EXTRA_QUIZ_ID, quizId).putExtra(QuizService.EXTRA_USER_QUIZ_ID, userQuizId);
        Screens.runQuizService(end, QuizReceiver.ACTION_TASK_QUIZ_END);
    }

    /**
     * Short pause between polls that lets background threads progress. An interrupt fails the
     * test.
     */
    private static void sleep() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Ids of the trophies marked achieved, sorted by trophy id for exact list comparison. The list
     * is empty when none is won.
     */
    private List<Integer> achievedTrophies() {
        Cursor cursor = app.getContentResolver().query(GenericAKGamificationContract.TrophyTable.buildTrophyUri(),
                new String[]{"trophy.id"}, "user_trophy.achieved=1", null, "trophy.id");
        List<Integer> ids = new ArrayList<Integer>();
        while (cursor.moveToNext()) {
            ids.add(cursor.getInt(0));
        }
        cursor.close();
        return ids;
    }

    /** The trophy detail dialog shown on the host, once it has loaded its trophy. */
    private static AlertDialog detail(FragmentActivity host, int trophyId) {
        // Polls for up to 10 seconds. The fragment must exist under TAG plus the trophy id, have a
        // dialog, and show a non-empty title, since the dialog appears before its trophy is
        // loaded.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            TrophyDetailDialogFragment fragment = (TrophyDetailDialogFragment) host.getSupportFragmentManager()
                    .findFragmentByTag(TrophyDetailDialogFragment.TAG + trophyId);
            if (fragment != null && fragment.getDialog() != null
                    && ((TextView) fragment.getDialog().findViewById(R.id.trophy_title)).length() > 0) {
                return (AlertDialog) fragment.getDialog();
            }
            sleep();
        }
        throw new AssertionError("no dialog of trophy " + trophyId);
    }

    /**
     * An announced trophy's dialog is showing, carries the expected name and shows the unlocked
     * banner, unlike one opened from the trophy list.
     */
    private static void assertAnnounced(FragmentActivity host, int trophyId, String name) {
        AlertDialog dialog = detail(host, trophyId);
        assertTrue(dialog.isShowing());
        assertEquals(name, ((TextView) dialog.findViewById(R.id.trophy_title)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.trophy_unlocked).getVisibility());
    }
}
