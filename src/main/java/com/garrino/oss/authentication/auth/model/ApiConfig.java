/*
 * Holds the app's account and Keycloak settings and carries them between components as a Bundle.
 * It is built either from Android resources plus the Keycloak JSON asset (via
 * KeycloakConfigLoader) or from a Bundle made by asBundle. Both paths use the same KEY_ names, so
 * a round trip gives back the same values. getAuthTokenType reuses the Keycloak client id, which
 * AccountTokenStore uses as the token type and as a key prefix.
 */
package com.garrino.oss.authentication.auth.model;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import com.garrino.oss.authentication.R;
import com.garrino.oss.authentication.auth.model.keycloak.client.KeycloakConfig;
import com.garrino.oss.authentication.auth.support.KeycloakConfigLoader;

import java.util.Arrays;

public class ApiConfig
{
    private static final String TAG = ApiConfig.class.getSimpleName();

    private final String accountType;
    private final int serverClientSkewTime;
    private final boolean useNativeAuthentication;
    private final KeycloakConfig keycloakConfig;
    /**
     * Set only when useNativeAuthentication is true on the resource path; otherwise it stays null.
     */
    private String nativeAuthenticationFragmentClass;

    /**
     * Cached Bundle form. The Bundle constructor stores its argument here, so asBundle returns
     * that same instance.
     */
    private Bundle bundle;

    public ApiConfig(Context context) {
        Resources res = context.getResources();
        accountType = res.getString(R.string.accountType);
        useNativeAuthentication = res.getBoolean(R.bool.useNativeAuthentication);
        if (useNativeAuthentication) {
            nativeAuthenticationFragmentClass = res.getString(R.string.nativeAuthenticationFragmentClass);
        }
        serverClientSkewTime = res.getInteger(R.integer.serverClientSkewTime);
        keycloakConfig = KeycloakConfigLoader.loadConfig(context);
    }

    /**
     * Missing keys fall back to Bundle defaults: skew time 0, native flag false and strings null.
     * A missing Keycloak sub-bundle gives a KeycloakConfig with every field null.
     */
    public ApiConfig(Bundle bundle) {
        this.bundle = bundle;
        accountType = bundle.getString("KEY_accountType");
        serverClientSkewTime = bundle.getInt("KEY_serverClientSkewTime");
        useNativeAuthentication = bundle.getBoolean("KEY_useNativeAuthentication", false);
        nativeAuthenticationFragmentClass = bundle.getString("KEY_nativeAuthenticationFragmentClass");
        keycloakConfig = new KeycloakConfig(bundle.getBundle("KEY_keycloakConfig"));
    }
    
    /**
     * Only accountType, the native flag and the Keycloak bundle are required; skew time and
     * fragment class may be absent.
     */
    public static boolean isValidExtras(Bundle extras) {
        return extras != null && extras.keySet().containsAll(
                Arrays.asList("KEY_accountType", "KEY_useNativeAuthentication", "KEY_keycloakConfig"));
    }

    public String getAccountType() {
        return accountType;
    }

    public int getSkewTime() {
        return serverClientSkewTime;
    }

    public boolean getUseNativeAuthentication() {
        return useNativeAuthentication;
    }

    public KeycloakConfig getKeycloakConfig() {
        return keycloakConfig;
    }

    public String getAuthTokenType() {
        return keycloakConfig.getClientId();
    }

    public String[] getFeatures() {
        return new String[0];
    }

    /**
     * Built once and then cached, so later changes to the returned Bundle are seen by every later
     * caller and by toString.
     */
    public Bundle asBundle() {
        if (bundle == null) {
            bundle = new Bundle();
            bundle.putString("KEY_accountType", accountType);
            bundle.putInt("KEY_serverClientSkewTime", serverClientSkewTime);
            bundle.putBoolean("KEY_useNativeAuthentication", useNativeAuthentication);
            bundle.putString("KEY_nativeAuthenticationFragmentClass", nativeAuthenticationFragmentClass);
            bundle.putBundle("KEY_keycloakConfig", keycloakConfig.asBundle());
        }
        return bundle;
    }

    public String getNativeAuthenticationFragmentClass() {
        return nativeAuthenticationFragmentClass;
    }

    @Override
    public String toString() {
        return "ApiConfig: " + asBundle().toString();
    }

}
