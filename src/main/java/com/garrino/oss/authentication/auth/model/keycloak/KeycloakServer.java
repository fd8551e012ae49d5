/*
 * Derives the Keycloak OpenID Connect endpoint URLs from a KeycloakConfig and helps with the
 * authorization-code step. For server URL S and realm R, the issuer is S/realms/R and the token
 * endpoint is S/realms/R/protocol/openid-connect/token. The other endpoints differ only in their
 * last segment.
 */
package com.garrino.oss.authentication.auth.model.keycloak;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.garrino.oss.authentication.auth.model.keycloak.client.KeycloakConfig;
import com.google.api.client.auth.oauth2.ClientParametersAuthentication;

public class KeycloakServer
{
    public final static String AUTH             = "auth";

    public static String getIssuer(KeycloakConfig config) {
        return String.format("%s/realms/%s", config.getAuthServerUrl(), config.realm);
    }

    protected static String getOpenIdConnectBaseUrl(KeycloakConfig config) {
        return getIssuer(config) + "/protocol/openid-connect";
    }

    public static String getAuthenticationEndPointUrl(KeycloakConfig config) {
        return getOpenIdConnectBaseUrl(config) + "/" + AUTH;
    }

    public static String getTokenEndPointUrl(KeycloakConfig config) {
        return getOpenIdConnectBaseUrl(config) + "/token";
    }

    public static String getResponseCodeEndPointUrl(KeycloakConfig config) {
        return getOpenIdConnectBaseUrl(config) + "/oauth/oob";
    }

    public static String getLogoutBaseUrl(KeycloakConfig config) {
        return getOpenIdConnectBaseUrl(config) + "/logout";
    }

    /**
     * Returns null when the URL has no code query parameter.
     */
    public static String extractCode(String url) {
        return Uri.parse(url).getQueryParameter("code");
    }


    /**
     * Sends the client id and secret as request parameters; the secret is null when the config has
     * no credentials.
     */
    @NonNull
    public static ClientParametersAuthentication getClientAuthentication(KeycloakConfig keycloakConfig) {
        return new ClientParametersAuthentication(keycloakConfig.getClientId(), keycloakConfig.getSecret());
    }

}
