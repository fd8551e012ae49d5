/*
 * Holds which optional parts of a listing row are shown, built once through the nested builder and
 * then only read. The builder's three flags are copied in by the private constructor, which also
 * derives two more: a progress view is needed for a silhouette score or state, and a media view
 * for an image decoration or silhouette state.
 */
package com.garrino.gak.ui.home.pages.base.recycler;

public class ConfigViewHolder {

    /**
     * Each mask has its own single bit, so several can share one integer; for example 1 | 4 = 5
     * carries image decoration and silhouette score.
     */
    public static int IMAGE_DECORATION = 1; // << 0
    public static int SILHOUETTE_STATE = 2; // << 1
    public static int SILHOUETTE_SCORE = 4; // << 2
    public static int LEVEL_INDICATOR = 8; // << 3


    private boolean hasImageDecoration;
    private boolean hasSilhouetteState;
    private boolean hasSilhouetteScore;
    private boolean hasProgressView;
    private boolean hasMediaView;


    private ConfigViewHolder(Builder configBuilder) {
        hasImageDecoration = configBuilder.hasImageDecoration;
        hasSilhouetteState = configBuilder.hasSilhouetteState;
        hasSilhouetteScore = configBuilder.hasSilhouetteScore;

        // Derived from the flags rather than set separately, so they cannot disagree; score alone
        // gives a progress view but no media view.
        hasProgressView = (hasSilhouetteScore || hasSilhouetteState);
        hasMediaView = (hasImageDecoration || hasSilhouetteState);
    }


    public boolean hasImageDecoration() {
        return hasImageDecoration;
    }

    public boolean hasSilhouetteState() {
        return hasSilhouetteState;
    }

    public boolean hasSilhouetteScore() {
        return hasSilhouetteScore;
    }

    public boolean hasProgressView() {
        return hasProgressView;
    }

    public boolean hasMediaView() {
        return hasMediaView;
    }


    public static class Builder {

        private boolean hasImageDecoration;
        private boolean hasSilhouetteState;
        private boolean hasSilhouetteScore;

        public Builder setHasImageDecoration(boolean hasImageDecoration) {
            this.hasImageDecoration = hasImageDecoration;
            return this;
        }

        public Builder setHasSilhouetteState(boolean hasSilhouetteState) {
            this.hasSilhouetteState = hasSilhouetteState;
            return this;
        }

        public Builder setHasSilhouetteScore(boolean hasSilhouetteScore) {
            this.hasSilhouetteScore = hasSilhouetteScore;
            return this;
        }

        /**
         * Flags never set stay false, so an empty builder yields a config whose getters all return
         * false.
         */
        public ConfigViewHolder build() {
            return new ConfigViewHolder(this);
        }
    }
}
