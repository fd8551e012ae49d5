/*
 * Read-only holder of a user's study details. Private fields are exposed only through getters, and
 * any field not filled reads as null.
 */
package com.garrino.api.userProfile.ws.model;

import java.util.List;

/**
 * define data of study for user.
 */

@SuppressWarnings("unused")
public class Study {
    private String locale;
    private String grade;
    private String degree;
    private List<String> specialty;

    public String getLocale() {
        return locale;
    }

    public String getGrade() {
        return grade;
    }

    public String getDegree() {
        return degree;
    }

    public List<String> getSpecialty() {
        return specialty;
    }
}
