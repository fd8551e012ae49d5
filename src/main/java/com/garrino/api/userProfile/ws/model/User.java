package com.garrino.api.userProfile.ws.model;

/**
 * The profile answered by "me"; callers only wait for it, so no field is read.
 */
public class User {
}
