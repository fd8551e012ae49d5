/*
 * A floating action button that shows an icon for its current GAK_ButtonState. A
 * StatefulButtonDelegate holds the state and calls back onStateChanged only when the state
 * changes. The delegate then hides or shows the button. Unlike the text button, this class does
 * not override hide and show; it relies on the FloatingActionButton versions.
 */
package com.garrino.genericak.utils.fab;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;

import com.garrino.genericak.R;

public class FABState extends FloatingActionButton implements StatefulButton {

    /**
     * The delegate is created with this view as its target, so state changes call back into
     * onStateChanged below.
     */
    private StatefulButtonDelegate statefulButtonDelegate = new StatefulButtonDelegate(this);

    public FABState(Context context) {
        this(context, null);
    }

    public FABState(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FABState(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setState(GAK_ButtonState state) {
        statefulButtonDelegate.setState(state);
    }

    @Override
    public GAK_ButtonState getCurrentState() {
        return statefulButtonDelegate.getCurrentState();
    }

    @Override
    public void onStateChanged(GAK_ButtonState state) {
        if (state != null) {
            setImageResource(getDrawableId(state));
        } else {
            // A null state removes the image; the delegate's following hide call then takes the
            // button off screen.
            setImageDrawable(null);
        }
    }

    private int getDrawableId(GAK_ButtonState state) {
        int drawableId;

        switch (state) {
            case Check:
                drawableId = R.drawable.ic_check;
                break;
            case Next:
                drawableId = R.drawable.ic_keyboard_arrow_right;
                break;
            case Play:
                drawableId = R.drawable.ic_play_arrow;
                break;
            // ArrowRight uses a different arrow icon from Next, although both map to the same
            // label on the text button.
            case ArrowRight:
                drawableId = R.drawable.ic_arrow_forward;
                break;
            default:
                drawableId = 0;
                break;
        }

        return drawableId;
    }
}
