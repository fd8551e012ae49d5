/*
 * Draws a silhouette-shaped progress indicator for a host view, using three silhouettes: a
 * background, a progress layer clipped by a ProgressMask, and a center layer whose color depends
 * on whether progress is filled. initView must run first: it builds ViewConfig from style
 * attributes, clones the configured silhouette three times and creates the mask. onMeasure and
 * onSizeChanged pass the size to the mask and copy the content adaptation's bounds into each
 * clone. onDraw rotates and scales the canvas around the silhouettes, then lets the content
 * adaptation draw the host's content on top. The setters change colors or progress and then
 * invalidate the host.
 */
package com.garrino.silhouetteProgressView.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.garrino.silhouetteProgressView.R;
import com.garrino.silhouetteProgressView.SilhouetteProgressView;
import com.garrino.silhouetteProgressView.silhouettes.Silhouette;

/**
 * The host must be a View that also implements SilhouetteProgressView and Drawable.Callback, and
 * onDraw and updateBounds also cast it to InternalSPV.
 */
public class SilhouetteProgressViewDelegate<V extends View & SilhouetteProgressView & Drawable.Callback> {

    /**
     * Null until initView runs; every method except the constructor reads it.
     */
    ViewConfig viewConfig;

    /**
     * All three stay null when no silhouette drawable is configured, and viewIsReady checks for
     * that.
     */
    private Silhouette progressBackgroundSilhouette;
    private Silhouette progressSilhouette;
    private Silhouette centerSilhouette;
    private ProgressMask progressMask;
    /**
     * Flipped by toggleDebug; when set, the clip area and the drawing bounds text are drawn, and
     * parent clipping is turned off.
     */
    private boolean NEEDDEBUG = false;
    private final V baseView;

    /**
     * Created on the first hardware-accelerated draw on API 11 to 18, sized to the progress bound
     * at that moment; once set it is kept and reused.
     */
    private Bitmap compatBitmap;
    /**
     * Exists only on API 18 and below, which is also the only case where compatBitmap can be
     * created.
     */
    Canvas compatCanvas;

    public SilhouetteProgressViewDelegate(V baseView) {
        this.baseView = baseView;
       if (Build.VERSION.SDK_INT <= 18) {
            ViewCompat.setLayerType(baseView, ViewCompat.LAYER_TYPE_SOFTWARE,null);
            compatCanvas = new Canvas();
       }
    }

