/*
 * Reads the past-paper settings of the current contest from its theme. The theme attribute
 * pastPaperConfig points to a style whose PastPaperConfig attributes hold a link, a root id and a
 * sub type. parse() builds a new instance each time it is called, so BtsConfigurator caches the
 * result. Only the link has a getter.
 */
package com.garrino.bts.configurator;

import android.content.res.TypedArray;

import com.garrino.R;
import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.configuration.others.ConfigHelper;

public class PastPaperConfig {

    /**
     * These three are set only by parse(), because the private constructor prevents instances
     * being built any other way.
     */
    private String link;
    private int idRoot;
    private int subType;

    // ////////////////////////////////////////////////
    // ////////////////////////////////////////////////

    private PastPaperConfig() {

    }

    // ////////////////////////////////////////////////
    // ////////////////////////////////////////////////

    public static PastPaperConfig parse() {
        // The AttributeSet is null and defStyleRes is 0, so the values come only from the style
        // referenced by the pastPaperConfig attribute in the contest-themed context's theme.
        TypedArray typedArray = GAKConfigurator.GAK_CONFIGURATOR
                .getContestThemedContext()
                .obtainStyledAttributes(
                        null,
                        R.styleable.PastPaperConfig,
                        com.garrino.bts.R.attr.pastPaperConfig,
                        0);

        PastPaperConfig result = new PastPaperConfig();

        // Link
        result.link = ConfigHelper.needString(
                typedArray,
                R.styleable.PastPaperConfig_stylePastPaperConfigLink,
                "PastPaperConfig > link");

        // ID Root
        result.idRoot = ConfigHelper.needInt(
                typedArray,
                R.styleable.PastPaperConfig_stylePastPaperConfigIdRoot,
                "PastPaperConfig > idRoot");

        // Sub Type
        result.subType = ConfigHelper.needInt(
                typedArray,
                R.styleable.PastPaperConfig_stylePastPaperConfigSubType,
                "PastPaperConfig > subType");

        // The TypedArray is returned to the system pool here. That is why every value is read into
        // result before this call and none after.
        typedArray.recycle();

        return (result);
    }

    // ////////////////////////////////////////////////
    // ////////////////////////////////////////////////

    public String getLink() {
        return link;
    }
}
