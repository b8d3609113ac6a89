/*
 * Holds one test row of a category list. Every field has a setter, but only the fields the list
 * and its tap handler read have getters: name, question count, total time, lock, header flag, link
 * and mobile site URL. Values are stored as given with no checks; ints default to 0 and strings to
 * null until set.
 */
package com.velneLix.android.mastersClassroom.new_category_design.models;

/**
 * One test of a category.
 */
public class TestListItem {

    private String attemptedTime;
    private String testId;
    private String testName;
    private int numQues;
    /**
     * A whole number that the list passes as text to AppUtils.formatDuration.
     */
    private int totalTime;
    private String ttakenId;
    /**
     * The list treats only the value 1 as locked; a locked test shows an alert instead of opening.
     */
    private int locked;
    private int available;
    private int testType;
    private String date;
    private int lang;
    private String qIds;
    private int handle;
    /**
     * Passed on unchanged as the is_header extra when the test is opened.
     */
    private int isHeader;
    /**
     * Opened instead of link when link is null or empty.
     */
    private String mobileSiteUrl;
    private String link;
    private int isChallenge;

    public void setAttemptedTime(String attemptedTime) {
        this.attemptedTime = attemptedTime;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public String getTestName() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public int getNumQues() {
        return numQues;
    }

    public void setNumQues(int numQues) {
        this.numQues = numQues;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public void setTtakenId(String ttakenId) {
        this.ttakenId = ttakenId;
    }

    public int getLocked() {
        return locked;
    }

    public void setLocked(int locked) {
        this.locked = locked;
    }

    public void setAvailable(int available) {
        this.available = available;
    }

    public void setTestType(int testType) {
        this.testType = testType;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setLang(int lang) {
        this.lang = lang;
    }

    public void setQIds(String qIds) {
        this.qIds = qIds;
    }

    public void setHandle(int handle) {
        this.handle = handle;
    }

    public int getIsHeader() {
        return isHeader;
    }

    public void setIsHeader(int isHeader) {
        this.isHeader = isHeader;
    }

    public String getMobileSiteUrl() {
        return mobileSiteUrl;
    }

    public void setMobileSiteUrl(String mobileSiteUrl) {
        this.mobileSiteUrl = mobileSiteUrl;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setIsChallenge(int isChallenge) {
        this.isChallenge = isChallenge;
    }

}
