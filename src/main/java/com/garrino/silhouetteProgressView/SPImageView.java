/*
 * Image view whose measuring, resizing, drawing, attach and progress settings are all handed to a
 * SilhouetteProgressViewDelegate that receives this view. All four constructors end in initView,
 * so the delegate exists before the framework calls any override. onDraw never runs the ImageView
 * drawing itself; the delegate gets the plain image only by calling back onDrawSuper.
 */
package com.garrino.silhouetteProgressView;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.garrino.silhouetteProgressView.internal.SilhouetteProgressViewDelegate;

public class SPImageView extends ImageView implements SilhouetteProgressView {

	/**
	 * Assigned once in initView with this view as owner; every override below relies on it being
	 * non-null.
	 */
	private SilhouetteProgressViewDelegate<SPImageView> viewDelegate;
	
	public SPImageView(Context context) {
		this(context, null);
	}
	
	public SPImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SPImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The three-argument parent constructor takes no style resource, so 0 is passed on to the
		// delegate.
		initView(attrs, defStyle, 0);
	}
	
	/**
	 * Usable only from API 21, the first level with the four-argument ImageView constructor.
	 */
	@TargetApi(21)
	public SPImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView(attrs, defStyleAttr, defStyleRes);
	}

	private void initView(AttributeSet attrs, int defStyle, int defStyleRes) {
		viewDelegate = new SilhouetteProgressViewDelegate<SPImageView>(this);
    	viewDelegate.initView(getContext(), attrs, defStyle, defStyleRes);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// The ImageView measurement runs first so the delegate can base its answer on it; the
		// returned rectangle's width and height become the final size, e.g. a 100x100 measure
		// stays 100x100 unless the delegate returns another rectangle.
		Rect newSize = viewDelegate.onMeasure(getMeasuredWidth(), getMeasuredHeight());
		setMeasuredDimension(newSize.width(), newSize.height());
	}
	
	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		viewDelegate.onSizeChanged(width, height, oldWidth, oldHeight);
	}

    @Override
    protected void onDraw(Canvas canvas) {
        // The delegate owns drawing, so the image appears only if it calls onDrawSuper.
        viewDelegate.onDraw(canvas);
    }

	/**
	 * Calling the parent onDraw directly is what lint flags as a wrong call; it lets the delegate,
	 * which sees this view only as InternalSPV, render the image onto any canvas, including a
	 * canvas backed by an offscreen bitmap.
	 */
	@SuppressLint("WrongCall")
	@Override
	public void onDrawSuper(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	@Override
	public void setProgressBackgroundColor(int progressBackgroundColor) {
		viewDelegate.setProgressBackgroundColor(progressBackgroundColor);
	}

	@Override
	public void setProgressColor(int progressColor) {
		viewDelegate.setProgressColor(progressColor);
	}

	@Override
	public void setCenterBackgroundColor(int centerColor) {
		viewDelegate.setCenterBackgroundColor(centerColor);
	}

	@Override
	public void setCenterColor(int centerColor) {
		viewDelegate.setCenterColor(centerColor);
	}
	
	@Override
	public void setProgress(float progress) {
		viewDelegate.setProgress(progress);
	}

	@Override
	protected void onAttachedToWindow() {
		// The parent's attach handling finishes before the delegate is notified.
		super.onAttachedToWindow();
		
		viewDelegate.onAttachedToWindow();
	}
	
	@Override
	public void toggleDebug() {
		viewDelegate.toggleDebug();
	}

	@Override
	public RectF getDrawingBounds() {
		return viewDelegate.getDrawingBounds();
	}
}
