/*
 * Lists the tests assigned to the signed-in user. onCreate sets up a RecyclerView with an empty
 * TestListAdapter, then posts an assigned_tests request with the stored user id and type while a
 * progress dialog shows. onResponse, called through ApiCallback, clears the adapter and refills it
 * from the response's tests array, one TestItem per entry.
 */
package com.velneLix.android.mastersClassroom.classes;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velneLix.android.mastersClassroom.R;
import com.velneLix.android.mastersClassroom.adapters.TestListAdapter;
import com.velneLix.android.mastersClassroom.interfaces.ApiCallback;
import com.velneLix.android.mastersClassroom.models.TestItem;
import com.velneLix.android.mastersClassroom.network.ApiRequestTask;
import com.velneLix.android.mastersClassroom.utils.AppUtils;
import com.velneLix.android.mastersClassroom.utils.SharedPrefs;

import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The tests assigned to the user, listed through TestListAdapter.
 */
public class MyAssignedTests extends AppCompatActivity implements ApiCallback {

    /**
     * Public, static and overwritten by each onCreate, so it always holds the views of the newest
     * instance of this screen.
     */
    public static View rootView;
    public static View mainLayout;
    private TestListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_assigned_tests);
        rootView = findViewById(R.id.assigned_root);
        // The cast on the next line relies on assigned_list being a RecyclerView in the layout.
        mainLayout = findViewById(R.id.assigned_list);
        RecyclerView recyclerView = (RecyclerView) mainLayout;
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TestListAdapter(this);
        recyclerView.setAdapter(adapter);

        RequestParams params = new RequestParams();
        params.put("action", "assigned_tests");
        params.put("user_id", SharedPrefs.getString(this, "user_id"));
        // SharedPrefs returns an int here; appending "" turns it into the string that
        // RequestParams stores.
        params.put("user_type", SharedPrefs.getInt(this, "user_type") + "");
        ApiRequestTask task = new ApiRequestTask(this, AppUtils.getBaseUrl(this) + "/app/classroom_b2b_services/mob_services_11.php", params, AppUtils.RequestType.ASSIGNED_TESTS, this);
        AppUtils.showProgressDialog(this, task, false);
        task.execute();
    }

    @Override
    public void onResponse(String response, AppUtils.RequestType requestType, boolean isFromCache) {
        AppUtils.hideProgressDialog();
        // Clearing first means a repeated response replaces the list instead of adding to it;
        // after a parse failure the list holds only the entries added before the bad one.
        adapter.clearTests();
        try {
            JSONArray array = new JSONObject(response).getJSONArray("tests");
            // Every key is read with getString or getInt, which throw when the key is missing, so
            // one incomplete entry stops the loop and the entries after it are not shown.
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                TestItem test = new TestItem();
                test.setTestId(o.getString("test_id"));
                test.setTestName(o.getString("test_name"));
                test.setDueDate(o.getString("due_date"));
                test.setDuration(o.getString("duration"));
                test.setQuestionCount(o.getInt("question_count"));
                test.setStatus(o.getString("status"));
                test.setTestTakenId(o.getString("test_taken_id"));
                test.setTestMode(o.getInt("test_mode"));
                test.setLink(o.getString("link"));
                test.setIsHeader(o.getInt("is_header"));
                test.setMainCatId(o.getString("main_cat_id"));
                test.setMainCatName(o.getString("main_cat_name"));
                test.setIsMock(o.getInt("is_mock"));
                test.setLang(o.getInt("lang"));
                test.setSectionCount(o.getInt("section_count"));
                test.setDate(o.getString("date"));
                test.setDownloadStatus(o.getInt("download_status"));
                adapter.addTest(test);
            }
        } catch (Exception e) {
            AppUtils.logJsonError(this, requestType, response, e);
            AppUtils.showSnackbar(rootView, "Something went wrong. Please try later");
        }
    }
}
