/*
 * JSON body for a registration request, serialized by GenericJson under the names mail, locale and
 * password.
 */
package com.garrino.api.cyvivikAuth.auth.registration;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public class Registration extends GenericJson{

    @Key("mail") private String mail;
    @Key("locale") private String locale;
    @Key("password") private String password;


    /**
     * The arguments come in the order mail, password, locale, which differs from the field order.
     * No value is checked for null.
     */
    public Registration(String mail, String password, String locale){
        this.mail = mail;
        this.password = password;
        this.locale = locale;
    }

    public String getMail() {
        return mail;
    }

    public String getPassword() {
        return password;
    }
}
