/*
 * Plain data class. SearchTests.onResponse sets the server fields once. The fields after status
 * hold the row's display state, which starts as downloadable, not downloading, action shown and
 * progress 0 until code changes it.
 */
package com.velneLix.android.mastersClassroom.models;

/**
 * One row of the search list, as the server sends it, with the row's download state.
 */
public class SearchTest {

    /**
     * SearchTests copies the fields from testId to duration unchanged and without checks; the
     * strings keep the server's text exactly.
     */
    private String testId;
    private String testName;
    private int type;
    private String unlockStatus;
    private int attempted;
    private String takenId;
    /**
     * Int fields like this one are filled by JSONObject.getInt, which accepts either 1 or "1" from
     * the server and throws on non-numeric text.
     */
    private int isMock;
    private int language;
    private int analysisType;
    private int sectionCount;
    private String date;
    private String link;
    private int isHeader;
    /**
     * Kept as text read with getString, so a count sent as 12 is stored as "12".
     */
    private String commentCount;
    /**
     * Also kept as text: a rating sent as 4.5 is stored as "4.5".
     */
    private String rating;
    private int questionCount;
    /**
     * Also kept as text, unlike questionCount; the unit is whatever the server sends.
     */
    private String duration;
    private String status;
    /**
     * Starts true, so a new row counts as downloadable until a setter changes it.
     */
    private boolean downloadable = true;
    private boolean downloading;
    /**
     * Also starts true, while downloading and progress start at false and 0.
     */
    private boolean actionVisible = true;
    private int progress;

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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUnlockStatus() {
        return unlockStatus;
    }

    public void setUnlockStatus(String unlockStatus) {
        this.unlockStatus = unlockStatus;
    }

    public int getAttempted() {
        return attempted;
    }

    public void setAttempted(int attempted) {
        this.attempted = attempted;
    }

    public String getTakenId() {
        return takenId;
    }

    /**
     * Set from the taken_id string as it was sent; nothing here checks for an empty value or "0".
     */
    public void setTakenId(String takenId) {
        this.takenId = takenId;
    }

    public int getIsMock() {
        return isMock;
    }

    public void setIsMock(int isMock) {
        this.isMock = isMock;
    }

    public int getLanguage() {
        return language;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public int getAnalysisType() {
        return analysisType;
    }

    public void setAnalysisType(int analysisType) {
        this.analysisType = analysisType;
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

    public String getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public int getQuestionCount() {
        return questionCount;
    }

    public void setQuestionCount(int questionCount) {
        this.questionCount = questionCount;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isDownloadable() {
        return downloadable;
    }

    public void setDownloadable(boolean downloadable) {
        this.downloadable = downloadable;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public boolean isActionVisible() {
        return actionVisible;
    }

    public void setActionVisible(boolean actionVisible) {
        this.actionVisible = actionVisible;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

}
