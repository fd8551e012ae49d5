package com.garrino.gak.entities;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.configuration.ConfigException;
import com.garrino.genericak.utils.PrefUtils;

/**
 * This class represent a declaration of an entity.
 * In this class must be defined :
 * <ul>
 * <li>the id use in theme</li>
 * <li>the object containing business configuration parsed from theme</li>
 * <li>these configuration type. Each Entity must have its own configuration object in order to parse a part of all configuration</li>
 * <li>the entity usage</li>
 * </ul>
 */
public abstract class EntityDescription<T extends EntityConfig> {
    /**
     * attribute use in config theme that define this entity
     */
    public abstract int getAttr();

    /**
     * configuration of this entity, generally "extending" {@link EntityConfig}
     */
    private T config;

    /**
     * configuration object type that should be instantiated when parsing a new entity.
     */
    public abstract Class<T> getConfigType();

    /**
     * Called when entity should be started.
     */
    public abstract void loadAndStartEntity();

    /**
     * @param entity the class you want to compare to this entity class
     * @return true if entity match this entity class
     */
    public boolean is(Class entity) {
        // Exact class comparison, so a subclass of the given class does not match.
        return getClass() == entity;
    }

    /**
     * @return the configuration for this entity
     * @throws ConfigException when no configuration found for this entity
     */
    public T getConfig() throws ConfigException {
        // Config stays null until parseConfig has run, so callers must parse before reading it.
        if (config == null)
            throw new ConfigException("need a configuration in theme for " + getAttrName()
                    + " in theme " + PrefUtils.Global.getCurrentContestNode().getPathWithDot());
        return config;
    }

    private String getAttrName() {
        // Resolves the attribute id to its resource name for the error message.
        return GAKConfigurator.GAK_CONFIGURATOR.getAppContext().getResources().getResourceName(getAttr());
    }

    public void parseConfig(int parentTheme) {
        try {
            // Each call replaces any previous config with a new instance; the type needs an
            // accessible no-argument constructor.
            this.config = getConfigType().newInstance();
            config.parse(parentTheme);
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
