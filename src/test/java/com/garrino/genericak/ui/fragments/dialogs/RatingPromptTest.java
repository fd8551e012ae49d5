/*
 * Drives the SIO contest's home activity under Robolectric against a local mail server, checking
 * when the rating prompt appears and where each rating leads. Building the activity counts as the
 * first use, so rate() cycles it twice more and expects the prompt on the third, then submits the
 * stars. A low rating must open the comment dialog, whose text is mailed; a high one must open the
 * store page. Dialogs, mails and toasts finish on the main looper or arrive later, so steps are
 * followed by idle() and by polling loops with a time limit.
 */
package com.garrino.genericak.ui.fragments.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.cyvivik.feedget.rating.services.CommentService;
import com.cyvivik.feedget.rating.ui.CommentDialogFragment;
import com.cyvivik.feedget.rating.ui.GenericRatingDialogFragment;
import com.garrino.bts.BtsTestRunner;
import com.garrino.gak.GAKConfigurator;
import com.garrino.genericak.R;
import com.garrino.genericak.ui.activities.GAKHomeActivity;
import com.garrino.genericak.utils.PrefUtils;
import com.garrino.stubs.mail.MailServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The rating prompt of the SIO contest (rate entity, every 3 uses of the home screen) and the
 * comment dialog a low rating leads to.
 */
@RunWith(BtsTestRunner.class)
public class RatingPromptTest {

    /**
     * A new server for each test instance. getMails() shows what the app delivered to it.
     */
    private final MailServer server = new MailServer();
    private ActivityController<GAKHomeActivity> home;

