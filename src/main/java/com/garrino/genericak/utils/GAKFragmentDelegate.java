/*
 * Coordinates fragment navigation for an activity across two containers. One is a root container
 * in the activity's fragment manager, whose fragment can stack further screens in its own child
 * manager. The other is a fullscreen container whose screens sit on the activity back stack. The
 * public show methods resolve a fragment by tag, reusing an existing one or instantiating the
 * class, then either add it with a back-stack entry or replace the root outright. Back presses go
 * first to a visible fullscreen screen, otherwise to the top child or the active pager page, and
 * fall back to popping the matching back stack.
 */
package com.garrino.genericak.utils;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.garrino.gak.ui.home.pages.PageFragment;
import com.garrino.genericak.R;
import com.garrino.genericak.ui.fragments.GAKPagerSlidingTabFragment;
import com.garrino.genericak.ui.home.NavigatorActivity;

public class GAKFragmentDelegate {

    /**
     * Implemented by fragments that want the first claim on a back press; returning true stops the
     * delegate from popping a back stack.
     */
    public interface BackListener {
        boolean onBackPressed();
    }

    /**
     * Lets the top fragment supply the toolbar title read by getTitleFromTopFragment.
     */
    public interface TitlePublisher {
        CharSequence getTitle();
    }

    public interface ToolbarUpdater {
        void onUpdate();
    }

    private ToolbarUpdater toolbarUpdater;

