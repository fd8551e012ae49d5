/*
 * Describes the login entity to the entity framework: the styleable attribute that holds its
 * configuration, and LoginConfig as the class that parses it.
 */
package com.garrino.gak.entities.login;

import com.garrino.gak.entities.EntityDescription;
import com.garrino.genericak.R;

public class EntityLogin extends EntityDescription<LoginConfig> {

    @Override
    public int getAttr() {
        return R.styleable.GAKConfig_entityLogin;
    }

    @Override
    public Class<LoginConfig> getConfigType() {
        return LoginConfig.class;
    }

    @Override
    public void loadAndStartEntity() {

    }
}
