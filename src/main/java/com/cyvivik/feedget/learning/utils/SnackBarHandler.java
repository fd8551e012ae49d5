/*
 * Shows a snackbar on the root view after a tip card is dismissed, and its Undo action passes the
 * saved adapter position back to the SnackBarItem.
 */
package com.cyvivik.feedget.learning.utils;

import android.support.design.widget.Snackbar;
import android.view.View;

import com.cyvivik.feedget.learning.ui.adapter.interfaces.SnackBarItem;

public class SnackBarHandler {

    private View rootView;

    public SnackBarHandler(View rootView) {
        this.rootView = rootView;
    }

	public void showUndo(final SnackBarItem snackBarListener, final int position) {
		// LENGTH_INDEFINITE keeps the bar up until Undo is tapped or the bar is dismissed some
		// other way.
		Snackbar.make(rootView, "Tip card dismissed", Snackbar.LENGTH_INDEFINITE)
				.setAction("Undo", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (snackBarListener != null) snackBarListener.onUndoRemoveItem(position);
					}
				})
				.show();
	}

}
