package com.garrino.genericak.ui.layoutManager;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garrino.genericak.R;

/**
 * Two-column grid where each item sits half an item height below the one before it, so the right
 * column is offset half a row down.
 */
public class ShiftedGridLayoutManager extends RecyclerView.LayoutManager {
	private int childSize;
	private int firstPosition;
	private int scroll;

	private int childLeftPos = 0;
	private boolean needMeasurement = true;
	private final int nbColumn = 2;

	private final Context context;


	public ShiftedGridLayoutManager(Context context) {
		// -1 until the first measure; as layout params, -1 means MATCH_PARENT.
		childSize = -1;
		this.context = context;
	}

	// Children use the computed child size as width and height
	@Override
	public RecyclerView.LayoutParams generateDefaultLayoutParams() {
		return new RecyclerView.LayoutParams(childSize, childSize);
	}

	// Make the do measurements algorithm operate
	@Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {


        int widthSize = View.MeasureSpec.getSize(widthSpec);

		// Sizes are computed only once; a later change in width does not resize the children.
		if(needMeasurement)
        {
            doMeasurements(widthSize);
        }

		super.onMeasure(recycler, state,widthSpec,heightSpec);

    }

	// The core of the measurement algorithm
    private void doMeasurements(int parentWidth) {
        // Example: a width of 1080 gives 540 per child before the cap.
        childSize = parentWidth / nbColumn;
		limitChildSize();
		centerChildren(parentWidth);
        needMeasurement = false;
    }

	// Sets a maximum size for the children
    private void limitChildSize() {
        int maxChildSize = (int) context.getResources().getDimension(R.dimen.maxPathItemSize);
        if (childSize > maxChildSize) {
            childSize = maxChildSize;
        }
    }

	// Centers the children in the layout
	private void centerChildren(int parentWidth) {
		int childrenWidth = childSize * nbColumn;
		if (parentWidth > childrenWidth) {
			// Example: width 1080 with the size capped at 400 gives children 800 wide, so the left
			// offset is 280 / 2 = 140.
			childLeftPos = (parentWidth - childrenWidth) / nbColumn;
		}
	}

	// Call the layout algorithm
	@Override
	public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state)
	{
		layoutShiftedGrid(recycler,state);
	}

	// Do the layout algorithm
	private void layoutShiftedGrid(RecyclerView.Recycler recycler,RecyclerView.State state)
	{
		// Each pass detaches everything and rebuilds from firstPosition.
		detachAndScrapAttachedViews(recycler);

		Rect childPos = new Rect();

		final int count = state.getItemCount();

		// Start again from the top when the data no longer reaches the first laid out position.
		if (firstPosition > 0 && firstPosition >= count) {
			firstPosition = 0;
			scroll = 0;
		}

		int parentBottom = getHeight() - getPaddingBottom();

		// Place every view and break when an item is out of bound
		int index = 0;
		// childPos.top is the top of the child just placed, so filling stops once a child starts
		// at or past the bottom edge.
		while ((firstPosition + index < count) && (childPos.top < parentBottom)) {

			// Get view
			View child = recycler.getViewForPosition(firstPosition + index);
			addView(child);

			// Measure view
			measureChild(child, 0, 0);

			updateChildPos(child, childPos, firstPosition + index);

			index++;
		}
	}

	// Update the rectangle defining the position and size of a child-widget (using the scroll and the position)
	private void updateChildPos(View child, Rect childPos, int index) {
		// Parity uses the adapter position, so an item keeps its column while scrolling.
		boolean isOddItem = index % 2 == 1;
		if (isOddItem) {
			childPos.left =  childLeftPos + childSize;
			childPos.right = childPos.left + childSize;
		} else {
			childPos.left = childLeftPos;
			childPos.right = childPos.left + childSize;
		}

		// Why nbColumn ? Make the items flow as if there was nbColumn columns instead of one
		int childHeight = child.getMeasuredHeight();
		// The multiply happens before the divide. With height 400, items 0..3 get tops 0, 200,
		// 400, 600, offset by scroll (0 or negative).
		childPos.top = scroll + index * childHeight / nbColumn;
		childPos.bottom = childPos.top + childHeight;

		child.layout(childPos.left, childPos.top, childPos.right, childPos.bottom);
	}

	@Override
	public boolean canScrollVertically() {
		return true;
	}


	// Calculates the scroll ( the new one )
	@Override
	public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state)
	{

		// With no children there is nothing to scroll.
		boolean noItem = ( 0 == getChildCount() );
		if(noItem)
			return 0;

		// Children are laid out starting at firstPosition, so the top view is the first child
		View topView = getChildAt(0);

		int scrolled = 0;

		if(isScrollContentUp(dy))
		{
			scrolled = clipBottomScroll(dy);
			scrollFirstPositionLower(topView,scrolled);
		}
		else
		{
			int topViewTop = getDecoratedTop(topView);
			scrolled = clipTopScroll(topViewTop, dy);
			scrollFirstPositionUpper(topViewTop,scrolled);
		}

		// scroll goes more negative as the content moves up.
		scroll -= scrolled;

		layoutShiftedGrid(recycler, state);

		return scrolled;
	}

	private boolean isScrollContentUp(int dy) {
		return dy > 0;
	}

	private int clipBottomScroll(int dy) {
		View bottomView = getChildAt(getChildCount() - 1);
		int bottomViewBottomScrolled = getDecoratedBottom(bottomView) - dy;
		int parentBottom = getHeight() - getPaddingBottom();

		if (bottomViewBottomScrolled < parentBottom)
			dy = Math.max(0, dy - (parentBottom - bottomViewBottomScrolled));

		return dy;
	}

	private void scrollFirstPositionLower(View topView,int scrolled) {
		int topViewBottomScrolled = getDecoratedBottom(topView) - scrolled;
		// firstPosition moves by at most one per scroll call, however large dy is.
		if (topViewBottomScrolled < 0)
		{
			firstPosition++;
		}
	}

	private int clipTopScroll(int topViewTop,int dy) {
		if(firstPosition == 0) {
			// At the first item dy is negative, and the top view may not come down past the top
			// edge. Example: top at -30 with dy -100 scrolls only -30.
			return Math.max(topViewTop, dy);
		}
		else
		{
			return dy;
		}
	}

	private void scrollFirstPositionUpper(int topViewTop, int scrolled)
	{
		int topViewTopScrolled = topViewTop - scrolled;
		// A gap above the top view means an earlier item must now be laid out.
		if (topViewTopScrolled > 0)
		{
			firstPosition--;
		}
	}
}
