package com.garrino.api.whatsAround.ws.model.responses;

/**
 * Answer to a representative application; callers only wait for it.
 */
public class RepresentResponse {
}
