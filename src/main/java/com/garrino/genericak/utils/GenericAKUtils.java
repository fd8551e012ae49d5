package com.garrino.genericak.utils;

import android.content.Context;
import android.text.TextUtils;

import com.garrino.gak.GAKConfigurator;

import java.io.File;

public class GenericAKUtils {
    private final static String DRAWABLE = "drawable";


    /**
     * Used to know if a parameter need to be enabled;
     *
     * @param parameters    the flag to test.
     * @param maskParameter the parameter to check.
     * @return true if the parameter is enabled.
     */
    public static boolean needParameter(int parameters, int maskParameter) {
        // All mask bits must be set. For example, parameters 0b0110 with mask 0b0100 gives true,
        // and with mask 0b0101 gives false. A mask of 0 is always true.
        return (parameters & maskParameter) == maskParameter;
    }

    public static int getDrawableResId(Context ctx, String drawableName) {
        // Returns 0 when the app package has no drawable with that name.
        int resId = ctx.getResources().getIdentifier(drawableName, DRAWABLE, ctx.getPackageName());
        return resId;
    }

    public static String prependPackageName(String path) {
        // Plain concatenation with no separator added, so "/files" becomes "pkg/files".
        return GAKConfigurator.GAK_CONFIGURATOR.getAppContext().getPackageName() + path;
    }

    public static String buildPath(String pathBase, String pathEnd) {
        File file;
        if (!TextUtils.isEmpty(pathBase)) {
            file = new File(pathBase);
            if (!TextUtils.isEmpty(pathEnd)) {
                file = new File(file, pathEnd);
            }
        } else {
            if (!TextUtils.isEmpty(pathEnd)) {
                file = new File(pathEnd);
            } else {
                // Throws only when both parts are empty. If just one is empty, the other is used
                // alone.
                throw new NullPointerException("both pathBase and pathEnd are null");
            }
        }
        return file.getPath();
    }

}
