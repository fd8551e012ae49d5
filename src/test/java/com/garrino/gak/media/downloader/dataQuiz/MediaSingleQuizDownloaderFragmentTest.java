/*
 * Opens quiz 1 of the NDRC contest against a local media server that serves a folder of test
 * resources, and checks that the quiz's media files end up byte for byte in the app's files
 * folder. The first case then follows the quiz to its third question and checks that Glide is
 * given those stored files. The second case makes the server fail one request and checks the
 * failure dialog, and that retrying asks the server only once more. Each test starts the server
 * and saves the contest before open builds the screen. Settle runs the started quiz and media
 * service intents at once, so later checks see finished downloads.
 */
package com.garrino.gak.media.downloader.dataQuiz;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.request.GenericRequest;

import com.cyvivik.feedget.learning.ui.MediaDownloadFailedDialogFragment;
import com.cyvivik.feedget.learning.ui.adapter.QuestionCursorAdapter;
import com.garrino.bts.BtsTestRunner;
import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.media.downloader.MediaDownloadService;
import com.garrino.genericak.R;
import com.garrino.genericak.services.GAKQuizService;
import com.garrino.genericak.ui.access.GAKQuizAccessDelegate;
import com.garrino.genericak.ui.activities.learning.GenericAKQuizDetailActivity;
import com.garrino.genericak.utils.PrefUtils;
import com.garrino.stubs.media.MediaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.garrino.bts.Screens.find;
import static com.garrino.bts.Screens.idle;
import static com.garrino.bts.Screens.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The NDRC contest downloads each quiz's media when the quiz opens, from the media server the
 * configuration names (https://cdn.example/prod/quiz-medias/ndrc).
 */
@RunWith(BtsTestRunner.class)
public class MediaSingleQuizDownloaderFragmentTest {

    /** The media of NDRC quiz 1: its own, its questions', answers' and explanations'. */
    private static final String[] QUIZ_ONE_MEDIA = {"relation_client.png", "parcours_client.png", "chat.png",
            "courrier.png", "catalogue.png"};

    /**
     * Root folder of everything the server serves; assertQuizMediaStored compares each downloaded
     * file with its copy under this folder.
     */
    private File mServed;
    private MediaServer mServer;
    private GenericAKQuizDetailActivity mActivity;

    @Before
    public void startServer() throws Exception {
        // toURI and new File only work while the resources are plain files on disk; a jar URI
        // would make the File constructor throw.
        mServed = new File(getClass().getResource("/servers/media").toURI());
        mServer = new MediaServer(mServed);
        mServer.start("/servers/server.p12", "changeit");
        // The contest is saved before open builds any screen, so the quiz and media folder used
        // are the NDRC ones.
        PrefUtils.Global.saveContest(GAKConfigurator.GAK_CONFIGURATOR.getContestTree().getNode("Bts_Ndrc"));
    }

    @After
    public void stopServer() {
        // JUnit runs this after every test, passed or failed, so each test starts its own server.
        mServer.stop();
    }

    @Test
    public void quizStoresItsMediaFromTheServerThenShowsThem() throws Exception {
        open();

        // Open has already settled, so every download has finished and the files can be checked
        // before any question is shown.
        assertQuizMediaStored();
        // The downloader fragment is looked up by its class name as tag; it is absent once the
        // media are stored.
        assertNull(mActivity.getSupportFragmentManager().findFragmentByTag(MediaSingleQuizDownloaderFragment.class.getName()));
        mActivity.findViewById(R.id.instructions_start_bt).performClick();
        settle();
        assertNotNull(find(mActivity.getWindow().getDecorView(), "Que signifie le sigle CRM ?"));
        // question 3 shows a picture and three answers in pictures: Glide is handed the stored files
        answerAndNext("Customer Relationship Management");
        // Two answers and two sub-question steps bring the pager to question 3.
        answerAndNext("Le taux de réclamation");
        List<String> shown = new ArrayList<String>();
        for (ImageView image : images(page(), new ArrayList<ImageView>())) {
            // Glide keeps its request as the image's tag, and the private model field of that
            // request holds whatever was passed to load.
            Field model = GenericRequest.class.getDeclaredField("model");
            model.setAccessible(true);
            // String.valueOf gives text whether the model is a File or a String, and "null"
            // instead of an exception when there is no model.
            shown.add(String.valueOf(model.get(image.getTag())));
        }
        // Sorted because the order of images in the view tree need not be alphabetical; the stored
        // list below is already in that order.
        Collections.sort(shown);
        List<String> stored = new ArrayList<String>();
        // Four of the five quiz media; relation_client.png is not on this page.
        for (String name : new String[]{"catalogue.png", "chat.png", "courrier.png", "parcours_client.png"}) {
            stored.add(new File(mediaFolder(), name).getAbsolutePath());
        }
        assertEquals(stored, shown);
    }

    /**
     * Depth-first walk that adds every view with the media_image id to out and returns the same
     * list, so a caller can pass a new list and use the result directly.
     */
    private static List<ImageView> images(View view, List<ImageView> out) {
        if (view.getId() == R.id.media_image) {
            out.add((ImageView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                images(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    private View page() {
        // Only the current pager page is searched, so text and images on neighbouring pages kept
        // by the pager cannot match.
        ViewPager pager = (ViewPager) mActivity.findViewById(R.id.question_pager);
        return ((QuestionCursorAdapter) pager.getAdapter()).getFragment(pager.getCurrentItem()).getView();
    }

    /** Picks the answer, then validates its part and goes on (NDRC is validated by sub question). */
    private void answerAndNext(String answer) {
        // Pick, validate, next: each tap is settled before the next, because a tap can start a
        // service whose result changes the page.
        for (String text : new String[]{answer, mActivity.getString(R.string.validate),
                mActivity.getString(R.string.next_sub_question)}) {
            tap(page(), text);
            settle();
        }
    }

    @Test
    public void serverErrorShowsTheFailedDialogAndRetryFetchesWhatIsMissing() throws Exception {
        // The first request answers 503, so one of the five quiz media is missing after open.
        mServer.failNext(1, 503);
        open();

        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(find(dialog, mActivity.getString(R.string.media_download_failed_dialog_title)));
        // Four of five files are stored despite the failure.
        assertEquals(4, mediaFolder().list().length);
        // Request count before retry, to show that retry sends exactly one more.
        int asked = mServer.requests().size();

        tap(dialog, mActivity.getString(R.string.retry));
        settle();

        // One extra request: the retry fetches only the missing file, not all five again.
        assertEquals(asked + 1, mServer.requests().size());
        assertQuizMediaStored();
        assertNull(mActivity.getSupportFragmentManager().findFragmentByTag(MediaDownloadFailedDialogFragment.TAG));
        assertNotNull(mActivity.findViewById(R.id.instructions_start_bt));
    }

    private void open() {
        // The intent the quiz lists would send for quiz 1; the delegate's arguments are taken as
        // they stand.
        Intent intent = new GAKQuizAccessDelegate(null, false, 2, 1, true, -1).getQuizDetailIntent(1, -1, false);
        // setup drives the activity through create, start and resume, and makes it visible.
        mActivity = Robolectric.buildActivity(GenericAKQuizDetailActivity.class, intent).setup().get();
        settle();
    }

    private File mediaFolder() {
        // Local copy of the served folder whose path ends in the same "ndrc/images".
        return new File(mActivity.getFilesDir(), "medias/ndrc/images");
    }

    private void assertQuizMediaStored() throws Exception {
        File served = new File(mServed, "prod/quiz-medias/ndrc/images");
        String[] stored = mediaFolder().list();
        Arrays.sort(stored);
        // Cloned so sorting does not reorder the shared constant.
        String[] expected = QUIZ_ONE_MEDIA.clone();
        Arrays.sort(expected);
        // Same file names first, then the same bytes for each name.
        assertArrayEquals(expected, stored);
        for (String name : QUIZ_ONE_MEDIA) {
            assertArrayEquals(Files.readAllBytes(new File(served, name).toPath()),
                    Files.readAllBytes(new File(mediaFolder(), name).toPath()));
        }
    }

    /** Lets the screens settle, running the quiz and media services on the intents started. */
    private void settle() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        do {
            idle();
            // Drains every started service intent; only the quiz and media services are run, and
            // any other intent is consumed and dropped.
            while ((intent = app.getNextStartedService()) != null) {
                String service = intent.getComponent().getClassName();
                if (GAKQuizService.class.getName().equals(service)) {
                    // Each service is created, handles its one intent and is destroyed, as an
                    // IntentService would do on its own.
                    Robolectric.buildIntentService(GAKQuizService.class, intent).create().handleIntent().destroy();
                } else if (MediaDownloadService.class.getName().equals(service)) {
                    Robolectric.buildIntentService(MediaDownloadService.class, intent).create().handleIntent().destroy();
                }
                idle();
            }
        } while (!shadowOf(Looper.getMainLooper()).isIdle());
    }
}
