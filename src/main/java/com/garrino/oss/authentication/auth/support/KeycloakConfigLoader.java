/*
 * Reads the Keycloak client JSON from the app's assets into a KeycloakConfig, using the asset path
 * named by a string resource. Any read or parse error becomes an unchecked RuntimeException, so a
 * missing or bad file makes ApiConfig construction fail.
 */
package com.garrino.oss.authentication.auth.support;

import android.content.Context;
import android.text.TextUtils;

import com.garrino.oss.authentication.R;
import com.garrino.oss.authentication.auth.model.keycloak.client.KeycloakConfig;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.JsonParser;
import com.google.api.client.json.jackson2.JacksonFactory;

import java.io.IOException;
import java.io.InputStreamReader;

public class KeycloakConfigLoader
{
    private final static String TAG = KeycloakConfigLoader.class.getCanonicalName();

    public static KeycloakConfig loadConfig(Context context) {
        InputStreamReader input = openConfigReader(context);
        KeycloakConfig config = null;
        try {
            JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();
            JsonParser jsonParser = jsonFactory.createJsonParser(input);
            // The true argument asks the parser to close once the object is read.
            config = (KeycloakConfig) jsonParser.parse(KeycloakConfig.class, true, null);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return config;
    }

    private static InputStreamReader openConfigReader(Context context) {
        String fileName = context.getString(R.string.keycloakPathAndFileName);
        try {
            return new InputStreamReader(context.getAssets().open(fileName));
        } catch (IOException e) {
            String errorMessage = "Error reading file " + fileName;
            // For the default file name, the message tells the developer to add keycloak.json to
            // assets; other names get a generic message.
            if (TextUtils.equals(fileName, "keycloak.json")) {
                errorMessage = "Provide a keycloak configuration json file " +
                        "in assets, default named : keycloak.json";
            }
            throw new RuntimeException(errorMessage);
        }
    }
}