    /**
     * One listener instance is registered on both the activity manager and the current root's
     * child manager, so any push or pop in either refreshes the toolbar; toolbarUpdater must be
     * non-null.
     */
    private final FragmentManager.OnBackStackChangedListener backStackListener =
            new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    toolbarUpdater.onUpdate();
                }
            };
    /**
     * The child manager the listener is attached to, kept so the listener can be detached when the
     * root fragment changes.
     */
    private FragmentManager listenedChildFragmentManager;

    private AppCompatActivity activity;
    private NavigatorActivity navigatorActivity;
    private int fragmentContainerId;
    private int fragmentFullscreenContainerId;
    /**
     * Set once the first root replacement has run.
     */
    private boolean hasAlreadyFragment = false;

    public GAKFragmentDelegate(AppCompatActivity activity,
                               NavigatorActivity navigatorActivity,
                               int fragmentContainerId,
                               int fragmentFullscreenContainerId,
                               ToolbarUpdater toolbarUpdater) {
        this.fragmentContainerId = fragmentContainerId;
        this.fragmentFullscreenContainerId = fragmentFullscreenContainerId;
        this.activity = activity;
        this.navigatorActivity = navigatorActivity;
        this.toolbarUpdater = toolbarUpdater;
    }

    public GAKFragmentDelegate(AppCompatActivity activity,
                               NavigatorActivity navigatorActivity,
                               int fragmentContainerId,
                               ToolbarUpdater toolbarUpdater) {
        // Passes -1 as the fullscreen container id.
        this(activity, navigatorActivity, fragmentContainerId, -1, toolbarUpdater);
    }

    public void addFullscreenFragment(Fragment beloFragment,
                                      Class<? extends Fragment> screenClass,
                                      @Nullable Bundle fragmentArgs) {
        showFullscreenFragment(beloFragment, screenClass, fragmentArgs);
    }

    private void showFullscreenFragment(Fragment beloFragment,
                                        Class<? extends Fragment> fullscreenClass,
                                        @Nullable Bundle fragmentArgs) {
        Fragment fullscreenFragment = getFragment(fullscreenClass, fragmentArgs);
        // Links the pair both ways only when both sides implement the interfaces; this also runs
        // for an already-added fragment, which refreshes the link.
        if (fullscreenFragment instanceof FullscreenFragment && beloFragment instanceof BelowFullscreenFragment) {
            ((FullscreenFragment) fullscreenFragment).setBelowFragment((BelowFullscreenFragment) beloFragment);
            ((BelowFullscreenFragment) beloFragment).setFullscreenFragment((FullscreenFragment) fullscreenFragment);
        }

        // A fragment found by tag that is already attached is not added a second time.
        if (fullscreenFragment.isAdded()) {
            return;
        }

        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        addTopFragment(transaction,
                fullscreenFragment,
                fragmentFullscreenContainerId,
                getFragmentTag(fullscreenClass, fragmentArgs));

    }

    public void showFragment(Class<? extends Fragment> screenClass,
                             @Nullable Bundle fragmentArgs,
                             boolean shouldAdd) {
        // Clears any fullscreen screens first so the new screen is not left hidden beneath them.
        popAllFullscreenFragments();
        showFragment(screenClass, fragmentArgs, fragmentContainerId, shouldAdd);
    }

    private void showFragment(Class<? extends Fragment> screenClass,
                              @Nullable Bundle fragmentArgs,
                              @IdRes int containerViewId,
                              boolean shouldAdd) {
        Fragment fragment = getFragment(screenClass, fragmentArgs);
        if (fragment != null) {
            // The up arrow shows only for pushed screens, not for a new root.
            navigatorActivity.setHomeAsUp(shouldAdd);
            innerShowFragment(fragment, getFragmentTag(screenClass, fragmentArgs), containerViewId, shouldAdd);
        }
    }

    private void innerShowFragment(Fragment fragment,
                                   String tagName,
                                   @IdRes int containerViewId,
                                   boolean shouldAdd) {
        FragmentTransaction transaction;

        if (shouldAdd) {
            // Pushed screens go into the root fragment's child manager, so they stack inside it
            // and a back press pops them there. Without a root they fall back to the activity
            // manager, where they count toward hasFullscreenFragmentVisible.
            Fragment parentFragment = activity.getSupportFragmentManager().findFragmentById(fragmentContainerId);

            if (parentFragment != null) {
                transaction = parentFragment.getChildFragmentManager().beginTransaction();
            }
            else {
                transaction = activity.getSupportFragmentManager().beginTransaction();
            }

            addTopFragment(transaction, fragment, containerViewId, tagName);
        }
        else {
            // A root replacement gets no back-stack entry, so a back press never returns to the
            // previous root.
            transaction = activity.getSupportFragmentManager().beginTransaction();
            replaceRootFragment(transaction, fragment, containerViewId, tagName);
        }
        // Re-registered after every show because the root may have changed, and with it the child
        // manager to listen on.
        initToolbarUpdater();
    }

    private void addTopFragment(FragmentTransaction transaction,
                                Fragment fragment,
                                @IdRes int containerViewId,
                                String tagName) {
        // The entering screen slides in from the bottom and slides back out on pop; the back-stack
        // entry name equals the tag. A commit allowing state loss can be dropped if the activity
        // state has already been saved.
        transaction.setCustomAnimations(R.anim.slide_in_bottom, 0, 0, R.anim.slide_out_bottom)
                .addToBackStack(tagName)
                .add(containerViewId, fragment, tagName)
                .commitAllowingStateLoss();
    }

    private void replaceRootFragment(FragmentTransaction transaction,
                                     Fragment fragment,
                                     @IdRes int containerViewId,
                                     String tagName) {
        // The first root goes in without animation; later replacements slide in from the top.
        if (hasAlreadyFragment) {
            transaction.setCustomAnimations(R.anim.abc_slide_in_top, 0);
        }
        transaction.replace(containerViewId, fragment, tagName);

        transaction.commitAllowingStateLoss();

        // Runs the commit now so the updater and later lookups by container id see the new root.
        getActivityFragmentManager().executePendingTransactions();
        toolbarUpdater.onUpdate();
        hasAlreadyFragment = true;
    }

    /**
     * Call after restoration. The fullscreen and below links are object references, so they are
     * rebuilt from the tag the fullscreen screen reports. The below screen must be present in the
     * root's child manager under that tag.
     */
    public void onRestoreInstanceState() {
        initToolbarUpdater();

        Fragment fragment = getFullscreenFragment();
        if (fragment != null && fragment instanceof FullscreenFragment) {
            FullscreenFragment fullscreenFragment = (FullscreenFragment) fragment;
            String belowTag = fullscreenFragment.getBelowFragmentTag();
            BelowFullscreenFragment belowFragment = (BelowFullscreenFragment) getChildFragmentManager().findFragmentByTag(belowTag);
            fullscreenFragment.setBelowFragment(belowFragment);
            belowFragment.setFullscreenFragment(fullscreenFragment);
        }

    }

    private void initToolbarUpdater() {

        FragmentManager activityFragmentManager = activity.getSupportFragmentManager();
        // Removing the listener first keeps it from being registered twice on the same manager.
        activityFragmentManager.removeOnBackStackChangedListener(backStackListener);
        activityFragmentManager.addOnBackStackChangedListener(backStackListener);

        if (listenedChildFragmentManager != null) {
            listenedChildFragmentManager.removeOnBackStackChangedListener(backStackListener);
        }
        FragmentManager childFragmentManager = getChildFragmentManager();
        listenedChildFragmentManager = childFragmentManager;
        if (childFragmentManager != null) {
            childFragmentManager.addOnBackStackChangedListener(backStackListener);
        }
    }

    public void popAllFullscreenFragments() {
        // Pops activity entries one at a time and synchronously, so each pass lowers the count and
        // the loop ends when the stack is empty.
        while (hasFullscreenFragmentVisible()) {
            FragmentManager fragmentManager = getActivityFragmentManager();
            fragmentManager.popBackStackImmediate();
        }
    }

    public boolean onBackPressed() {
        boolean onBackPressedConsumed;

        // Any entry on the activity back stack counts as a visible fullscreen screen.
        if (hasFullscreenFragmentVisible()) {
            onBackPressedConsumed = onBackPressedFullscreen();
        }
        else {
            onBackPressedConsumed = onBackPressedRegular();
        }
        return onBackPressedConsumed;
    }

    private boolean onBackPressedFullscreen() {
        Fragment fragment;
        boolean onBackPressedConsumed = false;

        fragment = getFullscreenFragment();
        if (fragment instanceof BackListener) {
            onBackPressedConsumed = ((BackListener) fragment).onBackPressed();
        }

        if (!onBackPressedConsumed) {
            // A press that is not consumed pops the activity back stack, closing the fullscreen
            // screen.
            onBackPressedConsumed = popBackStack(getActivityFragmentManager());
        }

        return onBackPressedConsumed;
    }

    private boolean onBackPressedRegular() {
        Fragment fragment;
        boolean onBackPressedConsumed = false;

        fragment = getTopFragment();
        Fragment rootFragment = null;

        // When nothing is pushed in the child manager and the root is a pager, the active page
        // gets the press. The root itself is tried when that page is not a listener or the root is
        // not a pager. When a pushed screen exists, the root is never asked.
        if (fragment == null) {
            rootFragment = getRootFragment();
            if (rootFragment instanceof GAKPagerSlidingTabFragment) {
                fragment = ((GAKPagerSlidingTabFragment) rootFragment).getActiveFragment();
            }
        }

        if (fragment instanceof BackListener) {
            onBackPressedConsumed = ((BackListener) fragment).onBackPressed();
        }
        else if (rootFragment != null && rootFragment instanceof BackListener) {
            onBackPressedConsumed = ((BackListener) rootFragment).onBackPressed();
        }

        if (!onBackPressedConsumed) {
            // Returns false when the child stack is empty or no root exists, which leaves the
            // press to the caller.
            onBackPressedConsumed = popBackStack(getChildFragmentManager());
        }

        return onBackPressedConsumed;
    }

    private boolean popBackStack(FragmentManager fragmentManager) {
        boolean onBackPressedConsumed = false;

        if (fragmentManager != null) {
            onBackPressedConsumed = fragmentManager.popBackStackImmediate();
        }
        return onBackPressedConsumed;
    }

    private FragmentManager getChildFragmentManager() {
        Fragment fragment = getRootFragment();
        // Null when no root fragment is in the container.
        return fragment != null ? fragment.getChildFragmentManager() : null;
    }

    private FragmentManager getActivityFragmentManager() {
        return activity.getSupportFragmentManager();
    }

    private int getTopBackStackEntryCount() {
        int entryCount = 0;
        FragmentManager fragmentManager = getChildFragmentManager();

        if (fragmentManager != null) {
            entryCount = fragmentManager.getBackStackEntryCount();
        }

        return entryCount;
    }

    private int getBackStackEntryCount() {

        return activity.getSupportFragmentManager().getBackStackEntryCount();

    }

    private Fragment getFragment(Class screenClass, Bundle fragmentArgs) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(
                getFragmentTag(screenClass, fragmentArgs)
        );
        if (fragment == null) {
            // The lookup covers only the activity manager; a miss, including a screen pushed into
            // a child manager, creates a new instance with the given arguments.
            fragment = Fragment.instantiate(activity, screenClass.getCanonicalName(), fragmentArgs);
        }
        return fragment;
    }

    @NonNull
    private String getFragmentTag(Class screenClass, Bundle fragmentArgs) {
        // A KEY_FRAGMENT_TAG string in the arguments overrides the class's simple name, so two
        // instances of one class can coexist under distinct tags.
        return fragmentArgs == null ? screenClass.getSimpleName() : fragmentArgs.getString("KEY_FRAGMENT_TAG", screenClass.getSimpleName());
    }

    public Fragment getRootFragment() {
        return activity.getSupportFragmentManager().findFragmentById(fragmentContainerId);
    }

    public Fragment getFullscreenFragment() {
        return activity.getSupportFragmentManager().findFragmentById(fragmentFullscreenContainerId);
    }

    public FullscreenFragment getFullscreenFragment(Class className) {
        // Uses the default tag, so a screen shown under a custom KEY_FRAGMENT_TAG is not found
        // here.
        return (FullscreenFragment) activity.getSupportFragmentManager().findFragmentByTag(getFragmentTag(className, null));
    }

    public Fragment getTopFragment() {
        Fragment fragment;
        FragmentManager fragmentManager = getChildFragmentManager();

        if (fragmentManager != null) {
            // Pushed screens use the same container id inside the root's layout, so this returns
            // the most recently added one. When no root exists, the fallback also returns null.
            fragment = fragmentManager.findFragmentById(fragmentContainerId);
        }
        else {
            fragment = getRootFragment();
        }

        return fragment;
    }

    public CharSequence getTitleFromSelectedFragment(String pagerTagName) {
        CharSequence charSequence;
        // Returns null when no fragment is registered under the tag.
        GAKPagerSlidingTabFragment pagerSlidingTabFragment = (GAKPagerSlidingTabFragment) activity.getSupportFragmentManager().findFragmentByTag(pagerTagName);
        if (pagerSlidingTabFragment != null) {
            charSequence = pagerSlidingTabFragment.getCurrentPageTitle();
        }
        else charSequence = null;

        return charSequence;
    }

    public CharSequence getTitleFromTopFragment() {
        Fragment topFragment;
        CharSequence titleCharSequence = null;

        topFragment = getTopFragment();
        if (topFragment != null && topFragment instanceof TitlePublisher) {
            titleCharSequence = ((TitlePublisher) topFragment).getTitle();
        }
        return titleCharSequence;
    }

    public boolean hasTopFragmentVisible() {
        // True when the root's child manager holds at least one pushed screen.
        return getTopBackStackEntryCount() > 0;
    }

    public boolean hasFullscreenFragmentVisible() {
        return getBackStackEntryCount() > 0;
    }

    public void updateElevationAppBar() {
        GAKPagerSlidingTabFragment fragment = (GAKPagerSlidingTabFragment) getRootFragment();
        boolean pagerHasCustomAppBar = fragment.hasCustomAppBar();

        PageFragment fragmentToUpdate;
        if (hasTopFragmentVisible()) {
            fragmentToUpdate = (PageFragment) getTopFragment();
        } else {
            fragmentToUpdate = (PageFragment) getRootFragment();
        }
        // The support library reports a pushed screen's back stack change once before adding it
        // (and again after): the first report finds no top fragment yet.
        if (fragmentToUpdate == null) {
            return;
        }

        boolean innerFragmentHasCustomAppBar = fragmentToUpdate.hasCustomAppBar();

        // Elevation stays on only when neither the pager nor the target fragment has its own app
        // bar; either one having it turns elevation off.
        if (pagerHasCustomAppBar) {
            fragmentToUpdate.enableElevationActionBar(false);
        }
        else {
            if (innerFragmentHasCustomAppBar) {
                fragmentToUpdate.enableElevationActionBar(false);
            } else {
                fragmentToUpdate.enableElevationActionBar(true);
            }
        }
    }
}
