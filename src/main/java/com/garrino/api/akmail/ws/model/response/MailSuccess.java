package com.garrino.api.akmail.ws.model.response;

/**
 * One entry of the array answered by message/send; callers only count on its presence.
 */
public class MailSuccess {
}
