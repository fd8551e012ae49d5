package com.garrino.genericak.ui.home.pages;

import static com.garrino.bts.Screens.find;
import static com.garrino.bts.Screens.idle;
import static com.garrino.bts.Screens.tap;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.garrino.bts.BtsTestRunner;
import com.garrino.gak.GAKConfigurator;
import com.garrino.genericak.R;
import com.garrino.genericak.ui.activities.GAKHomeActivity;
import com.garrino.genericak.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * The stats page of the NDRC contest, configured with the score charts only (statItems 3, no
 * success per subject panel), on a screen tall enough for every drawer item.
 */
@RunWith(BtsTestRunner.class)
@Config(qualifiers = "h1000dp")
public class GAKMyStatsFragmentTest {

    @Test
    public void statsWithFewerPanelsShowTheEmptyState() {
        PrefUtils.Global.saveContest(GAKConfigurator.GAK_CONFIGURATOR.getContestTree().getNode("Bts_Ndrc"));
        GAKHomeActivity home = Robolectric.buildActivity(GAKHomeActivity.class).setup().get();
        idle();
        tap(home.findViewById(R.id.navigation_view), "My progress");

        View page = home.findViewById(R.id.fragmentContainer);
        assertNotNull(find(page, "No statistics yet: finish a quiz to see your progress."));
        assertNull(page.findViewById(R.id.thematics_list));
    }
}
