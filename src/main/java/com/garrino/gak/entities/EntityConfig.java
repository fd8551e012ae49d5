package com.garrino.gak.entities;

public interface EntityConfig {
    /**
     * Fills this configuration from the given theme style resource id; called on a fresh instance.
     */
    void parse(int parentTheme);
}
