/*
 * Hides a floating action button once it comes near the status bar and shows it again when it
 * moves back down. It also keeps the button's visibility across state restore. On its first call,
 * onDependentViewChanged applies the visibility that onRestoreInstanceState read back. It then
 * compares the button's y minus its height against the status bar height read in the constructor.
 * SavedState writes that visibility into the Parcel after the superclass state.
 */
package com.garrino.gak.libEntities.map.ui.home.pages.bottomSheets.bottomSheetAnchored.fabs;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.View;

import com.garrino.gak.ui.utils.ToolbarUtils;

public class OffsetFABBehavior extends FloatingActionButton.Behavior
{
	/**
	 * Pixel height, read once at construction.
	 */
	private float   statusBarHeight;
	/**
	 * Becomes true after the first dependent change, so init applies the stored visibility only
	 * once.
	 */
	private boolean initialized;
	/**
	 * Defaults to 0, which equals View.VISIBLE, so without restored state the first init leaves
	 * the button visible.
	 */
	private int     fabVisibility;

	public OffsetFABBehavior(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		statusBarHeight = ToolbarUtils.getStatusBarHeight(context);
	}

	@Override
	public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes)
	{
		// Ensure we react to vertical scrolling
		return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
	}

	@Override
	public boolean layoutDependsOn(CoordinatorLayout parent, FloatingActionButton child, View dependency)
	{
		return dependency instanceof NestedScrollView;
	}

	@Override
	public boolean onDependentViewChanged(CoordinatorLayout parent, FloatingActionButton fab, View dependency)
	{
		// init must run before the check below so that a restored INVISIBLE or GONE state is where
		// the check starts.
		if (!initialized) init(fab);

		if (fab.getVisibility() == View.VISIBLE)
		{
			// Example: with a status bar of 72 and a height of 56, y 150 gives 94 and the button
			// stays; y 120 gives 64, which is at or below 72, so it is hidden.
			if (fab.getY() - fab.getHeight() <= statusBarHeight)
			{
				fab.setVisibility(View.INVISIBLE);
			}
		}
		else
		{
			// The strict greater-than mirrors the less-or-equal above, so exactly one branch can
			// change visibility at any position.
			if (fab.getY() - fab.getHeight() > statusBarHeight)
			{
				fab.show();
			}
		}

		return false;
	}

	private void init(FloatingActionButton fab)
	{
		fab.setVisibility(fabVisibility);
		initialized = true;
	}

	@Override
	public Parcelable onSaveInstanceState(CoordinatorLayout parent, FloatingActionButton fab)
	{
		return new SavedState(super.onSaveInstanceState(parent, fab), fab.getVisibility());
	}

	@Override
	public void onRestoreInstanceState(CoordinatorLayout parent, FloatingActionButton child, Parcelable state)
	{
		// The cast expects the state produced by onSaveInstanceState in this class.
		SavedState savedState = (SavedState) state;
		super.onRestoreInstanceState(parent, child, savedState.getSuperState());
		// This is only stored here; init applies it on a dependent change while initialized is
		// still false.
		this.fabVisibility = savedState.fabVisibilityState;
	}

	protected static class SavedState extends android.view.View.BaseSavedState
	{
		final int fabVisibilityState;

		public SavedState(Parcel source)
		{
			super(source);
			// Reads must follow the write order in writeToParcel: superclass state first, then
			// this int.
			fabVisibilityState = source.readInt();
		}

		public SavedState(Parcelable superState, int fabVisibilityState)
		{
			super(superState);
			this.fabVisibilityState = fabVisibilityState;
		}

		@Override
		public void writeToParcel(Parcel out, int flags)
		{
			super.writeToParcel(out, flags);
			out.writeInt(fabVisibilityState);
		}

		/**
		 * Parcel unmarshalling looks up this CREATOR to rebuild SavedState.
		 */
		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>()
		{
			@Override
			public SavedState createFromParcel(Parcel source)
			{
				return new SavedState(source);
			}

			@Override
			public SavedState[] newArray(int size)
			{
				return new SavedState[size];
			}
		};
	}
}
