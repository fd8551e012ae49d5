package com.garrino.api.whatsAround.ws.model.responses;

/**
 * Answer to a contact request; callers only wait for it.
 */
public class ContactResponse {
}
