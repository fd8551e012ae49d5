package com.garrino.gak.entities.addressBook;

import com.garrino.gak.entities.EntityConfig;

/**
 * Parses nothing; this entity reads no theme attributes.
 */
public class ConfigAddressBook implements EntityConfig {
    @Override
    public void parse(int parentTheme) {

    }
}
