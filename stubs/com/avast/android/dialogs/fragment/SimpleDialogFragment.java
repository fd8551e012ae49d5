// Stand-in for avast android-styled-dialogs (not served here): the simple title/message/buttons dialog, filled by subclasses through build().
package com.avast.android.dialogs.fragment;

import com.avast.android.dialogs.core.BaseDialogFragment;

/**
 * Simple dialog: title, message and up to three buttons. Subclasses override
 * {@link #build(BaseDialogFragment.Builder)} to set them; this base version shows an empty dialog.
 */
public class SimpleDialogFragment extends BaseDialogFragment {

    public SimpleDialogFragment() {
    }

    @Override
    public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
        return builder;
    }
}
