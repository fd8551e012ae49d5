package com.garrino.api.whatsAround.ws.model.responses;

/**
 * Paging block of a search answer; no field is read, since searches ask for one page only.
 */
public class Paging {
}
