/*
 * Adds a generic empty-state view to a container and fills its title, message and icon from
 * resource ids.
 */
package com.garrino.gak.libEntities.map.ui.home.pages.bottomSheets.bottomSheetAnchored;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrino.genericak.R;

public class EmptyStateDelegate {

    public static int getEmptyStateLayout() {
        return R.layout.view_empty_state;
    }

    public static View attachEmptyStateViewToRoot(ViewGroup rootView) {
        LayoutInflater inflater = LayoutInflater.from(rootView.getContext());
        // Inflated with attachToRoot false so the root supplies layout params, then added
        // explicitly; the inflated view, not the root, is returned for use with initEmptyState.
        View emptyStateView = inflater.inflate(getEmptyStateLayout(), rootView, false);
        rootView.addView(emptyStateView);
        return emptyStateView;
    }

    /**
     * emptyStateView note: check that correct empty state inner views shall be introduced/injected here
     * if we have to modify layout ('view_empty_state.xml').
     */
    public static void initEmptyState(View emptyStateView, int messageTitle, int messageContent, int imageResDrawable) {
        TextView tvTitle = emptyStateView.findViewById(R.id.empty_state_title);
        TextView tvContent = emptyStateView.findViewById(R.id.empty_state_message);

        // A resource id of 0 leaves that part as the layout defines it; a non-zero image is drawn
        // below the title.
        if (messageTitle!=0)
            tvTitle.setText(messageTitle);
        if (imageResDrawable!=0)
            tvTitle.setCompoundDrawablesWithIntrinsicBounds(0,0,0,imageResDrawable);
        if (messageContent!=0)
            tvContent.setText(messageContent);
    }
}
