/*
 * Represents a Keycloak access token as a parsed JWS, with the raw access and refresh token
 * strings attached, and checks its issuer, audience, time window and roles. parse decodes the
 * token with a shared parser. The caller then sets createTime, the local time the token was
 * received, which the time checks use to correct for clock difference with the server. verify
 * hands the whole token to a KeyCloakTokenVerifier, while the role checks read the realm_access
 * and resource_access claims as nested maps.
 */
package com.garrino.oss.authentication.auth.model.keycloak.token;

import android.text.TextUtils;

import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.webtoken.JsonWebSignature;
import com.google.api.client.json.webtoken.JsonWebToken;
import com.google.api.client.util.ArrayMap;
import com.google.api.client.util.Key;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class KeyCloakAccessToken extends JsonWebSignature
{
	/**
	 * Shared by every call and created from the first JsonFactory passed to parse; once it exists,
	 * later factory arguments are ignored.
	 */
	private static JsonWebSignature.Parser parser;

	private String accessTokenString;
    private String refreshTokenString;

    /**
     * Local receive time in milliseconds; it stays 0 unless setCreateTime is called.
     */
    private long createTime;

    public KeyCloakAccessToken(String accessTokenString, String refreshTokenString, Header header, Payload payload,
                                  byte[] signatureBytes, byte[] signedContentBytes)
	{
		super(header, payload, signatureBytes, signedContentBytes);
        this.accessTokenString = accessTokenString;
        this.refreshTokenString = refreshTokenString;
	}

    public static KeyCloakAccessToken parse(JsonFactory jsonFactory, String accessTokenString, String refreshTokenString)
            throws IOException
    {
        initParser(jsonFactory);

        // The payload class is set again on each call because the parser is shared; the cast holds
        // because the parser builds that class.
        JsonWebSignature jws = parser.setPayloadClass(KeyCloakAccessToken.Payload.class).parse(accessTokenString);
        return new KeyCloakAccessToken(accessTokenString, refreshTokenString, jws.getHeader(),
                (Payload) jws.getPayload(), jws.getSignatureBytes(), jws.getSignedContentBytes());
    }

    /**
     * For when there is no refresh token; the stored refresh string is then null.
     */
    public static KeyCloakAccessToken parse(JsonFactory jsonFactory, String accessTokenString)
            throws IOException
    {
        return parse(jsonFactory, accessTokenString, null);
    }

	private static void initParser(JsonFactory jsonFactory) {
		if (parser == null) {
			parser = JsonWebSignature.parser(jsonFactory);
		}
	}

	public boolean verify(KeyCloakTokenVerifier tokenVerifier) throws GeneralSecurityException {
        return tokenVerifier.verify(this);
	}

    public final boolean verifyIssuer(String expectedIssuer) {
      return verifyIssuer(Collections.singleton(expectedIssuer));
    }

    public final boolean verifyIssuer(Collection<String> expectedIssuers) {
        return expectedIssuers.contains(getPayload().getIssuer());
    }

    public final boolean verifyAudience(Collection<String> trustedClientIds) {
      // Every audience listed in the token must be trusted, so a token with no audience passes.
      return trustedClientIds.containsAll(getPayload().getAudienceAsList());
    }

    /**
     * Both the expiry check and the issued-at check must pass, with the same skew in seconds.
     */
    public final boolean verifyTime(long currentTimeMillis, long acceptableTimeSkewSeconds) {
        return verifyExpirationTime(currentTimeMillis, acceptableTimeSkewSeconds)
                && verifyIssuedAtTime(currentTimeMillis, acceptableTimeSkewSeconds);
    }

    public final boolean verifyExpirationTime(long currentTimeMillis, long acceptableTimeSkewSeconds)
    {
        // Shift the current time by the offset between local creation time and server issue time
        long delay = currentTimeMillis - (createTime - getPayload().getIssuedAtTimeSeconds() * 1000);
        // The delay is the current time minus the offset between local and server time, in
        // milliseconds. Example: createTime 1,000,000, iat 990 s and now 1,500,000 give an offset
        // of 10,000 and a delay of 1,490,000. With exp 1,600 s and skew 30 s the limit is
        // 1,630,000, so the check passes. A missing iat or exp claim makes the Long unboxing throw
        // NullPointerException.
        return delay <= (getPayload().getExpirationTimeSeconds() + acceptableTimeSkewSeconds) * 1000;
    }

    public final boolean verifyIssuedAtTime(long currentTimeMillis, long acceptableTimeSkewSeconds) {
        long delay = currentTimeMillis - (createTime - getPayload().getIssuedAtTimeSeconds() * 1000);
        // Uses the same shifted time, compared with iat minus the skew. In the example above,
        // 1,490,000 is at least 960,000, so the check passes.
        return delay >= (getPayload().getIssuedAtTimeSeconds() - acceptableTimeSkewSeconds) * 1000;
    }

    public Payload getPayload() {
        return (Payload) super.getPayload();
    }

    public String getRefreshTokenString() {
        return refreshTokenString;
    }

    public String getAccessTokenString() {
		return accessTokenString;
	}

    /**
     * Looks up the client's entry in resource_access with the aud claim as the key, so a match
     * needs aud to equal a client key. With no matching entry the result is false.
     */
    public boolean hasClientRole(String role) {
        Payload payload = getPayload();
        boolean hasRole = false;
        // Verify that the "resource_access" claim exists and has a "<resource_name>" sub-claim (current resource is accessed by the token) and a "roles" sub-claim
        if (payload.containsKey(Payload.resourceAccessClaim)) {
            // These unchecked casts assume the parser stored the nested claims as ArrayMap.
            ArrayMap<String, Object> resourceAccess = (ArrayMap<String, Object>) payload.get(Payload.resourceAccessClaim);

            if (resourceAccess.containsKey(payload.getAudience())) {
                ArrayMap<String, ArrayList<String>> accessRights =
                        (ArrayMap<String, ArrayList<String>>) resourceAccess.get(payload.getAudience());
                hasRole = containsRole(role, accessRights);
            }
        }
        return hasRole;
    }

    /**
     * The map must hold a roles list. TextUtils.equals compares without failing on null, so a null
     * role matches only a null entry.
     */
    private boolean containsRole(String role, ArrayMap<String, ArrayList<String>> accessRights) {
        for (String containedRole: accessRights.get(Payload.rolesClaim)) {
            if (TextUtils.equals(containedRole, role)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A token without realm_access gives false without reading any roles.
     */
    public boolean hasRealmRole(String role) {
        Payload payload = getPayload();
        // Verify that the "realm_access" claim exists and has a "roles" sub-claim
        boolean hasRole = payload.containsKey(Payload.realmAccessClaim);
        if (hasRole) {
            ArrayMap<String, ArrayList<String>> accessRights =
                    (ArrayMap<String, ArrayList<String>>) payload.get(Payload.realmAccessClaim);
            hasRole = containsRole(role, accessRights);
        }
        return hasRole;
    }

    /**
     * Value for an HTTP Authorization header.
     */
    public String buildBearer() {
		return "Bearer " + getAccessTokenString();
	}

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public static class Payload extends JsonWebToken.Payload
	{
        protected static String realmAccessClaim = "realm_access";
        protected static String resourceAccessClaim = "resource_access";
        protected static String rolesClaim = "roles";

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

		public String getSessionState() {
            return sessionState;
        }

        public void setSessionState(String sessionState) {
            this.sessionState = sessionState;
        }

        public String getEmail() {
			return email;
		}

		/**
		 * Unlike the other profile setters, this one returns the payload for chaining.
		 */
		public Payload setEmail(String email) {
			this.email = email;
			return (Payload) this;
		}

		public String getFamilyName() {
			return familyName;
		}

		public void setFamilyName(String familyName) {
			this.familyName = familyName;
		}

		public String getPreferredUsername() {
			return preferredUsername;
		}

		public void setPreferredUsername(String preferredUsername) {
			this.preferredUsername = preferredUsername;
		}

		public String getGivenName() {
			return givenName;
		}

		public void setGivenName(String givenName) {
			this.givenName = givenName;
		}

        @Override
        public Payload setExpirationTimeSeconds(Long expirationTimeSeconds) {
            return (Payload) super.setExpirationTimeSeconds(expirationTimeSeconds);
        }

        @Override
        public Payload setNotBeforeTimeSeconds(Long notBeforeTimeSeconds) {
            return (Payload) super.setNotBeforeTimeSeconds(notBeforeTimeSeconds);
        }

        @Override
        public Payload setIssuedAtTimeSeconds(Long issuedAtTimeSeconds) {
            return (Payload) super.setIssuedAtTimeSeconds(issuedAtTimeSeconds);
        }

        @Override
        public Payload setIssuer(String issuer) {
            return (Payload) super.setIssuer(issuer);
        }

        @Override
        public Payload setAudience(Object audience) {
            return (Payload) super.setAudience(audience);
        }

        @Override
        public Payload setJwtId(String jwtId) {
            return (Payload) super.setJwtId(jwtId);
        }

        @Override
        public Payload setType(String type) {
            return (Payload) super.setType(type);
        }

        @Override
        public Payload setSubject(String subject) {
            return (Payload) super.setSubject(subject);
        }

        @Override
        public Payload set(String fieldName, Object value) {
            return (Payload) super.set(fieldName, value);
        }

        @Override
        public Payload clone() {
            return (Payload) super.clone();
        }
    }

}
