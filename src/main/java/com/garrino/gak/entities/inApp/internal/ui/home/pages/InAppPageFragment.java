/*
 * Navigation page that hosts the in-app billing screen as a child fragment and publishes the
 * premium title. It picks the single- or multiple-product screen from the configured product
 * count.
 */
package com.garrino.gak.entities.inApp.internal.ui.home.pages;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.entities.inApp.ConfigInApp;
import com.garrino.gak.entities.inApp.EntityInApp;
import com.garrino.gak.ui.home.pages.PageFragment;
import com.garrino.genericak.R;
import com.garrino.genericak.utils.GAKFragmentDelegate;

public class InAppPageFragment extends PageFragment implements GAKFragmentDelegate.TitlePublisher {
    private static final String TAG = InAppPageFragment.class.getSimpleName();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_in_app, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FragmentManager childFragMan = getChildFragmentManager();
        FragmentTransaction childFragTrans = childFragMan.beginTransaction();

        // Looks up the child by tag first so that, after recreation, the restored child is reused
        // rather than replaced and its state lost.
        InAppBillingBaseFragment inAppDisplayer = (InAppBillingBaseFragment) childFragMan.findFragmentByTag(TAG);
        if (inAppDisplayer == null) {
            inAppDisplayer = getInAppScreenToDisplay();
            childFragTrans.replace(R.id.fragmentInAppContainer, inAppDisplayer, TAG);
            childFragTrans.commit();
        }
    }

    @Override
    public CharSequence getTitle() {
        return getString(R.string.navigationDrawerPremium);
    }

    public InAppBillingBaseFragment getInAppScreenToDisplay() {
        ConfigInApp configInApp = (ConfigInApp)
                GAKConfigurator.GAK_CONFIGURATOR.getEntityConfigured(EntityInApp.class).getConfig();
        // Zero or one configured item selects the single-product screen; two items, for example,
        // select the multiple-product screen.
        return configInApp.getDataConfig().getProductItems().size() <= 1 ?
                new SingleProductInAppBillingFragment() : new MultipleProductInAppBillingFragment();
    }
}
