/*
 * Builds and runs the home screen's side navigation drawer. Its header and menu items come from
 * the home configuration, and choosing an item either opens an external share, apps or review
 * screen or shows a page through the home navigator. initAfterSetContent must run first, after the
 * activity content is set: it looks up the drawer views and creates drawerToggle, which almost
 * every other method uses. loadFirstFragment picks the starting item on a fresh launch.
 * onSaveInstance, onRestoreInstanceState and onPostCreate carry the checked items and the
 * indicator state across recreation, and setHomeAsUp animates the toggle icon between burger and
 * arrow.
 */
package com.garrino.genericak.utils;

import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.configuration.home.NavigationItem;
import com.garrino.gak.configuration.home.PageDescription;
import com.garrino.gak.ui.home.pages.PageFragment;
import com.garrino.genericak.R;
import com.garrino.genericak.ui.activities.GAKHomeActivity;
import com.garrino.genericak.ui.fragments.GAKPagerSlidingTabFragment;
import com.garrino.genericak.ui.fragments.NavigationItemPagerTabFragment;
import com.garrino.genericak.ui.home.GAKHomeNavigator;
import com.garrino.genericak.ui.home.GAKNavDelegate;

import java.util.ArrayList;

public class GAKNavDrawerDelegate implements GAKNavDelegate {

    /**
     * Bundle keys for the list of checked menu positions and for whether the drawer indicator,
     * rather than the up arrow, was showing.
     */
    private static final String STATE_SELECTED_POSITION = "STATE_SELECTED_POSITION";
    private static final String DRAWER_INDICATOR_STATE = "DRAWER_INDICATOR_STATE";

    protected GAKHomeActivity activity;

    protected DrawerLayout drawerLayout;
    protected NavigationView navDrawer;
    protected ActionBarDrawerToggle drawerToggle;
    protected ValueAnimator burgerAnim;
    private GAKHomeNavigator homeNavigator;


    public GAKNavDrawerDelegate(GAKHomeActivity activity, GAKHomeNavigator homeNavigator) {
        this.activity = activity;
        this.homeNavigator = homeNavigator;
    }

    @Override
    public void initAfterSetContent() {
        // initDrawer must come first, because initDrawerToggle reads drawerLayout, which
        // initDrawer assigns.
        initDrawer();
        initDrawerToggle();
    }

    @Override
    public void loadFirstFragment(Bundle savedInstanceState) {
        // Runs only on a fresh launch. After recreation no page is shown and the drawer is not
        // opened here; the checked items come back through onRestoreInstanceState instead.
        if (savedInstanceState == null) {
            autoCheckFirstItem();
            checkUserLearnedNavDrawer();
        }
    }

    /**
     * Picks the first checked item if there is one, otherwise the configured launch value, which
     * is used as a menu position and not as an item id. For example, with nothing checked and a
     * launch value of 2, the third menu item is shown.
     */
    private void autoCheckFirstItem() {

        MenuItem menuItem;
        int firstItemPosition = findFirstSelectedPosition();
        if (firstItemPosition == -1) {
            int itemToLaunch = GAKConfigurator.GAK_CONFIGURATOR.getHomeConfig().getNavigationItemToDisplayOnLaunch();
            menuItem = navDrawer.getMenu().getItem(itemToLaunch);
        } else {
            menuItem = navDrawer.getMenu().getItem(firstItemPosition);
        }

        showFragment(menuItem);
    }

    private void checkItem(MenuItem menuItem) {
        if (menuItem != null) {
            menuItem.setChecked(true);
        }
    }

    /**
     * Finds the NavigationItem again by the menu item's id. An item with exactly one page whose
     * class is a GAKPagerSlidingTabFragment is shown directly with that page's default bundle.
     * Every other item, whether it has several pages or one plain page, is wrapped in
     * NavigationItemPagerTabFragment with a bundle built from the whole item. The check mark moves
     * and the toolbar updates only when a class was found.
     */
    private void showFragment(MenuItem menuItem) {
        NavigationItem navigationItem = GAKConfigurator.GAK_CONFIGURATOR.getHomeConfig().getNavigationItemById(menuItem.getItemId());

        Class<? extends PageFragment> screenClass;
        Bundle bundle;

        if (navigationItemIsPager(navigationItem.getPageDescriptions())) {
            PageDescription pageDescription = navigationItem.getPageDescriptions().get(0);
            screenClass = pageDescription.getPageClass();
            bundle = pageDescription.retrieveDefaultBundle();
        } else {
            screenClass = NavigationItemPagerTabFragment.class;
            bundle = NavigationItemPagerTabFragment.buildBundle(navigationItem);
        }

        if (screenClass != null) {
            changeCheckedItem(menuItem);
            homeNavigator.showFragment(screenClass, bundle, false);
            homeNavigator.updateToolbar();
        }
    }

