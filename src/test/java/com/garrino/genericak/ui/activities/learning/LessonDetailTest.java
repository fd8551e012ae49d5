/*
 * Robolectric tests for the lesson detail screen, reached the way a user reaches it. Setup saves
 * the contest, taps from the home screen's Lessons entry to a subject and then to a lesson, and
 * builds the lesson activity from the intent the home screen started. The tests then read what the
 * screen shows through small helpers: the pager, the fragment view at a position, the HTML last
 * loaded into that page's WebView, and the `is_read` column of the user lesson table. The fields
 * `resolver`, `controller` and `lesson` are shared by all tests. `openCryptographyLesson` replaces
 * `lesson` but leaves `controller` on the first lesson.
 */
package com.garrino.genericak.ui.activities.learning;

import static com.garrino.bts.Screens.idle;
import static com.garrino.bts.Screens.find;
import static com.garrino.bts.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garrino.bts.BtsTestRunner;
import com.garrino.gak.GAKConfigurator;
import com.garrino.genericak.R;
import com.garrino.genericak.ui.activities.GAKHomeActivity;
import com.garrino.genericak.utils.PrefUtils;
import com.cyvivik.feedget.learning.provider.LearningContract;
import com.cyvivik.feedget.learning.ui.MediaUrlImageFullscreenActivity;
import com.cyvivik.feedget.learning.utils.IntentUtils;
import com.cyvivik.feedget.learning.utils.PreferencesHelper;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.garrino.genericak.ui.fragments.YoutubePageFragment;
import com.ravenfeld.easyvideoplayer.EasyVideoPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;


/**
 * A lesson opened from the lessons page of the home screen (SIO contest, subject Réseaux).
 */
@RunWith(BtsTestRunner.class)
public class LessonDetailTest {

    /**
     * Application content resolver, used only by isRead to query the user lesson table directly.
     */
    private ContentResolver resolver;
    /**
     * Kept so rotationKeepsTheLessonOnScreen can recreate the activity built in setup.
     */
    private ActivityController<GenericAKLessonDetailActivity> controller;
    private GenericAKLessonDetailActivity lesson;

    @Before
    public void openFirstLessonOfNetworks() {
        // as the contest chooser does before starting the next screen
        PrefUtils.Global.saveContest(GAKConfigurator.GAK_CONFIGURATOR.getContestTree().getNode("Bts_Sio"));
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The contest is saved before the home screen is built, so the home screen's lists belong
        // to that contest.
        GAKHomeActivity home = Robolectric.buildActivity(GAKHomeActivity.class).setup().get();
        idle();
        // The three taps go menu entry, subject, lesson, each searched under the root view passed
        // in.
        tap(home.findViewById(R.id.navigation_view), "Lessons");
        tap(home.findViewById(R.id.fragmentContainer), "Réseaux");
        tap(home.findViewById(R.id.fragmentContainer), "Le modèle OSI");
        // Under Robolectric, starting an activity only records the intent. The lesson activity is
        // therefore built by hand from it, after checking that it targets the lesson screen.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(GenericAKLessonDetailActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(GenericAKLessonDetailActivity.class, intent).setup();
        lesson = controller.get();
        idle();
    }

    private ViewPager pager() {
        return (ViewPager) lesson.findViewById(R.id.pager);
    }

    private View page(int position) {
        // Asks the adapter for the fragment at a position instead of walking the pager's children,
        // so the page is found by position whatever order the children are in.
        return ((Fragment) pager().getAdapter().instantiateItem(pager(), position)).getView();
    }

