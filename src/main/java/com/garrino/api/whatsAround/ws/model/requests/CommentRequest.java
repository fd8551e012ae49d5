/*
 * Body of postComment. Gson writes the text under "content" and the three int marks under their
 * own keys.
 */
package com.garrino.api.whatsAround.ws.model.requests;

import com.google.gson.annotations.SerializedName;

/**
 * A comment with its three marks, each from 0 to 20.
 */
public class CommentRequest {
    @SerializedName("content")
    private String content;

    @SerializedName("reception")
    private int receptionMark;

    @SerializedName("instructors")
    private int instructorsMark;

    @SerializedName("quality_price_ratio")
    private int qualityPriceRatioMark;

    /**
     * No range check is done here, so a mark outside 0 to 20 is sent as it is.
     */
    public CommentRequest(String content, int receptionMark, int instructorsMark, int qualityPriceRatioMark) {
        this.content = content;
        this.receptionMark = receptionMark;
        this.instructorsMark = instructorsMark;
        this.qualityPriceRatioMark = qualityPriceRatioMark;
    }
}
