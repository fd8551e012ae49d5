/*
 * Drives a bottom sheet inside a CoordinatorLayout, moving it between three resting tops that are
 * recomputed at each layout: minOffset, anchorOffset and maxOffset. Direct drags go through a
 * ViewDragHelper fed by onInterceptTouchEvent and onTouchEvent. Scrolls of the first nested
 * scrolling child found in the sheet move the sheet through the nested scroll callbacks. Both
 * paths end by choosing a resting state with getRestingState and sliding there, and a
 * SettleRunnable steps the slide frame by frame until it sets the final state. Each state change
 * and each move is reported to the registered callbacks.
 */
package com.garrino.gak.libEntities.map.ui.home.pages.bottomSheets.bottomSheetAnchored;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.garrino.genericak.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet behavior with three resting positions: collapsed (state 5), where only the child
 * with id bottom_sheet_toolbar shows at the bottom; anchored (state 3), with the sheet top at the
 * anchor point read from behavior_overlay_appbar_anchor_point; expanded (state 4), with the sheet
 * top at the top of the parent. States 1 and 2 are dragging and settling. While not expandable the
 * sheet can only collapse. The anchor point uses the attribute of OverlayAppBarLayoutBehavior, so
 * both behaviors can share one value.
 */
public class BottomSheetAnchoredBehavior<V extends View> extends CoordinatorLayout.Behavior<V>
{
    private static final int STATE_DRAGGING = 1;
    private static final int STATE_SETTLING = 2;
    private static final int STATE_ANCHOR_POINT = 3;
    private static final int STATE_EXPANDED = 4;
    private static final int STATE_COLLAPSED = 5;

    public abstract static class BottomSheetCallback
    {
        public abstract void onStateChanged(@NonNull View bottomSheet, int newState);

        public abstract void onSlide(@NonNull View bottomSheet, float slideOffset);
    }

    /**
     * Raw anchor top in pixels. When it is unset it is 0, which clamps to minOffset, so the anchor
     * then sits at the expanded position.
     */
    private int anchorPoint;
    /**
     * Tops in parent coordinates, recomputed by onLayoutChild, with minOffset <= anchorOffset <=
     * maxOffset. A smaller top means a higher sheet.
     */
    private int minOffset;
    private int anchorOffset;
    private int maxOffset;

    /**
     * Starts collapsed. A setState before the first layout replaces this value, and onLayoutChild
     * then places the sheet at that state's top.
     */
    private int state = STATE_COLLAPSED;
    private boolean expandable = true;

    private ViewDragHelper viewDragHelper;
    /**
     * Set on ACTION_DOWN when the gesture starts outside both the sheet and its scrolling content.
     * While it is set, the sheet neither intercepts nor claims touch events.
     */
    private boolean ignoreEvents;
    /**
     * True from an ACTION_DOWN on the scrolling content until UP or CANCEL. While true,
     * tryCaptureView refuses, so the content scrolls instead of the sheet being grabbed.
     */
    private boolean touchingScrollingChild;
    /**
     * Pointer that went down on the scrolling content, or INVALID_POINTER when there is none.
     */
    private int activePointerId = ViewDragHelper.INVALID_POINTER;
    private int initialY;
    /**
     * The dy of the last nested pre-scroll, and whether one happened since onStartNestedScroll.
     * onStopNestedScroll uses both to pick a direction.
     */
    private int lastNestedScrollDy;
    private boolean nestedScrolled;

    /**
     * Weak references, so the views are not kept alive by the behavior. viewRef stays null until
     * the first layout, which is how setState tells that no layout has happened yet.
     */
    private WeakReference<V> viewRef;
    private WeakReference<View> nestedScrollingChildRef;

    /**
     * Called in the order they were added. Adding the same callback twice makes it fire twice.
     */
    private List<BottomSheetCallback> callbacks = new ArrayList<>();

