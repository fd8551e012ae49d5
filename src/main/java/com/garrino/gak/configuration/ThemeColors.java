/*
 * Reads the primary, primary dark and accent colors from the contest-themed context through
 * ConfigHelper.needColor and stores them as color ints. GAKConfigurator caches the result until
 * the contest changes.
 */
package com.garrino.gak.configuration;

import android.content.res.TypedArray;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.configuration.others.ConfigHelper;
import com.garrino.genericak.R;

public class ThemeColors
{
    private int colorPrimary;
    private int colorPrimaryDark;
    private int colorAccent;

    private ThemeColors()
    {
    }

    public static ThemeColors parse()
    {
        ThemeColors result = new ThemeColors();

        // The two-argument form with a null set resolves these attributes straight from the theme,
        // with no default style.
        TypedArray typedArray = GAKConfigurator.GAK_CONFIGURATOR.getContestThemedContext().obtainStyledAttributes(null, R.styleable.ThemeColors);

        result.colorPrimary = ConfigHelper.needColor(typedArray, R.styleable.ThemeColors_colorPrimary, "colorPrimary");
        result.colorPrimaryDark = ConfigHelper.needColor(typedArray, R.styleable.ThemeColors_colorPrimaryDark, "colorPrimaryDark");
        result.colorAccent = ConfigHelper.needColor(typedArray, R.styleable.ThemeColors_colorAccent, "colorAccent");

        // The colors are already copied into fields, so the array can be recycled; it must not be
        // read afterwards.
        typedArray.recycle();
        return result;
    }

    public int getColorPrimary()
    {
        return colorPrimary;
    }

    public int getColorPrimaryDark()
    {
        return colorPrimaryDark;
    }

    public int getColorAccent()
    {
        return colorAccent;
    }
}
