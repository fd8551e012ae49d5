/*
 * Configuration type for the text-to-speech entity; it holds no settings.
 */
package com.garrino.gak.entities.textToSpeech;

import com.garrino.gak.entities.EntityConfig;

public class ConfigTextToSpeech implements EntityConfig {
    @Override
    public void parse(int entityStyle) {

    }
}
