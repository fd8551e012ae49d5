/*
 * Builds the admin endpoint URLs for user passwords, password reset and locales from the Keycloak
 * auth server URL. Each one swaps the last "auth" in that URL for its own path.
 */
package com.garrino.api.cyvivikAuth.auth;

import com.garrino.oss.authentication.auth.model.keycloak.client.KeycloakConfig;
import com.google.api.client.http.GenericUrl;

public class AuthUrls {

    public static GenericUrl userPasswordUrl( KeycloakConfig config ){

        return new GenericUrl( replaceLastAuth( config.getAuthServerUrl(), "admin/user/userpass" ) );
    }
    public static GenericUrl resetPasswordUrl( KeycloakConfig config ){

        return new GenericUrl( replaceLastAuth( config.getAuthServerUrl(), "admin/user/resetpassword" ) );
    }
    public static GenericUrl localesUrl( KeycloakConfig config ){

        return new GenericUrl( replaceLastAuth( config.getAuthServerUrl(), "admin/locales" ) );
    }

    private static String replaceLastAuth( String url, String replacement ){
        int i = url.lastIndexOf("auth");
        if( i < 0 ){
            return url;
        }
        return url.substring(0, i) + replacement + url.substring(i + "auth".length());
    }
}
