/*
 * Looks up trophy resources by name: each trophy id string plus a suffix (Id, Hidden, Name or
 * Desc) names an integer or string resource in the app package, resolved at runtime.
 */
package com.garrino.genericak.utils;

import android.content.Context;

public class TrophyHelper {

    private static final String HIDDEN = "Hidden";
    private static final String ID = "Id";
    private static final String INTEGER = "integer";
    private static final String NAME = "Name";
    private static final String DESC = "Desc";
    private static final String STRING = "string";

    public static int getIdentifierTrophy(Context context, String trophyNameId) {
        // "firstQuiz" looks up the integer resource "firstQuizId"; a missing resource yields id 0,
        // and getInteger then throws Resources.NotFoundException.
        int resId = TrophyHelper.getResIdTrophy(context, trophyNameId + ID, INTEGER);
        return context.getResources().getInteger(resId);
    }

    public static int getHiddenIdentifierTrophy(Context context, String trophyNameId) {
        int resId = TrophyHelper.getResIdTrophy(context, trophyNameId + HIDDEN, INTEGER);
        return context.getResources().getInteger(resId);
    }

    public static String getNameIdentifierTrophy(Context context, String trophyNameId) {
        int resId = TrophyHelper.getResIdTrophy(context, trophyNameId + NAME, STRING);
        return context.getResources().getString(resId);
    }

    public static String getDescIdentifierTrophy(Context context, String trophyNameId) {
        int resId = TrophyHelper.getResIdTrophy(context, trophyNameId + DESC, STRING);
        return context.getResources().getString(resId);
    }

    private static int getResIdTrophy(Context context, String resIdName, String typeResName) {
        // -1 is returned only when context is null; otherwise getIdentifier returns 0 when no
        // resource of that name and type exists.
        int trophyIdResId = -1;
        if (context != null) {
            trophyIdResId = context.getResources().getIdentifier(resIdName, typeResName, context.getPackageName());
        }
        return trophyIdResId;
    }
}
