package com.garrino.gak.entities;

/**
 * Implemented by configurations that need to be completed after parsing.
 */
public interface EntityConfigIncomplete extends EntityConfig {
    /**
     * Declares no methods and serves only as a marker type.
     */
    interface CompletionListener {
    }

    void onNeedConfigCompletion();
}