    @Before
    public void openHome() throws Exception {
        // Started before the activity is built, so any mail the app sends during the test reaches
        // it. stopServer() stops it after each test.
        server.start("/servers/server.p12", "changeit");
        // The contest is saved before the activity is built, so the home screen starts with the
        // SIO configuration.
        PrefUtils.Global.saveContest(GAKConfigurator.GAK_CONFIGURATOR.getContestTree().getNode("Bts_Sio"));
        home = Robolectric.buildActivity(GAKHomeActivity.class).setup();
        // setup() can leave posted work, such as a prompt shown on resume, still queued on the
        // looper.
        idle();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Idles the main looper a fixed 20 times rather than until it is empty, because work run while
     * idling can post more work that a single pass would leave pending.
     */
    private static void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void useAgain() {
        // A full pause-to-resume cycle makes the home screen count as used once more.
        home.pause().stop().restart().start().resume();
        idle();
    }

    private DialogFragment shown(String tag) {
        DialogFragment f = (DialogFragment) home.get().getSupportFragmentManager().findFragmentByTag(tag);
        // A fragment that is dismissed can still be found by its tag for a while. Requiring
        // isAdded() makes that case count as not shown.
        return f != null && f.isAdded() ? f : null;
    }

    /** Third use: the prompt; rates with this many stars and submits. */
    private void rate(int stars) {
        // Uses one and two must not prompt. After the second useAgain(), the prompt is expected on
        // the third use.
        assertNull(shown(GenericRatingDialogFragment.TAG));
        useAgain();
        assertNull(shown(GenericRatingDialogFragment.TAG));
        useAgain();
        DialogFragment prompt = shown(GenericRatingDialogFragment.TAG);
        assertNotNull(prompt);
        AlertDialog dialog = (AlertDialog) prompt.getDialog();
        ((RatingBar) dialog.findViewById(R.id.dialog_rating_bar)).setRating(stars);
        // The positive button submits the rating. idle() then lets the dialog it leads to appear.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private List<MailServer.Mail> mails() throws InterruptedException {
        // the dialog's button handler runs from the main looper
        idle();
        // Waits at most 300 × 10 ms, about 3 s, and stops as soon as the first mail is there. With
        // no mail at all, the method takes the whole 3 s.
        for (int i = 0; i < 300 && server.getMails().isEmpty(); i++) {
            Thread.sleep(10);
        }
        idle();
        return server.getMails();
    }

    @Test
    public void lowRatingLeadsToTheCommentMailAndNoMorePrompt() throws Exception {
        // Two stars counts as a low rating here, so the comment dialog opens and the store page
        // does not.
        rate(2);
        DialogFragment comment = shown(BadCommentRatingDialogFragment.TAG);
        assertNotNull(comment);
        AlertDialog dialog = (AlertDialog) comment.getDialog();
        ((EditText) dialog.findViewById(R.id.input_comment)).setText("Too many typos");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        List<MailServer.Mail> mails = mails();
        assertEquals(1, mails.size());
        assertEquals("contact@bts.example", mails.get(0).to);
        assertEquals("App comment (version 1.0)", mails.get(0).subject);
        // The mail body is the assertion message, so a failure shows the text that was actually
        // sent.
        assertTrue(mails.get(0).text, mails.get(0).text.contains("Rating: 2\nComment: Too many typos"));
        // the answer comes back on the main looper
        for (int i = 0; i < 300 && ShadowToast.getLatestToast() == null; i++) {
            // The toast is polled the same way as the mail: up to 300 passes, each sleeping 10 ms
            // and then idling.
            Thread.sleep(10);
            idle();
        }
        assertEquals("Thank you, your message has been sent.", ShadowToast.getTextOfLatestToast());
        // A comment that is sent marks the user as never to be asked again.
        assertTrue(PrefUtils.Global.isUserNeverWantRated());
        // Three more uses reach the point where a prompt would show again, so its absence proves
        // that the flag is obeyed.
        for (int i = 0; i < 3; i++) {
            useAgain();
        }
        assertNull(shown(GenericRatingDialogFragment.TAG));
    }

    @Test
    public void emptyCommentIsRefused() throws Exception {
        rate(1);
        AlertDialog dialog = (AlertDialog) shown(BadCommentRatingDialogFragment.TAG).getDialog();
        EditText input = (EditText) dialog.findViewById(R.id.input_comment);
        // The text goes to a non-blank value first and then to spaces, so the check on the input
        // sees a change that ends in blank text.
        input.setText("x");
        input.setText("   ");
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        // The click is made even though the button is disabled, to prove it still sends nothing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(mails().isEmpty());
        // A refused comment must not set the never-ask flag.
        assertFalse(PrefUtils.Global.isUserNeverWantRated());
    }

    /** Nothing in the configured app opens the comment dialog: shown here as its sender would. */
    @Test
    public void commentDialogMailsTheCommentAndTheUsersMail() throws Exception {
        // The fragment gets an empty argument bundle.
        CommentDialogFragment.newInstance(new Bundle()).show(home.get().getSupportFragmentManager(), CommentDialogFragment.TAG);
        idle();
        View dialog = shown(CommentDialogFragment.TAG).getView();
        ((EditText) dialog.findViewById(R.id.dialog_message_et)).setText("Please add more quizzes");
        ((EditText) dialog.findViewById(R.id.dialog_mail_et)).setText("user@mail.example");
        // Clears the services recorded so far, so getNextStartedService() returns the one that the
        // positive button starts.
        shadowOf(home.get().getApplication()).clearStartedServices();
        dialog.findViewById(R.id.dialog_btn_positive).performClick();
        Intent send = shadowOf(home.get().getApplication()).getNextStartedService();
        // Robolectric only records started services, so the recorded intent is handled here by
        // calling the service directly.
        Robolectric.buildIntentService(CommentService.class, send).create().handleIntent();

        List<MailServer.Mail> mails = mails();
        assertEquals(1, mails.size());
        assertEquals("contact@bts.example", mails.get(0).to);
        assertEquals("Please add more quizzes\nuser@mail.example", mails.get(0).text);
    }

    @Test
    public void highRatingOpensTheStorePage() {
        // Five stars must skip the comment dialog and start an activity instead.
        rate(5);
        assertNull(shown(BadCommentRatingDialogFragment.TAG));
        Intent store = shadowOf(home.get()).getNextStartedActivity();
        assertNotNull(store);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store page is addressed by the app's package id on the market scheme.
        assertEquals("market://details?id=com.garrino.bts", store.getDataString());
    }
}