    /** The HTML shown by the lesson page at this pager position. */
    private String html(int position) {
        WebView webView = (WebView) page(position).findViewById(R.id.webview);
        // The shadow records the last loadDataWithBaseURL call, and `.data` is the HTML string
        // passed to it. The check is on what the page was given to render.
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    /** Opens a lesson of Cryptographie as its list item does. */
    private void openCryptographyLesson(int lessonId) {
        // The new activity replaces `lesson` but not `controller`, so a later `recreate()` would
        // still act on the networks lesson.
        lesson = Robolectric.buildActivity(GenericAKLessonDetailActivity.class, IntentUtils.getLessonIntent(5, lessonId))
                .setup().get();
        idle();
    }

    private int isRead(int lessonId) {
        Cursor c = resolver.query(LearningContract.UserLessonTable.CONTENT_URI, new String[]{"is_read"},
                "lesson_fk_id=?", new String[]{String.valueOf(lessonId)}, null);
        // -1 means the table has no row for the lesson, which differs from 0, a row that is
        // unread. For example, lesson 2 gives -1 until it is swiped to.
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
        // Opening lesson 1 stores 1 in its row.
        assertEquals(1, isRead(1));
        // the next lesson is built beside it, unseen: not read
        assertEquals(-1, isRead(2));

        Intent opened = null;
        // Scans every broadcast sent through the application and keeps the last one with the open
        // action and lesson id 1. Only its presence is asserted.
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
        // Smooth scroll to the second page. The idle after it lets the page change run, and that
        // is what marks lesson 2 as read.
        pager().setCurrentItem(1, true);
        idle();

        assertEquals(1, pager().getCurrentItem());
        assertTrue(html(1), html(1).contains("L'ADRESSAGE IPV4"));
        assertEquals(1, isRead(2));
    }

    @Test
    public void rotationKeepsTheLessonOnScreen() {
        pager().setCurrentItem(1, true);
        idle();

        // `recreate()` destroys and rebuilds the activity through saved state, so `lesson` and the
        // pager are fetched again from the new instance.
        lesson = controller.recreate().get();
        idle();

        assertEquals(1, pager().getCurrentItem());
        assertTrue(html(1), html(1).contains("L'ADRESSAGE IPV4"));
    }

    @Test
    public void textSizeChosenInTheDialogIsStoredAndApplied() {
        // Default size 10. Picking item 4, whose label starts with "160", stores 16, and the HTML
        // then carries `font-size:160%`: the stored value times ten, as a percentage.
        assertEquals(10, PreferencesHelper.getLessonTextSize(lesson));
        shadowOf(lesson).clickMenuItem(R.id.menu_change_font);
        idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView sizes = dialog.getListView();
        assertTrue(sizes.getAdapter().getItem(4).toString().startsWith("160"));
        // Clicks position 4 (id 4) with no item view, as the dialog's list listener expects.
        sizes.performItemClick(null, 4, 4);
        idle();

        assertEquals(16, PreferencesHelper.getLessonTextSize(lesson));
        assertTrue(html(0), html(0).contains("font-size:160%"));
    }

    @Test
    public void linkedQuizzesButtonOpensTheQuizzesOfTheLesson() {
        View button = lesson.findViewById(R.id.linked_quiz_bt);
        // Visible because this lesson has linked quizzes.
        assertTrue(button.isShown());
        button.performClick();
        idle();

        View quizzes = lesson.findViewById(R.id.fragmentContainer);
        // The quizzes show in the lesson activity's own fragment container, not in a new activity.
        assertNotNull(find(quizzes, "Réseaux : les fondamentaux"));
        assertNotNull(find(quizzes, "Start"));
    }

    @Test
    public void tappingTheImageOfTheLessonOpensItFullScreenUntilTapped() throws Exception {
        WebView webView = (WebView) page(0).findViewById(R.id.webview);
        // where the lesson's <img src="../images/schema_lan.png"> resolves
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE,
                "file:///android_asset/medias/sio/images/schema_lan.png"));
        webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));

        Intent intent = shadowOf(lesson).getNextStartedActivity();
        assertEquals(MediaUrlImageFullscreenActivity.class.getName(), intent.getComponent().getClassName());
        MediaUrlImageFullscreenActivity fullscreen = Robolectric.buildActivity(MediaUrlImageFullscreenActivity.class, intent)
                .setup().get();
        SubsamplingScaleImageView image = (SubsamplingScaleImageView) fullscreen.findViewById(R.id.image_fullscreen);
        // Waits at most 400 rounds of idle plus 5 ms, about two seconds, and stops as soon as the
        // image has loaded.
        for (int i = 0; i < 400 && !image.hasImage(); i++) {      // Glide decodes on its own threads
            idle();
            Thread.sleep(5);
        }
        assertTrue(image.hasImage());

        image.performClick();
        // A single tap on the fullscreen image finishes the activity.
        assertTrue(fullscreen.isFinishing());
    }

    @Test
    public void lessonWithAVideoPlaysItInPlaceOfTheText() {
        // Every data source reports a 1000 ms duration and no preparation delay, so the shadow
        // player can prepare at once.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });
        openCryptographyLesson(10);

        View page = page(pager().getCurrentItem());
        // A video lesson's page has no WebView.
        assertNull(page.findViewById(R.id.webview));
        // The player is the first child of the page's first child.
        EasyVideoPlayer player = (EasyVideoPlayer) ((ViewGroup) ((ViewGroup) page).getChildAt(0)).getChildAt(0);
        // started: the player keeps the screen on while it plays
        assertTrue(player.getKeepScreenOn());
    }

    @Test
    public void youtubeVideoAboveTheLessonReportsThatThePlayerServiceIsMissing() {
        openCryptographyLesson(6);
        assertTrue(html(pager().getCurrentItem()), html(pager().getCurrentItem()).contains("Symétrique"));

        ViewPager videos = (ViewPager) lesson.findViewById(R.id.youtube_pager);
        // This lesson has exactly one video above its text.
        assertEquals(1, videos.getAdapter().getCount());
        YoutubePageFragment video = (YoutubePageFragment) videos.getAdapter().instantiateItem(videos, 0);
        video.getView().findViewById(R.id.youtube_thumbnail_background).performClick();
        idle();

        // The expected text is the error_youtube_global string formatted with the missing player
        // service result.
        assertEquals(lesson.getString(R.string.error_youtube_global, "SERVICE_MISSING"), ShadowToast.getTextOfLatestToast());
    }
}
