/*
 * Holds one video of a category list. The adapter reads its name, author and lock; getVideoSource
 * derives a label from the stored link. Fields are plain values set one by one, with no
 * validation.
 */
package com.velneLix.android.mastersClassroom.new_category_design.models;

import com.velneLix.android.mastersClassroom.adapters.VideoListAdapter;

/**
 * One video of a category.
 */
public class VideoItem {

    private String testId;
    private String testName;
    private String date;
    private String videoLink;
    private String authorId;
    private String authorName;
    /**
     * Only the value 1 counts as locked when the list draws the lock icon.
     */
    private int locked;

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public String getTestName() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getVideoLink() {
        return videoLink;
    }

    public void setVideoLink(String videoLink) {
        this.videoLink = videoLink;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public int getLocked() {
        return locked;
    }

    public void setLocked(int locked) {
        this.locked = locked;
    }

    /**
     * The server sends no source; a YouTube link is the one source the list tells apart.
     */
    public String getVideoSource() {
        // Gives "YouTube" when VideoListAdapter.isYoutubeLink accepts the link and an empty string
        // for every other link, so a caller must be ready for a blank label.
        return VideoListAdapter.isYoutubeLink(videoLink) ? "YouTube" : "";
    }

}
