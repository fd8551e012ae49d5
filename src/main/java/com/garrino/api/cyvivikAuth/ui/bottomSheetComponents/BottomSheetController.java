/*
 * Finds the layout's bottom sheet, expands it through its BottomSheetBehavior when shown, and
 * finishes the host activity with a fade once the sheet reaches the hidden state. show() must run
 * before setState(), because only findSheet() fills the behavior and rootView fields that
 * setState() and the delayed expansion rely on.
 */
package com.garrino.api.cyvivikAuth.ui.bottomSheetComponents;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.garrino.api.cyvivikAuth.R;

public class BottomSheetController {
    //fields
    private FragmentActivity activity;

    private BottomSheetBehavior<View> behavior;
    private View rootView;

    /**
     * Does nothing when the sheet is already expanded. On a first creation without doNotShow, the
     * expansion is posted to run 50 ms later on the sheet view's queue. On a restore, or with
     * doNotShow, the sheet expands at once and the delayed sequence is skipped.
     */
    public void show(FragmentActivity activity, Bundle savedInstanceState, boolean doNotShow) {
        this.activity = activity;
        findSheet();
        final int state = behavior.getState();
        if (state != BottomSheetBehavior.STATE_EXPANDED) {
            if (savedInstanceState == null&&!doNotShow) {
                // expand the sheet after a short delay
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        behavior.setPeekHeight(3000);
                        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }, 50l);
            } else {
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                behavior.setPeekHeight(3000);
            }
        }
    }

    //view finding
    private void findSheet() {
        rootView = activity.findViewById(R.id.designBottomSheet);
        behavior = BottomSheetBehavior.from(rootView);
        // Hiding the sheet is the way to leave the screen: reaching STATE_HIDDEN finishes the
        // activity with no enter animation and a fade-out exit.
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    activity.finish();
                    activity.overridePendingTransition(0, android.R.anim.fade_out);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
    }

    public void setState(int state) {
        behavior.setState(state);
    }
}
