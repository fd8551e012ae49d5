/*
 * Two role name constants, SUBSCRIBE and MAIL_VALID, holding their raw values.
 */
package com.garrino.api.cyvivikAuth.auth.model;

public class Roles {

    public static final String SUBSCRIBE = "abonne";
    public static final String MAIL_VALID = "mail_valide";
}
