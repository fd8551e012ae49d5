/*
 * Holds the strings parsed from the JSON array under the key langs.
 */
package com.garrino.api.cyvivikAuth.auth.model;

import com.google.api.client.util.Key;

import java.util.ArrayList;

public class Languages {

    @Key("langs")
    public ArrayList<String> languages;
}
