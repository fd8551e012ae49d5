/*
 * Robolectric tests for reporting a question of a running quiz through its menu, with mail
 * delivered to a local stub mail server. Setup starts the server, saves the contest, builds the
 * quiz detail activity for quiz 1, and runs by hand the quiz service that the activity started, so
 * the questions are loaded. `report()` opens the reporter from the visible question's menu.
 * `send()` fills the reason and comment, clicks send and waits for mail. The tests must call
 * `report()` before `send()`, since `send()` reads the view of the reporter fragment already
 * shown.
 */
package com.garrino.genericak.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvivik.feedget.learning.provider.LearningContract;
import com.garrino.bts.BtsTestRunner;
import com.garrino.gak.GAKConfigurator;
import com.garrino.genericak.R;
import com.garrino.genericak.services.GAKQuizService;
import com.garrino.genericak.ui.activities.learning.GenericAKQuizDetailActivity;
import com.garrino.genericak.utils.PrefUtils;
import com.garrino.stubs.mail.MailServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

/**
 * Reporting a question of a running quiz (SIO, quiz 1) through the question's menu.
 */
@RunWith(BtsTestRunner.class)
public class ReporterFragmentTest {

    /**
     * Started before each test and stopped after it. It collects every mail it receives, for the
     * assertions.
     */
    private final MailServer server = new MailServer();
    private GenericAKQuizDetailActivity quiz;

    @Before
    public void openQuiz() throws Exception {
        server.start("/servers/server.p12", "changeit");
        PrefUtils.Global.saveContest(GAKConfigurator.GAK_CONFIGURATOR.getContestTree().getNode("Bts_Sio"));
        Application app = RuntimeEnvironment.getApplication();
        Intent open = new Intent(Intent.ACTION_VIEW, LearningContract.QuizTable.buildQuizUriWithId(1),
                app, GenericAKQuizDetailActivity.class);
        // Cleared before the activity is built, so the next started service is the one this
        // activity started.
        shadowOf(app).clearStartedServices();
        quiz = Robolectric.buildActivity(GenericAKQuizDetailActivity.class, open).setup().get();
        Intent init = shadowOf(app).getNextStartedService();
        // Robolectric does not run started services on its own, so the service is created and
        // given its start command with flags 0 and start id 1.
        Robolectric.buildService(GAKQuizService.class, init).create().startCommand(0, 1);
        idle();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void idle() {
        // 200 rounds of draining the main looper and sleeping 5 ms, about one second. This lets
        // work from other threads post results back to the main thread.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Opens the reporter from the menu of the question on screen; returns that question's id. */
    private int report() {
        Fragment question = null;
        for (Fragment f : quiz.getSupportFragmentManager().getFragments()) {
            // Several question fragments can be attached at once. The user visible hint picks the
            // one on screen, and the last match wins.
            if (f instanceof GenericAKQuestionFragment && f.getUserVisibleHint()) {
                question = f;
            }
        }
        assertNotNull(question);
        // Calls the fragment's menu handler directly with a fake menu item, as a menu tap would.
        question.onOptionsItemSelected(new RoboMenuItem(R.id.menu_content_reporter));
        idle();
        return question.getArguments().getInt("com.cyvivik.feedget.learning.EXTRA_QUESTION_ID");
    }

    private ReporterFragment reporter() {
        return (ReporterFragment) quiz.getSupportFragmentManager().findFragmentByTag(ReporterFragment.TAG);
    }

    private void send(int reason, String comment) throws InterruptedException {
        View dialog = reporter().getView();
        ((Spinner) dialog.findViewById(R.id.reporterReason)).setSelection(reason);
        ((EditText) dialog.findViewById(R.id.reporterMessage)).setText(comment);
        dialog.findViewById(R.id.sendMail).performClick();
        // Waits up to 300 × 10 ms, three seconds, and stops as soon as any mail has arrived. When
        // sending is refused, the full three seconds pass.
        for (int i = 0; i < 300 && server.getMails().isEmpty(); i++) {
            Thread.sleep(10);
        }
        idle();
    }

    /** The shown TextView with this text under v. */
    private static TextView find(View v, String text) {
        // Depth-first search that returns the first match. It only matches TextViews that are
        // shown and whose text is exactly equal.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(text)) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void reportReachesTheMailServerWithTheQuestionReference() throws Exception {
        int questionId = report();
        // Reason 0, "The expected answer is wrong", with no comment.
        send(0, "");

        List<MailServer.Mail> mails = server.getMails();
        assertEquals(1, mails.size());
        assertEquals("contact@bts.example", mails.get(0).to);
        assertEquals("Content report (version 1.0): The expected answer is wrong", mails.get(0).subject);
        String text = mails.get(0).text;
        assertTrue(text, text.contains("Quiz: 1\nQuestion: " + questionId + "\n"));
        assertTrue(text, text.contains("Reason: The expected answer is wrong"));
        assertTrue(text, text.contains("Database: SIO"));
        // After a successful send, the reporter fragment is removed.
        assertNull(reporter());
        assertNotNull(find(quiz.getWindow().getDecorView(), "Thank you, your message has been sent."));
    }

    @Test
    public void otherReasonWithoutACommentIsRefused() throws Exception {
        report();
        Spinner reasons = (Spinner) reporter().getView().findViewById(R.id.reporterReason);
        // "Other" is the last reason in the spinner.
        int other = reasons.getAdapter().getCount() - 1;
        assertTrue(reasons.getAdapter().getItem(other).toString().startsWith("Other"));
        send(other, "");

        assertTrue(server.getMails().isEmpty());
        assertNotNull(reporter());
        // A refused send keeps the reporter open and shows the validation message inside its
        // dialog window.
        assertNotNull(find(reporter().getDialog().getWindow().getDecorView(), "Please describe the problem in a few words."));

        // A second send from the same reporter, now with a comment, goes through.
        send(other, "Picture is blurred");
        assertEquals(1, server.getMails().size());
        assertTrue(server.getMails().get(0).text.contains("Comment: Picture is blurred"));
    }
}
