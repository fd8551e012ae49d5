package com.garrino.gak.libEntities.map.ui.home.pages.internal.exceptions;

/**
 * Exception thrown when a poi is not found.
 */
public class PoiNotFoundException extends RuntimeException {

    /**
     * Constructs a new exception with the specified message.
     *
     * @param message the message of the exception.
     */
    public PoiNotFoundException(String message) {
        // Unchecked, so callers need not declare or catch it.
        super(message);
    }
}
