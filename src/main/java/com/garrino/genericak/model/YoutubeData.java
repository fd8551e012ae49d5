package com.garrino.genericak.model;

import java.io.Serializable;

/**
 * One video of a lesson playlist: its id, its thumbnail and the playback position reached, in ms.
 * Must stay Serializable, so any field added must be serializable too.
 */
public class YoutubeData implements Serializable {

    private String videoId;
    private String thumbnailUrl;
    private int currentTime;

    public YoutubeData(String videoId, String thumbnailUrl) {
        this.videoId = videoId;
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public int getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(int currentTime) {
        this.currentTime = currentTime;
    }
}
