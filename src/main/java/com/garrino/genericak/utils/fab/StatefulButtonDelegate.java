/*
 * Holds a button's current state and translates state changes into calls on the button. On a
 * change it calls onStateChanged; on every call it then applies visibility from the stored state.
 */
package com.garrino.genericak.utils.fab;

import android.support.annotation.Nullable;

public class StatefulButtonDelegate {

    private StatefulButton statefulButton;
    private GAK_ButtonState currentState;

    public StatefulButtonDelegate(StatefulButton statefulButton) {
        this.statefulButton = statefulButton;
    }

    public GAK_ButtonState getCurrentState() {
        return currentState;
    }

    public void setState(@Nullable GAK_ButtonState state) {
        if (state != currentState) {
            currentState = state;
            statefulButton.onStateChanged(state);
        }

        // Visibility is reapplied even when the state did not change, so calling setState again
        // with the same non-null state shows a button that was hidden by other code.
        if (currentState == null) {
            statefulButton.hide();
        } else {
            statefulButton.show();
        }
    }
}
