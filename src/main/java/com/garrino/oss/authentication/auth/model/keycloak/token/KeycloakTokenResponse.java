/*
 * A token endpoint response that parses its id_token and access_token into the Keycloak token
 * types, passing the response's refresh token to both. fetch executes the request and maps the
 * JSON body onto this class. The set overrides only narrow the return types for chaining.
 */
package com.garrino.oss.authentication.auth.model.keycloak.token;

import com.google.api.client.auth.oauth2.TokenRequest;
import com.google.api.client.auth.openidconnect.IdToken;
import com.google.api.client.auth.openidconnect.IdTokenResponse;

import java.io.IOException;

public class KeycloakTokenResponse extends IdTokenResponse {

    /**
     * Overrides the base parser so that callers get an IdTokenWrapper even through the IdToken
     * return type.
     */
    public IdToken parseIdToken() throws IOException {
        return parseIdTokenWrapper();
    }

    /**
     * Routes through withIdToken, which calls the superclass setter, so this override does not
     * call itself.
     */
    public IdTokenResponse setIdToken(String idToken) {
        return withIdToken(idToken);
    }

    public static KeycloakTokenResponse fetch(TokenRequest request) throws IOException {
        return request.executeUnparsed().parseAs(KeycloakTokenResponse.class);
    }

    public KeycloakTokenResponse setAccessToken(String accessToken) {
        return (KeycloakTokenResponse) super.setAccessToken(accessToken);
    }

    public KeycloakTokenResponse setTokenType(String tokenType) {
        return (KeycloakTokenResponse) super.setTokenType(tokenType);
    }

    public KeycloakTokenResponse setExpiresInSeconds(Long expiresInSeconds) {
        return (KeycloakTokenResponse) super.setExpiresInSeconds(expiresInSeconds);
    }

    public KeycloakTokenResponse setRefreshToken(String refreshToken) {
        return (KeycloakTokenResponse) super.setRefreshToken(refreshToken);
    }

    public KeycloakTokenResponse setScope(String scope) {
        return (KeycloakTokenResponse) super.setScope(scope);
    }

    public KeycloakTokenResponse withIdToken(String idToken) {
        return (KeycloakTokenResponse) super.setIdToken(idToken);
    }

    /**
     * Uses the JSON factory held by this response. It only decodes the token; the signature and
     * claims are not checked here.
     */
    public IdTokenWrapper parseIdTokenWrapper() throws IOException {
        return IdTokenWrapper.parse(getFactory(), getIdToken(), getRefreshToken());
    }

    public KeyCloakAccessToken parseAccessToken() throws IOException {
        return KeyCloakAccessToken.parse(getFactory(), getAccessToken(), getRefreshToken());
    }

    public KeycloakTokenResponse set(String fieldName, Object value) {
        return (KeycloakTokenResponse) super.set(fieldName, value);
    }

    public KeycloakTokenResponse clone() {
        return (KeycloakTokenResponse) super.clone();
    }
}
