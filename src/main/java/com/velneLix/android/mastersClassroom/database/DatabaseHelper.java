/*
 * Owns one SQLite file at schema version 1, and onCreate creates all seven of its tables. Reads go
 * through getCount, getValue and getColumnValues, each of which closes its cursor before
 * returning. Writes go through insert, update and delete on the writable handle. insertTestJson
 * and insertTestTakenId delete before they insert, which is how they keep one row per test and
 * user, since the tables have no unique key.
 */
package com.velneLix.android.mastersClassroom.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite store: downloaded tests (test_json), taken ids, resume state, submitted results
 * (test_info, test_details) and the review list (test_list). Callers pass where strings, with any
 * values for their ? placeholders after them; the statements written here bind their values.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        // The file is opened lazily by getReadableDatabase or getWritableDatabase, which call
        // onCreate the first time the file does not exist.
        super(context, "masters_classroom.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No table has a unique constraint other than id, so the helpers below have to remove
        // duplicates themselves.
        db.execSQL("CREATE TABLE test_json (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, main_cat_id TEXT, test_id TEXT,"
                + " Jsonstring TEXT, isMock INTEGER, language INTEGER, test_name TEXT, totalquestions INTEGER, time TEXT,"
                + " total_time_sec INTEGER, attempted INTEGER, entered_via_analysis INTEGER)");
        db.execSQL("CREATE TABLE ttaken_table (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, test_id TEXT, ttakenId TEXT)");
        db.execSQL("CREATE TABLE resume_test (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, test_id TEXT, question_id TEXT,"
                + " section_no INTEGER, answer_given TEXT, time INTEGER, time_left TEXT, language TEXT)");
        db.execSQL("CREATE TABLE resume_question (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, test_id TEXT,"
                + " ans_counter INTEGER, section_counter INTEGER, insection_counter INTEGER)");
        db.execSQL("CREATE TABLE test_details (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, test_id TEXT, section_no INTEGER,"
                + " ques_type TEXT, question_id TEXT, answer_given TEXT, correct_ans TEXT, result INTEGER, time INTEGER, DTflag TEXT)");
        db.execSQL("CREATE TABLE test_info (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, testxmlid INTEGER, test_id TEXT,"
                + " test_name TEXT, totalsections INTEGER, totalquestions INTEGER, totalscore REAL, attempted INTEGER, correct INTEGER,"
                + " score REAL, test_type INTEGER, stamptime TEXT, test_attempted TEXT, ttakenId TEXT, DTflag TEXT)");
        db.execSQL("CREATE TABLE test_list (id INTEGER PRIMARY KEY AUTOINCREMENT, test_id TEXT, test_name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public int getCount(String table, String where, String... args) {
        // Null columns select every column, but only the row count is used; an empty or null where
        // counts every row.
        try (Cursor cursor = getReadableDatabase().query(table, null, where, args, null, null, null)) {
            return cursor.getCount();
        }
    }

    /**
     * The column of the first matching row, or "" when no row matches.
     */
    public String getValue(String table, String column, String where, String... args) {
        // Example: no match gives a zero-length array and so ""; a match whose column is SQL NULL
        // also gives "".
        String[] values = getColumnValues(false, table, column, where, null, args);
        return values.length > 0 && values[0] != null ? values[0] : "";
    }

    public String[] getColumnValues(boolean distinct, String table, String column, String where, String orderBy, String... args) {
        // When orderBy is null SQLite chooses the row order, so the "first" row in getValue is
        // whichever row it returns first.
        try (Cursor cursor = getReadableDatabase().query(distinct, table, new String[]{column}, where, args, null, null, orderBy, null)) {
            String[] values = new String[cursor.getCount()];
            // The array is sized from getCount, so every slot gets filled; NULL cells stay null in
            // the array.
            for (int i = 0; cursor.moveToNext(); i++) values[i] = cursor.getString(0);
            return values;
        }
    }

    /**
     * "Y" once test_info holds an attempt of this test by this user, else "N".
     */
    public String getTestStatus(String testId, String userId) {
        // The 'Y' is written into the SQL itself, so only two values are bound; one matching
        // attempt or many give the same "Y".
        return getCount("test_info", "test_id = ? AND user_id = ? AND test_attempted = 'Y'", testId, userId) > 0 ? "Y" : "N";
    }

    /**
     * "Y" once this test's results are on this device (see getTestStatus), else "N".
     */
    public String getDownloadFlag(String testId, String userId) {
        // Runs the same query as getTestStatus, so the two always agree.
        return getTestStatus(testId, userId);
    }

    public long insert(String table, ContentValues values) {
        // Returns the new row id, or -1 when SQLite rejects the row, as SQLiteDatabase.insert
        // reports it.
        return getWritableDatabase().insert(table, null, values);
    }

    public int update(String table, ContentValues values, String where, String[] args) {
        return getWritableDatabase().update(table, values, where, args);
    }

    public int updateRows(String table, ContentValues values, String where, String[] args) {
        // Only an alias of update; returns the number of rows changed.
        return update(table, values, where, args);
    }

    public int delete(String table, String where, String[] args) {
        return getWritableDatabase().delete(table, where, args);
    }

    public Cursor query(String table, String[] columns, String where, String orderBy) {
        // Passes no selection args, so where must be complete SQL; the caller owns the returned
        // cursor and must close it.
        return getReadableDatabase().query(table, columns, where, null, null, null, orderBy);
    }

    /**
     * Stores a test's JSON, replacing an older row of the same test and user.
     */
    public void insertTestJson(String userId, String mainCatId, String testId, String json, int isMock, int language, String testName,
                               int questionCount, String time, long totalTimeSec, int attempted, int enteredViaAnalysis) {
        // Deleting and then inserting replaces the row, so a test that is stored again gets a new
        // id.
        delete("test_json", "test_id = ? AND user_id = ?", new String[]{testId, userId});
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("main_cat_id", mainCatId);
        values.put("test_id", testId);
        values.put("Jsonstring", json);
        values.put("isMock", isMock);
        values.put("language", language);
        values.put("test_name", testName);
        values.put("totalquestions", questionCount);
        values.put("time", time);
        values.put("total_time_sec", totalTimeSec);
        values.put("attempted", attempted);
        values.put("entered_via_analysis", enteredViaAnalysis);
        insert("test_json", values);
    }

    /**
     * Keeps one taken id per test and user.
     */
    public void insertTestTakenId(String userId, String testId, String takenId) {
        // Same delete-then-insert as insertTestJson; BackgroundUploading and GeneralAnalysis read
        // this single row back by test and user.
        delete("ttaken_table", "test_id = ? AND user_id = ?", new String[]{testId, userId});
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("test_id", testId);
        values.put("ttakenId", takenId);
        insert("ttaken_table", values);
    }

    public void insertTestDetails(String userId, String testId, int sectionNo, String quesType, String quesId, String ansGiven,
                                  String correctAns, int result, int time) {
        // Unlike the two methods above, this one adds rows without removing earlier ones, so
        // calling it twice for a question stores that question twice.
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("test_id", testId);
        values.put("section_no", sectionNo);
        values.put("ques_type", quesType);
        values.put("question_id", quesId);
        values.put("answer_given", ansGiven);
        values.put("correct_ans", correctAns);
        values.put("result", result);
        values.put("time", time);
        insert("test_details", values);
    }
}
