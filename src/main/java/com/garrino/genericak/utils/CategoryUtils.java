/*
 * Static helpers that build SQL-style column membership clauses from an id array.
 */
package com.garrino.genericak.utils;

public class CategoryUtils {

    /**
     * Builds one placeholder per id, so 3 ids give "col NOT IN (?,?,?)". The ids must be passed
     * separately as selection arguments, and an empty array yields null.
     */
    public static String makeSelectionArgsPlaceholders(String column, String[] idList) {
        final int len = idList.length;
        if (idList.length < 1) {
            return null;
        }

        StringBuilder sb = new StringBuilder(len * 2 - 1);

        sb.append("?");
        for (int i = 1; i < len; i++) {
            sb.append(",?");
        }

        return column + " NOT IN (" + sb.toString() + ")";
    }


    /**
     * Writes the ids inline as literals: {4,7} gives "col IN (4,7)" when in is true and "col NOT
     * IN (4,7)" otherwise. An empty array yields null.
     */
    public static String makeSelectionArgs(String column, int[] idList, boolean in) {
        final int len = idList.length;
        if (idList.length < 1) {
            return null;
        }

        StringBuilder sb = new StringBuilder(len * 2 - 1);

        sb.append(idList[0]);
        for (int i = 1; i < len; i++) {
            sb.append("," + idList[i]);
        }

        if (in == false) {
            return column + " NOT IN (" + sb.toString() + ")";
        }
        else {
            return column + " IN (" + sb.toString() + ")";
        }
    }
}
