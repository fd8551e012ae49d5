/*
 * Fits a host view's own content into a silhouette progress ring in one of several modes, chosen
 * once in the constructor from the contentAdaptation attribute. updateSilhouettesBounds derives an
 * outer progress rectangle and an inner center rectangle from the view size, padding and ring
 * width, and allocates any bitmaps the mode needs. drawContent then paints the content for that
 * mode, always through InternalSPV.onDrawSuper. measureView lets the host enlarge its measured
 * size for ADJUST_VIEW_BOUNDS. In CLIP_CONTENT mode drawContent draws into the bitmap that
 * updateSilhouettesBounds allocates, so a bounds update must come first.
 */
package com.garrino.silhouetteProgressView.internal;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import com.garrino.silhouetteProgressView.R;
import com.garrino.silhouetteProgressView.silhouettes.Silhouette;

public class ContentAdaptation {

	/**
	 * Values of the contentAdaptation attribute; any other value makes drawContent paint no
	 * content at all, since its default branch does nothing.
	 */
	private final int NONE = 0;
	private final int CLIP_CONTENT = 1;
	private final int REDUCE_CONTENT = 2;
	private final int ENFOLD_CONTENT = 3;
	private final int ADJUST_VIEW_BOUNDS = 4;

	private final int type;
	
	/**
	 * Outer rectangle of the ring; centerBound is this rectangle inset by the ring width on every
	 * side.
	 */
	private Rect progressBound; 
	private Rect centerBound;
	
	private Bitmap clippedBitmap;
	/**
	 * Tells ensureClippedContentBitmap whether clippedBitmap already holds the content for the
	 * current bounds.
	 */
	private boolean clippedContentRetrieved;
	private Bitmap contentBitmap;

	public ContentAdaptation(TypedArray viewParams) {
		this.progressBound = new Rect();
		this.centerBound = new Rect();
		this.type = viewParams.getInt(R.styleable.SilhouetteProgressView_contentAdaptation, NONE);
	}

	public boolean needPreventParentClipping() {
		return type == ENFOLD_CONTENT;
	}
	
	public void drawContent(InternalSPV baseView, Canvas canvas, Silhouette centerSilhouette, int progressWidth) {
		canvas.save();
		switch (type) {
		case CLIP_CONTENT:
			// Clearing the flag makes the clipped bitmap get rebuilt on every draw, so it always
			// shows the current content.
			clippedContentRetrieved = false;
			ensureClippedContentBitmap(baseView, centerSilhouette);
			
			canvas.drawBitmap(clippedBitmap, 0, 0, new Paint(Paint.ANTI_ALIAS_FLAG));
			break;
		case REDUCE_CONTENT:
			// Shrinks the content about the center so the outer rectangle maps onto the inner one,
			// e.g. a 200-wide progress bound with a 20-wide ring leaves a center 160 wide, so sx =
			// 0.8.
			float sx = (float) centerBound.width() / progressBound.width(); 
			float sy = (float) centerBound.height() / progressBound.height();
			canvas.scale(sx, sy, centerBound.centerX(), centerBound.centerY());
			baseView.onDrawSuper(canvas);
			break;
		case ENFOLD_CONTENT:
			baseView.onDrawSuper(canvas);
			break;
		case ADJUST_VIEW_BOUNDS:
			// contentBitmap exists only for TextView hosts, so other hosts take the scaling branch
			// below.
			if(contentBitmap != null ) {
				// Clears the previous frame's pixels before the content is painted again.
				contentBitmap.eraseColor(0);
				baseView.onDrawSuper(new Canvas(contentBitmap));
				// Placed at (progressWidth, progressWidth) so the unscaled content starts just
				// inside the ring, in the room measureView added.
				canvas.drawBitmap(contentBitmap, progressWidth, progressWidth, new Paint( Paint.ANTI_ALIAS_FLAG ));
			} else { // fallback
				sx = (float) centerBound.width() / progressBound.width(); 
				sy = (float) centerBound.height() / progressBound.height();
				canvas.scale(sx, sy, centerBound.centerX(), centerBound.centerY());
				baseView.onDrawSuper(canvas);
			}
			break;
		case NONE:
			baseView.onDrawSuper(canvas);
			break;
		default:
			break;
		}
		canvas.restore();
	}


