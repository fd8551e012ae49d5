/*
 * Renders the about page from the about config. It shows an optional header image and one
 * title-and-description row per configured item, appended in array order under
 * R.id.contentContainer.
 */
package com.garrino.genericak.ui.home.pages;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.configuration.home.PageConfig;
import com.garrino.gak.configuration.home.pages.AboutConfig;
import com.garrino.gak.configuration.home.pages.about.AboutItem;
import com.garrino.gak.ui.home.pages.ConfiguredPageFragment;
import com.garrino.genericak.R;

public class AboutFragment extends ConfiguredPageFragment {

    private LayoutInflater inflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for buildAboutItem, which runs later from onViewCreated; onCreateView must run
        // first or this field is null.
        this.inflater = inflater;
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AboutConfig aboutConfig = GAKConfigurator.GAK_CONFIGURATOR.getHomeConfig().getPageConfig().getAboutConfig();
        initHeader(view, aboutConfig);
        initContent(view, aboutConfig);
    }

    private void initHeader(View root, AboutConfig aboutConfig) {
        int headerImageResId = aboutConfig.getHeaderImageResId();
        // -1 marks no header image; the ImageView then keeps whatever the layout gives it.
        if (headerImageResId != -1) {
            ImageView headerImage = root.findViewById(R.id.headerImage);
            headerImage.setImageResource(headerImageResId);
        }
    }

    private void initContent(View root, AboutConfig aboutConfig) {
        LinearLayout contentContainer = root.findViewById(R.id.contentContainer);
        // An empty item array leaves the container with only its layout content.
        for (AboutItem aboutItem : aboutConfig.getAboutItemArray())
            contentContainer.addView(buildAboutItem(aboutItem, contentContainer));
    }

    private View buildAboutItem(AboutItem aboutItem, LinearLayout container) {
        // attachToRoot is false, so the row gets layout params from container but is attached only
        // by the addView in initContent.
        View result = inflater.inflate(R.layout.item_about, container, false);
        ((TextView)result.findViewById(R.id.title)).setText(aboutItem.getTitle());
        ((TextView)result.findViewById(R.id.description)).setText(aboutItem.getDescription());
        return result;
    }

    @Override
    protected boolean neededConfigExist(PageConfig pageConfig) {
        // The page needs an about config; this reports whether PageConfig holds one.
        return pageConfig.hasAboutConfig();
    }

    @Override
    protected String getConfigParamName() {
        // Names the entry this page needs as a path through the configuration objects.
        return "HomeConfig > PageConfig > aboutConfig";
    }
}
