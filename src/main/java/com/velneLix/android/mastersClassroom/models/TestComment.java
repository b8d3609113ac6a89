/*
 * Holds one comment left on a test as plain strings: who posted it, their picture, when it was
 * posted, and the text. Only the poster's name, the posting time and the text have getters; the
 * user id and picture are set but never read back through this class.
 */
package com.velneLix.android.mastersClassroom.models;

/**
 * One comment on a test.
 */
public class TestComment {

    private String userId;
    private String image;
    private String userName;
    private String postedOn;
    private String comment;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPostedOn() {
        return postedOn;
    }

    public void setPostedOn(String postedOn) {
        this.postedOn = postedOn;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

}