    /**
     * True only for a single page whose class is GAKPagerSlidingTabFragment or a subclass of it;
     * an empty list gives false.
     */
    private boolean navigationItemIsPager(ArrayList<PageDescription> pageDescriptions) {
        return pageDescriptions.size() == 1 && GAKPagerSlidingTabFragment.class.isAssignableFrom(pageDescriptions.get(0).getPageClass());
    }

    /**
     * Unchecking everything first keeps at most one item checked from this path, so the first
     * checked position is the item currently shown.
     */
    private void changeCheckedItem(MenuItem menuItem) {
        unCheckAllItems();
        checkItem(menuItem);
    }

    private void unCheckAllItems() {
        for (int i = 0; i < navDrawer.getMenu().size(); i++) {
            navDrawer.getMenu().getItem(i).setChecked(false);
        }
    }

    ///////////////////// Initialization of the Drawer's Toggle ////////////////////////////////////

    private void initDrawerToggle() {
        // The toggle listens to drawer slides so its icon follows the drawer. Its navigation click
        // listener handles taps while the indicator is off and the up arrow shows, and sends them
        // to the activity's back handling.
        drawerToggle = buildActionBarDrawerToggle();
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        setAnimationBurger();
    }

    /**
     * Subclasses can override this to supply their own toggle.
     */
    @NonNull
    protected GAKActionBarDrawerToggle buildActionBarDrawerToggle() {
        return new GAKActionBarDrawerToggle(activity, drawerLayout);
    }

    /**
     * Sets up a linear 200 ms animator from 0 to 1 whose value goes to onDrawerSlide as a fake
     * slide offset, so 0 draws the burger and 1 the arrow while the drawer itself stays still.
     * start plays burger to arrow and reverse plays arrow to burger.
     */
    private void setAnimationBurger() {
        burgerAnim = ValueAnimator.ofFloat(0, 1);
        burgerAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float aux = (float) valueAnimator.getAnimatedValue();
                drawerToggle.onDrawerSlide(drawerLayout, aux);
            }