	private void ensureClippedContentBitmap(InternalSPV baseView, Silhouette centerSilhouette) {
		// The content is rendered and clipped while the flag is unset; drawContent and
		// updateBoundsByType reset the flag.
		if (!clippedContentRetrieved) {
			Canvas contentCanvas = new Canvas();

			Bitmap contentBitmap = retriveContent(contentCanvas, baseView);

			clipContent(centerSilhouette, contentCanvas, contentBitmap);

			clippedContentRetrieved = true;
		}
	}

	private Bitmap retriveContent(Canvas contentCanvas, InternalSPV baseView) {
		// Sized like clippedBitmap, which is the padded area from the last bounds update.
		Bitmap contentBitmap = Bitmap.createBitmap(clippedBitmap.getWidth(), clippedBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		contentCanvas.setBitmap(contentBitmap);
		contentCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
		baseView.onDrawSuper(contentCanvas);
		return contentBitmap;
	}

	private void clipContent(Silhouette centerSilhouette, Canvas contentCanvas, Bitmap contentBitmap) {
		contentCanvas.setBitmap(clippedBitmap);
		contentCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
		// The silhouette is drawn first as the destination; with SRC_IN the content keeps only the
		// pixels that fall inside that shape.
		centerSilhouette.draw(contentCanvas);

		Paint clippedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		clippedPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		contentCanvas.drawBitmap(contentBitmap, 0, 0, clippedPaint);
	}

	
	public void updateSilhouettesBounds(InternalSPV baseView, int width, int height, int progressWidth) {
		// The host must also be a View, or this cast throws ClassCastException.
		Rect baseBound = buildBaseBound((View) baseView, width, height);

		updateBoundsByType(baseView, baseBound, progressWidth);
		
		setBounds(baseBound, progressWidth);
	}

	private Rect buildBaseBound(View baseView, int width, int height) {
		// Padded area, e.g. width 200 with left and right padding 10 gives left 10, right 190.
		return new Rect(
				baseView.getPaddingLeft(),
				baseView.getPaddingTop(),
				width - baseView.getPaddingRight(),
				height - baseView.getPaddingBottom()
				);
	}

	private void updateBoundsByType(InternalSPV baseView, Rect baseBound, int progressWidth) {
		Canvas contentCanvas;
		
		switch (type) {
		case CLIP_CONTENT:
			clippedBitmap = Bitmap.createBitmap(baseBound.width(), baseBound.height(), Bitmap.Config.ARGB_8888);
			clippedContentRetrieved = false;
			break;
		case ENFOLD_CONTENT:
			// A negative inset grows the rectangle by the ring width, e.g. 10..190 with ring 20
			// becomes -10..210, so after setBounds the center stays 10..190 and the ring surrounds
			// the content; it then extends past the padding, which is why
			// needPreventParentClipping reports this mode.
			baseBound.inset(-progressWidth, -progressWidth);
			break;
		case ADJUST_VIEW_BOUNDS:
			// Only text views get their content pre-rendered into a bitmap
			if (baseView instanceof TextView) {
				// Sized to the padded area; drawContent repaints the content into it on each
				// frame.
				contentBitmap = Bitmap.createBitmap(baseBound.width(), baseBound.height(), Bitmap.Config.ARGB_8888);
				contentCanvas = new Canvas(contentBitmap);
				baseView.onDrawSuper(contentCanvas);
			}
			break;
		case REDUCE_CONTENT:
		case NONE:
		default:
			break;
		}
	}

	private void setBounds(Rect baseBound, int progressWidth) {
		progressBound.set(baseBound);
		// Changes baseBound in place, which is safe because buildBaseBound creates a new Rect on
		// each update.
		baseBound.inset(progressWidth, progressWidth);
		centerBound.set(baseBound);
	}

	/**
	 * Returns the field itself, which the next bounds update overwrites.
	 */
	public Rect getProgressBound() {
		return progressBound;
	}
	
	public Rect getCenterBound() {
		return centerBound;
	}

	public Rect measureView(int measuredWidth, int measuredHeight, int progressWidth) {
		Rect result = new Rect(0, 0, measuredWidth, measuredHeight);
        switch (type) {
        case ADJUST_VIEW_BOUNDS:
        	// Grows by the ring width on each side, e.g. a 100x50 measure with ring 10 gives
        	// (-10,-10,110,60), whose width and height are 120x70.
        	result.inset(-progressWidth, -progressWidth);
            break;
        case CLIP_CONTENT:
        case ENFOLD_CONTENT:
		case REDUCE_CONTENT:
		case NONE:
		default:
			break;
        }
        return result;
	}
}
