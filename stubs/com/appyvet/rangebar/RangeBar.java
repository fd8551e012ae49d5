// Stand-in for appyvet material-range-bar (not served here): a plain bar of ticks holding a left and a right pin index, reporting changes.
package com.appyvet.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Ticks from tickStart to tickEnd by tickInterval (0 to 5 by 1 unless the layout sets these
 * attributes). The left pin starts on the first tick and the right pin on the last; dragging moves
 * the nearer pin, and the left pin never passes the right one. With the attribute rangeBar="false"
 * only the right pin is shown and moved. Each index change is reported to the listener.
 */
public class RangeBar extends View {

    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex,
                                   String leftPinValue, String rightPinValue);
    }

    private float mTickStart = 0f;
    private float mTickEnd = 5f;
    private float mTickInterval = 1f;
    private boolean mIsRangeBar = true;
    private int mTickCount;
    private int mLeftIndex;
    private int mRightIndex;
    private boolean mDraggingLeft;
    private OnRangeBarChangeListener mListener;
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mActivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mDensity;

    public RangeBar(Context context) {
        this(context, null);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        if (attrs != null) {
            readAttributes(attrs);
        }
        if (mTickInterval <= 0f) {
            mTickInterval = 1f;
        }
        mTickCount = Math.max(1, (int) Math.floor((mTickEnd - mTickStart) / mTickInterval + 0.0001f) + 1);
        mLeftIndex = 0;
        mRightIndex = mTickCount - 1;
        mBarPaint.setColor(Color.LTGRAY);
        mBarPaint.setStrokeWidth(2 * mDensity);
        mActivePaint.setColor(0xFF009688);
        mActivePaint.setStrokeWidth(4 * mDensity);
        setClickable(true);
    }

    /** Reads the few tick attributes by name, so the layout's namespace does not matter. */
    private void readAttributes(AttributeSet attrs) {
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            String value = attrs.getAttributeValue(i);
            if (value == null) {
                continue;
            }
            try {
                if ("tickStart".equals(name)) {
                    mTickStart = Float.parseFloat(value);
                } else if ("tickEnd".equals(name)) {
                    mTickEnd = Float.parseFloat(value);
                } else if ("tickInterval".equals(name)) {
                    mTickInterval = Float.parseFloat(value);
                } else if ("rangeBar".equals(name)) {
                    mIsRangeBar = Boolean.parseBoolean(value);
                }
            } catch (NumberFormatException e) {
                // keep the default
            }
        }
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        mListener = listener;
    }

    public int getRightIndex() {
        return mRightIndex;
    }

    private String valueAt(int index) {
        float value = mTickStart + index * mTickInterval;
        if (value == Math.rint(value)) {
            return String.valueOf((long) value);
        }
        return String.valueOf(value);
    }

    private float pinRadius() {
        return 8 * mDensity;
    }

    private float barLeft() {
        return getPaddingLeft() + pinRadius();
    }

    private float barRight() {
        return getWidth() - getPaddingRight() - pinRadius();
    }

    private float xOf(int index) {
        if (mTickCount <= 1) {
            return barLeft();
        }
        return barLeft() + (barRight() - barLeft()) * index / (mTickCount - 1);
    }

    private int indexAt(float x) {
        if (mTickCount <= 1 || barRight() <= barLeft()) {
            return 0;
        }
        int index = Math.round((x - barLeft()) / (barRight() - barLeft()) * (mTickCount - 1));
        return Math.max(0, Math.min(mTickCount - 1, index));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(Math.round(200 * mDensity) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(Math.round(48 * mDensity) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * Pins are drawn as plain circles with no value label, unlike the library's pins, which show
     * the pin's tick value.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        canvas.drawLine(barLeft(), y, barRight(), y, mBarPaint);
        float tick = 3 * mDensity;
        for (int i = 0; i < mTickCount; i++) {
            canvas.drawCircle(xOf(i), y, tick, mBarPaint);
        }
        int left = mIsRangeBar ? mLeftIndex : 0;
        canvas.drawLine(xOf(left), y, xOf(mRightIndex), y, mActivePaint);
        if (mIsRangeBar) {
            canvas.drawCircle(xOf(mLeftIndex), y, pinRadius(), mActivePaint);
        }
        canvas.drawCircle(xOf(mRightIndex), y, pinRadius(), mActivePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDraggingLeft = mIsRangeBar
                        && Math.abs(x - xOf(mLeftIndex)) < Math.abs(x - xOf(mRightIndex));
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                moveTo(indexAt(x));
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(indexAt(x));
                return true;
            case MotionEvent.ACTION_UP:
                moveTo(indexAt(x));
                performClick();
                return true;
            case MotionEvent.ACTION_CANCEL:
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveTo(int index) {
        int left = mLeftIndex;
        int right = mRightIndex;
        if (mDraggingLeft) {
            left = Math.min(index, right);
        } else {
            right = mIsRangeBar ? Math.max(index, left) : index;
        }
        if (left == mLeftIndex && right == mRightIndex) {
            return;
        }
        mLeftIndex = left;
        mRightIndex = right;
        invalidate();
        if (mListener != null) {
            mListener.onRangeChangeListener(this, mLeftIndex, mRightIndex, valueAt(mLeftIndex), valueAt(mRightIndex));
        }
    }
}