            @Override
            protected void finalize() throws Throwable {
                super.finalize();
            }
        });

        burgerAnim.setInterpolator(new LinearInterpolator());
        burgerAnim.setDuration(200);
    }

    ///////////////////// Init Drawer //////////////////////////////////////////////////////////////

    private void initDrawer() {
        // These ids must be in the layout from getLayoutId, which is why this runs only once the
        // content is set.
        drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        navDrawer = (NavigationView) activity.findViewById(R.id.navigation_view);

        initHeader();

        buildMenuItems();

        navDrawer.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                return handleItemSelection(menuItem);
            }
        });
    }

    /**
     * The header image is always taken from the config. The title is shown only when the
     * configured title is not empty; otherwise it is set to GONE so it takes no space.
     */
    private void initHeader() {
        View headerLayout = navDrawer.inflateHeaderView(R.layout.view_drawer_header);

        ((ImageView) headerLayout.findViewById(R.id.headerImage)).setImageResource(GAKConfigurator.GAK_CONFIGURATOR.getHomeConfig().getDrawerHeaderImageResId());

        if (!TextUtils.isEmpty(GAKConfigurator.GAK_CONFIGURATOR.getHomeConfig().getDrawerHeaderTitle())) {
            ((TextView) headerLayout.findViewById(R.id.headerTitle)).setText(GAKConfigurator.GAK_CONFIGURATOR.getHomeConfig().getDrawerHeaderTitle());
        } else {
            headerLayout.findViewById(R.id.headerTitle).setVisibility(View.GONE);
        }
    }

    private void buildMenuItems() {
        Menu menu = navDrawer.getMenu();
        for (NavigationItem navigationItem : GAKConfigurator.GAK_CONFIGURATOR.getHomeConfig().getNavigationItems()) {
            addMenuItem(menu, navigationItem);
        }

    }

    /**
     * Each item gets its configured group and id with order 0, so items appear in the order of
     * getNavigationItems. The id is the key showFragment uses to find the NavigationItem again.
     */
    private void addMenuItem(Menu menu, NavigationItem navigationItem) {
        MenuItem addedItem = menu.add(navigationItem.getGroup(), navigationItem.getId(), 0, navigationItem.getTitle());
        if (navigationItem.hasIcon()) {
            addedItem.setIcon(navigationItem.getIconResId());
        }
    }

    /**
     * Three fixed ids open external screens and leave the checked item and the page unchanged; any
     * other id goes to showFragment. The drawer closes in every case, and returning true marks the
     * selection as handled.
     */
    private boolean handleItemSelection(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == R.id.NavigationItemActivityIdShareApp) {
            activity.startActivity(GenericAKIntentUtils.getShareApplicationIntent(activity));
        } else if (id == R.id.NavigationItemActivityIdOurApps) {
            activity.startActivity(GenericAKIntentUtils.getOurApplicationsIntent(activity));
        } else if (id == R.id.NavigationItemActivityIdComment) {
            Intent send = GenericAKIntentUtils.getReviewAppIntent(activity);
            // If no app can take the chooser, a long toast is shown instead.
            try {
                activity.startActivityForResult(Intent.createChooser(send, activity.getString(R.string.mail_title_dialog)), 2);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(activity, R.string.send_message_application_error, Toast.LENGTH_LONG).show();
            }
        } else {
            showFragment(menuItem);
        }
        drawerLayout.closeDrawers();
        return true;
    }

    @Override
    public void setHomeAsUp(boolean upState) {
        startBurgerAnimation(upState);
        drawerToggle.setDrawerIndicatorEnabled(!upState);
    }

    /**
     * Animates only on a real change: toward the arrow while the indicator is still on, and back
     * to the burger while it is off. setHomeAsUp calls this before flipping the indicator because
     * the check reads the old state, so a repeated call with the same value does nothing.
     */
    private void startBurgerAnimation(boolean upState) {
        if (upState && drawerToggle.isDrawerIndicatorEnabled()) {
            burgerAnim.start();
        } else if (!upState && !drawerToggle.isDrawerIndicatorEnabled()) {
            burgerAnim.reverse();
        }
    }

    /**
     * Opens the drawer at the start edge on launch for as long as isUserHasLearnedDrawer(false)
     * reports false.
     */
    private void checkUserLearnedNavDrawer() {
        if (!PrefUtils.Global.isUserHasLearnedDrawer(false)) {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /**
     * Positions are menu indexes saved by findSelectedPositions, so they match only while the menu
     * is built in the same order as when it was saved.
     */
    private void restoreSelectedPositions(ArrayList<Integer> poss) {
        Menu menu = navDrawer.getMenu();
        unCheckAllItems();
        for (int i = 0; i < poss.size(); i++) {
            menu.getItem(poss.get(i)).setChecked(true);
        }
    }

    private ArrayList<Integer> findSelectedPositions() {
        Menu menu = navDrawer.getMenu();
        final int nb = menu.size();
        ArrayList<Integer> poss = new ArrayList<>();
        for (int i = 0; i < nb; ++i) {
            if (menu.getItem(i).isChecked())
                poss.add(i);
        }
        return poss;
    }

    /**
     * Returns the index of the first checked item, or -1 when none is checked.
     */
    private int findFirstSelectedPosition() {
        Menu menu = navDrawer.getMenu();
        int position = -1;
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isChecked()) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Linear search by item id; returns null when no item has that id.
     */
    private MenuItem findItemByItemId(int menuId) {
        MenuItem item = null;
        Menu menu = navDrawer.getMenu();
        for (int i = 0; i < menu.size(); ++i) {
            if (menu.getItem(i).getItemId() == (menuId)) {
                return menu.getItem(i);
            }
        }
        return item;
    }

    @Override
    public void onSaveInstance(Bundle outState) {
        ArrayList<Integer> poss = findSelectedPositions();
        // The positions key is written only when something is checked, which is why
        // onRestoreInstanceState tests containsKey.
        if (poss.size() > 0)
            outState.putIntegerArrayList(STATE_SELECTED_POSITION, poss);
        outState.putBoolean(DRAWER_INDICATOR_STATE, drawerToggle.isDrawerIndicatorEnabled());
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState.containsKey(STATE_SELECTED_POSITION)) {
            restoreSelectedPositions(savedInstanceState.getIntegerArrayList(STATE_SELECTED_POSITION));
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        // syncState matches the icon to the drawer's open or closed state. The saved indicator
        // flag is applied after it so that a restored up arrow stays.
        drawerToggle.syncState();

        if (savedInstanceState != null) {
            drawerToggle.setDrawerIndicatorEnabled(savedInstanceState.getBoolean(DRAWER_INDICATOR_STATE));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return drawerToggle.onOptionsItemSelected(item);
    }

    @Override
    public boolean onBackPressed() {
        // Consumes back only to close an open drawer; false lets the activity handle back itself.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return true;
        }
        return false;
    }

    @Override
    public void showHomeFragment() {
        // The home entry is always the first menu item, at position 0.
        MenuItem homeFragment = navDrawer.getMenu().getItem(0);
        showFragment(homeFragment);
    }

    @Override
    public boolean isHomeItemSelected() {
        Menu menu = navDrawer.getMenu();
        final int nb = menu.size();
        // An empty menu counts as home not selected.
        if (nb > 0) {
            if (menu.getItem(0).isChecked()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public CharSequence getTitleFromCurrentHomeAccessPoint() {
        return navDrawer.getMenu().getItem(findFirstSelectedPosition()).getTitle();
    }

    @Override
    public void clickOnDrawerItemByItemId(int menuId) {
        // Choosing the item that is already selected does nothing. Any other id goes through the
        // same path as a tap, including closing the drawer.
        if (getSelectedItemId() != menuId) {
            handleItemSelection(findItemByItemId(menuId));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_gak_home;
    }

    @Override
    public int getSelectedItemId() {
        return navDrawer.getMenu().getItem(findFirstSelectedPosition()).getItemId();
    }
}
