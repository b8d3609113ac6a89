/*
 * Carries the fields of one assigned test as they are handed over: identifiers, name, due date,
 * duration, counts, status, category and several int flags. It is a plain bean: each field starts
 * at null or 0 until its setter runs. Nothing checks or converts values, so dates and durations
 * stay as the strings they arrived as. Each getter returns the stored value unchanged.
 */
package com.velneLix.android.mastersClassroom.models;

/**
 * One assigned test of the user.
 */
public class TestItem {

    private String testId;
    private String testName;
    private String dueDate;
    private String duration;
    /**
     * The question total is an int, while the duration above it stays text; any formatting is left
     * to the caller.
     */
    private int questionCount;
    private String status;
    private String testTakenId;
    /**
     * testMode, isHeader, isMock, lang and downloadStatus are bare ints with no named constants or
     * range checks here, so each setter stores whatever number it is given.
     */
    private int testMode;
    private String link;
    private int isHeader;
    private String mainCatId;
    private String mainCatName;
    private int isMock;
    private int lang;
    private int sectionCount;
    /**
     * date is a second string date beside dueDate; neither is parsed, so comparing them means
     * parsing them first.
     */
    private String date;
    private int downloadStatus;

    public String getTestId() {
        return testId;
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

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public int getQuestionCount() {
        return questionCount;
    }

    public void setQuestionCount(int questionCount) {
        this.questionCount = questionCount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTestTakenId() {
        return testTakenId;
    }

    public void setTestTakenId(String testTakenId) {
        this.testTakenId = testTakenId;
    }

    public int getTestMode() {
        return testMode;
    }

    public void setTestMode(int testMode) {
        this.testMode = testMode;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getIsHeader() {
        return isHeader;
    }

    public void setIsHeader(int isHeader) {
        this.isHeader = isHeader;
    }

    public String getMainCatId() {
        return mainCatId;
    }

    public void setMainCatId(String mainCatId) {
        this.mainCatId = mainCatId;
    }

    public String getMainCatName() {
        return mainCatName;
    }

    public void setMainCatName(String mainCatName) {
        this.mainCatName = mainCatName;
    }

    public int getIsMock() {
        return isMock;
    }

    public void setIsMock(int isMock) {
        this.isMock = isMock;
    }

    public int getLang() {
        return lang;
    }

    public void setLang(int lang) {
        this.lang = lang;
    }

    public int getSectionCount() {
        return sectionCount;
    }

    public void setSectionCount(int sectionCount) {
        this.sectionCount = sectionCount;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

}
