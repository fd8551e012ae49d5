/*
 * Reads the mosaic page settings (a quiz id, a root category id and a column limit) from a style
 * resource in parse, passing the class constants as the defaults for attributes the style leaves
 * out.
 */
package com.garrino.gak.configuration.home.pages;

import android.content.res.TypedArray;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.configuration.others.ConfigHelper;
import com.garrino.genericak.R;

public class MosaicConfig {

    private static final int DEFAULT_ID_ROOT = 0;
    private static final int DEFAULT_ID_QUIZ = -1;
    private static final int DEFAULT_MAX_NB_COLUMN = 1;

    private int idRootCategory;
    private int idQuiz;
    private int nbColumnMax;

    private MosaicConfig() {
    }

    public static MosaicConfig parse(int mosaicConfigId) {
        MosaicConfig result = new MosaicConfig();

        // For -1 no attributes are read, and all three fields stay 0.
        if (mosaicConfigId != -1) {
            TypedArray a = GAKConfigurator.GAK_CONFIGURATOR.getContestThemedContext().obtainStyledAttributes(mosaicConfigId, R.styleable.HomeConfig_PageConfig_MosaicConfig);

            result.idQuiz = ConfigHelper.getInt(a, R.styleable.HomeConfig_PageConfig_MosaicConfig_idQuiz, DEFAULT_ID_QUIZ);
            result.idRootCategory = ConfigHelper.getInt(a, R.styleable.HomeConfig_PageConfig_MosaicConfig_idRootCategory, DEFAULT_ID_ROOT);
            // This value is read straight from the TypedArray, so an absent nbColumnMax gives 1.
            result.nbColumnMax = a.getInt(R.styleable.HomeConfig_PageConfig_MosaicConfig_nbColumnMax, DEFAULT_MAX_NB_COLUMN);

            a.recycle();
        }

        return result;
    }

    public int getIdQuiz() {
        return idQuiz;
    }

    public int getIdRootCategory() {
        return idRootCategory;
    }

    public int getNbColumnMax() {
        return nbColumnMax;
    }

}
