/*
 * Verifies a Keycloak access token by checking its issuer, audience and time claims against the
 * settings held by the Google client's IdTokenVerifier, then its signature against an RSA public
 * key. The builder decodes that key from the realm configuration as soon as it is constructed, so
 * a malformed key fails while the verifier is being created rather than during verification. The
 * ApiConfig constructor fills the issuer from the Keycloak config, the audience from the auth
 * token type and the skew from the configured skew time. verify stops at the first failing check
 * and returns false.
 */
package com.garrino.oss.authentication.auth.model.keycloak.token;

import android.util.Base64;

import com.garrino.oss.authentication.auth.model.ApiConfig;
import com.garrino.oss.authentication.auth.model.keycloak.KeycloakServer;
import com.google.api.client.auth.openidconnect.IdTokenVerifier;
import com.google.api.client.util.Clock;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class KeyCloakTokenVerifier extends IdTokenVerifier {

    /**
     * Defaults to true, so a new verifier checks the full time window until
     * setIssuedAtCheck(false) is called.
     */
    private boolean issuedAtCheck = true;

    /**
     * Decoded once by the builder and used only by verify; it never changes after construction.
     */
    private final PublicKey publicKey;

    public KeyCloakTokenVerifier(KeyCloakTokenVerifierBuilder builder) {
        super(builder);
        // The base constructor copies issuers, audience, clock and skew from the builder; only the
        // key is copied here.
        this.publicKey = builder.publicKey;
    }

    public KeyCloakTokenVerifier(final ApiConfig apiConfig) {
        // The audience is a one-element list holding the auth token type, so a token passes the
        // audience check only when that value appears in its aud claim.
        this(
                new KeyCloakTokenVerifierBuilder(apiConfig)
                        .withIssuer(KeycloakServer.getIssuer(apiConfig.getKeycloakConfig()))
                        .withAudience(Collections.singletonList(apiConfig.getAuthTokenType()))
                        .withTimeSkewSeconds(apiConfig.getSkewTime())
        );
    }

    /** Sets whether the full token time window is checked; when false only the issued-at time is verified. */
    public void setIssuedAtCheck(boolean issuedAtCheck) {
        this.issuedAtCheck = issuedAtCheck;
    }

    /**
     * Verifies that the given ID token is valid with respect to signature and claims.
     *
     * @param keycloakToken Keycloak token
     * @return whether the ID token is valid or not
     */
    public boolean verify(KeyCloakAccessToken keycloakToken) throws GeneralSecurityException {
        // Because && short-circuits, the signature is checked only after every claim check passes;
        // verifySignature may still throw GeneralSecurityException.
        return verifyClaims(keycloakToken) && keycloakToken.verifySignature(publicKey);
    }

    private boolean verifyClaims(KeyCloakAccessToken idToken) {
        Collection<String> issuers = getIssuers();
        Collection<String> audience = getAudience();
        // A null collection means no issuer check was configured, so that check is skipped rather
        // than failed; the audience check below follows the same rule.
        if (issuers != null && !idToken.verifyIssuer(issuers)) {
            return false;
        }
        if (audience != null && !idToken.verifyAudience(audience)) {
            return false;
        }
        // Both branches read the same clock and allow the same skew in seconds; only the set of
        // time claims checked differs.
        boolean verified = !issuedAtCheck
                ? idToken.verifyIssuedAtTime(getClock().currentTimeMillis(), getAcceptableTimeSkewSeconds())
                : idToken.verifyTime(getClock().currentTimeMillis(), getAcceptableTimeSkewSeconds());
        return verified;
    }

    /**
     * Each overridden base setter forwards to the matching with* method, which calls the base
     * setter and casts the result. The cast relies on the base setters returning this builder, so
     * chained calls keep the subclass type.
     */
    public static class KeyCloakTokenVerifierBuilder extends Builder {
        PublicKey publicKey;
        private final String keyAlgorithm = "RSA";
        private final String canonicalName;

        @Override
        public IdTokenVerifier build() { return createVerifier(); }

        @Override
        public Builder setAcceptableTimeSkewSeconds(long acceptableTimeSkewSeconds) { return withTimeSkewSeconds(acceptableTimeSkewSeconds); }

        @Override
        public Builder setAudience(Collection<String> audience) {
            return withAudience(audience);
        }

        @Override
        public Builder setClock(Clock clock) {
            return withClock(clock);
        }

        @Override
        public Builder setIssuer(String issuer) {
            return withIssuer(issuer);
        }

        @Override
        public Builder setIssuers(Collection<String> issuers) {
            return withIssuers(issuers);
        }

        public KeyCloakTokenVerifierBuilder(final ApiConfig apiConfig) {
            canonicalName = KeyCloakTokenVerifierBuilder.class.getCanonicalName();
            // Any decoding error is raised here, before build or createVerifier can be called.
            publicKey = decodePublicKey(apiConfig.getKeycloakConfig().realmPublicKey);
        }

        public KeyCloakTokenVerifier createVerifier() {
            return new KeyCloakTokenVerifier(this);
        }

        public KeyCloakTokenVerifierBuilder withClock(Clock clock) {
            return (KeyCloakTokenVerifierBuilder) super.setClock(clock);
        }

        public KeyCloakTokenVerifierBuilder withIssuer(String issuer) {
            return (KeyCloakTokenVerifierBuilder) super.setIssuer(issuer);
        }

        public KeyCloakTokenVerifierBuilder withIssuers(Collection<String> issuers) {
            return (KeyCloakTokenVerifierBuilder) super.setIssuers(issuers);
        }

        public KeyCloakTokenVerifierBuilder withAudience(Collection<String> audience) {
            return (KeyCloakTokenVerifierBuilder) super.setAudience(audience);
        }

        public KeyCloakTokenVerifierBuilder withTimeSkewSeconds(long acceptableTimeSkewSeconds) {
            return (KeyCloakTokenVerifierBuilder) super.setAcceptableTimeSkewSeconds(acceptableTimeSkewSeconds);
        }

        private PublicKey decodePublicKey(String key){
            PublicKey publicKey;
            try {
                // The key string must be Base64 text of an X.509 SubjectPublicKeyInfo encoding,
                // the form X509EncodedKeySpec accepts.
                byte[] publicBytes = Base64.decode(key, Base64.DEFAULT);
                KeyFactory keyFactory = KeyFactory.getInstance(keyAlgorithm);
                X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicBytes);
                publicKey = keyFactory.generatePublic(keySpec);
            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException(e);
            } catch (InvalidKeySpecException e) {
                throw new IllegalArgumentException(e);
            }
            return publicKey;
        }
    }

}
