package com.garrino.api.whatsAround.ws;

/**
 * Sort orders of a school search; the constant's name is sent as the sort query value.
 */
public enum SortBy {
    SuccessRate,
    Mark,
    Name,
    Premium
}
