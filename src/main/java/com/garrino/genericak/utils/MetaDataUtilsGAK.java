/*
 * Turns the "primaryColor" metadata entry into a packed color int, or returns -1 when the entry is
 * absent or empty.
 */
package com.garrino.genericak.utils;

import android.graphics.Color;
import android.text.TextUtils;

import com.cyvivik.feedget.learning.utils.MetadataUtils;

import java.util.Map;

public class MetaDataUtilsGAK extends MetadataUtils {

    private static final String PRIMARY_COLOR_KEY = "primaryColor";

    public static int retrieveMetadataColor(Map<String,String> metadatas) {
        int primaryColor=-1;
        String primarystr = metadatas.get(PRIMARY_COLOR_KEY);
        if (!TextUtils.isEmpty(primarystr)) {
            // A bare hex value such as "ff0000" gets the "#" prefix that Color.parseColor
            // requires.
            if (!primarystr.startsWith("#")) {
                primarystr = "#"+primarystr;
            }
            primaryColor= Color.parseColor(primarystr);
        }
        return primaryColor;
    }

}
