/*
 * Draws a progress gauge as two round-capped arcs in the same rectangle: a full background track
 * and a shorter progress arc laid over it. Stroke widths come from dimension resources, and the
 * colour comes from the theme's inverse primary text colour. onMeasure must run before onDraw
 * because it builds the drawing rectangle. setProgress stores the fraction and triggers a redraw.
 */
package com.garrino.genericak.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.garrino.genericak.R;

/**
 * View which can displayed progress under user set path
 */
public class ArcProgressView extends View {

    /**
     * Android measures angles clockwise from 3 o'clock, so 135 is the lower-left point of the
     * oval.
     */
    private static final int START_ANGLE = 135;
    /**
     * Used as the sweep, not an end angle: 270 degrees from 135 runs over the top to the lower
     * right and leaves a 90-degree gap at the bottom.
     */
    private static final int END_ANGLE = 270;


    private float progress = 0f;

    private Paint paint;
    /**
     * area where the path will be drawn
     */
    private RectF areaDraw;

    private int progressColor;

    private int pathNoProgressWidth;
    private int pathProgressWidth;

    public ArcProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ArcProgressView(Context context) {
        this(context, null);
    }

    public ArcProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeCap(Paint.Cap.ROUND);
        progressColor = getTextColorPrimary();
        pathNoProgressWidth = getContext().getResources().getDimensionPixelSize(R.dimen.width_stroke_no_progress);
        pathProgressWidth = getContext().getResources().getDimensionPixelSize(R.dimen.width_stroke_progress);
    }

    /**
     * Set the progress:
     *
     * @param progress [0-1]
     */
    public void setProgress(float progress) {
        // Not clamped, so values above 1 sweep past the 270-degree track and negative values sweep
        // backwards.
        this.progress = progress;
        invalidate();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Half the thicker stroke, so the stroke, which is centred on the oval, stays inside the
        // view. For example, widths of 8 and 12 px give a 6 px horizontal inset and a 12 px
        // vertical inset.
        int spacing = Math.max(pathNoProgressWidth, pathProgressWidth) / 2;
        // The rectangle is rebuilt on every measure pass, so padding and size changes are picked
        // up.
        areaDraw = buildBaseBound(this, getMeasuredWidth(), getMeasuredHeight());
        areaDraw.inset(spacing, spacing * 2);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Full background arc
        paint.setColor(progressColor);
        paint.setStrokeWidth(pathNoProgressWidth);
        canvas.drawArc(areaDraw, START_ANGLE, END_ANGLE, false, paint);

        // Progress
        paint.setColor(progressColor);
        paint.setStrokeWidth(pathProgressWidth);
        // Example: progress 0.5 gives a 135-degree sweep that ends at 270 degrees, the top of the
        // oval.
        float arc = END_ANGLE * progress;
        canvas.drawArc(areaDraw, START_ANGLE, arc, false, paint);
    }


    private RectF buildBaseBound(View baseView, int width, int height) {

        return new RectF(
                baseView.getPaddingLeft(),
                baseView.getPaddingTop(),
                (float) width - baseView.getPaddingRight(),
                (float) height - baseView.getPaddingBottom());
    }


    private int getTextColorPrimary() {
        int[] textSizeAttr = new int[]{android.R.attr.textColorPrimaryInverse};
        int indexOfAttrTextColor = 0;
        TypedValue typedValue = new TypedValue();
        // Reads the theme attribute from the context's theme and falls back to white when it
        // cannot be resolved; the TypedArray is recycled straight after.
        TypedArray a = getContext().obtainStyledAttributes(typedValue.data, textSizeAttr);
        int textColor = a.getColor(indexOfAttrTextColor, Color.WHITE);
        a.recycle();
        return textColor;
    }


}