    public void initView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes ){
        // A defStyleRes of 0 falls back to the library's Silhouette_Material style.
        this.viewConfig = new ViewConfig(context, attrs, defStyleAttr, defStyleRes==0?R.style.Silhouette_Material:defStyleRes);
        initSilhouettes();
        progressMask = new ProgressMask();
    }

    public void onAttachedToWindow() {
        updateParentClipping();
    }

    public void onDraw(Canvas canvas){
        // Without a silhouette drawable only the content is drawn, with no progress layers.
        if(viewIsReady()) {
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB
                    && Build.VERSION.SDK_INT <= 18
                    && canvas.isHardwareAccelerated() && compatBitmap==null ){
                // Draw into an offscreen bitmap on hardware-accelerated canvases of these versions
                Rect bounds = this.viewConfig.contentAdaptation.getProgressBound();
                this.compatBitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
                compatCanvas.setBitmap(compatBitmap);
            }
            if(this.compatBitmap==null){
                drawAllProgress(canvas);
            }else{
                drawAllProgress(this.compatCanvas);
                // The offscreen bitmap is drawn at the canvas origin without a paint.
                canvas.drawBitmap(compatBitmap, 0, 0, null);
            }
        }
        // Runs whether or not the silhouettes exist, and after the progress so the content is
        // drawn over it.
        this.viewConfig.contentAdaptation.drawContent((InternalSPV)this.baseView, canvas, this.centerSilhouette, this.viewConfig.progressWidth);
    }

    public void setProgress(float progressPercent){
        this.progressMask.setProgress(progressPercent);
        if (centerSilhouette != null) {
            // The center shows centerBackgroundColor while progress is not filled and switches to
            // centerColor once it is.
            centerSilhouette.setColor(this.progressMask.progressIsNotFilled() ? this.viewConfig.centerBackgroundColor : this.viewConfig.centerColor);
        }
        this.baseView.invalidate();
    }

    private void initSilhouettes(){
        if(this.viewConfig.silhouette!=null){
            // Each clone gets its own color, so the setters below can recolor one layer without
            // touching the others.
            progressBackgroundSilhouette = this.viewConfig.silhouette.clone(this.viewConfig.progressBackgroundColor);
            progressSilhouette = this.viewConfig.silhouette.clone(this.viewConfig.progressColor);
            centerSilhouette = this.viewConfig.silhouette.clone(this.viewConfig.centerBackgroundColor);
        }
    }

    private void updateParentClipping(){
        // Called from onAttachedToWindow and toggleDebug; before attach there is no parent yet.
        // Rotation or debug output can draw outside the view's bounds.
        if ((this.NEEDDEBUG || viewConfig.needPreventParentClipping()) && this.baseView.getParent() != null) {
            ((ViewGroup) this.baseView.getParent()).setClipChildren(false);
        }
    }

    private void updateBounds(int width, int height) {
        // The mask gets the new size even without silhouettes; the silhouette bounds are only set
        // when all three exist.
        this.progressMask.setBounds(width, height);
        if(viewIsReady()) {
            // Must run before getProgressBound and getCenterBound are read, so that they reflect
            // the new width and height.
            this.viewConfig.contentAdaptation.updateSilhouettesBounds((InternalSPV) this.baseView, width, height, this.viewConfig.progressWidth);
            this.progressBackgroundSilhouette.setBounds(this.viewConfig.contentAdaptation.getProgressBound());
            this.progressSilhouette.setBounds(this.viewConfig.contentAdaptation.getProgressBound());
            this.centerSilhouette.setBounds(this.viewConfig.contentAdaptation.getCenterBound());
        }
    }

    private void drawAllProgress(Canvas canvas){
        canvas.save();
        rotateMaybe(true, canvas);
        fitAsNeeded(canvas);
        if(this.progressMask.needProgress(this.viewConfig)){
            this.progressBackgroundSilhouette.draw(canvas);
            drawProgressSilhouette(canvas);
        }
        if(needCenter()) {
            this.centerSilhouette.draw(canvas);
        }
        debugProgressIfNeeded(canvas);
        canvas.restore();
        // Runs after restore, so the debug text is drawn without rotation or fit scaling.
        debugPosIfNeeded(canvas);
    }

    private void drawProgressSilhouette(Canvas canvas) {
        canvas.save();
        // Undoes the outer rotation so the mask clips in the unrotated, fit-scaled frame, then
        // rotates again so the silhouette itself is drawn rotated.
        rotateMaybe(false, canvas);
        this.progressMask.clip(canvas);

        rotateMaybe(true, canvas);
        this.progressSilhouette.draw(canvas);
        canvas.restore();
    }

    private void fitAsNeeded(Canvas canvas) {
        // Scale the canvas so the rotated silhouette fits the content area
        if(this.viewConfig.fitForRotationt() && this.viewConfig.hasRotation() ) {
            float w = this.baseView.getWidth()-this.baseView.getPaddingLeft()-this.baseView.getPaddingRight();
            float h = this.baseView.getHeight()-this.baseView.getPaddingTop()-this.baseView.getPaddingBottom();
            // The rotation is stored in degrees.
            double angle = Math.toRadians(this.viewConfig.getSilhouetteRotation());
            double sinA = Math.abs(Math.sin(angle));
            double cosA = Math.abs(Math.cos(angle));
            // Axis-aligned box of the rotated w×h area. For example, w=h=100 at 45° gives about
            // 141.4 on both sides, a scale of about 0.71. With w=100, h=50 at 90°, newWidth is 50
            // and newHeight is 100, so the scale is (0.5, 2).
            double newWidth = h * sinA + w * cosA;
            double newHeight = h * cosA + w * sinA;
            canvas.scale((float)(h/newHeight),(float)(w/newWidth), w/2, h/2);
        }
    }


    private void debugPosIfNeeded(Canvas canvas) {
        if (NEEDDEBUG) {
            // The text baseline is at y=0, so the text sits above the view's top edge; it stays
            // visible because debug mode turned off the parent's clipping.
            String deb = getDrawingBounds().toString();
            TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            paint.setTextSize(this.baseView.getResources().getDimensionPixelSize(com.garrino.silhouetteProgressView.R.dimen.debugTextSize));
            canvas.drawText(deb, 0.0f, 0.0f, paint);
        }
    }

    private void debugProgressIfNeeded(Canvas canvas) {
        if (NEEDDEBUG && this.progressMask.needProgress(this.viewConfig)) {
            // Uses the same rotate-back, clip, rotate-forward order as drawProgressSilhouette, so
            // the outline matches the real clip.
            rotateMaybe(false, canvas);
            this.progressMask.debugClip(canvas);
            rotateMaybe(true, canvas);
        }
    }


    private void rotateMaybe(boolean isClockWise, Canvas canvas) {
        if(this.viewConfig.hasRotation()){
            // Rotates about the center of the whole view, padding included; with a rotation of 30,
            // false turns by -30 and undoes a true call.
            canvas.rotate((isClockWise ? 1 : -1) * this.viewConfig.getSilhouetteRotation(), this.baseView.getWidth() / 2.0f, this.baseView.getHeight() / 2.0f);
        }
    }

    private boolean needCenter() {
        boolean needProgress = this.progressMask.needProgress(this.viewConfig);
        // The center is drawn while progress shows if centerBackgroundColor is visible, or while
        // progress is hidden if centerColor is visible.
        return (this.viewConfig.centerBackgroundColor != Color.TRANSPARENT && needProgress) ||
               (this.viewConfig.centerColor != Color.TRANSPARENT && !needProgress);
    }

    private boolean viewIsReady() {
        // initSilhouettes sets all three together, so a null here means no silhouette drawable was
        // configured.
        return this.progressBackgroundSilhouette != null &&
               this.progressSilhouette != null &&
               this.centerSilhouette != null;
    }

    public void toggleDebug() {
        this.NEEDDEBUG = !this.NEEDDEBUG;
        // Turning debug off does not bring back the parent's clipping, because
        // updateParentClipping only ever disables it.
        updateParentClipping();
        this.baseView.invalidate();
    }


    public Rect onMeasure(int measuredWidth, int measuredHeight) {
        // Manage size of the Silhouettes
        Rect newSize = this.viewConfig.contentAdaptation.measureView(measuredWidth, measuredHeight, this.viewConfig.progressWidth);
        // The content adaptation may change the measured size; the bounds and the caller both use
        // its result.
        updateBounds(newSize.width(), newSize.height());
        return newSize;
    }

    public RectF getDrawingBounds(){
        // Needs the silhouettes to exist. The background bounds are rotated about their own center
        // and mapped to an axis-aligned box, so 100×50 at 90° becomes 50×100 with the same center.
        RectF result = new RectF(this.progressBackgroundSilhouette.getBounds());
        Matrix matrix = new Matrix();
        matrix.setRotate(this.viewConfig.getSilhouetteRotation(),result.centerX(), result.centerY());
        matrix.mapRect(result);
        return result;
    }

    public void onSizeChanged(int w,int h, int oldw, int oldh) {
        // The old sizes are ignored; only the new size matters.
        updateBounds(w, h);
    }

    public void setProgressBackgroundColor(int progressBackgroundColor) {
        this.viewConfig.progressBackgroundColor = progressBackgroundColor;
        // Dereferences the silhouette directly, so it needs a configured silhouette drawable.
        this.progressBackgroundSilhouette.setColor(progressBackgroundColor);
        this.baseView.invalidate();
    }

    public void setProgressColor(int progressColor) {
        this.viewConfig.progressColor = progressColor;
        this.progressSilhouette.setColor(progressColor);
        this.baseView.invalidate();
    }

    public void setCenterBackgroundColor(int centerBackgroundColor) {
        this.viewConfig.centerBackgroundColor = centerBackgroundColor;
        // The center color is picked again from the current progress state, so a new
        // centerBackgroundColor only shows while progress is not filled.
        this.centerSilhouette.setColor(this.progressMask.progressIsNotFilled() ? viewConfig.centerBackgroundColor : viewConfig.centerColor);
        this.baseView.invalidate();
    }

    public void setCenterColor(int centerColor) {
        this.viewConfig.centerColor = centerColor;
        // Same choice as above: the new centerColor only shows once progress is filled.
        this.centerSilhouette.setColor(this.progressMask.progressIsNotFilled() ? viewConfig.centerBackgroundColor : viewConfig.centerColor);
        this.baseView.invalidate();
    }

}
