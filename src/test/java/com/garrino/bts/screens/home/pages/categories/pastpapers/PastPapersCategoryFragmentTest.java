/*
 * Robolectric tests of the home screen's past-papers page, backed by a stub past-paper server that
 * is started before each test and stopped after it. openPastPapers saves a contest, builds the
 * home activity and taps "Past papers" in the navigation view. It then polls until the expected
 * text appears, and it must run first because it sets homeController and home for the rest of the
 * test. The list tests read row descriptions and tap categories. The download tests take the
 * service intent a paper tap starts, run PdfDownloadService with it by hand, and then poll for the
 * viewer intent.
 */
package com.garrino.bts.screens.home.pages.categories.pastpapers;

import static com.garrino.bts.Screens.find;
import static com.garrino.bts.Screens.idle;
import static com.garrino.bts.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrino.bts.BtsTestRunner;
import com.garrino.bts.pdf.PdfDownloadService;
import com.garrino.gak.GAKConfigurator;
import com.garrino.genericak.R;
import com.garrino.genericak.ui.activities.GAKHomeActivity;
import com.garrino.genericak.utils.PrefUtils;
import com.garrino.stubs.pastpaper.PastPaperServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

/**
 * The "Past papers" home page: categories with papers from the documents server, a category's
 * papers, downloading one and opening it in a PDF viewer.
 */
@RunWith(BtsTestRunner.class)
public class PastPapersCategoryFragmentTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own stub server.
     */
    private final PastPaperServer server = new PastPaperServer();
    /**
     * Kept besides home so a test can pause, stop and resume the screen.
     */
    private ActivityController<GAKHomeActivity> homeController;
    private GAKHomeActivity home;

    @Before
    public void startServer() throws Exception {
        // Started before the activity is built, so the page's first request finds it.
        server.start("/servers/server.p12", "changeit");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The past-paper page of the contest, once the server's answer is shown or after 5 s. */
    private View openPastPapers(String contest, String expected) throws InterruptedException {
        // Saved before the activity is built, so the home screen starts with this contest chosen.
        PrefUtils.Global.saveContest(GAKConfigurator.GAK_CONFIGURATOR.getContestTree().getNode(contest));
        homeController = Robolectric.buildActivity(GAKHomeActivity.class).setup();
        home = homeController.get();
        idle();
        tap(home.findViewById(R.id.navigation_view), "Past papers");
        View page = home.findViewById(R.id.fragmentContainer);
        // At most 100 rounds of 50 ms, about 5 s, stopping once find returns a view. A null
        // expected never stops early and always waits the full time. The page is returned either
        // way, and the callers' asserts report a miss.
        for (int i = 0; i < 100 && (expected == null || find(page, expected) == null); i++) {
            Thread.sleep(50);
            // Sleeping gives the request time to finish, and idle then lets any result posted to
            // the main looper reach the views.
            idle();
        }
        return page;
    }

    /** The description line of the row holding the shown title. */
    private static String description(View root, String title) {
        View v = find(root, title);
        assertNotNull(title, v);
        // Precondition: the title must sit inside an item_container row, since the climb only
        // stops at that id.
        while (v.getId() != R.id.item_container) {
            v = (View) v.getParent();
        }
        return ((TextView) v.findViewById(R.id.row_desc_tv)).getText().toString();
    }

    @Test
    public void categoryListsItsPapersFromTheServer() throws Exception {
        View page = openPastPapers("Bts_Sio", "Réseaux");
        // The wording is singular for one paper and plural for two.
        assertEquals("2 past papers", description(page, "Réseaux"));
        assertEquals("1 past paper", description(page, "Programmation"));
        assertNull(find(page, "Cybersécurité"));

        tap(page, "Réseaux");

        assertNotNull(find(page, "Sujet E5 2023"));
        assertNotNull(find(page, "Corrigé E5 2023"));
        // Once a category is tapped, only its own papers are shown, so the Programmation paper is
        // absent.
        assertNull(find(page, "Sujet Algorithmique 2022"));
    }

    @Test
    public void downloadedPaperIsStoredAndOpenedInAViewer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent download = tapPaperToDownload();
        // In Robolectric the tap only records a service start. Building the service with the
        // captured intent and calling startCommand (flags 0, start id 1) is what runs the
        // download.
        Robolectric.buildService(PdfDownloadService.class, download).create().startCommand(0, 1);
        // The expected file is in the pdf folder of the app's external files directory, named
        // after the paper.
        File pdf = new File(app.getExternalFilesDir(null), "pdf/sio-algo-2022-sujet.pdf");
        Intent viewer = null;
        // Polls for up to about 5 s until the end of the download starts the viewer activity.
        for (int i = 0; i < 100 && viewer == null; i++) {
            Thread.sleep(50);
            idle();
            viewer = shadowOf(home).getNextStartedActivity();
        }

        assertTrue(pdf.exists());
        // ISO-8859-1 maps each byte to exactly one char, so the raw header bytes are compared
        // as-is.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF-"));
        assertNotNull(viewer);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        // The viewer gets a file-provider content URI, not a file path, so it needs the read grant
        // checked next.
        assertEquals("content://com.garrino.bts.fileprovider/pdf/sio-algo-2022-sujet.pdf", viewer.getData().toString());
        assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void aDownloadThatEndsWhileTheScreenIsAwayNoLongerBlocksItOnReturn() throws Exception {
        Intent download = tapPaperToDownload();

        // The screen is paused and stopped before the download runs, so the download ends while
        // home is in the background.
        homeController.pause().stop();
        Robolectric.buildService(PdfDownloadService.class, download).create().startCommand(0, 1);
        // peek leaves the started activity in the queue, so it only serves as the signal that the
        // download finished.
        for (int i = 0; i < 100 && shadowOf(home).peekNextStartedActivity() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        // Returning to the foreground must hide the download overlay, even though the end was
        // missed while away.
        homeController.start().resume();
        idle();

        assertEquals(View.GONE, home.findViewById(com.garrino.bts.R.id.download_layout).getVisibility());
    }

    /** Taps a paper with the storage permission granted; returns the download it starts. */
    private Intent tapPaperToDownload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted beforehand so that tapping a paper starts the download instead of asking for the
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View page = openPastPapers("Bts_Sio", "Programmation");
        tap(page, "Programmation");
        // Earlier starts are cleared so the next started service and activity come from the paper
        // tap below.
        shadowOf(app).clearStartedServices();
        shadowOf(home).clearNextStartedActivities();
        tap(page, "Sujet Algorithmique 2022");
        Intent download = shadowOf(app).getNextStartedService();
        assertNotNull(download);
        return download;
    }

    @Test
    public void contestWithoutPapersShowsAnEmptyList() throws Exception {
        // With nothing to await, the loop in openPastPapers always waits its full 5 s for the
        // server's answer.
        View page = openPastPapers("Bts_Ndrc", null);
        RecyclerView list = (RecyclerView) ((ViewGroup) page).findViewById(R.id.recyclerView);
        assertNotNull(list);
        // The list exists but has zero rows.
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
