/*
 * Wraps the client secret from the JSON credentials object and carries it through a Bundle under
 * KEY_secret.
 */
package com.garrino.oss.authentication.auth.model.keycloak.client;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.google.api.client.util.Key;

import java.io.Serializable;

public class KeycloakCredentials implements Serializable
{
    @Key
    private String secret;

    /**
     * Lets the JSON parser create the object before it sets secret.
     */
    public KeycloakCredentials() {}

    public KeycloakCredentials(@NonNull Bundle bundle) {
        this.secret = bundle.getString("KEY_secret");
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_secret", secret);
        return bundle;
    }

    public String getSecret() {
        return this.secret;
    }

}
