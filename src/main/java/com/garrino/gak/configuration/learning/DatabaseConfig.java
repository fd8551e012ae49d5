/*
 * Parses the database section of the learning config from a style resource: a required version,
 * content locale and unique id, an optional storage path split into base and end, and an optional
 * provider class name.
 */
package com.garrino.gak.configuration.learning;

import android.content.res.TypedArray;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.configuration.others.ConfigHelper;
import com.garrino.genericak.R;

public class DatabaseConfig {

    private static final String DEFAULT_PATH_BASE = "databases";

    private int version;
    private String contentLocale;
    private int uniqueId;
    private String pathBase;
    private String pathEnd;
    private String providerClassCanonicalName;

    private DatabaseConfig() {}

    public static DatabaseConfig parse(int resId) {
        DatabaseConfig databaseConfig = new DatabaseConfig();

        TypedArray ta = GAKConfigurator.GAK_CONFIGURATOR.getContestThemedContext().obtainStyledAttributes(resId, R.styleable.LearningConfig_DatabaseConfig);

        // Version, locale and unique id are read through ConfigHelper's need helpers, each
        // labelled with its path in the config tree.
        databaseConfig.version = ConfigHelper.needInt(ta, R.styleable.LearningConfig_DatabaseConfig_version,
                "LearningConfig > DatabaseConfig > version");

        databaseConfig.contentLocale = ConfigHelper.needString(ta, R.styleable.LearningConfig_DatabaseConfig_contentLocale,
                "LearningConfig > DatabaseConfig > contentLocale");

        databaseConfig.uniqueId = ConfigHelper.needInt(ta, R.styleable.LearningConfig_DatabaseConfig_uniqueId,
                "LearningConfig > DatabaseConfig > uniqueId");

        // The path parts are optional: the base falls back to "databases" and the end to an empty
        // string.
        databaseConfig.pathBase = ConfigHelper.getString(ta, R.styleable.LearningConfig_DatabaseConfig_pathBase, DEFAULT_PATH_BASE);
        databaseConfig.pathEnd = ConfigHelper.getString(ta, R.styleable.LearningConfig_DatabaseConfig_pathEnd, "");

        // Read straight from the TypedArray, so this stays null when the attribute is absent.
        databaseConfig.providerClassCanonicalName = ta.getString(R.styleable.LearningConfig_DatabaseConfig_providerClassCanonicalName);

        // All values are copied out before recycling, since the TypedArray cannot be used
        // afterwards.
        ta.recycle();

        return databaseConfig;
    }

    public int getVersion() {
        return version;
    }

    public String getContentLocale() {
        return contentLocale;
    }

    public int getUniqueId() {
        return uniqueId;
    }

    public String getPathBase() {
        return pathBase;
    }

    public String getPathEnd() {
        return pathEnd;
    }

    public String getProviderClassCanonicalName() {
        return providerClassCanonicalName;
    }
}
