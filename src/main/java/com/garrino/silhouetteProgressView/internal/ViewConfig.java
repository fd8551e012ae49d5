/*
 * Reads the SilhouetteProgressView style attributes once, at construction, into package-visible
 * fields that the delegate reads and its color setters overwrite. The TypedArray is recycled as
 * soon as extractViewConfig returns, so every value, including the ContentAdaptation built from
 * it, must be read inside that call. Missing attributes fall back to a null silhouette, zero
 * width, blue fills, black backgrounds, no rotation and rotation fit turned on.
 */
package com.garrino.silhouetteProgressView.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.garrino.silhouetteProgressView.R;
import com.garrino.silhouetteProgressView.silhouettes.Silhouette;

public class ViewConfig {
    /**
     * Default for progressColor and centerColor.
     */
    private static final int DEFAULT_COLOR_PROGRESS = Color.BLUE;
    /**
     * Default for progressBackgroundColor and centerBackgroundColor.
     */
    private static final int DEFAULT_COLOR_BACKGROUND = Color.BLACK;

    private final int DEFAULT_PROGRESS_STROKE_WIDTH_DP = 2;

    /**
     * Null when the silhouette attribute is absent; the delegate then draws no progress layers.
     */
    Silhouette silhouette;
    int progressWidth;
    boolean progressHideOnFilled;
    int progressBackgroundColor;
    int progressColor;
    int centerBackgroundColor;
    int centerColor;
    float silhouetteRotation;
    boolean silhouetteRotationFit;

    boolean centerClipContent;
    ContentAdaptation contentAdaptation;

    public ViewConfig(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
        TypedArray viewParams = context.obtainStyledAttributes(attrs, R.styleable.SilhouetteProgressView, defStyleAttr, defStyleRes);
        extractViewConfig(viewParams, context);
        // After recycle the array can no longer be read, so all extraction has to happen before
        // this line.
        viewParams.recycle();
    }

    private void extractViewConfig(TypedArray viewParams, Context context){
        buildSilhouette(viewParams, context);
        extractProgressParams(viewParams);
        extractColors(viewParams);
        extractRotation(viewParams);
        extractViewContentParams(viewParams);
    }

    private void buildSilhouette(TypedArray viewParams, Context context){
        Drawable drawable = viewParams.getDrawable(R.styleable.SilhouetteProgressView_silhouette);
        if (null != drawable) {
            silhouette = new Silhouette(drawable);
        }
    }

    private void extractProgressParams(TypedArray viewParams){
        // Converted to whole pixels, with 0 when the attribute is absent.
        progressWidth = viewParams.getDimensionPixelOffset(R.styleable.SilhouetteProgressView_progressWidth, 0);
        // An odd width is rounded down, so 5 becomes 4, while 4 and 0 stay as they are.
        progressWidth = progressWidth%2!=0 ? progressWidth - 1 : progressWidth; // keep the progress width even
        progressHideOnFilled = viewParams.getBoolean(R.styleable.SilhouetteProgressView_progressHideOnFilled, false);
    }

    private void extractColors(TypedArray viewParams){
        progressBackgroundColor = viewParams.getColor(R.styleable.SilhouetteProgressView_progressBackgroundColor, DEFAULT_COLOR_BACKGROUND);
        progressColor = viewParams.getColor(R.styleable.SilhouetteProgressView_progressColor, DEFAULT_COLOR_PROGRESS);
        centerBackgroundColor = viewParams.getColor(R.styleable.SilhouetteProgressView_centerBackgroundColor, DEFAULT_COLOR_BACKGROUND);
        centerColor = viewParams.getColor(R.styleable.SilhouetteProgressView_centerColor, DEFAULT_COLOR_PROGRESS);
    }

    private void extractRotation(TypedArray viewParams){
        // Read as an int, so the stored float always holds whole degrees.
        silhouetteRotation = viewParams.getInt(R.styleable.SilhouetteProgressView_silhouetteRotation, 0);
        silhouetteRotationFit = viewParams.getBoolean(R.styleable.SilhouetteProgressView_silhouetteRotationFit, true);
    }

    private void extractViewContentParams(TypedArray viewParams){
        contentAdaptation = new ContentAdaptation(
                viewParams
        );
    }

    public float getSilhouetteRotation() {
        return silhouetteRotation;
    }

    public boolean hasRotation() {
        // An exact comparison is enough because the value comes from an integer attribute.
        return silhouetteRotation!=0.0f;
    }

    public boolean fitForRotationt(){
        return silhouetteRotationFit;
    }

    public boolean needPreventParentClipping() {
        // Any angle that is not a multiple of 90 makes the rotated shape stick out of the view: 45
        // gives 45 % 90 = 45, so clipping is prevented, while 180 gives 0 and leaves the decision
        // to the content adaptation.
        return silhouetteRotation%90.0f!=0.0f || contentAdaptation.needPreventParentClipping();
    }
}
