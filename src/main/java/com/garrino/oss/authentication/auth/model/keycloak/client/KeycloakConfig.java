/*
 * Client settings for one Keycloak realm. They are filled by the JSON parser from the config file
 * through the @Key names, or rebuilt from a Bundle written by asBundle.
 */
package com.garrino.oss.authentication.auth.model.keycloak.client;

import android.os.Bundle;

import com.google.api.client.util.Key;

import java.io.Serializable;
import java.util.Arrays;

public class KeycloakConfig implements Serializable
{
    @Key("auth-server-url")
    private String authServerUrl;

    @Key
    public String realm;

    @Key("resource")
    private String clientId;

    @Key("realm-public-key")
    public String realmPublicKey;

    @Key
    public KeycloakCredentials credentials;

    /**
     * The no-argument constructor lets the JSON parser create an instance before it fills the
     * fields.
     */
    public KeycloakConfig() {
    }

    /**
     * A null bundle leaves every field null; credentials stay null unless a KEY_credentials
     * sub-bundle exists.
     */
    public KeycloakConfig(Bundle bundle) {
        if (bundle != null) {
            this.authServerUrl = bundle.getString("KEY_authServerUrl");
            this.realm = bundle.getString("KEY_realm");
            this.clientId = bundle.getString("KEY_clientId");
            this.realmPublicKey = bundle.getString("KEY_realmPublicKey");
            Bundle cred = bundle.getBundle("KEY_credentials");
            if (cred != null) {
                this.credentials = new KeycloakCredentials(cred);
            }
        }
    }
    
    /**
     * extras must be non-null. Credentials are not checked, because they are optional.
     */
    public static boolean isValidExtras(Bundle extras) {
        return extras.keySet().containsAll(
                Arrays.asList("KEY_authServerUrl", "KEY_realm", "KEY_clientId", "KEY_realmPublicKey"));
    }

    public Bundle asBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_authServerUrl", getAuthServerUrl());
        bundle.putString("KEY_realm", realm);
        bundle.putString("KEY_clientId", getClientId());
        bundle.putString("KEY_realmPublicKey", realmPublicKey);
        // The sub-bundle is written only when credentials exist; the Bundle constructor mirrors
        // this.
        if (credentials != null) {
            bundle.putBundle("KEY_credentials", credentials.toBundle());
        }
        return bundle;
    }

    public String getSecret() {
        return credentials != null ? credentials.getSecret() : null;
    }

    public String getAuthServerUrl() {
        return this.authServerUrl;
    }

    public String getClientId() {
        return clientId;
    }

}
