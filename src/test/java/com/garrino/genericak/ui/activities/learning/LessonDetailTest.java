package com.garrino.genericak.ui.activities.learning;

import static com.garrino.bts.Screens.idle;
import static com.garrino.bts.Screens.find;
import static com.garrino.bts.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import com.garrino.bts.BtsTestRunner;
import com.garrino.gak.GAKConfigurator;
import com.garrino.genericak.R;
import com.garrino.genericak.ui.activities.GAKHomeActivity;
import com.garrino.genericak.utils.PrefUtils;
import com.cyvivik.feedget.learning.provider.LearningContract;
import com.cyvivik.feedget.learning.utils.PreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


/**
 * A lesson opened from the lessons page of the home screen (SIO contest, subject Réseaux).
 */
@RunWith(BtsTestRunner.class)
public class LessonDetailTest {

    private ContentResolver resolver;
    private GenericAKLessonDetailActivity lesson;

    @Before
    public void openFirstLessonOfNetworks() {
        // as the contest chooser does before starting the next screen
        PrefUtils.Global.saveContest(GAKConfigurator.GAK_CONFIGURATOR.getContestTree().getNode("Bts_Sio"));
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        GAKHomeActivity home = Robolectric.buildActivity(GAKHomeActivity.class).setup().get();
        idle();
        tap(home.findViewById(R.id.navigation_view), "Lessons");
        tap(home.findViewById(R.id.fragmentContainer), "Réseaux");
        tap(home.findViewById(R.id.fragmentContainer), "Le modèle OSI");
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(GenericAKLessonDetailActivity.class.getName(), intent.getComponent().getClassName());
        lesson = Robolectric.buildActivity(GenericAKLessonDetailActivity.class, intent).setup().get();
        idle();
    }

    private ViewPager pager() {
        return (ViewPager) lesson.findViewById(R.id.pager);
    }

    /** The HTML shown by the lesson page at this pager position. */
    private String html(int position) {
        Fragment page = (Fragment) pager().getAdapter().instantiateItem(pager(), position);
        WebView webView = (WebView) page.getView().findViewById(R.id.webview);
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    private int isRead(int lessonId) {
        Cursor c = resolver.query(LearningContract.UserLessonTable.CONTENT_URI, new String[]{"is_read"},
                "lesson_fk_id=?", new String[]{String.valueOf(lessonId)}, null);
        int read = c.moveToFirst() ? c.getInt(0) : -1;
        c.close();
        return read;
    }

    @Test
    public void openedLessonShowsItsHtmlIsMarkedReadAndReported() {
        assertEquals(0, pager().getCurrentItem());
        String html = html(0);
        assertTrue(html, html.contains("Le modèle OSI décrit la communication entre deux machines"));
        assertTrue(html, html.contains("LE MODÈLE OSI"));
        assertEquals(1, isRead(1));
        // the next lesson is built beside it, unseen: not read
        assertEquals(-1, isRead(2));

        Intent opened = null;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.garrino.bts.ACTION_LESSON_OPEN".equals(sent.getAction())
                    && sent.getIntExtra("com.cyvivik.feedget.learning.EXTRA_LESSON_ID", -1) == 1) {
                opened = sent;
            }
        }
        assertNotNull(opened);
    }

    @Test
    public void swipingShowsAndMarksTheNextLesson() {
        pager().setCurrentItem(1, true);
        idle();

        assertEquals(1, pager().getCurrentItem());
        assertTrue(html(1), html(1).contains("L'ADRESSAGE IPV4"));
        assertEquals(1, isRead(2));
    }

    @Test
    public void textSizeChosenInTheDialogIsStoredAndApplied() {
        assertEquals(10, PreferencesHelper.getLessonTextSize(lesson));
        shadowOf(lesson).clickMenuItem(R.id.menu_change_font);
        idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView sizes = dialog.getListView();
        assertTrue(sizes.getAdapter().getItem(4).toString().startsWith("160"));
        sizes.performItemClick(null, 4, 4);
        idle();

        assertEquals(16, PreferencesHelper.getLessonTextSize(lesson));
        assertTrue(html(0), html(0).contains("font-size:160%"));
    }

    @Test
    public void linkedQuizzesButtonOpensTheQuizzesOfTheLesson() {
        View button = lesson.findViewById(R.id.linked_quiz_bt);
        assertTrue(button.isShown());
        button.performClick();
        idle();

        View quizzes = lesson.findViewById(R.id.fragmentContainer);
        assertNotNull(find(quizzes, "Réseaux : les fondamentaux"));
        assertNotNull(find(quizzes, "Start"));
    }
}
