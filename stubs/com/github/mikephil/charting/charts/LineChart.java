// Stand-in for MPAndroidChart (not served here): a View that draws LineData as lines over x labels.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Values are placed on the left axis range, with x labels and left axis labels and grid lines.
 * Right axis, description and legend are not drawn; those settings are only stored.
 */
public class LineChart extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mLinePath = new Path();
    private final Path mFillPath = new Path();
    private final RectF mContent = new RectF();
    private final DecimalFormat mDefaultFormat = new DecimalFormat("#.#");
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Legend mLegend = new Legend();
    private LineData mData;
    private String mDescription = "";
    private boolean mDrawGridBackground = true;
    private boolean mDrawBorders = false;
    private boolean mTouchEnabled = true;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LineData data) { mData = data; invalidate(); }

    /** No animation in the stand-in: the data is simply redrawn. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    public void setDrawGridBackground(boolean enabled) { mDrawGridBackground = enabled; invalidate(); }
    public void setDrawBorders(boolean enabled) { mDrawBorders = enabled; invalidate(); }
    public void setDescription(String description) { mDescription = description; }
    /**
     * Only stored: this stub reacts to no touch, unlike MPAndroidChart, whose charts highlight and
     * drag on touch when the flag is true.
     */
    public void setTouchEnabled(boolean enabled) { mTouchEnabled = enabled; }
    public XAxis getXAxis() { return mXAxis; }
    public YAxis getAxisLeft() { return mAxisLeft; }
    public YAxis getAxisRight() { return mAxisRight; }
    public Legend getLegend() { return mLegend; }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            return;
        }
        List<String> xVals = mData.getXVals();
        int count = xVals.size();
        float dataMin = Float.MAX_VALUE;
        float dataMax = -Float.MAX_VALUE;
        for (LineDataSet set : mData.getDataSets()) {
            for (Entry e : set.getEntries()) {
                if (isFinite(e.getVal())) {
                    dataMin = Math.min(dataMin, e.getVal());
                    dataMax = Math.max(dataMax, e.getVal());
                }
                count = Math.max(count, e.getXIndex() + 1);
            }
        }
        float[] range = dataMin > dataMax ? range(mAxisLeft, 0f, 1f) : range(mAxisLeft, dataMin, dataMax);
        float pad = dp(6f);
        mContent.set(getPaddingLeft() + pad, getPaddingTop() + pad,
                getWidth() - getPaddingRight() - pad, getHeight() - getPaddingBottom() - pad);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(dp(10f));
        boolean yLabels = mAxisLeft.isEnabled() && mAxisLeft.isDrawLabelsEnabled();
        if (yLabels) {
            mContent.left += Math.max(mPaint.measureText(axisLabel(range[0])), mPaint.measureText(axisLabel(range[1]))) + dp(4f);
        }
        boolean xLabels = mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled();
        boolean xAtBottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float xTextSize = dp(mXAxis.getTextSize());
        if (xLabels && xAtBottom) {
            mContent.bottom -= xTextSize + dp(4f);
        } else if (xLabels) {
            mContent.top += xTextSize + dp(4f);
        }
        if (count == 0 || mContent.width() <= 0f || mContent.height() <= 0f) {
            return;
        }
        if (mDrawGridBackground) {
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(mContent, mPaint);
        }
        mPaint.setStrokeWidth(1f);

        if (mAxisLeft.isEnabled()) {
            int labels = Math.max(2, mAxisLeft.getLabelCount());
            mPaint.setTextAlign(Paint.Align.RIGHT);
            for (int i = 0; i < labels; i++) {
                float value = range[0] + (range[1] - range[0]) * i / (labels - 1);
                float y = yPos(value, range);
                if (mAxisLeft.isDrawGridLinesEnabled()) {
                    mPaint.setColor(Color.LTGRAY);
                    canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
                }
                if (yLabels) {
                    mPaint.setColor(mAxisLeft.getTextColor());
                    canvas.drawText(axisLabel(value), mContent.left - dp(4f), y + mPaint.getTextSize() / 3f, mPaint);
                }
            }
        }

        if (mXAxis.isEnabled()) {
            mPaint.setTextSize(xTextSize);
            mPaint.setTextAlign(Paint.Align.CENTER);
            float widest = 0f;
            for (String label : xVals) {
                widest = Math.max(widest, mPaint.measureText(label == null ? "" : label));
            }
            // Skips labels so that neighbours do not overlap.
            float step = count > 1 ? mContent.width() / (count - 1) : mContent.width();
            int every = Math.max(1, (int) Math.ceil((widest + dp(4f)) / step));
            float textY = xAtBottom ? mContent.bottom + dp(2f) + xTextSize : mContent.top - dp(4f);
            for (int i = 0; i < count; i += every) {
                float x = xPos(i, count);
                if (mXAxis.isDrawGridLinesEnabled()) {
                    mPaint.setColor(Color.LTGRAY);
                    canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
                }
                if (xLabels && i < xVals.size() && xVals.get(i) != null) {
                    mPaint.setColor(mXAxis.getTextColor());
                    canvas.drawText(xVals.get(i), x, textY, mPaint);
                }
            }
        }

        List<LineDataSet> sets = mData.getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            drawDataSet(canvas, sets.get(s), s, count, range);
        }
        if (mDrawBorders) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(Color.BLACK);
            mPaint.setStrokeWidth(1f);
            canvas.drawRect(mContent, mPaint);
        }
    }

    private void drawDataSet(Canvas canvas, LineDataSet set, int setIndex, int count, float[] range) {
        mLinePath.reset();
        float firstX = 0f;
        float lastX = 0f;
        boolean started = false;
        for (Entry e : set.getEntries()) {
            if (isFinite(e.getVal())) {
                lastX = xPos(e.getXIndex(), count);
                if (!started) {
                    firstX = lastX;
                    mLinePath.moveTo(lastX, yPos(e.getVal(), range));
                    started = true;
                } else {
                    mLinePath.lineTo(lastX, yPos(e.getVal(), range));
                }
            }
        }
        if (!started) {
            return;
        }
        if (set.isDrawFilledEnabled()) {
            mFillPath.set(mLinePath);
            mFillPath.lineTo(lastX, mContent.bottom);
            mFillPath.lineTo(firstX, mContent.bottom);
            mFillPath.close();
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(set.getFillColor());
            mPaint.setAlpha(set.getFillAlpha());
            canvas.drawPath(mFillPath, mPaint);
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(set.getColor());
        mPaint.setStrokeWidth(dp(set.getLineWidth()));
        canvas.drawPath(mLinePath, mPaint);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(dp(set.getValueTextSize()));
        mPaint.setTextAlign(Paint.Align.CENTER);
        float radius = set.isDrawCirclesEnabled() ? dp(set.getCircleSize()) : 0f;
        ValueFormatter formatter = mData.getValueFormatter();
        for (Entry e : set.getEntries()) {
            if (!isFinite(e.getVal())) {
                continue;
            }
            float x = xPos(e.getXIndex(), count);
            float y = yPos(e.getVal(), range);
            if (radius > 0f) {
                mPaint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, radius, mPaint);
            }
            // Formatters get null as the last argument, where MPAndroidChart passes the chart's
            // view port handler.
            String text = formatter != null ? formatter.getFormattedValue(e.getVal(), e, setIndex, null) : mDefaultFormat.format(e.getVal());
            mPaint.setColor(Color.DKGRAY);
            canvas.drawText(text, x, y - radius - dp(3f), mPaint);
        }
    }

    /** The axis min/max when set, else the data range (stretched to zero if the axis starts at zero). */
    static float[] range(YAxis axis, float dataMin, float dataMax) {
        // Unlike MPAndroidChart, whose axis by default leaves spare space above and below the
        // data, this stub fits the range tightly to the data (or to zero), so the highest point
        // lies on the top edge of the content area.
        float min = axis.isStartAtZeroEnabled() ? Math.min(dataMin, 0f) : dataMin;
        float max = axis.isStartAtZeroEnabled() ? Math.max(dataMax, 0f) : dataMax;
        if (!Float.isNaN(axis.getAxisMinValue())) {
            min = axis.getAxisMinValue();
        }
        if (!Float.isNaN(axis.getAxisMaxValue())) {
            max = axis.getAxisMaxValue();
        }
        return new float[]{min, max > min ? max : min + 1f};
    }

    private String axisLabel(float value) {
        YAxisValueFormatter formatter = mAxisLeft.getValueFormatter();
        return formatter != null ? formatter.getFormattedValue(value, mAxisLeft) : mDefaultFormat.format(value);
    }

    private float xPos(int index, int count) {
        return count > 1 ? mContent.left + mContent.width() * index / (count - 1) : mContent.centerX();
    }

    private float yPos(float value, float[] range) {
        return mContent.bottom - mContent.height() * (value - range[0]) / (range[1] - range[0]);
    }

    private static boolean isFinite(float value) {
        return !Float.isNaN(value) && !Float.isInfinite(value);
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }
}