    /**
     * Reads the anchor point from the OverlayAppBarLayoutBehavior_Params styleable, then recycles
     * the TypedArray as soon as the value is read.
     */
    public BottomSheetAnchoredBehavior(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        TypedArray styleAttrs = context.obtainStyledAttributes(attrs, R.styleable.OverlayAppBarLayoutBehavior_Params);
        anchorPoint = styleAttrs.getDimensionPixelSize(R.styleable.OverlayAppBarLayoutBehavior_Params_behavior_overlay_appbar_anchor_point, 0);
        styleAttrs.recycle();
    }

    /**
     * Lets the parent lay the sheet out normally, then recomputes the three tops and moves the
     * sheet to where it belongs. Example: a parent 1000 px high, a sheet of 800 px, a toolbar of
     * 100 px and an anchor point of 500 give minOffset 200, maxOffset 900 and anchorOffset 500.
     */
    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection)
    {
        // Taken before the parent resets the position, so that a sheet being dragged or settling
        // can be put back where it was.
        int savedTop = child.getTop();
        parent.onLayoutChild(child, layoutDirection);

        int parentHeight = parent.getHeight();
        // Needs a child with id bottom_sheet_toolbar inside the sheet; its measured height is how
        // much of the sheet shows while collapsed.
        int peekHeight = child.findViewById(R.id.bottom_sheet_toolbar).getHeight();
        // A sheet taller than the parent still stops at top 0 when expanded.
        minOffset = Math.max(0, parentHeight - child.getHeight());
        // Clamped so that a toolbar taller than the free space cannot put the collapsed top above
        // the expanded one.
        maxOffset = Math.max(parentHeight - peekHeight, minOffset);
        anchorOffset = Math.min(Math.max(anchorPoint, minOffset), maxOffset);

        // During a drag or a settle the helper owns the position, so the sheet keeps its
        // pre-layout top. Otherwise it snaps to the top of its resting state.
        if (state == STATE_DRAGGING || state == STATE_SETTLING)
        {
            ViewCompat.offsetTopAndBottom(child, savedTop - child.getTop());
        }
        else
        {
            ViewCompat.offsetTopAndBottom(child, getTopForState(state) - child.getTop());
        }

        // Created on the first layout and kept afterwards. The touch handlers and the settling
        // code use it without checking for null.
        if (viewDragHelper == null)
        {
            viewDragHelper = ViewDragHelper.create(parent, dragCallback);
        }
        viewRef = new WeakReference<>(child);
        // Looked up again on each layout, so a replaced content view is picked up. The result is
        // null when the sheet holds no NestedScrollingChild.
        nestedScrollingChildRef = new WeakReference<>(findScrollingChild(child));
        return true;
    }

    /**
     * Decides whether to take the gesture away from the sheet's children so the sheet itself can
     * be dragged.
     */
    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event)
    {
        // A hidden or non-expandable sheet lets every event through.
        if (!child.isShown() || !expandable)
        {
            ignoreEvents = true;
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN)
        {
            // A new gesture starts with no pointer on the scrolling content; the DOWN case below
            // may record one.
            activePointerId = ViewDragHelper.INVALID_POINTER;
        }
        switch (action)
        {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // UP or CANCEL ends the gesture and resets the flags. A gesture that was being
                // ignored ends here without reaching the drag helper.
                touchingScrollingChild = false;
                activePointerId = ViewDragHelper.INVALID_POINTER;
                if (ignoreEvents)
                {
                    ignoreEvents = false;
                    return false;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                int initialX = (int) event.getX();
                initialY = (int) event.getY();
                View scroll = nestedScrollingChildRef != null ? nestedScrollingChildRef.get() : null;
                // A DOWN on the scrolling content records its pointer, which makes tryCaptureView
                // leave that content free to scroll.
                if (scroll != null && parent.isPointInChildBounds(scroll, initialX, initialY))
                {
                    activePointerId = event.getPointerId(event.getActionIndex());
                    touchingScrollingChild = true;
                }
                // A touch outside the sheet is left to the views below, the map included.
                ignoreEvents = activePointerId == ViewDragHelper.INVALID_POINTER
                        && !parent.isPointInChildBounds(child, initialX, initialY);
                break;
            default:
                break;
        }
        // The drag helper applies its own slop and capture rules to decide whether a drag starts.
        if (!ignoreEvents && viewDragHelper.shouldInterceptTouchEvent(event))
        {
            return true;
        }
        // The drag helper only captures the top-most view, so a drag that starts outside the
        // scrolling content is taken here once past the touch slop.
        View scroll = nestedScrollingChildRef != null ? nestedScrollingChildRef.get() : null;
        // Example: with a touch slop of 8 px, a move 10 px from the DOWN point, on the sheet but
        // outside its scrolling content, is intercepted. The same move inside the content is not.
        return action == MotionEvent.ACTION_MOVE && scroll != null && !ignoreEvents
                && state != STATE_DRAGGING
                && !parent.isPointInChildBounds(scroll, (int) event.getX(), (int) event.getY())
                && Math.abs(initialY - event.getY()) > viewDragHelper.getTouchSlop();
    }

    /**
     * Feeds the gesture to the drag helper, and captures the sheet once the finger has moved past
     * the touch slop from the DOWN point.
     */
    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, V child, MotionEvent event)
    {
        if (!child.isShown() || !expandable)
        {
            return false;
        }
        int action = event.getActionMasked();
        // A new DOWN while a drag is still under way is consumed without being passed to the
        // helper.
        if (state == STATE_DRAGGING && action == MotionEvent.ACTION_DOWN)
        {
            return true;
        }
        // Every event reaches the helper first, so it keeps tracking the pointer before the sheet
        // is captured.
        viewDragHelper.processTouchEvent(event);
        if (action == MotionEvent.ACTION_DOWN)
        {
            activePointerId = ViewDragHelper.INVALID_POINTER;
        }
        if (action == MotionEvent.ACTION_MOVE && !ignoreEvents)
        {
            if (Math.abs(initialY - event.getY()) > viewDragHelper.getTouchSlop())
            {
                // Takes the sheet directly on each MOVE past the slop, using the pointer of that
                // event.
                viewDragHelper.captureChildView(child, event.getPointerId(event.getActionIndex()));
            }
        }
        // Claims the events unless the gesture started outside the sheet.
        return !ignoreEvents;
    }

    /**
     * Resets the per-scroll bookkeeping, then accepts only vertical nested scrolls, and none at
     * all while the sheet is not expandable.
     */
    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, V child, View directTargetChild, View target, int nestedScrollAxes)
    {
        lastNestedScrollDy = 0;
        nestedScrolled = false;
        return expandable && (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    /**
     * Moves the sheet by the scroll's dy before the content scrolls, and reports the part the
     * sheet used as consumed. dy > 0 means the finger moves up. Example: top 500, minOffset 200
     * and dy 400 give newTop 100, which is below 200. So 300 is consumed, the sheet stops expanded
     * at 200, and the content gets the remaining 100.
     */
    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, V child, View target, int dx, int dy, int[] consumed)
    {
        View scrollingChild = nestedScrollingChildRef.get();
        // Scrolls from any other nested child leave the sheet where it is.
        if (target != scrollingChild)
        {
            return;
        }
        int currentTop = child.getTop();
        int newTop = currentTop - dy;
        if (dy > 0)
        {
            // Upward: the sheet rises until expanded, then the content scrolls.
            if (newTop < minOffset)
            {
                consumed[1] = currentTop - minOffset;
                ViewCompat.offsetTopAndBottom(child, -consumed[1]);
                setStateInternal(STATE_EXPANDED);
            }
            else
            {
                consumed[1] = dy;
                ViewCompat.offsetTopAndBottom(child, -dy);
                setStateInternal(STATE_DRAGGING);
            }
        }
        else if (dy < 0)
        {
            // Downward: the sheet only moves once the content is scrolled back to its top.
            if (!target.canScrollVertically(-1))
            {
                if (newTop <= maxOffset)
                {
                    consumed[1] = dy;
                    ViewCompat.offsetTopAndBottom(child, -dy);
                    setStateInternal(STATE_DRAGGING);
                }
                else
                {
                    // Consumes only the distance left to maxOffset, which is negative like dy, so
                    // the sheet stops exactly at its collapsed top.
                    consumed[1] = currentTop - maxOffset;
                    ViewCompat.offsetTopAndBottom(child, -consumed[1]);
                    setStateInternal(STATE_COLLAPSED);
                }
            }
        }
        // Reported even when the sheet did not move, for example on a downward scroll while the
        // content can still scroll.
        dispatchOnSlide(child.getTop());
        lastNestedScrollDy = dy;
        nestedScrolled = true;
    }

    /**
     * Settles the sheet when a nested scroll ends, choosing the resting state in the direction of
     * the last scroll step.
     */
    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, V child, View target)
    {
        // At the expanded top there is nothing to settle. This check runs even when no pre-scroll
        // moved the sheet.
        if (child.getTop() == minOffset)
        {
            setStateInternal(STATE_EXPANDED);
            return;
        }
        if (target != nestedScrollingChildRef.get() || !nestedScrolled)
        {
            return;
        }
        // A positive dy moved the sheet up.
        int targetState = getRestingState(child.getTop(), -lastNestedScrollDy);
        // smoothSlideViewTo returns false when the sheet is already at the target, and then the
        // state is set at once.
        if (viewDragHelper.smoothSlideViewTo(child, child.getLeft(), getTopForState(targetState)))
        {
            setStateInternal(STATE_SETTLING);
            ViewCompat.postOnAnimation(child, new SettleRunnable(child, targetState));
        }
        else
        {
            setStateInternal(targetState);
        }
        nestedScrolled = false;
    }

    /**
     * Consumes the fling while the sheet is not expanded, so the content does not fling under a
     * moving sheet. Once the sheet is expanded, the base behavior's answer is used. Flings from
     * other children are never consumed.
     */
    @Override
    public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, V child, View target, float velocityX, float velocityY)
    {
        // The content flings only once the sheet is expanded.
        return target == nestedScrollingChildRef.get()
                && (state != STATE_EXPANDED || super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY));
    }

    public void addBottomSheetCallback(BottomSheetCallback callback)
    {
        callbacks.add(callback);
    }

    public int getState()
    {
        return state;
    }

    /**
     * Moves the sheet to state 3, 4 or 5. Asking for the current state does nothing, and while the
     * sheet is not expandable only state 5 is applied. Before the first layout the state is kept
     * and applied by that layout.
     */
    public void setState(final int newState)
    {
        if (newState == state || (!expandable && newState != STATE_COLLAPSED))
        {
            return;
        }
        if (viewRef == null)
        {
            // States 1 and 2 are dropped here, because getTopForState could not place the sheet at
            // them during layout.
            if (newState == STATE_COLLAPSED || newState == STATE_ANCHOR_POINT || newState == STATE_EXPANDED)
            {
                state = newState;
            }
            return;
        }
        final V child = viewRef.get();
        // The sheet view has been collected, so there is nothing to move.
        if (child == null)
        {
            return;
        }
        ViewParent parent = child.getParent();
        if (parent != null && parent.isLayoutRequested() && ViewCompat.isAttachedToWindow(child))
        {
            // Offsets computed before a pending layout would be stale.
            child.post(new Runnable()
            {
                @Override
                public void run()
                {
                    startSettlingAnimation(child, newState);
                }
            });
        }
        else
        {
            // Throws IllegalArgumentException, through getTopForState, for any state other than 3,
            // 4 or 5.
            startSettlingAnimation(child, newState);
        }
    }

    public boolean isExpandable()
    {
        return expandable;
    }

    /**
     * Does not move the sheet. A sheet made non-expandable while anchored or expanded stays there
     * until a collapse is asked for.
     */
    public void setExpandable(boolean expandable)
    {
        this.expandable = expandable;
    }

    /**
     * Slides to the state's top and follows the slide with a SettleRunnable, the same ending that
     * onStopNestedScroll and onViewReleased use.
     */
    private void startSettlingAnimation(View child, int targetState)
    {
        int top = getTopForState(targetState);
        if (viewDragHelper.smoothSlideViewTo(child, child.getLeft(), top))
        {
            setStateInternal(STATE_SETTLING);
            ViewCompat.postOnAnimation(child, new SettleRunnable(child, targetState));
        }
        else
        {
            setStateInternal(targetState);
        }
    }

    /**
     * Maps a resting state to its top. States 1 and 2 have no top and throw.
     */
    private int getTopForState(int targetState)
    {
        switch (targetState)
        {
            case STATE_EXPANDED:
                return minOffset;
            case STATE_ANCHOR_POINT:
                return anchorOffset;
            case STATE_COLLAPSED:
                return maxOffset;
            default:
                throw new IllegalArgumentException("Illegal state argument: " + targetState);
        }
    }

    /**
     * Resting state after a release at currentTop: the next position above when moving up
     * (direction below 0), the next one below when moving down, else the nearest one.
     */
    private int getRestingState(int currentTop, int direction)
    {
        // Example with tops 200/500/900: releasing upward at 600 goes to the anchor, and at 400 or
        // at exactly 500 it goes to expanded.
        if (direction < 0)
        {
            return currentTop > anchorOffset ? STATE_ANCHOR_POINT : STATE_EXPANDED;
        }
        else if (direction > 0)
        {
            return currentTop < anchorOffset ? STATE_ANCHOR_POINT : STATE_COLLAPSED;
        }
        // Example with tops 200/500/900 and top 360: the distances 160, 140 and 540 give the
        // anchor. Ties go to the lower position: at 350 the distances to expanded and to the
        // anchor are both 150, and the anchor wins.
        int toExpanded = Math.abs(currentTop - minOffset);
        int toAnchor = Math.abs(currentTop - anchorOffset);
        int toCollapsed = Math.abs(currentTop - maxOffset);
        if (toExpanded < toAnchor && toExpanded < toCollapsed)
        {
            return STATE_EXPANDED;
        }
        return toAnchor < toCollapsed ? STATE_ANCHOR_POINT : STATE_COLLAPSED;
    }

    /**
     * Records the state and notifies every callback, skipping repeats of the current state. It
     * runs only after the first layout, since it reads viewRef. Looping over a copy lets a
     * callback register another callback during the loop.
     */
    private void setStateInternal(int newState)
    {
        if (state == newState)
        {
            return;
        }
        state = newState;
        View bottomSheet = viewRef.get();
        if (bottomSheet != null)
        {
            for (BottomSheetCallback callback : new ArrayList<>(callbacks))
            {
                callback.onStateChanged(bottomSheet, newState);
            }
        }
    }

    /**
     * Slide offset: 0 when collapsed, 1 when expanded.
     */
    private void dispatchOnSlide(int top)
    {
        View bottomSheet = viewRef.get();
        if (bottomSheet != null)
        {
            float range = maxOffset - minOffset;
            // Float division. Example with tops 200 and 900: top 550 gives (900 - 550) / 700 =
            // 0.5, and the anchor at 500 gives about 0.57. A zero range reports 1.
            float slideOffset = range > 0 ? (maxOffset - top) / range : 1f;
            for (BottomSheetCallback callback : new ArrayList<>(callbacks))
            {
                callback.onSlide(bottomSheet, slideOffset);
            }
        }
    }

    /**
     * Depth-first search that returns the first NestedScrollingChild, the view itself included, or
     * null when there is none.
     */
    private View findScrollingChild(View view)
    {
        if (view instanceof NestedScrollingChild)
        {
            return view;
        }
        if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0, count = group.getChildCount(); i < count; i++)
            {
                View scrollingChild = findScrollingChild(group.getChildAt(i));
                if (scrollingChild != null)
                {
                    return scrollingChild;
                }
            }
        }
        return null;
    }

    private final ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback()
    {
        // Lets the helper capture only the sheet, and not while a drag is already running or while
        // the finger is down on the scrolling content.
        @Override
        public boolean tryCaptureView(View child, int pointerId)
        {
            if (state == STATE_DRAGGING || touchingScrollingChild)
            {
                return false;
            }
            if (state == STATE_EXPANDED && activePointerId == pointerId)
            {
                View scroll = nestedScrollingChildRef.get();
                if (scroll != null && scroll.canScrollVertically(-1))
                {
                    // Let the content scroll up first.
                    return false;
                }
            }
            return viewRef != null && viewRef.get() == child;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy)
        {
            // Keeps the callbacks informed on each step of a drag or a settle.
            dispatchOnSlide(top);
        }

        @Override
        public void onViewDragStateChanged(int dragState)
        {
            // Only the start of a drag is mirrored here. The resting states are set by
            // onViewReleased and SettleRunnable.
            if (dragState == ViewDragHelper.STATE_DRAGGING)
            {
                setStateInternal(STATE_DRAGGING);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel)
        {
            // Only the sign of the release velocity counts, so any upward release, however slow,
            // goes to the next position above.
            int direction = yvel < 0 ? -1 : (yvel > 0 ? 1 : 0);
            int targetState = getRestingState(releasedChild.getTop(), direction);
            // settleCapturedViewAt returns false when the sheet is already at the target.
            if (viewDragHelper.settleCapturedViewAt(releasedChild.getLeft(), getTopForState(targetState)))
            {
                setStateInternal(STATE_SETTLING);
                ViewCompat.postOnAnimation(releasedChild, new SettleRunnable(releasedChild, targetState));
            }
            else
            {
                setStateInternal(targetState);
            }
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy)
        {
            // Keeps the dragged sheet between the expanded and the collapsed tops.
            return Math.min(Math.max(top, minOffset), maxOffset);
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx)
        {
            // Holds the sheet's left edge in place, so only vertical movement is possible.
            return child.getLeft();
        }

        @Override
        public int getViewVerticalDragRange(View child)
        {
            // The helper uses this range when checking the touch slop and when timing a settle. It
            // is 0 when the expanded and collapsed tops are equal.
            return maxOffset - minOffset;
        }
    };

    /**
     * Steps a settle once per animation frame. It reposts itself while continueSettling(true)
     * reports more movement, then sets the final state. A null helper ends it at once.
     */
    private class SettleRunnable implements Runnable
    {
        private final View view;
        private final int targetState;

        SettleRunnable(View view, int targetState)
        {
            this.view = view;
            this.targetState = targetState;
        }

        @Override
        public void run()
        {
            if (viewDragHelper != null && viewDragHelper.continueSettling(true))
            {
                ViewCompat.postOnAnimation(view, this);
            }
            else
            {
                setStateInternal(targetState);
            }
        }
    }

    /**
     * A view having a {@link BottomSheetAnchoredBehavior} is required.
     */
    @SuppressWarnings("unchecked")
    public static <V extends View> BottomSheetAnchoredBehavior<V> from(V view)
    {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Throws IllegalArgumentException when the view's layout params are not CoordinatorLayout
        // params or its behavior is of another type. The unchecked cast does not check V.
        if (!(params instanceof CoordinatorLayout.LayoutParams))
        {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) params).getBehavior();
        if (!(behavior instanceof BottomSheetAnchoredBehavior))
        {
            throw new IllegalArgumentException("The view is not associated with BottomSheetAnchoredBehavior");
        }
        return (BottomSheetAnchoredBehavior<V>) behavior;
    }
}
