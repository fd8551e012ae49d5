/*
 * Takes quizzes of the shipped content through the quiz detail screen, the generated quiz screen
 * and the summary screens, acting only through views and the quiz button. open builds the intent
 * as the quiz list does and starts the screen. After each action, settle idles the main looper and
 * runs the quiz and media download services on the intents started. It also waits for the loader
 * thread pools until three rounds in a row find nothing to do. What the services recorded is read
 * back from the learning provider by userQuestionError for one question and userQuizCount for one
 * quiz. The helpers page, fab, tap, pickInHole and inputs act on the page the pager currently
 * shows, so each needs a preceding settle.
 */
package com.garrino.genericak.ui.activities.learning;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvivik.feedget.learning.provider.LearningContract;
import com.cyvivik.feedget.learning.ui.ConfirmationRestartQuizDialogFragment;
import com.cyvivik.feedget.learning.ui.adapter.QuestionCursorAdapter;
import com.cyvivik.feedget.learning.ui.views.MediaSoundView;
import com.cyvivik.feedget.learning.utils.MediaDisplayState;
import com.cyvivik.feedget.learning.utils.MediaPlayerManager;
import com.garrino.bts.BtsTestRunner;
import com.garrino.bts.Screens;
import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.media.downloader.MediaDownloadService;
import com.garrino.gak.ui.home.pages.quiz.QuizDataType;
import com.garrino.genericak.R;
import com.garrino.genericak.services.GAKQuizService;
import com.garrino.genericak.ui.activities.GAKHomeActivity;
import com.garrino.genericak.ui.activities.GAKSplashActivity;
import com.garrino.genericak.ui.access.GAKGeneratedQuizAccess;
import com.garrino.genericak.ui.access.GAKQuizAccessDelegate;
import com.garrino.genericak.utils.PrefUtils;
import com.garrino.genericak.utils.fab.FABState;
import com.garrino.genericak.utils.fab.GAK_ButtonState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Quizzes of the shipped SIO content taken as a person does: opened with the intent of the quiz
 * list, the user quiz made by the quiz service, answered through the views.
 */
@RunWith(BtsTestRunner.class)
public class GenericAKQuizDetailActivityTest {

    /**
     * The executor of the support loaders (ModernAsyncTask.THREAD_POOL_EXECUTOR, a package class).
     */
    private static final ThreadPoolExecutor BACKGROUND_LOADERS = backgroundLoaders();

    /**
     * Kept so a test can recreate the same screen, as the rotation test does. open sets both
     * fields.
     */
    private ActivityController<GenericAKQuizDetailActivity> mController;

    /**
     * The screen the helpers act on. It is replaced when a test builds the next quiz screen from a
     * started intent.
     */
    private GenericAKQuizDetailActivity mActivity;

    @Before
    public void chooseSio() {
        // Every test starts on the Sio contest. The NDRC test saves another contest afterwards,
        // before opening its quiz.
        PrefUtils.Global.saveContest(GAKConfigurator.GAK_CONFIGURATOR.getContestTree().getRoot().find("Sio"));
    }

