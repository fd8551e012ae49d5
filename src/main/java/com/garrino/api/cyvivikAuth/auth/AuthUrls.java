package com.garrino.api.cyvivikAuth.auth;

import com.garrino.oss.authentication.auth.model.keycloak.client.KeycloakConfig;
import com.google.api.client.http.GenericUrl;

public class AuthUrls {

    public static GenericUrl userPasswordUrl( KeycloakConfig config ){

        return new GenericUrl( config.getAuthServerUrl().replace("auth", "admin/user/userpass") );
    }
    public static GenericUrl resetPasswordUrl( KeycloakConfig config ){

        return new GenericUrl( config.getAuthServerUrl().replace("auth", "admin/user/resetpassword") );
    }
    public static GenericUrl localesUrl( KeycloakConfig config ){

        return new GenericUrl( config.getAuthServerUrl().replace("auth", "admin/locales") );
    }
}
