/*
 * An image answered by the service. Its url is null when the key is absent.
 */
package com.garrino.api.whatsAround.ws.model.responses;

import com.google.gson.annotations.SerializedName;

public class Image {
    @SerializedName("url")
    private String url;

    public String getUrl() {
        return url;
    }
}
