/*
 * An AppCompat button that shows a text label for its current GAK_ButtonState and disappears when
 * the state is null. It keeps no state itself: a StatefulButtonDelegate stores the state and calls
 * back onStateChanged only when the state actually changes. After that callback, the delegate
 * calls hide or show. So the label is updated first and the visibility second.
 */
package com.garrino.genericak.utils.fab;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.View;

import com.garrino.genericak.R;

public class ButtonState extends AppCompatButton implements StatefulButton {

    /**
     * The delegate is built with this view, so its onStateChanged, hide and show calls come back
     * here; it is the only holder of the current state.
     */
    private final StatefulButtonDelegate statefulButtonDelegate = new StatefulButtonDelegate(this);

    public ButtonState(Context context) {
        this(context, null);
    }

    public ButtonState(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ButtonState(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void hide() {
        setVisibility(View.GONE);
    }

    @Override
    public void show() {
        setVisibility(View.VISIBLE);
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
            // A null state clears the text; the delegate then hides the button, so an empty label
            // is never shown on screen.
            setText(getTextId(state));
        } else {
            setText(null);
        }
    }

    private int getTextId(GAK_ButtonState state) {
        int textId;

        switch (state) {
            case Check:
                textId = R.string.validate;
                break;
            case Next:
                textId = R.string.next_question;
                break;
            case Play:
                textId = R.string.media_sound_play_btn;
                break;
            // ArrowRight reuses the next_question label, so on this text button it looks the same
            // as Next; only the icon button tells the two apart.
            case ArrowRight:
                textId = R.string.next_question;
                break;
            default:
                textId = 0;
                break;
        }

        return textId;
    }
}
