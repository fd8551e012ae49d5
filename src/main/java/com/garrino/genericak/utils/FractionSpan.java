/*
 * Draws a stacked fraction inline in text. getSize measures the wider of the two strings, sets the
 * line's font metrics tall enough for two rows, and caches the width and heights in fields that
 * draw then reads. draw copies the text color onto its own stroke paint, shifts the canvas up, and
 * paints the separator line, the bold dividend above it and the normal divisor below it. getSize
 * must therefore run before draw, as text layout does for replacement spans.
 */
package com.garrino.genericak.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.style.ReplacementSpan;

/**
 * A ReplacementSpan that draws a fraction: the dividend above a separator
 * line and the divisor below it.
 */
public class FractionSpan extends ReplacementSpan {

    private String dividend;
    private String divisor;
    /**
     * Stroke paint used only for the separator; its width and color are reset from the text paint
     * on every measure and draw.
     */
    private Paint mPaint;
    private int finalWidth;
    /**
     * Line thickness (a twelfth of the text size) and the height of one row (text size plus line
     * thickness); both are written while measuring and read in draw.
     */
    int spacerHeight;
    int oneSideHeight;

    /**
     * Constructor
     * @param dividend   The char sequence that will be at top
     * @param divisor    The char sequence that will be at bottom
     */
    public FractionSpan(String dividend, String divisor) {
        this.dividend = dividend;
        this.divisor = divisor;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {
        float witdh = Math.max(paint.measureText(String.valueOf(dividend)),
                paint.measureText(String.valueOf(divisor))
        );
        // Font metrics are set before spacerHeight is recomputed below, so oneSideHeight uses the
        // value from the previous measure (0 the first time).
        setFontMetrics(fm, (int) Math.ceil(paint.getTextSize()));

        finalWidth = (int) Math.ceil(witdh);
        spacerHeight = (int) paint.getTextSize() / 12;
        mPaint.setStrokeWidth(spacerHeight);
        return finalWidth;
    }

    private void setFontMetrics(Paint.FontMetricsInt fm, int baseHeight) {
        if (fm != null) {
            oneSideHeight = baseHeight + spacerHeight;
            // Ascent is 1.3 rows and descent 0.7 rows; for example, text size 36 with spacer 3
            // gives a row of 39, ascent -50 and descent 27.
            fm.ascent = (int)(-(oneSideHeight*1.3));
            fm.top = fm.ascent;
            fm.descent = (int)((oneSideHeight)*0.7);
            fm.bottom = fm.descent;
        }
    }

    @Override
    public void draw(Canvas canvas,
                     CharSequence text,
                     int start, int end,
                     float x, int top, int y, int bottom,
                     Paint paint) {

        mPaint.setColor(paint.getColor());
        canvas.save();
        // Lifts everything by 0.4 of a row so the pair straddles the baseline instead of hanging
        // below it.
        canvas.translate(0,(float)-(oneSideHeight*0.4));
        canvas.drawLine(x,spacerHeight+y,x+finalWidth,spacerHeight+y,mPaint);
        // Changes the caller's paint, which is left in normal style once drawing ends.
        paint.setTypeface(Typeface.create(Typeface.DEFAULT,Typeface.BOLD));
        // The dividend baseline sits one line thickness above the separator, indented by
        // getSpaceWidth so a shorter dividend looks centered over the divisor.
        canvas.drawText(dividend, x+getSpaceWidth(), y-spacerHeight, paint);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT,Typeface.NORMAL));
        canvas.drawText(divisor, x, oneSideHeight+y, paint);
        canvas.restore();
    }

    private int getSpaceWidth(){

        String dividend = "" + this.dividend;
        String divisor = "" + this.divisor;

        final int space;
        // Fixed indents for a few short length pairs: "1" over "12" with width 40 indents by 10,
        // and any other pair gets no indent.
        if(dividend.length() == 1 && divisor.length() == 2 && dividend.length() < divisor.length()){
            space = finalWidth / 4;
        }else if(dividend.length() == 1 && divisor.length() == 3 && dividend.length() < divisor.length()){
            space = finalWidth / 3;
        }else if(dividend.length() == 2 && divisor.length() == 3 && dividend.length() < divisor.length()){
            space = finalWidth / 6;
        }else{
            space = 0;
        }

        return space;
    }
}
