/*
 * Holds the three values one list row needs and has no logic of its own. The text fields are
 * stored as given, so whoever draws the row has to render the HTML, and an icon that is never set
 * stays 0.
 */
package com.velneLix.android.mastersClassroom.testplatform;

/**
 * One row of the section or question list: a title and a status as HTML, and an icon (0 for none).
 */
public class QuestionItem {

    private String title;
    private String status;
    private int icon;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
