/*
 * Extracts a single root id for the node page from a style resource; when parse gets -1 the id
 * stays 0.
 */
package com.garrino.gak.configuration.home.pages;

import android.content.res.TypedArray;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.configuration.others.ConfigHelper;
import com.garrino.genericak.R;

public class NodeConfig {

    private int idRoot;

    private NodeConfig() {
    }

    public static NodeConfig parse(int nodeConfigId) {
        NodeConfig result = new NodeConfig();

        if (nodeConfigId != -1) {
            TypedArray a = GAKConfigurator.GAK_CONFIGURATOR.getContestThemedContext().obtainStyledAttributes(nodeConfigId, R.styleable.HomeConfig_PageConfig_NodeConfig);

            // This is read with needInt rather than with a default, and the label gives the
            // attribute's place in the configuration.
            result.idRoot = ConfigHelper.needInt(a, R.styleable.HomeConfig_PageConfig_NodeConfig_idRoot, "HomeConfig > PageConfig > NodeConfig > idRoot");

            a.recycle();
        }

        return result;
    }

    public int getIdRoot() {
        return idRoot;
    }

}
