/*
 * Holds a category's id, name, media URL and a selection flag. Only the flag can change after
 * construction, through toggleSelected, and the class is Serializable so instances can be passed
 * in serialized form.
 */
package com.garrino.genericak.model;

import java.io.Serializable;

public class CategoryData implements Serializable {

    private int id;
    private String name;
    private String mediaUrl;
    private boolean selected;

    public CategoryData(int id, String name, String mediaUrl, boolean selected) {
        this.id = id;
        this.name = name;
        this.mediaUrl = mediaUrl;
        this.selected = selected;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public boolean isSelected() {
        return selected;
    }

    public void toggleSelected() {
        selected = !selected;
    }
}
