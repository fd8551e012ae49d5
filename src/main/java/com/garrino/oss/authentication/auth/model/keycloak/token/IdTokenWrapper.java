/*
 * Parses an OpenID Connect ID token into a typed payload that also exposes Keycloak profile
 * claims, and keeps the raw token string and the refresh token next to it. parse is the entry
 * point: it runs the library JWS parser with IdTokenPayload as the payload class. It then copies
 * the header, payload, signature and signed bytes into a new wrapper. The nested payload overrides
 * the library setters so that fluent calls return IdTokenPayload instead of the base type.
 */
package com.garrino.oss.authentication.auth.model.keycloak.token;

import com.google.api.client.auth.openidconnect.IdToken;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.webtoken.JsonWebSignature;
import com.google.api.client.util.Beta;
import com.google.api.client.util.Key;

import java.io.IOException;
import java.util.List;

public class IdTokenWrapper extends IdToken {

    private String idTokenString;
    private String refreshToken;

    public IdTokenWrapper(String idTokenString, String refreshToken, JsonWebSignature.Header header, IdTokenPayload payload,
                          byte[] signatureBytes, byte[] signedContentBytes)
    {
        super(header, payload, signatureBytes, signedContentBytes);
        this.idTokenString = idTokenString;
        this.refreshToken = refreshToken;
    }

    /**
     * Creates a new parser on each call. Parsing only decodes the token and does not check the
     * signature. The cast holds because setPayloadClass makes the parser build IdTokenPayload.
     */
    public static IdTokenWrapper parse(JsonFactory jsonFactory, String idTokenString, String refreshToken)
            throws IOException
    {
        JsonWebSignature jws = JsonWebSignature.parser(jsonFactory).setPayloadClass(IdTokenPayload.class)
                .parse(idTokenString);
        return new IdTokenWrapper(idTokenString, refreshToken, jws.getHeader(),
                (IdTokenPayload) jws.getPayload(), jws.getSignatureBytes(), jws.getSignedContentBytes());
    }

    /**
     * Narrows the return type. The cast holds because the constructor only accepts an
     * IdTokenPayload.
     */
    @Override
    public IdTokenPayload getPayload() {
        return (IdTokenPayload) super.getPayload();
    }

    @Beta
    public static class IdTokenPayload extends IdToken.Payload {

        @Key("email")
        private String email;

        @Key("family_name")
        private String familyName;

        @Key("preferred_username")
        private String preferredUsername;

        @Key("given_name")
        private String givenName;

        @Key("session_state")
        private String sessionState;

        /**
         * Each set method for an OpenID claim overrides the base setter and routes through the
         * matching with method, which calls the superclass setter directly. Because that call goes
         * through super, it does not reach this override again, so there is no recursion.
         */
        public IdToken.Payload setAccessTokenHash(String accessTokenHash) {
            return withAccessTokenHash(accessTokenHash);
        }

        public IdToken.Payload setAuthorizationTimeSeconds(Long authorizationTimeSeconds)
        {
            return withAuthorizationTimeSeconds(authorizationTimeSeconds);
        }

        public IdToken.Payload setAuthorizedParty(String authorizedParty) {
            return withAuthorizedParty(authorizedParty);
        }

        public IdToken.Payload setClassReference(String classReference) {
            return withClassReference(classReference);
        }

        public IdToken.Payload setMethodsReferences(List methodsReferences) {
            return withMethodsReferences(methodsReferences);
        }

        public IdToken.Payload setNonce(String nonce) {
            return withNonce(nonce);
        }

        /**
         * The with methods return IdTokenPayload; the cast works because the base setters return
         * this.
         */
        public IdTokenPayload withAuthorizationTimeSeconds(Long authorizationTimeSeconds) {
            return (IdTokenPayload) super.setAuthorizationTimeSeconds(authorizationTimeSeconds);
        }

        public IdTokenPayload withAuthorizedParty(String authorizedParty) {
            return (IdTokenPayload) super.setAuthorizedParty(authorizedParty);
        }

        public IdTokenPayload withNonce(String nonce) {
            return (IdTokenPayload) super.setNonce(nonce);
        }

        public IdTokenPayload withAccessTokenHash(String accessTokenHash) {
            return (IdTokenPayload) super.setAccessTokenHash(accessTokenHash);
        }

        public IdTokenPayload withClassReference(String classReference) {
            return (IdTokenPayload) super.setClassReference(classReference);
        }

        public IdTokenPayload withMethodsReferences(List<String> methodsReferences) {
            return (IdTokenPayload) super.setMethodsReferences(methodsReferences);
        }

        /**
         * The generic JWT setters are overridden only to narrow their return type to
         * IdTokenPayload.
         */
        public IdTokenPayload setExpirationTimeSeconds(Long expirationTimeSeconds) {
            return (IdTokenPayload) super.setExpirationTimeSeconds(expirationTimeSeconds);
        }

        public IdTokenPayload setNotBeforeTimeSeconds(Long notBeforeTimeSeconds) {
            return (IdTokenPayload) super.setNotBeforeTimeSeconds(notBeforeTimeSeconds);
        }

        public IdTokenPayload setIssuedAtTimeSeconds(Long issuedAtTimeSeconds) {
            return (IdTokenPayload) super.setIssuedAtTimeSeconds(issuedAtTimeSeconds);
        }

        public IdTokenPayload setIssuer(String issuer) {
            return (IdTokenPayload) super.setIssuer(issuer);
        }

        public IdTokenPayload setAudience(Object audience) {
            return (IdTokenPayload) super.setAudience(audience);
        }

        public IdTokenPayload setJwtId(String jwtId) {
            return (IdTokenPayload) super.setJwtId(jwtId);
        }

        public IdTokenPayload setType(String type) {
            return (IdTokenPayload) super.setType(type);
        }

        public IdTokenPayload setSubject(String subject) {
            return (IdTokenPayload) super.setSubject(subject);
        }

        /**
         * Sets any claim by name, including unknown ones, and returns this payload for chaining.
         */
        public IdTokenPayload set(String fieldName, Object value) {
            return (IdTokenPayload) super.set(fieldName, value);
        }

        /**
         * The cast assumes the library clone keeps the runtime class.
         */
        public IdTokenPayload clone() {
            return (IdTokenPayload) super.clone();
        }
    }
}
