package com.garrino.gak.entities;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.configuration.ConfigException;
import com.garrino.genericak.R;

import java.util.HashMap;

/**
 * Builds entity descriptions from manifest meta-data, keyed by each entity's theme attribute.
 */
public class EntityRetriever {

    /**
     * Resolved once when the class loads, so the configurator's app context must already be
     * available.
     */
    private static final String ENTITY_NAME = GAKConfigurator.GAK_CONFIGURATOR.getAppContext().getString(R.string.gakEntityDeclaration);

    /**
     * Retrieve all entities declared in the manifest meta-data whose value is the gakEntityDeclaration string
     */
    public static HashMap<Integer, EntityDescription> parse() {
        HashMap<Integer, EntityDescription> result = new HashMap<>();
        Bundle manifestMetaData = getManifestMetaData(GAKConfigurator.GAK_CONFIGURATOR.getAppContext());
        // A manifest without meta-data yields an empty map.
        if (manifestMetaData != null)
            searchEntityInMetadata(result, manifestMetaData);
        return result;
    }

    private static Bundle getManifestMetaData(Context appContext) {
        try {
            ApplicationInfo info = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // Looks up the app's own package; a failure is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    private static void searchEntityInMetadata(HashMap<Integer, EntityDescription> result, Bundle manifestMetaData) {
        // Each key is taken as a fully qualified class name; only entries whose value equals
        // ENTITY_NAME count.
        for (String metadataKey : manifestMetaData.keySet()) {
            Object metadataValue = manifestMetaData.get(metadataKey);
            if (ENTITY_NAME.equals(metadataValue)) {
                EntityDescription entityDescription = retrieveEntity(metadataKey);
                // If two entities share one attribute, whichever key is visited last replaces the
                // other.
                if (entityDescription != null)
                    result.put(entityDescription.getAttr(), entityDescription);
            }
        }
    }

    private static EntityDescription retrieveEntity(String metadataKey) {
        try {
            return (EntityDescription) Class.forName(metadataKey).newInstance();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException | ClassCastException e) {
            // A non-public constructor, or a class that is not an EntityDescription, surfaces as a
            // configuration error.
            throw new ConfigException(e.toString());
        }
    }
}
