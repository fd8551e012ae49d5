/*
 * Public contract of the silhouette progress views: color and progress setters, a debug toggle and
 * drawing bounds, plus InternalSPV's onDrawSuper callback.
 */
package com.garrino.silhouetteProgressView;

import android.graphics.RectF;

import com.garrino.silhouetteProgressView.internal.InternalSPV;

public interface SilhouetteProgressView extends InternalSPV{

    void setProgressBackgroundColor(int progressBackgroundColor);
    void setProgressColor(int progressColor);
    void setCenterBackgroundColor(int centerColor);
    void setCenterColor(int centerColor);
    void setProgress(float percent);

    void toggleDebug();

    RectF getDrawingBounds();
}
