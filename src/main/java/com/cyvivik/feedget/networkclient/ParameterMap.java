package com.cyvivik.feedget.networkclient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters, kept in insertion order.
 */
public class ParameterMap extends LinkedHashMap<String, String> {

    private static final String UTF_8 = "UTF-8";

    /**
     * Form-encodes the parameters, e.g. {"q": "a b", "p": "2"} gives "q=a+b&p=2". A null value is
     * encoded as an empty one.
     */
    public String urlEncode() {
        StringBuilder encoded = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : entrySet()) {
                if (encoded.length() > 0) {
                    encoded.append('&');
                }
                encoded.append(URLEncoder.encode(entry.getKey(), UTF_8));
                encoded.append('=');
                if (entry.getValue() != null) {
                    encoded.append(URLEncoder.encode(entry.getValue(), UTF_8));
                }
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported
            throw new IllegalStateException(e);
        }
        return encoded.toString();
    }
}
