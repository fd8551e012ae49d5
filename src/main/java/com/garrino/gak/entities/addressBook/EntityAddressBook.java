package com.garrino.gak.entities.addressBook;

import com.garrino.gak.entities.EntityDescription;

/**
 * Declares attribute id 0, no config type and no start behaviour.
 */
public class EntityAddressBook extends EntityDescription<ConfigAddressBook> {

    @Override
    public int getAttr() {
        return 0;
    }

    @Override
    public Class<ConfigAddressBook> getConfigType() {
        return null;
    }

    @Override
    public void loadAndStartEntity() {

    }
}
