/*
 * Anchors and shows or hides the fab_app_bar button according to where a NestedScrollView sibling
 * sits. CoordinatorLayout calls onDependentViewChanged whenever that view moves. When its top is
 * exactly at y 0, the button is anchored to the overlay app bar and shown. At any other position
 * it is anchored to the bottom sheet toolbar and hidden.
 */
package com.garrino.gak.libEntities.map.ui.home.pages.bottomSheets.bottomSheetAnchored.fabs;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.View;

import com.garrino.genericak.R;

public class DynamicAnchorFABBehavior extends FloatingActionButton.Behavior
{
	public DynamicAnchorFABBehavior(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public boolean layoutDependsOn(CoordinatorLayout parent, FloatingActionButton child, View dependency)
	{
		return dependency instanceof NestedScrollView;
	}

	@Override
	public boolean onDependentViewChanged(CoordinatorLayout parent, FloatingActionButton child, View dependency)
	{
		if (dependency instanceof NestedScrollView)
		{
			// This is an exact float comparison, so any offset at all, even 0.5, counts as away
			// from the top.
			if (dependency.getY() == 0)
			{
				changeFabAnchor(R.id.overlay_appbarlayout, parent);
				child.show();
			}
			else
			{
				changeFabAnchor(R.id.bottom_sheet_toolbar, parent);
				child.hide();
			}
		}

		// Returning false tells CoordinatorLayout that this callback did not itself change the
		// child's size or position.
		return false;
	}

	private void changeFabAnchor(@IdRes int anchorId, CoordinatorLayout coordinatorLayout)
	{
		// The button is found by id in the whole layout rather than taken from the child argument.
		FloatingActionButton fab = (FloatingActionButton) coordinatorLayout.findViewById(R.id.fab_app_bar);
		CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) fab.getLayoutParams();

		lp.setAnchorId(anchorId);

		// The params must be set back on the button so the new anchor is applied on the next
		// layout.
		fab.setLayoutParams(lp);
	}
}
