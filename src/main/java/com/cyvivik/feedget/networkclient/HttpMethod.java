package com.cyvivik.feedget.networkclient;

/**
 * HTTP verb of a request.
 */
public enum HttpMethod {
    GET, POST
}