    @Test
    public void quizOneRunsThroughEveryQuestionTypeToItsMarkThenOpensTheNextQuiz() {
        // Quiz 1 of category 2, opened as a subject with an explanation, so the instructions page
        // comes before the first question.
        open(1, 2, true);
        assertTrue(text(mActivity.getWindow().getDecorView(), R.id.instructions_text).contains("bloc 2"));
        mActivity.findViewById(R.id.instructions_start_bt).performClick();
        settle();

        // Each answer is given by tapping or typing. checkAndNext then validates it, checks what
        // the service recorded and moves on.
        tap("7");                                   // QCM, one answer
        checkAndNext(1, false);
        tap("HTTP");                                // QCM, several answers
        tap("DNS");
        checkAndNext(2, false);
        tap("Routeur");                             // hidden answers
        checkAndNext(3, false);
        inputs().get(0).setText("DHCP");            // typed answer
        checkAndNext(4, false);
        // Swapping these two pieces leaves the puzzle wrong, so question 5 is the only one
        // recorded with an error.
        tap("1. Réseau");                           // puzzle, pieces shuffled: one swap, still wrong
        tap("3. Liaison de données");
        checkAndNext(5, true);
        pickInHole(0, "22");                        // holes to pick in
        pickInHole(1, "443");
        checkAndNext(6, false);
        inputs().get(0).setText("32");              // holes to type in
        inputs().get(1).setText("128");
        checkAndNext(7, false);

        View end = page();
        // Six questions right and one wrong give 6/7, with the success title and the middle-mark
        // text.
        assertEquals("6/7", text(end, R.id.rate));
        assertEquals(mActivity.getString(R.string.text_tv_rate_title_success), text(end, R.id.rate_title));
        assertEquals(mActivity.getString(R.string.text_tv_mid_mark), text(end, R.id.expected_mark));

        // On the end page the button is Next, which starts quiz 2 of the subject. The intent's
        // extra keeps that quiz's instructions page first.
        assertEquals(GAK_ButtonState.Next, fab().getCurrentState());
        fab().performClick();
        settle();
        Intent next = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(LearningContract.QuizTable.buildQuizUriWithId(2), next.getData());
        // the next quiz of the subject opens on its instructions too
        assertTrue(next.getBooleanExtra("com.cyvivik.feedget.learning.EXTRA_IS_CATEGORY_WITH_EXPLANATION", false));
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void quizOpenedFromTheListOfASubjectWithAnExplanationShowsItsInstructionsFirst() {
        Activity splash = Robolectric.buildActivity(GAKSplashActivity.class).setup().get();
        // Home is built from the intent the splash screen started, as at launch. Then the drawer
        // entry, subject and quiz are tapped by their labels.
        Activity home = Robolectric.buildActivity(GAKHomeActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        Screens.idle();
        Screens.tap(home.findViewById(R.id.navigation_view), "Quizzes");
        Screens.tap(home.findViewById(R.id.fragmentContainer), "Réseaux");
        Screens.tap(home.findViewById(R.id.fragmentContainer), "Réseaux : les fondamentaux");

        // The quiz opens on the intent home started at the last tap, so the instructions flag
        // comes from the list itself, not from open.
        mActivity = Robolectric.buildActivity(GenericAKQuizDetailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        settle();
        assertTrue(text(mActivity.getWindow().getDecorView(), R.id.instructions_text).contains("bloc 2"));
    }

    @Test
    public void validatingWithoutAnAnswerIsRefusedUntilOneIsGiven() {
        open(4, 3, false);
        // With no answer given, the quiz button has no state. The click records no validated
        // answer, so userQuestionError finds no row and gives -1.
        assertNull(fab().getCurrentState());
        fab().performClick();
        settle();
        assertEquals(-1, userQuestionError(12));

        // Once an answer is tapped, the normal Check and Next flow works.
        tap("Booléen");
        checkAndNext(12, false);
    }

    @Test
    public void ndrcQuestionIsCheckedPartByPartAndValidatedWithItsLastPart() {
        // The NDRC contest replaces the Sio one saved before the test, so quiz 2 here is an NDRC
        // quiz.
        PrefUtils.Global.saveContest(GAKConfigurator.GAK_CONFIGURATOR.getContestTree().getRoot().find("Ndrc"));
        open(2, 2, false);
        assertNull(fab().getCurrentState());
        tap("La carte de fidélité");
        tapButton(R.string.validate);
        // Validating this part records question 8 as validated without error.
        assertEquals(0, userQuestionError(8));
        tapButton(R.string.next_sub_question);

        inputs().get(0).setText("600");
        inputs().get(1).setText("2400");
        tapButton(R.string.validate);
        // The typed part of question 9 is validated, but no validated row exists yet. The question
        // is recorded only with its last part.
        assertEquals(-1, userQuestionError(9));
        tap("Un programme de points");
        tapButton(R.string.validate);
        // Validating the last part records question 9, with an error.
        assertEquals(1, userQuestionError(9));
    }

    @Test
    public void explanationsOfAValidatedQuestionOpenFromTheMenu() {
        open(1, 2, false);
        // One answer is tapped and checked, so the question is validated before the explanations
        // menu entry is used.
        tap("4");
        fab().performClick();
        settle();

        ((Toolbar) mActivity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_explanations, 0);
        settle();

        // The latest dialog shown holds the explanation text of the question.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(find(dialog, "Le modèle OSI comporte 7 couches, de la couche physique à la couche application."));
    }

    @Test
    public void failedQuizShowsItsFailTextKeepsItsPremiumNextQuizClosedAndRestarts() {
        open(2, 2, false);
        answerQuizTwo("255.255.0.0");

        View end = page();
        assertEquals("0/2", text(end, R.id.rate));
        assertEquals(mActivity.getString(R.string.text_tv_rate_title_fail), text(end, R.id.rate_title));
        assertEquals(mActivity.getString(R.string.text_tv_low_mark), text(end, R.id.expected_mark));

        // quiz 3, next in the category, is premium
        fab().performClick();
        settle();
        // Quiz 3 is premium, so no screen starts and the limited access dialog is shown instead.
        assertNull(shadowOf(mActivity).getNextStartedActivity());
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                mActivity.getString(R.string.limited_access_dialog_title)));

        // The restart button starts quiz 2 again.
        end.findViewById(R.id.restart_btn).performClick();
        assertEquals(LearningContract.QuizTable.buildQuizUriWithId(2), shadowOf(mActivity).getNextStartedActivity().getData());
    }

    @Test
    public void reviewShowsEachQuestionRightOrWrongAndOpensItsAnswers() {
        open(2, 2, false);
        answerQuizTwo("255.255.255.0");
        page().findViewById(R.id.history_bt).performClick();
        Intent history = shadowOf(mActivity).getNextStartedActivity();
        GenericAKQuizSummaryOverviewActivity summary =
                Robolectric.buildActivity(GenericAKQuizSummaryOverviewActivity.class, history).setup().get();
        settle();

        RecyclerView questions = (RecyclerView) summary.findViewById(R.id.recyclerView);
        assertEquals(2, questions.getChildCount());
        // State images are compared by the drawable resource they were created from.
        assertEquals(R.drawable.quiz_right_answer, stateOf(questions.getChildAt(0)));
        assertEquals(R.drawable.quiz_wrong_answer, stateOf(questions.getChildAt(1)));

        // Opening the second item starts the review of that question, whose subtitle is the
        // numbered default title for question 2.
        questions.getChildAt(1).performClick();
        Intent detail = shadowOf(summary).getNextStartedActivity();
        GenericAKQuizSummaryDetailActivity review =
                Robolectric.buildActivity(GenericAKQuizSummaryDetailActivity.class, detail).setup().get();
        settle();
        assertEquals(review.getString(R.string.question_default_title, 2),
                text(review.getWindow().getDecorView(), R.id.infoPanelSubTitle));
    }

    @Test
    public void pendingNextQuizIsContinuedWhereItWasLeft() {
        // Quiz 5 is left with a pending user quiz. Quiz 4 is then finished, and its Next asks for
        // quiz 5, which shows the restart confirmation.
        leaveQuizFivePending();
        finishQuizFourAndAskTheNextQuiz();

        shadowOf(restartDialog()).clickOn(android.R.id.button1);   // continue
        settle();
        // Continuing starts quiz 5 on the pending user quiz. Its question page shows, and the
        // count of user quizzes of quiz 5 stays at 1.
        Intent next = shadowOf(mActivity).getNextStartedActivity();
        mActivity = Robolectric.buildActivity(GenericAKQuizDetailActivity.class, next).setup().get();
        settle();
        assertNotNull(find(page(), "Comment appelle-t-on la méthode qui initialise un objet à sa création ?"));
        assertEquals(1, userQuizCount(5));
    }

    @Test
    public void pendingNextQuizIsRestartedOnANewUserQuiz() {
        leaveQuizFivePending();
        finishQuizFourAndAskTheNextQuiz();

        shadowOf(restartDialog()).clickOn(android.R.id.button2);   // start again
        shadowOf(Looper.getMainLooper()).idle();                    // the erase not yet served
        // Until settle runs the quiz service, the pending user quiz has not been erased and the
        // screen has not finished. It finishes only once the erase is done.
        assertFalse(mActivity.isFinishing());
        settle();
        assertTrue(mActivity.isFinishing());
        // The erase leaves no user quiz of quiz 5. Opening it again makes a new one, which starts
        // on a question page.
        assertEquals(0, userQuizCount(5));
        Intent next = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(LearningContract.QuizTable.buildQuizUriWithId(5), next.getData());
        mActivity = Robolectric.buildActivity(GenericAKQuizDetailActivity.class, next).setup().get();
        settle();
        assertNotNull(find(page(), "Quels sont des principes de la programmation orientée objet ?"));
        assertEquals(1, userQuizCount(5));
    }

    @Test
    public void pendingNextQuizRestartedJustBeforeARotationIsErased() {
        leaveQuizFivePending();
        finishQuizFourAndAskTheNextQuiz();

        shadowOf(restartDialog()).clickOn(android.R.id.button2);   // start again
        shadowOf(Looper.getMainLooper()).idle();                    // the erase not yet served
        // Recreating the screen between the request and the service run still erases the pending
        // user quiz, as the count of 0 shows.
        mActivity = mController.recreate().get();
        settle();
        assertEquals(0, userQuizCount(5));
    }

    @Test
    public void generatedMockExamIsDrawnAndRunsToItsEndWithoutAnswers() {
        openMockExam();

        ViewPager pager = (ViewPager) mActivity.findViewById(R.id.question_pager);
        // Ten drawn questions plus the end page.
        assertEquals(10 + 1, pager.getAdapter().getCount());
        for (int question = 0; question < 10; question++) {
            // Each question is validated with nothing answered. The button reads Check on every
            // one of the ten pages, so a validated question moves on without a Next click.
            assertEquals(GAK_ButtonState.Check, fab().getCurrentState());
            fab().performClick();
            settle();
        }
        // nothing answered, and a puzzle's pieces start out of order: nothing is right
        assertEquals("0/10", text(page(), R.id.rate));
        assertEquals(mActivity.getString(R.string.text_tv_rate_title_fail), text(page(), R.id.rate_title));
    }

    @Test
    public void mockExamQuestionWhoseMinuteRunsOutIsValidatedAsItStandsAndTheNextOneShown() {
        openMockExam();
        // The subtitle is shown while a question runs, and is checked again after the timeout.
        assertNotNull(mActivity.getSupportActionBar().getSubtitle());

        // Advancing the main looper clock by 60 seconds runs out the first question's minute.
        // settle then lets the service record it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        settle();

        // The pager is on index 1, and exactly one validated answer exists, with an error since
        // nothing was answered.
        assertEquals(1, ((ViewPager) mActivity.findViewById(R.id.question_pager)).getCurrentItem());
        assertNotNull(mActivity.getSupportActionBar().getSubtitle());
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(LearningContract.UserQuestionTable.CONTENT_URI,
                new String[]{"has_error"}, "is_validated=1", null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(1, c.getInt(0));
        c.close();
    }

    @Test
    public void soundOfAQuestionPlaysFromItsButton() {
        // Every media source reports a 500 ms duration and no preparation delay, so the player is
        // prepared at once.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(500, 0);
            }
        });
        // Quiz 7 of category 5 has a sound view on its first question page.
        open(7, 5, false);
        List<MediaSoundView> sounds = new ArrayList<MediaSoundView>();
        collect(page(), MediaSoundView.class, false, sounds);

