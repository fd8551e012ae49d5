package com.garrino.genericak.utils.fab;

/**
 * Action shown by the shared quiz button; null means no action and a hidden button.
 */
public enum GAK_ButtonState {
    Check,
    Next,
    Play,
    ArrowRight
}
