/*
 * Drives the app's start flow screen by screen under Robolectric. Each step builds the next
 * activity from the intent the previous one started, so the tests pass through the same sequence
 * of screens a device would show. The tests check the contest chooser, the home drawer, tabs and
 * title, back navigation and recreation. Expected drawer and tab titles come from the home
 * configuration, while contest names and past-paper links are checked as literal values.
 */
package com.garrino.bts;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.widget.TextView;

import com.garrino.bts.configurator.BtsConfigurator;
import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.configuration.HomeConfig;
import com.garrino.gak.configuration.home.NavigationItem;
import com.garrino.gak.configuration.home.PageDescription;
import com.garrino.gak.contestChooser.activities.ContestChooserActivity;
import com.garrino.gak.media.downloader.MediaDownloadActivity;
import com.garrino.genericak.R;
import com.garrino.genericak.ui.activities.GAKHomeActivity;
import com.garrino.genericak.ui.activities.GAKSplashActivity;
import com.garrino.genericak.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static com.garrino.bts.Screens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(BtsTestRunner.class)
public class StartFlowTest {

    /**
     * Builds the activity class named in the intent's component, takes it through setup to a
     * resumed, visible state, and draws a second of frames. The intent must name its component
     * explicitly.
     */
    private static ActivityController<? extends Activity> start(Intent intent) throws Exception {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        settle(controller.get());
        return controller;
    }

    /**
     * The intent the device would use to open the app, resolved from this package's launcher
     * activity.
     */
    private static Intent launcher() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /**
     * Takes the next activity started from this one and fails unless it is the expected class.
     * Robolectric removes it from the started list, so a second call sees the one after it.
     */
    private static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Clicks the row at this child index, which equals the contest's list position only while the
     * list is at its top. The chooser must finish after the choice.
     */
    private static void chooseContest(Activity chooser, int position) {
        RecyclerView list = (RecyclerView) chooser.findViewById(R.id.contestList);
        list.getChildAt(position).performClick();
        settle(chooser);
        assertTrue(chooser.isFinishing());
    }

    /**
     * Repeats the first-run path from splash to chooser to home with the contest at this position.
     * It returns the home controller so a test can recreate it.
     */
    private static ActivityController<? extends Activity> homeWithContest(int position) throws Exception {
        Activity splash = start(launcher()).get();
        Activity chooser = start(next(splash, ContestChooserActivity.class)).get();
        chooseContest(chooser, position);
        return start(next(chooser, GAKHomeActivity.class));
    }

    private static NavigationView drawer(Activity home) {
        return (NavigationView) home.findViewById(R.id.navigation_view);
    }

    /**
     * Runs the item's action through the menu, as selecting it in the drawer would, and then
     * settles the screen.
     */
    private static void tapDrawerItem(Activity home, int index) {
        Menu menu = drawer(home).getMenu();
        menu.performIdentifierAction(menu.getItem(index).getItemId(), 0);
        settle(home);
    }

