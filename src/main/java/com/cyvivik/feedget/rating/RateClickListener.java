package com.cyvivik.feedget.rating;

import android.view.View;

/**
 * The action arrives as an int, so one listener can handle every button of a rate view.
 */
public interface RateClickListener {
    
    /**
     * Method called when a user click on an action in a rate view.
     * @param view the clicked view
     * @param action the chosen action
     */
    public void onClick(View view, int action);
}
