package com.garrino.silhouetteProgressView.internal;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.garrino.silhouetteProgressView.utils.Trigo;

/**
 * Builds a pie-shaped clip path swept from the top; progress is kept in radians, 0 to 2π.
 */
public class ProgressMask {

    /**
     * Side bit flags; a corner is the sum of two sides, so fillQuarter can test each side with a
     * mask.
     */
    private static final int RIGHT = 2;
    private static final int BOTTOM = 1;
    private static final int TOP = 4;
    private static final int LEFT = 8;

    private static final int TOP_RIGHT = RIGHT + TOP;
    private static final int BOTTOM_LEFT = BOTTOM + LEFT;
    private static final int BOTTOM_RIGHT = BOTTOM + RIGHT;
    private static final int TOP_LEFT = TOP + LEFT;

    final double ANGLE_OFFSET_TO_TOP = Math.PI;
    final double MAX_PROGRESS = 2 * Math.PI;

    private double progress = 0;
    private RectF bounds;
    private Path clipProgressPath = new Path();

    /**
     * Clips the canvas with the current progress path.
     *
     * @param canvas The canvas where to clip
     */
    public void clip(Canvas canvas) {
        canvas.clipPath(clipProgressPath);
    }

    /**
     * This method will display the progress bounds on the canvas in black
     * And display some debug information in red and yellow
     *
     * The canvas clip bounds are displayed in red
     * The progress position is marked by a yellow dot
     *
     * @param canvas The canvas where to draw
     */
    public void debugClip(Canvas canvas) {
        debugPoints(canvas, bounds, Color.BLACK);
        debugPoints(canvas, new RectF(canvas.getClipBounds()), Color.RED);

        double angle = ANGLE_OFFSET_TO_TOP - progress;
        float x = Trigo.scaledWidth(angle, bounds.width() / 2) + bounds.centerX();
        float y = Trigo.scaledHeight(angle, bounds.height() / 2) + bounds.centerY();

        debugPoints(canvas, new float[]{x, y}, Color.YELLOW);
    }

    private void debugPoints(Canvas canvas, RectF bounds, int color) {
        Paint paint = debugPoints(canvas, new float[]{
                bounds.left, bounds.top,
                bounds.right, bounds.top,
                bounds.right, bounds.bottom,
                bounds.left, bounds.bottom
        }, color);

        paint.setStrokeWidth(1);
        canvas.drawRect(bounds, paint);
    }

    private Paint debugPoints(Canvas canvas, float[] points, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(30);
        canvas.drawPoints(points, paint);
        return paint;
    }

    public boolean needProgress(ViewConfig config) {
        // Progress is drawn unless it is full and the config hides it when filled.
        return progressIsNotFilled() || !config.progressHideOnFilled;
    }

    public boolean progressIsNotFilled() {
        return progress < MAX_PROGRESS;
    }

    /**
     * Compute a new progress value used for clip
     *
     * @param progressPercent The new progress represent as a percentage. 0 -> 100%
     */
    public void setProgress(float progressPercent) {
        // Not clamped: 25 gives π/2 and 100 gives 2π.
        progress = progressPercent * MAX_PROGRESS / 100;
        rebuildClipPath();
    }

    /**
     * Set new bounds for the progress, this will redo the clip path calculation
     *
     * @param width The width of the canvas
     * @param height The height of the canvas
     */
    public void setBounds(int width, int height) {
        bounds = new RectF(0, 0, width, height);
        // Doubles the box around the view's centre: 100x60 becomes -50,-30,150,90, so the wedge
        // edges stay outside the view at any angle.
        bounds.inset(-bounds.width()/2, -bounds.height()/2);
        rebuildClipPath();
    }

    private void rebuildClipPath() {
        // Before setBounds the path stays empty.
        if (bounds != null) {
            resetPath();

            // The angle starts at π for zero progress and falls as progress grows.
            double angle = ANGLE_OFFSET_TO_TOP - progress;
            clipProgressPath.rLineTo(Trigo.scaledWidth(angle, bounds.width() / 2),
                    Trigo.scaledHeight(angle, bounds.height() / 2));

            // Corners are added in this order, each only once the sweep has passed it, so the path
            // wraps around the swept area.
            fillQuarter(TOP_LEFT);
            fillQuarter(BOTTOM_LEFT);
            fillQuarter(BOTTOM_RIGHT);
            fillQuarter(TOP_RIGHT);
        }
    }

    private void resetPath() {
        clipProgressPath.reset();
        clipProgressPath.moveTo(bounds.centerX(), bounds.top);
        clipProgressPath.lineTo(bounds.centerX(), bounds.centerY());
    }

    private void fillQuarter(int quarter) {
        if (pathIsAfterQuarter(quarter)) {
            clipProgressPath.lineTo(
                    (quarter & LEFT) == LEFT ? bounds.left * 2 : bounds.right * 2,
                    (quarter & TOP) == TOP ? bounds.top * 2 : bounds.bottom * 2
            );
        }
    }

    private boolean pathIsAfterQuarter(int quarter) {
        double val = 4 * (progress / MAX_PROGRESS);

        // val counts completed quarters: 50% gives 2, so only BOTTOM_RIGHT and TOP_RIGHT are
        // added; TOP_RIGHT is always added.
        return (quarter == TOP_LEFT && val > 3) ||
                quarter == BOTTOM_LEFT && val > 2 ||
                quarter == BOTTOM_RIGHT && val > 1 ||
                quarter == TOP_RIGHT;
    }
}
