/*
 * Runs the app's first start under the NDRC contest in Robolectric, through the launcher and the
 * skipped login step, up to MediaDownloadActivity. That screen must have enqueued exactly one
 * download. Each test then plays the system's part: it either copies the URL from a local media
 * server to the request's destination and marks it successful, or marks it failed, and then
 * broadcasts the completion. The success test checks the unpacked files, the removed zip, the
 * stored media version and that a later start goes straight home; the failure test checks the
 * message shown.
 */
package com.garrino.gak.media.downloader;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import com.garrino.bts.BtsTestRunner;
import com.garrino.gak.GAKConfigurator;
import com.garrino.genericak.R;
import com.garrino.genericak.ui.activities.GAKHomeActivity;
import com.garrino.genericak.ui.activities.GAKLoginActivity;
import com.garrino.genericak.utils.PrefUtils;
import com.garrino.stubs.media.MediaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;

import static com.garrino.bts.Screens.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The zip waiter of the NDRC contest, whose category and lesson media are downloaded at first
 * start. Robolectric's DownloadManager keeps the enqueued request but carries nothing out: the
 * test does the system's part (fetches the request's URL from the media server into the request's
 * destination, sets the request's status and broadcasts the completion).
 */
@RunWith(BtsTestRunner.class)
public class MediaDownloadActivityTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    private File mServed;
    private MediaServer mServer;

    @Before
    public void startServer() throws Exception {
        // The served tree comes from test resources, and the expected lesson bytes are read from
        // the same tree.
        mServed = new File(getClass().getResource("/servers/media").toURI());
        mServer = new MediaServer(mServed);
        mServer.start("/servers/server.p12", "changeit");
        // Granted before any activity starts.
        shadowOf(mApp).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Saved before the launcher starts, so the first start runs under this contest.
        PrefUtils.Global.saveContest(GAKConfigurator.GAK_CONFIGURATOR.getContestTree().getNode("Bts_Ndrc"));
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    @Test
    public void firstStartUnpacksTheServedZipIntoTheMediaFolderThenGoesHome() throws Exception {
        Activity waiter = startWaiterFromSplash();
        long id = enqueuedDownload();
        DownloadManager.Request request = shadowDownloadManager().getRequest(id);
        assertEquals("https://cdn.example/prod/medias/ndrc.zip", shadowOf(request).getUri().toString());

        // The zip is written where the request says, which is where the screen expects the manager
        // to put it.
        File zip = new File(shadowOf(request).getDestination().getPath());
        download(shadowOf(request).getUri().toString(), zip);
        // The status is set before the broadcast, since the screen reads it from the manager once
        // it hears of the completion.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        broadcastCompletion(id);

        File lesson = new File(mApp.getFilesDir(), "medias/ndrc/lessons/accueil_client.html");
        assertArrayEquals(Files.readAllBytes(new File(mServed, "prod/medias/ndrc/lessons/accueil_client.html").toPath()),
                Files.readAllBytes(lesson.toPath()));
        assertTrue(new File(mApp.getFilesDir(), "medias/ndrc/images/relation_client.png").exists());
        // Both the downloaded zip and any cache copy are gone after unpacking.
        assertFalse(zip.exists());
        assertFalse(new File(mApp.getCacheDir(), "ndrc.zip").exists());
        assertTrue(waiter.isFinishing());
        assertEquals(GAKHomeActivity.class.getName(), shadowOf(waiter).getNextStartedActivity().getComponent().getClassName());
        // The local media version is now stored as 1.
        assertEquals(1, PrefUtils.ByContest.getContestMediaLocalVersion(-1));

        // A second start, with the media in place, skips the waiter and goes from login straight
        // to home.
        Activity secondSplash = startLauncher();
        assertEquals(GAKHomeActivity.class.getName(), nextAfterLoginStep(secondSplash).getComponent().getClassName());
    }

    /**
     * The reason is the one the download manager gives (Robolectric's answers 0), not -1: the
     * screen hears of the failure from the stored state before the manager's poller does, which
     * is held back here by owning the lock Robolectric's manager takes on each query.
     */
    @Test
    public void failedZipDownloadShowsTheReasonOfTheDownloadManager() throws Exception {
        synchronized (ShadowDownloadManager.class) {
            Activity waiter = startWaiterFromSplash();
            long id = enqueuedDownload();
            // Marked failed with no reason set; the broadcast then runs the screen's handler while
            // this thread still holds the lock.
            shadowOf(shadowDownloadManager().getRequest(id)).setStatus(DownloadManager.STATUS_FAILED);
            broadcastCompletion(id);

            assertEquals(waiter.getString(R.string.media_download_fail, 0),
                    ((TextView) waiter.findViewById(R.id.progress_tv)).getText().toString());
        }
    }

    private Activity startLauncher() throws Exception {
        // The launcher class is read from the package manager rather than named, so the test
        // follows whichever activity the app launches with.
        Intent launcher = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
        Activity splash = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName())
                .asSubclass(Activity.class), launcher).setup().get();
        idle();
        return splash;
    }

    /** The screen after NDRC's login step, which a signed-out user skips. */
    private static Intent nextAfterLoginStep(Activity splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(GAKLoginActivity.class.getName(), next.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(GAKLoginActivity.class, next).setup().get();
        // The later button skips sign-in, after which the activity starts the next screen.
        login.findViewById(R.id.later).performClick();
        idle();
        return shadowOf(login).getNextStartedActivity();
    }

    private Activity startWaiterFromSplash() throws Exception {
        Intent next = nextAfterLoginStep(startLauncher());
        assertEquals(MediaDownloadActivity.class.getName(), next.getComponent().getClassName());
        Activity waiter = Robolectric.buildActivity(MediaDownloadActivity.class, next).setup().get();
        idle();
        return waiter;
    }

    private ShadowDownloadManager shadowDownloadManager() {
        return shadowOf((DownloadManager) mApp.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    private long enqueuedDownload() {
        // Exactly one request must be queued; its id is read from the first row of the manager's
        // own query.
        assertEquals(1, shadowDownloadManager().getRequestCount());
        Cursor cursor = ((DownloadManager) mApp.getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query());
        cursor.moveToFirst();
        long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
        cursor.close();
        return id;
    }

    private void broadcastCompletion(long id) {
        // This is the broadcast the system would send; idle runs the screen's receiver.
        mApp.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
    }

    private static void download(String url, File destination) throws Exception {
        // Parent folders are created first, then the stream is copied in 8 KB chunks until read
        // returns -1.
        destination.getParentFile().mkdirs();
        InputStream in = new URL(url).openStream();
        OutputStream out = new FileOutputStream(destination);
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        out.close();
        in.close();
    }
}
