package com.garrino.genericak.ui.home;

/**
 * Interface to represent the needed responsibility for the activity
 */
public interface NavigatorActivity {
    /**
     * Shows or hides the toolbar up arrow. It is set to false once the back stack is empty.
     */
    void setHomeAsUp(boolean up);
}
