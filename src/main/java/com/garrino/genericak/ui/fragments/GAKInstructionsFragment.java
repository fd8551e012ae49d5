package com.garrino.genericak.ui.fragments;

import com.cyvivik.feedget.learning.ui.InstructionsFragment;

/**
 * Instructions page of the GAK quiz screens, built by Fragment.instantiate.
 */
public class GAKInstructionsFragment extends InstructionsFragment {

    public GAKInstructionsFragment() {
        super();
    }
}
