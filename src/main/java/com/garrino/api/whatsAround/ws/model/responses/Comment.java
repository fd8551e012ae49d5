package com.garrino.api.whatsAround.ws.model.responses;

import com.google.gson.annotations.SerializedName;

/**
 * The date is ISO-8601 text (yyyy-MM-dd'T'HH:mm:ssZ) and the vote a mark from 0 to 20.
 */
public class Comment {
    @SerializedName("author")
    private User author;

    @SerializedName("date_creation")
    private String dateCreation;

    @SerializedName("content")
    private String content;

    @SerializedName("vote")
    private int vote;

    public User getAuthor() {
        return author;
    }

    public String getDateCreation() {
        return dateCreation;
    }

    public String getContent() {
        return content;
    }

    public int getVote() {
        return vote;
    }
}
