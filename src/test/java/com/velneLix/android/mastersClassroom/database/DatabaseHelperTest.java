/*
 * Exercises the database helper on a database created by booting the app host for a user id under
 * Robolectric. One test checks that a test's status and download flag read "N" until a test_info
 * row marks the test attempted for that user. The other checks that storing test JSON twice for
 * the same user and test keeps one row holding the later JSON, while another user's row for the
 * same test stays separate.
 */
package com.velneLix.android.mastersClassroom.database;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import com.velneLix.android.mastersClassroom.AppHost;
import com.velneLix.android.mastersClassroom.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void statusAndDownloadFlagFollowTheAttemptInTestInfo() throws Exception {
        // Both flags start as "N" because no test_info row exists yet for test 1 and this user.
        DatabaseHelper database = AppUtils.getDatabase(AppHost.boot("u-db"));
        assertEquals("N", database.getTestStatus("1", "u-db"));
        assertEquals("N", database.getDownloadFlag("1", "u-db"));
        ContentValues attempt = new ContentValues();
        attempt.put("user_id", "u-db");
        attempt.put("test_id", "1");
        attempt.put("test_attempted", "Y");
        database.insert("test_info", attempt);
        assertEquals("Y", database.getTestStatus("1", "u-db"));
        assertEquals("Y", database.getDownloadFlag("1", "u-db"));
        // The inserted row belongs to u-db only, so the same test for another user still reads
        // "N".
        assertEquals("N", database.getTestStatus("1", "someone else"));
    }

    @Test
    public void insertTestJsonReplacesTheSameTestOfTheSameUserOnly() throws Exception {
        DatabaseHelper database = AppUtils.getDatabase(AppHost.boot("u-db"));
        database.insertTestJson("u-db", "101", "1", "{\"v\":1}", 0, 1, "Quant", 3, "10:00", 600, 0, 0);
        database.insertTestJson("other", "101", "1", "{\"v\":1}", 0, 1, "Quant", 3, "10:00", 600, 0, 0);
        database.insertTestJson("u-db", "101", "1", "{\"v\":2}", 0, 1, "Quant", 3, "10:00", 600, 1, 1);
        assertEquals(1, database.getCount("test_json", "test_id = '1' AND user_id = 'u-db'"));
        assertEquals("{\"v\":2}", database.getValue("test_json", "Jsonstring", "test_id = '1' AND user_id = 'u-db'"));
        assertEquals(1, database.getCount("test_json", "user_id = 'other'"));
        // A condition that matches no row gives an empty string, not null.
        assertEquals("", database.getValue("test_json", "Jsonstring", "test_id = '9'"));
    }
}
