// Stand-in for MPAndroidChart (not served here): a View that draws BarData as horizontal stacked bars.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.DecimalFormat;

/**
 * One row per x index, index 0 on top; positive stack values grow right from zero, negative ones
 * left. The value range comes from the axis the data set depends on. Axis labels, grid lines,
 * description and legend are not drawn; those settings are only stored.
 */
public class HorizontalBarChart extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mContent = new RectF();
    private final RectF mBar = new RectF();
    private final DecimalFormat mDefaultFormat = new DecimalFormat("#.#");
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Legend mLegend = new Legend();
    private BarData mData;
    private String mDescription = "";
    private boolean mDrawGridBackground = true;
    private boolean mDrawBorders = false;
    private boolean mTouchEnabled = true;
    private boolean mPinchZoom = false;

    public HorizontalBarChart(Context context) {
        super(context);
    }

    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(BarData data) { mData = data; invalidate(); }
    public void setDrawGridBackground(boolean enabled) { mDrawGridBackground = enabled; invalidate(); }
    public void setDrawBorders(boolean enabled) { mDrawBorders = enabled; invalidate(); }
    public void setDescription(String description) { mDescription = description; }
    /**
     * Only stored: this stub handles no touch at all, unlike MPAndroidChart, where the flag turns
     * gestures such as highlighting and dragging on or off.
     */
    public void setTouchEnabled(boolean enabled) { mTouchEnabled = enabled; }
    /**
     * Only stored: MPAndroidChart uses it to zoom both axes together on a pinch, while this stub
     * never zooms.
     */
    public void setPinchZoom(boolean enabled) { mPinchZoom = enabled; }
    public XAxis getXAxis() { return mXAxis; }
    public YAxis getAxisLeft() { return mAxisLeft; }
    public YAxis getAxisRight() { return mAxisRight; }
    public Legend getLegend() { return mLegend; }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.getDataSet() == null) {
            return;
        }
        BarDataSet set = mData.getDataSet();
        int rows = mData.getXVals().length;
        float dataMin = 0f;
        float dataMax = 0f;
        for (BarEntry e : set.getEntries()) {
            float neg = 0f;
            float pos = 0f;
            for (float v : e.getVals()) {
                if (isFinite(v) && v < 0f) {
                    neg += v;
                } else if (isFinite(v)) {
                    pos += v;
                }
            }
            dataMin = Math.min(dataMin, neg);
            dataMax = Math.max(dataMax, pos);
            rows = Math.max(rows, e.getXIndex() + 1);
        }
        YAxis axis = set.getAxisDependency() == YAxis.AxisDependency.RIGHT ? mAxisRight : mAxisLeft;
        float[] range = LineChart.range(axis, dataMin, dataMax);
        mContent.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        if (rows == 0 || mContent.width() <= 0f || mContent.height() <= 0f) {
            return;
        }
        mPaint.setStyle(Paint.Style.FILL);
        if (mDrawGridBackground) {
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(mContent, mPaint);
        }

        float rowHeight = mContent.height() / rows;
        float halfBar = rowHeight * (1f - Math.max(0f, Math.min(100f, set.getBarSpacePercent())) / 100f) / 2f;
        int[] colors = set.getColors();
        ValueFormatter formatter = set.getValueFormatter();
        mPaint.setTextSize(set.getValueTextSize() * getResources().getDisplayMetrics().density);
        mPaint.setTextAlign(Paint.Align.CENTER);
        canvas.save();
        canvas.clipRect(mContent);
        for (BarEntry e : set.getEntries()) {
            float centerY = mContent.top + rowHeight * (e.getXIndex() + 0.5f);
            float posBase = 0f;
            float negBase = 0f;
            float[] vals = e.getVals();
            for (int k = 0; k < vals.length; k++) {
                float v = vals[k];
                if (!isFinite(v) || v == 0f) {
                    continue;
                }
                float start = v < 0f ? negBase : posBase;
                if (v < 0f) {
                    negBase += v;
                } else {
                    posBase += v;
                }
                float x1 = xPos(start, range);
                float x2 = xPos(start + v, range);
                mBar.set(Math.min(x1, x2), centerY - halfBar, Math.max(x1, x2), centerY + halfBar);
                mPaint.setColor(colors[k % colors.length]);
                canvas.drawRect(mBar, mPaint);
                // The last argument is null and the data set index is always 0, where
                // MPAndroidChart passes the data set's index and the chart's view port handler.
                String text = formatter != null ? formatter.getFormattedValue(v, e, 0, null) : mDefaultFormat.format(v);
                mPaint.setColor(Color.BLACK);
                canvas.drawText(text, mBar.centerX(), centerY + mPaint.getTextSize() / 3f, mPaint);
            }
        }
        canvas.restore();

        if (mDrawBorders) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(Color.BLACK);
            mPaint.setStrokeWidth(1f);
            canvas.drawRect(mContent, mPaint);
        }
    }

    private float xPos(float value, float[] range) {
        return mContent.left + mContent.width() * (value - range[0]) / (range[1] - range[0]);
    }

    private static boolean isFinite(float value) {
        return !Float.isNaN(value) && !Float.isInfinite(value);
    }
}
