/*
 * Holds a video's title, description and link. All three are fixed by the constructor because
 * there are no setters, so an item cannot change after it is built.
 */
package com.velneLix.android.mastersClassroom.models;

/**
 * A video offered by VideoPlayer's dialog.
 */
public class VideoItem {

    private String title;
    private String description;
    private String link;

    public VideoItem(String title, String description, String link) {
        this.title = title;
        this.description = description;
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getLink() {
        return link;
    }

}