    /**
     * Returns the index of the first checked drawer item, or -1 when no item is checked.
     */
    private static int checkedItemIndex(Activity home) {
        Menu menu = drawer(home).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isChecked()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Tab labels in order. A page without a TabLayout gives an empty list, which equals pageTitles
     * of an item that has no page descriptions.
     */
    private static List<String> tabs(Activity home) {
        TabLayout tabLayout = (TabLayout) home.findViewById(R.id.tabLayout);
        List<String> result = new ArrayList<>();
        for (int i = 0; tabLayout != null && i < tabLayout.getTabCount(); i++) {
            result.add(String.valueOf(tabLayout.getTabAt(i).getText()));
        }
        return result;
    }

    private static List<String> pageTitles(NavigationItem item) {
        List<String> result = new ArrayList<>();
        for (Object page : item.getPageDescriptions()) {
            result.add(((PageDescription) page).getTitle());
        }
        return result;
    }

    @Test
    public void freshInstallChoosesAContestThenLandsOnHomeAndASecondStartGoesStraightHome() throws Exception {
        Activity splash = start(launcher()).get();
        assertTrue(splash instanceof GAKSplashActivity);
        Activity chooser = start(next(splash, ContestChooserActivity.class)).get();
        RecyclerView list = (RecyclerView) chooser.findViewById(R.id.contestList);
        // SIO is first and NDRC second, and the chooseContest indices 0 and 1 in this class rely
        // on that order.
        assertEquals("SIO", ((TextView) list.getChildAt(0).findViewById(R.id.contestTypeItemName)).getText().toString());
        assertEquals("NDRC", ((TextView) list.getChildAt(1).findViewById(R.id.contestTypeItemName)).getText().toString());

        chooseContest(chooser, 0);
        assertEquals("SIO", PrefUtils.Global.getCurrentContestNode().getInformationSheet().getName());
        Activity home = start(next(chooser, GAKHomeActivity.class)).get();

        HomeConfig homeConfig = GAKConfigurator.GAK_CONFIGURATOR.getHomeConfig();
        // The checked drawer item, the tabs and the activity title must all follow the item
        // configured to show on launch.
        NavigationItem first = homeConfig.getNavigationItems().get(homeConfig.getNavigationItemToDisplayOnLaunch());
        assertEquals(homeConfig.getNavigationItemToDisplayOnLaunch(), checkedItemIndex(home));
        assertEquals(pageTitles(first), tabs(home));
        assertEquals(first.getTitle(), String.valueOf(home.getTitle()));
        RecyclerView page = (RecyclerView) home.findViewById(R.id.recyclerView);
        assertTrue(page.getAdapter().getItemCount() > 0);

        // With a contest now chosen, a new launch goes from the splash straight to home without
        // showing the chooser.
        Activity secondSplash = start(launcher()).get();
        next(secondSplash, GAKHomeActivity.class);
    }

    @Test
    public void homeDrawerIsBuiltFromTheConfiguredItemsAndBackReturnsToTheFirstPageBeforeLeaving() throws Exception {
        Activity home = homeWithContest(0).get();
        List<String> titles = new ArrayList<>();
        Menu menu = drawer(home).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(String.valueOf(menu.getItem(i).getTitle()));
        }
        List<String> configured = new ArrayList<>();
        for (NavigationItem item : GAKConfigurator.GAK_CONFIGURATOR.getHomeConfig().getNavigationItems()) {
            configured.add(item.getTitle());
        }
        assertEquals(configured, titles);

        DrawerLayout drawerLayout = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        // Until the user has seen it, the drawer opens with home; back closes it first
        assertTrue(drawerLayout.isDrawerOpen(GravityCompat.START));
        home.onBackPressed();
        settle(home);
        assertFalse(drawerLayout.isDrawerOpen(GravityCompat.START));

        // Moves to the second configured item, so that back has a page to return to.
        tapDrawerItem(home, 1);
        NavigationItem lessons = GAKConfigurator.GAK_CONFIGURATOR.getHomeConfig().getNavigationItems().get(1);
        assertEquals(1, checkedItemIndex(home));
        assertEquals(pageTitles(lessons), tabs(home));

        // Back from another page returns to item 0 and keeps home open. Only the next back
        // finishes the activity.
        home.onBackPressed();
        settle(home);
        assertEquals(0, checkedItemIndex(home));
        assertFalse(home.isFinishing());
        home.onBackPressed();
        settle(home);
        assertTrue(home.isFinishing());
    }

    @Test
    public void recreatedHomeKeepsTheSelectedPage() throws Exception {
        ActivityController<? extends Activity> controller = homeWithContest(0);
        tapDrawerItem(controller.get(), 1);
        NavigationItem lessons = GAKConfigurator.GAK_CONFIGURATOR.getHomeConfig().getNavigationItems().get(1);

        // Recreation passes through saved instance state. The drawer, which opened on first
        // launch, must stay closed afterwards.
        controller.recreate();
        settle(controller.get());
        Activity home = controller.get();
        assertEquals(1, checkedItemIndex(home));
        assertEquals(pageTitles(lessons), tabs(home));
        assertEquals(lessons.getTitle(), String.valueOf(home.getTitle()));
        assertFalse(((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void switchingContestFromMyContestPageReturnsToTheChooser() throws Exception {
        Activity home = homeWithContest(0).get();
        // The past-paper link follows the chosen contest and is checked again after the switch.
        assertEquals("bts-sio", BtsConfigurator.BTS_CONFIGURATOR.getPastPaperConfig().getLink());
        Menu menu = drawer(home).getMenu();
        int myContest = -1;
        // Finds the my-contest item by its shown title rather than by a fixed index. If several
        // items match, the last one wins.
        for (int i = 0; i < menu.size(); i++) {
            if (home.getString(com.garrino.bts.R.string.home_nav_my_contest).equals(String.valueOf(menu.getItem(i).getTitle()))) {
                myContest = i;
            }
        }
        tapDrawerItem(home, myContest);
        assertEquals("BTS SIO", ((TextView) home.findViewById(R.id.contestName)).getText().toString());
        // The switch finishes home, and the next started activity must be the chooser.
        home.findViewById(R.id.contestSwitch).performClick();
        settle(home);
        assertTrue(home.isFinishing());

        Activity chooser = start(next(home, ContestChooserActivity.class)).get();
        chooseContest(chooser, 1);
        // NDRC's media are downloaded, so its media waiter comes before home
        next(chooser, MediaDownloadActivity.class);
        // The new choice is saved, and the past-paper link moves to NDRC's.
        assertEquals("NDRC", PrefUtils.Global.getCurrentContestNode().getInformationSheet().getName());
        assertEquals("bts-ndrc", BtsConfigurator.BTS_CONFIGURATOR.getPastPaperConfig().getLink());
    }
}
