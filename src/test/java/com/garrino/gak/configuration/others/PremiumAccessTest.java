package com.garrino.gak.configuration.others;

import static com.garrino.bts.Screens.idle;
import static com.garrino.bts.Screens.find;
import static com.garrino.bts.Screens.tap;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.garrino.bts.BtsTestRunner;
import com.garrino.gak.GAKConfigurator;
import com.garrino.genericak.R;
import com.garrino.genericak.ui.activities.GAKHomeActivity;
import com.garrino.genericak.ui.activities.learning.GenericAKQuizDetailActivity;
import com.garrino.genericak.utils.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;


/**
 * The premium gate of the SIO contest: locked quizzes, the free quota and the purchase page.
 */
@RunWith(BtsTestRunner.class)
public class PremiumAccessTest {

    private GAKHomeActivity home;

    @Before
    public void chooseContest() {
        PrefUtils.Global.saveContest(GAKConfigurator.GAK_CONFIGURATOR.getContestTree().getNode("Bts_Sio"));
    }

    private View openHome(String navigationItem) {
        home = Robolectric.buildActivity(GAKHomeActivity.class).setup().get();
        idle();
        tap(home.findViewById(R.id.navigation_view), navigationItem);
        return home.findViewById(R.id.fragmentContainer);
    }

    /** The dialog on screen, or null. */
    private static View shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
    }

    /** Whether a quiz was started since the last call (the sign-in check may also ask for a permission). */
    private boolean quizStarted() {
        boolean started = false;
        for (Intent i = shadowOf(home).getNextStartedActivity(); i != null; i = shadowOf(home).getNextStartedActivity()) {
            started |= i.getComponent() != null && i.getComponent().getClassName().equals(GenericAKQuizDetailActivity.class.getName());
        }
        return started;
    }

    /** Scrolls the shown lists to their end (the quiz list opens with the premium offer above the rows). */
    private static void scrollDown(View v) {
        if (v instanceof RecyclerView && v.isShown()) {
            ((RecyclerView) v).scrollBy(0, 10000);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                scrollDown(((ViewGroup) v).getChildAt(i));
            }
        }
        idle();
    }

    @Test
    public void premiumQuizWithoutAccountAsksToSignInAndDoesNotStart() {
        View page = openHome("Quizzes");
        tap(page, "Réseaux");
        scrollDown(page);

        tap(page, "Routage avancé");

        assertNotNull(find(shownDialog(), "Sign in to continue"));
        assertFalse(quizStarted());
    }

    @Test
    public void freeQuizzesPastTheQuotaAskToSignIn() {
        View page = openHome("Quizzes");
        tap(page, "Réseaux");
        for (int i = 0; i < 3; i++) {
            tap(page, "Adressage IP");
            assertTrue(quizStarted());
        }
        assertNull(shownDialog());

        tap(page, "Adressage IP");

        assertNotNull(find(shownDialog(), "Sign in to continue"));
        assertFalse(quizStarted());
        tap(shownDialog(), "Later");
        assertNull(shownDialog());
    }
}
