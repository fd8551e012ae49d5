/*
 * Describes the text-to-speech entity to the framework by naming its config class and its
 * styleable attribute. Starting the entity hands off to TTSUtils.init, which decides from the
 * configuration whether to build the speech engine.
 */
package com.garrino.gak.entities.textToSpeech;

import com.garrino.gak.entities.EntityDescription;
import com.garrino.gak.entities.textToSpeech.internal.TTSUtils;
import com.garrino.genericak.R;

public class EntityTextToSpeech extends EntityDescription<ConfigTextToSpeech> {

    @Override
    public Class<ConfigTextToSpeech> getConfigType() {
        return ConfigTextToSpeech.class;
    }

    @Override
    public int getAttr() {
        return R.styleable.GAKConfig_entityTextToSpeech;
    }

    @Override
    public void loadAndStartEntity() {
        TTSUtils.init();
    }
}
