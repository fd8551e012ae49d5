package com.garrino.genericak.utils.fab;

/**
 * Button showing one GAK_ButtonState at a time. Implementations keep the state in a
 * StatefulButtonDelegate, which calls onStateChanged on a change and hide or show after every
 * setState.
 */
public interface StatefulButton {

    void hide();

    void show();

    void setState(GAK_ButtonState state);

    GAK_ButtonState getCurrentState();

    void onStateChanged(GAK_ButtonState state);
}