        sounds.get(0).getPlayPauseImv().performClick();
        settle();

        // After the click, the view shows its pause state and the shared player instance is
        // playing.
        assertEquals(MediaDisplayState.PAUSE, sounds.get(0).getState());
        assertTrue(MediaPlayerManager.getCurrentInstance().getMediaPlayer().isPlaying());
    }

    // ---------------------------------------------------------------------------------------

    private void openMockExam() {
        // The mock exam intent is made by the generated quiz access and opened on the generated
        // quiz screen.
        Intent intent = new GAKGeneratedQuizAccess(null, true, 0, QuizDataType.QuizMode.CATEGORY.ordinal(), false, -1,
                QuizDataType.QuizGenType.MEGA.ordinal()).getQuizDetailIntent(3, -1, false);
        mActivity = Robolectric.buildActivity(GenericAKGeneratedQuizDetailActivity.class, intent).setup().get();
        settle();
    }

    /**
     * Quiz 2: question 8 answered with the given mask, question 9 answered wrong.
     */
    private void answerQuizTwo(String mask) {
        // For question 8, the mask is tapped, then Check and Next. For question 9, two addresses
        // are typed and one choice is tapped, then Check and Next, which leaves the end page on
        // screen.
        tap(mask);
        fab().performClick();
        settle();
        fab().performClick();
        settle();
        inputs().get(0).setText("192.168.10.1");
        inputs().get(1).setText("192.168.10.2");
        tap("192.168.11.5");
        fab().performClick();
        settle();
        fab().performClick();
        settle();
    }

    private void leaveQuizFivePending() {
        // Quiz 5 gets one answer validated, with an error, and then the screen finishes, leaving
        // its user quiz unfinished.
        open(5, 3, false);
        tap("L'encapsulation");
        checkAndNext(14, true);
        mActivity.finish();
    }

    private void finishQuizFourAndAskTheNextQuiz() {
        // The last click, Next on the end page, asks for quiz 5, next in category 3.
        open(4, 3, false);
        tap("Booléen");
        checkAndNext(12, false);
        pickInHole(0, "while");
        pickInHole(1, "for");
        checkAndNext(13, false);
        fab().performClick();
        settle();
    }

    private android.support.v7.app.AlertDialog restartDialog() {
        // The restart confirmation shown by the quiz screen, found by its fragment tag. It must be
        // showing when this is called.
        ConfirmationRestartQuizDialogFragment dialog = (ConfirmationRestartQuizDialogFragment)
                mActivity.getSupportFragmentManager().findFragmentByTag(ConfirmationRestartQuizDialogFragment.TAG);
        return (android.support.v7.app.AlertDialog) dialog.getDialog();
    }

    private int userQuizCount(int quizId) {
        // Number of user quizzes stored for the quiz, 0 when none.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                LearningContract.QuizTable.buildUserQuizListUriWithQuizId(quizId), null, null, null, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    private static int stateOf(View questionItem) {
        ImageView state = (ImageView) questionItem.findViewById(R.id.question_summary_state);
        // The resource id the state image's drawable was created from.
        return shadowOf(state.getDrawable()).getCreatedFromResId();
    }

    private void open(int quizId, int categoryId, boolean isCategoryWithExplanation) {
        // Built as the quiz list builds it, from the quiz, its category and whether the subject
        // has an explanation. The controller is kept for recreate.
        Intent intent = new GAKQuizAccessDelegate(null, false, categoryId, 1, isCategoryWithExplanation, -1)
                .getQuizDetailIntent(quizId, -1, false);
        mController = Robolectric.buildActivity(GenericAKQuizDetailActivity.class, intent).setup();
        mActivity = mController.get();
        settle();
    }

    /**
     * Runs the main looper, the quiz and media services on the intents started and the loaders'
     * background tasks until all is quiet.
     */
    private void settle() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Three quiet rounds in a row are needed before returning, and any work found resets the
        // count to 0.
        int quietRounds = 0;
        while (quietRounds < 3) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = false;
            Intent intent;
            // Each started service intent is taken off the shadow. Quiz and media download intents
            // are handled at once on this thread, while others are dropped. Any intent makes the
            // round busy.
            while ((intent = app.getNextStartedService()) != null) {
                busy = true;
                if (GAKQuizService.class.getName().equals(intent.getComponent().getClassName())) {
                    Robolectric.buildIntentService(GAKQuizService.class, intent).create().handleIntent().destroy();
                } else if (MediaDownloadService.class.getName().equals(intent.getComponent().getClassName())) {
                    // an NDRC quiz first downloads its media (NDRC quiz 2 has none: nothing is fetched)
                    Robolectric.buildIntentService(MediaDownloadService.class, intent).create().handleIntent().destroy();
                }
            }
            // Loaders run on the support loader pool and plain AsyncTasks on the framework pool. A
            // running or queued task in either keeps the round busy.
            busy |= isRunning(BACKGROUND_LOADERS) || isRunning((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR);
            // Work posted back to the main looper by services or tasks also keeps the round busy.
            busy |= !shadowOf(Looper.getMainLooper()).isIdle();
            // a pool thread between taking a task and starting it counts as idle: quiet is
            // believed only when seen a few times
            quietRounds = busy ? 0 : quietRounds + 1;
            try {
                // The pause gives the pool threads time to take up or finish their tasks between
                // rounds.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static boolean isRunning(ThreadPoolExecutor executor) {
        // True while a task runs or waits in the queue.
        return executor.getActiveCount() > 0 || !executor.getQueue().isEmpty();
    }

    private static ThreadPoolExecutor backgroundLoaders() {
        try {
            // Reads the static executor field of the support library class by reflection. Any
            // failure stops the class from loading, so every test fails.
            Field field = Class.forName("android.support.v4.content.ModernAsyncTask").getField("THREAD_POOL_EXECUTOR");
            field.setAccessible(true);
            return (ThreadPoolExecutor) field.get(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private View page() {
        // The view of the fragment the pager currently shows, as held by the question adapter.
        return fragment().getView();
    }

    private Fragment fragment() {
        ViewPager pager = (ViewPager) mActivity.findViewById(R.id.question_pager);
        return ((QuestionCursorAdapter) pager.getAdapter()).getFragment(pager.getCurrentItem());
    }

    private FABState fab() {
        // The quiz button, whose current state says whether the next click checks or moves on.
        return (FABState) mActivity.findViewById(R.id.quizbutton);
    }

    /**
     * Validates the question on screen with the quiz button, checks what the service recorded,
     * then goes on with the same button.
     */
    private void checkAndNext(int questionId, boolean hasError) {
        // Settles first so the answer just given has reached the button's state. After Check the
        // service records the answer; after Next the pager is on the following page.
        settle();
        assertEquals(GAK_ButtonState.Check, fab().getCurrentState());
        fab().performClick();
        settle();
        assertEquals("error of question " + questionId, hasError ? 1 : 0, userQuestionError(questionId));
        assertEquals(GAK_ButtonState.Next, fab().getCurrentState());
        fab().performClick();
        settle();
    }

    private int userQuestionError(int questionId) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(LearningContract.UserQuestionTable.CONTENT_URI,
                new String[]{"has_error"}, "question_fk_id=? AND is_validated=1", new String[]{String.valueOf(questionId)}, null);
        // has_error of the validated answer to the question: 1 wrong, 0 right, and -1 when no
        // validated row exists.
        int hasError = c.moveToFirst() ? c.getInt(0) : -1;
        c.close();
        return hasError;
    }

    private void tap(String text) {
        // The text must be on the current page. The view clicked is its nearest ancestor, itself
        // included, that has a click listener, since answer texts can sit inside clickable rows.
        View view = find(page(), text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    /** Taps the shown button of the page with this text (a validated part hides its own). */
    private void tapButton(int textId) {
        List<TextView> buttons = new ArrayList<TextView>();
        // Only shown buttons count, since a validated part hides its own button but keeps it in
        // the tree.
        collect(page(), TextView.class, true, buttons);
        for (TextView button : buttons) {
            if (button.isShown() && mActivity.getString(textId).contentEquals(button.getText())) {
                button.performClick();
                settle();
                return;
            }
        }
        throw new AssertionError(mActivity.getString(textId));
    }

    private void pickInHole(int hole, String answer) {
        List<View> holes = new ArrayList<View>();
        // Holes are the page's clickable text views in tree order, so hole 0 is the first. The
        // list dialog a hole opens offers the choices, and the one equal to the answer is clicked.
        collect(page(), TextView.class, true, holes);
        holes.get(hole).performClick();
        settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (answer.equals(list.getAdapter().getItem(i))) {
                shadowOf(dialog).clickOnItem(i);
            }
        }
        settle();
    }

    private List<EditText> inputs() {
        List<EditText> inputs = new ArrayList<EditText>();
        // Text fields of the current page in tree order, so index 0 is the first field of the
        // question.
        collect(page(), EditText.class, false, inputs);
        return inputs;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View find(View view, String text) {
        // Depth-first search for the first TextView whose text has the same characters as the
        // string. Returns null when there is none.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <V> void collect(View view, Class<V> type, boolean clickable, List<? super V> out) {
        // Keeps each view of the type, or only those with a click listener when clickable is set.
        // It also keeps searching inside a matching group, collecting in tree order.
        if (type.isInstance(view) && (!clickable || view.hasOnClickListeners())) {
            out.add((V) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, clickable, out);
            }
        }
    }
}
