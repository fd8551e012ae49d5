/*
 * Checks, when the page is created, that the home page configuration contains what a subclass
 * needs. Subclasses define that check and the parameter name, and a failed check throws
 * ConfigException naming the missing parameter.
 */
package com.garrino.gak.ui.home.pages;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.configuration.ConfigException;
import com.garrino.gak.configuration.home.PageConfig;

public abstract class ConfiguredPageFragment extends PageFragment {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!neededConfigExist(GAKConfigurator.GAK_CONFIGURATOR.getHomeConfig().getPageConfig())) {
            throw new ConfigException("Missing " + getConfigParamName());
        }
    }

    protected abstract boolean neededConfigExist(PageConfig pageConfig);

    protected abstract String getConfigParamName();
}
