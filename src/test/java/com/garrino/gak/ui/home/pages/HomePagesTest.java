/*
 * Tests the home pages of GAKHomeActivity for the SIO contest, which is saved before each test,
 * and a few NDRC pages. Each test opens the home screen, picks a drawer item and reads the shown
 * rows, titles, counts and charts. finishQuiz writes a finished attempt through the learning
 * provider before a page is opened, so the lists and statistics show progress. row finds a list
 * row by its shown title, and text reads a TextView inside it. The h1000dp qualifier makes the
 * screen tall enough that rows below a list's premium offer are laid out.
 */
package com.garrino.gak.ui.home.pages;

import static com.garrino.bts.Screens.idle;
import static com.garrino.bts.Screens.find;
import static com.garrino.bts.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrino.bts.BtsTestRunner;
import com.garrino.gak.GAKConfigurator;
import com.garrino.genericak.R;
import com.garrino.genericak.ui.activities.GAKHomeActivity;
import com.garrino.genericak.ui.activities.learning.GenericAKQuizDetailActivity;
import com.garrino.genericak.utils.PrefUtils;
import com.cyvivik.feedget.learning.provider.LearningContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The configured home pages of the SIO contest (and NDRC's own quiz pages), opened from the drawer
 * of GAKHomeActivity, on a screen tall enough for the lists' rows below their premium offer.
 */
@RunWith(BtsTestRunner.class)
@Config(qualifiers = "h1000dp")
public class HomePagesTest {

    /**
     * Set by each openHome; tests that open a second page call finish first, then replace it.
     */
    private GAKHomeActivity home;

    @Before
    public void chooseContest() {
        // as the contest chooser does before starting the next screen
        PrefUtils.Global.saveContest(GAKConfigurator.GAK_CONFIGURATOR.getContestTree().getNode("Bts_Sio"));
    }

    private View openHome(String navigationItem) {
        // A fresh activity each time, so pages opened after finishQuiz read the provider again.
        home = Robolectric.buildActivity(GAKHomeActivity.class).setup().get();
        idle();
        // Tapped by the item's shown text inside the drawer; the page then fills
        // fragmentContainer, which is returned for searching.
        tap(home.findViewById(R.id.navigation_view), navigationItem);
        return home.findViewById(R.id.fragmentContainer);
    }

    /** The row (item container) holding the shown title. */
    private static ViewGroup row(View root, String title) {
        View v = find(root, title);
        assertNotNull(title, v);
        // Walks up from the found text to its row. If the text is not inside an item_container,
        // the walk reaches a parent that is not a View and the cast fails.
        while (v.getId() != R.id.item_container) {
            v = (View) v.getParent();
        }
        return (ViewGroup) v;
    }

    private static String text(View row, int id) {
        // Fails with a cast or null error if the id is missing or is not a TextView.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A finished attempt of a defined quiz, written through the provider as the quiz service writes it. */
    private static void finishQuiz(int quizId, float mark) {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        // Inserting empty values under the quiz's user-quiz list URI creates a new attempt; its id
        // is read back from the returned URI.
        Uri userQuiz = cr.insert(LearningContract.QuizTable.buildUserQuizListUriWithQuizId(quizId), new ContentValues());
        int userQuizId = Integer.parseInt(LearningContract.QuizTable.getUserQuizIdFromParam(userQuiz));
        // One minute attempt ending now, with the current and best marks both set to the given
        // mark.
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("start_time", now - 60000);
        values.put("end_time", now);
        values.put("length", 60000);
        values.put("current_mark", mark);
        values.put("best_mark", mark);
        cr.update(LearningContract.UserQuizTable.buildUserQuizUriWithId(userQuizId), values, null, null);
    }

    @Test
    public void subjectsListShowsCountsAndOpensTheQuizzesOfASubject() {
        View page = openHome("Quizzes");
        // Réseaux has three quizzes, one premium; Cybersécurité holds no quiz but one subcategory,
        // so its line counts subcategories instead.
        assertEquals("3 quizzes, including 1 premium", text(row(page, "Réseaux"), R.id.row_desc_tv));
        assertEquals("2 quizzes", text(row(page, "Programmation"), R.id.row_desc_tv));
        assertEquals("1 subcategory", text(row(page, "Cybersécurité"), R.id.row_desc_tv));

        tap(page, "Réseaux");

        // Opening a subject puts its name in the activity title.
        assertEquals("Réseaux", home.getTitle().toString());
        assertNotNull(find(page, "Réseaux : les fondamentaux"));
        assertNotNull(find(page, "Routage avancé"));
    }

    @Test
    public void definedQuizListShowsStartBestMarkAndPremiumBadge() {
        // Written before the page opens, so the list reads the attempt when it first loads.
        finishQuiz(1, 5);
        View page = openHome("Quizzes");
        tap(page, "Réseaux");

        ViewGroup finished = row(page, "Réseaux : les fondamentaux");
        assertEquals("Restart", text(finished, R.id.row_desc_tv));
        // A mark of 5 on quiz 1, whose total mark is 7, shows as "5/7" in the row's first child.
        assertEquals("5/7", ((TextView) finished.getChildAt(0)).getText().toString());
        ViewGroup free = row(page, "Adressage IP");
        assertEquals("Start", text(free, R.id.row_desc_tv));
        // A row's last child is the premium badge: gone on a free quiz, visible on a premium one.
        assertEquals(View.GONE, free.getChildAt(free.getChildCount() - 1).getVisibility());
        ViewGroup premium = row(page, "Routage avancé");
        assertEquals(View.VISIBLE, premium.getChildAt(premium.getChildCount() - 1).getVisibility());
    }

    @Test
    public void mockExamsListTheSimulation() {
        View page = openHome("Quizzes");
        tap(page, "Mock exams");
        assertNotNull(find(page, "Examen blanc"));
        assertNotNull(find(page, "Start the simulation"));
    }

    @Test
    public void lessonsListSubjectsWithLessonCountsAndTips() {
        View page = openHome("Lessons");
        assertEquals("3 lessons", text(row(page, "Réseaux"), R.id.row_desc_tv));
        tap(page, "Tips");
        assertNotNull(find(page, "Réussir l'épreuve E5"));
        tap(page, "Lessons");

        tap(page, "Réseaux");

        assertNotNull(find(page, "Le modèle OSI"));
        assertNotNull(find(page, "Le routage"));
    }

    @Test
    public void statsShowScoresAndSuccessBySubjectAfterAFinishedQuiz() {
        View page = openHome("My progress");
        // Before any finished quiz the page shows only this message; the activity is finished so
        // that the next page is built anew.
        assertNotNull(find(page, "No statistics yet: finish a quiz to see your progress."));
        home.finish();

        finishQuiz(1, 5);
        page = openHome("My progress");

        assertNull(find(page, "No statistics yet: finish a quiz to see your progress."));
        assertNotNull(find(page, "Your quiz scores"));
        ViewGroup subjects = (ViewGroup) page.findViewById(R.id.thematics_list);
        // Only Réseaux has a finished quiz, so it is the only subject listed.
        assertEquals(1, subjects.getChildCount());
        assertEquals("Réseaux", text(subjects.getChildAt(0), R.id.text_thematic_title));
        View chart = subjects.getChildAt(0).findViewById(R.id.barchart);
        final List<String> drawn = new ArrayList<>();
        // A Canvas subclass that records each text instead of drawing it. createBitmap throws on
        // zero, so the chart must already be laid out with a size above zero.
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        });
        // 5 of 7 gives 71.4%, shown as 71%, and the other 2 of 7 give 28.6%, shown as 29%.
        assertEquals("[29%, 71%]", drawn.toString());
    }

    @Test
    public void pathCountsFinishedQuizzesPerSubjectLevelAndOpensALevel() {
        finishQuiz(1, 5);
        View page = openHome("My progress");
        tap(page, "Path");

        // level 1 first: Réseaux, Programmation, Cryptographie
        ViewGroup path = (ViewGroup) page.findViewById(R.id.pathlistview);
        assertEquals("Réseaux", text(path.getChildAt(0), R.id.name_tv));
        // Réseaux level 1 holds one quiz and quiz 1 was finished, so it reads 1/1; Programmation
        // has none done.
        assertEquals("1/1", text(path.getChildAt(0), R.id.quiz_count_tv));
        assertEquals("Programmation", text(path.getChildAt(1), R.id.name_tv));
        assertEquals("0/1", text(path.getChildAt(1), R.id.quiz_count_tv));

        // the step opens the lessons and quizzes of its level
        path.getChildAt(0).findViewById(R.id.progress).performClick();
        idle();
        assertNotNull(find(page, "Le modèle OSI"));
        assertNull(find(page, "L'adressage IPv4"));
        // The finished quiz keeps its Restart label on the level page too.
        assertEquals("Restart", text(row(page, "Réseaux : les fondamentaux"), R.id.row_desc_tv));
    }

    @Test
    public void aboutShowsTheConfiguredItems() {
        View page = openHome("About");
        assertNotNull(find(page, "About this app"));
        assertNotNull(find(page, "Contact"));
    }

    @Test
    public void allSubjectsOpensTheLessonAndQuizTabsOfASubjectWithBoth() {
        View page = openHome("Quizzes");
        tap(page, "All subjects");
        // All subjects first lists the contest; tapping it lists its subjects.
        tap(page, "BTS SIO");

        tap(page, "Réseaux");

        assertEquals("Réseaux", home.getTitle().toString());
        // A subject with both lessons and quizzes opens tabs, with the lessons tab shown first.
        assertNotNull(find(page, "Lessons"));
        assertNotNull(find(page, "Le modèle OSI"));
        tap(page, "Quizzes");
        assertNotNull(find(page, "Routage avancé"));
    }

    @Test
    public void customQuizShowsTheSubjectsAndStartGoesThroughThePremiumGate() {
        View page = openHome("Quizzes");
        tap(page, "Custom quiz");
        assertNotNull(find(page, "Réseaux"));
        assertNotNull(find(page, "Programmation"));
        View start = page.findViewById(R.id.startSimulationButton);
        // The start button stays hidden until subjects are picked.
        assertFalse(start.isShown());

        tap(page, "Réseaux");
        tap(page, "Programmation");
        start.performClick();
        idle();

        // Without a signed-in user, start stops at the sign-in dialog.
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Sign in to continue"));
        // Drains every activity started; none may be the quiz detail screen. Intents without a
        // component are compared as null.
        for (Intent i = shadowOf(home).getNextStartedActivity(); i != null; i = shadowOf(home).getNextStartedActivity()) {
            assertFalse(GenericAKQuizDetailActivity.class.getName().equals(i.getComponent() == null ? null : i.getComponent().getClassName()));
        }
    }

    @Test
    public void generatedQuizPagesOfEachContestListTheShippedQuizzes() {
        View page = openHome("Quizzes");
        tap(page, "Mini quiz");
        assertNotNull(find(page, "Mini-quiz"));
        tap(page, "By level");
        assertNotNull(find(page, "Beginner"));
        home.finish();

        // NDRC shows the mock exams as a list and the levels as a pager
        PrefUtils.Global.saveContest(GAKConfigurator.GAK_CONFIGURATOR.getContestTree().getNode("Bts_Ndrc"));
        page = openHome("Quizzes");
        tap(page, "Mock exams");
        assertNotNull(find(page, "Examen blanc"));
        tap(page, "By level");
        assertNotNull(find(page, "Beginner"));
    }

    @Test
    public void shareTheAppInTheDrawerStartsTheShareIntent() {
        openHome("Share the app");
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text ends with the store details query for the app's package.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.garrino.bts"));
    }
}
