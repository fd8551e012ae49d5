/*
 * Holds process-wide settings for building API service URLs and the HTTP logging defaults. The API
 * domain is worked out once, when the class loads, from the authentication server URL, so that
 * config must be readable by then. Each setter changes a static value and then makes every
 * registered Retrofit consumer drop its cached client, so the next request rebuilds with the new
 * setting.
 */
package com.garrino.api.serviceShared;

import com.garrino.api.cyvivikAuth.RxAuth;
import com.google.api.client.http.GenericUrl;

public class Config {

    /**
     * Read by each new RetrofitProvider when it is constructed; assigning the field directly skips
     * the consumer reset that the setters do.
     */
    public static boolean DEFAULT_CURL_LOGGING = false;
    public static boolean DEFAULT_RETROFIT_LOGGING = false;

    private static ApiMode serverMode = ApiMode.PROD;

    /*
     * Find the api domain by parsing the host of the authServerUrl of
     * cyvivikAuth's config: the first host label is dropped,
     * e.g. auth.domain.example gives domain.example
     */
    private static final String apiDomain;

    static {
        GenericUrl authServerUrl = new GenericUrl(RxAuth.getApiConfig().getKeycloakConfig().getAuthServerUrl());
        int domainIndexStart = authServerUrl.getHost().indexOf(".");
        // A host without any '.' is kept whole
        apiDomain = authServerUrl.getHost().substring(domainIndexStart > -1 ? domainIndexStart + 1 : 0);
    }

    public enum ApiMode {

        TEST,
        PREPROD,
        PROD;

        public String getUrlPrefix() {
            switch (this) {
                case TEST:
                    return "https://test";

                case PREPROD:
                    return "https://preprod";

                default:
                    return "https://";
            }
        }
    }

    public enum ApiVersion {
        NONE,
        V1;

        public String getVersionSuffix() {
            switch (this) {
                case V1:
                    return "api/v1/";

                default:
                    return "";
            }
        }
    }

    public static String getApiServiceUrl(String serviceName, ApiVersion apiVersion) {
        return serverMode.getUrlPrefix() + serviceName +  "." + apiDomain + "/" + apiVersion.getVersionSuffix();
    }

    public static void setDefaultCurlLogging(boolean log) {
        DEFAULT_CURL_LOGGING = log;
        RetrofitProvider.resetAllConsumers();
    }

    public static void setDefaultRetrofitLogging(boolean log) {
        DEFAULT_RETROFIT_LOGGING = log;
        RetrofitProvider.resetAllConsumers();
    }

    public static void setServerModePrefix(ApiMode serverMode) {
        Config.serverMode = serverMode;
        RetrofitProvider.resetAllConsumers();
    }

    public static ApiMode getServerMode() {
        return serverMode;
    }
}
