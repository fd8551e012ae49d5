/*
 * Drives the list screens in Robolectric: each test builds an activity from an intent, reads the
 * titles its RecyclerView lays out, taps a row by its text and follows the intent that tap started
 * into the next screen. The SIO contest is saved before each test, so every list shows that
 * contest's content and the expected titles and their order come from it. The helpers open and
 * rows are the path every step goes through.
 */
package com.cyvivik.feedget.learning.ui;

import static com.garrino.bts.Screens.idle;
import static com.garrino.bts.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.utils.IntentUtils;
import com.garrino.bts.BtsTestRunner;
import com.garrino.gak.GAKConfigurator;
import com.garrino.genericak.ui.activities.learning.GenericAKLessonDetailActivity;
import com.garrino.genericak.ui.activities.learning.GenericAKQuizDetailActivity;
import com.garrino.genericak.utils.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The older list screens (category, lesson and quiz lists with their OLD* fragments), opened by
 * the intents IntentUtils builds, on the SIO content.
 */
@RunWith(BtsTestRunner.class)
public class OldListScreensTest {

    @Before
    public void chooseSio() {
        // Every list below reads the content of the saved contest, so it is chosen before any
        // screen is opened.
        PrefUtils.Global.saveContest(GAKConfigurator.GAK_CONFIGURATOR.getContestTree().getNode("Bts_Sio"));
    }

    @Test
    public void categoryListShowsTheSubjectsAndOpensNestedCategoriesOrQuizLists() {
        // The screen is started from the intent IntentUtils builds, as the app would start it,
        // rather than by building the activity class directly.
        Activity subjects = open(IntentUtils.getCategoryListIntent(1));
        assertEquals(Arrays.asList("Réseaux", "Programmation", "Cybersécurité"), rows(subjects));

        // Tapping a row starts another activity, so getNextStartedActivity hands over that intent
        // and open builds the next screen from it; here a category with subcategories leads to
        // another category list and the last level leads to a quiz list.
        tap(subjects.findViewById(R.id.fragmentContainer), "Cybersécurité");
        Activity security = open(shadowOf(subjects).getNextStartedActivity());
        assertEquals(Arrays.asList("Cryptographie"), rows(security));

        tap(security.findViewById(R.id.fragmentContainer), "Cryptographie");
        Activity quizzes = open(shadowOf(security).getNextStartedActivity());
        assertEquals(Arrays.asList("Cryptographie : notions clés", "Hachage et intégrité"), rows(quizzes));
    }

    @Test
    public void lessonListShowsTheLessonsOfItsCategoryAndOpensOne() {
        Activity lessons = open(IntentUtils.getLessonListIntentWithCategoryId(2));
        assertEquals(Arrays.asList("Le modèle OSI", "L'adressage IPv4", "Le routage"), rows(lessons));

        tap(lessons.findViewById(R.id.fragmentContainer), "L'adressage IPv4");
        Intent lesson = shadowOf(lessons).getNextStartedActivity();
        assertEquals(GenericAKLessonDetailActivity.class.getName(), lesson.getComponent().getClassName());
        // Only the scheme and path of the lesson URI are checked, because the authority is read
        // back from the intent itself.
        assertEquals("content://" + lesson.getData().getAuthority() + "/lesson/2", lesson.getData().toString());
    }

    @Test
    public void quizListOfALessonShowsItsQuizzesAndStartsOne() {
        Activity quizzes = open(IntentUtils.getQuizListIntentWithLessonId(1, 2));
        assertEquals(Arrays.asList("Réseaux : les fondamentaux"), rows(quizzes));

        tap(quizzes.findViewById(R.id.fragmentContainer), "Réseaux : les fondamentaux");
        Intent quiz = shadowOf(quizzes).getNextStartedActivity();
        // Only the target class is checked; the quiz screen itself is not built.
        assertEquals(GenericAKQuizDetailActivity.class.getName(), quiz.getComponent().getClassName());
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) {
        Class<? extends Activity> screen;
        try {
            // The activity class comes from the intent's component, so any screen IntentUtils
            // targets can be built; an unknown class fails the test as an AssertionError.
            screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        // Screens.idle runs before returning so that work posted while the screen started has run
        // before rows reads the list.
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** The titles the list shows, top to bottom. */
    private static List<String> rows(Activity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // A RecyclerView has children only after a layout pass; measuring it and laying it out at
        // 1080 by 1920 pixels creates the rows that fit, so rows beyond that height would not be
        // read.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.row_title_tv)).getText().toString());
        }
        return titles;
    }
}
