/*
 * Makes an image span sit centred on the middle of the text rather than on its baseline. getSize
 * enlarges the line metrics so the image fits, and draw shifts the canvas so the image's centre
 * meets the text centre. Both methods compute that centre from the paint's font metrics, where
 * ascent is negative.
 */
package com.garrino.genericak.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * Image span drawn centred on the middle of the text line instead of on its baseline. The line is
 * made tall enough for the image.
 */
public class CenteredImageSpan extends ImageSpan {

    public CenteredImageSpan(Context context, int resourceId) {
        super(context, resourceId);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // The width returned is bounds.right, which assumes the drawable's bounds start at 0.
        Rect bounds = getDrawable().getBounds();
        if (fm != null) {
            Paint.FontMetricsInt paintFm = paint.getFontMetricsInt();
            // For example, ascent -20 and descent 6 give a centre of -7. With a 30px image, ascent
            // becomes min(-20, -22) = -22 and descent becomes max(6, 8) = 8.
            int textCenter = (paintFm.ascent + paintFm.descent) / 2;
            fm.ascent = Math.min(paintFm.ascent, textCenter - bounds.height() / 2);
            fm.descent = Math.max(paintFm.descent, textCenter + bounds.height() / 2);
            fm.top = Math.min(paintFm.top, fm.ascent);
            fm.bottom = Math.max(paintFm.bottom, fm.descent);
        }
        return bounds.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // With y=100, ascent -20, descent 6 and height 30, transY is 100 - 7 - 15 = 78. The image
        // spans 78 to 108, centred on 93.
        int transY = y + (fm.ascent + fm.descent) / 2 - drawable.getBounds().height() / 2;
        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
