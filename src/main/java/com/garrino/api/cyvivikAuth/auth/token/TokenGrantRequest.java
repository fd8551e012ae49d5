/*
 * OAuth2 token request that adds the provider, token and locale parameters to the standard
 * TokenRequest fields. Its grant type is set to password when it is built. Each overridden
 * TokenRequest setter calls a matching with... method, and that method calls the superclass setter
 * directly and casts the result back. Chained calls keep the subclass type without looping back
 * into the override. The three extra fields must be non-null.
 */
package com.garrino.api.cyvivikAuth.auth.token;

import com.google.api.client.auth.oauth2.TokenRequest;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpExecuteInterceptor;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.Key;
import com.google.api.client.util.Preconditions;

import java.util.Collection;

public class TokenGrantRequest extends TokenRequest{

    @Key
    private String provider;

    @Key
    private String token;

    @Key
    private String locale;


    public TokenGrantRequest(HttpTransport transport, JsonFactory jsonFactory, GenericUrl url,
                             String provider, String token, String locale) {
        // The grant type starts as password, and withGrantType or setGrantType can replace it
        // afterwards.
        super(transport, jsonFactory, url, "password");
        setProvider(provider);
        setToken(token);
        setLocale(locale);


    }




    @Override
    public TokenRequest setClientAuthentication(HttpExecuteInterceptor clientAuthentication) {
        return withClientAuthentication(clientAuthentication);
    }

    @Override
    public TokenRequest setGrantType(String grantType) {
        return withGrantType(grantType);
    }

    @Override
    public TokenRequest setRequestInitializer(HttpRequestInitializer requestInitializer) {
        return withRequestInitializer(requestInitializer);
    }

    @Override
    public TokenRequest setScopes(Collection aScopes) {
        return withScopes(aScopes);
    }

    @Override
    public TokenRequest setTokenServerUrl(GenericUrl tokenServerUrl) {
        return withTokenServerUrl(tokenServerUrl);
    }

    /**
     * The cast holds because the superclass setter returns this object. Calling super here is also
     * what stops the override from calling itself.
     */
    public TokenGrantRequest withRequestInitializer(HttpRequestInitializer requestInitializer) {
        return (TokenGrantRequest)super.setRequestInitializer(requestInitializer);
    }


    public TokenGrantRequest withTokenServerUrl(GenericUrl tokenServerUrl) {
        return (TokenGrantRequest)super.setTokenServerUrl(tokenServerUrl);
    }


    public TokenGrantRequest withScopes(Collection<String> scopes) {
        return (TokenGrantRequest)super.setScopes(scopes);
    }

    public TokenGrantRequest withGrantType(String grantType) {
        return (TokenGrantRequest)super.setGrantType(grantType);
    }

    public TokenGrantRequest withClientAuthentication(HttpExecuteInterceptor clientAuthentication) {
        return (TokenGrantRequest)super.setClientAuthentication(clientAuthentication);
    }




    /**
     * checkNotNull throws NullPointerException on null. A missing provider, token or locale
     * therefore fails when the request is built, not when it is sent.
     */
    public TokenGrantRequest setProvider(String provider) {
        this.provider = Preconditions.checkNotNull(provider);
        return this;
    }

    public TokenGrantRequest setToken(String token) {
        this.token = Preconditions.checkNotNull(token);
        return this;
    }

    public TokenGrantRequest setLocale(String locale) {
        this.locale = Preconditions.checkNotNull(locale);
        return this;
    }

    /**
     * Narrows the return type so dynamic fields set by name can be chained on this class.
     */
    @Override
    public TokenGrantRequest set(String fieldName, Object value) {
        return (TokenGrantRequest)super.set(fieldName, value);
    }
}
