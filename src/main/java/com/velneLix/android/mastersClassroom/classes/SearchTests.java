/*
 * Runs a test search on the server. onCreate makes any editor action in the keyword field start a
 * search, and runs one search at once while the field is still empty. Each search posts the
 * trimmed keyword with the stored user and category ids while a progress dialog shows. onResponse
 * turns the tests array into SearchTest rows and sets a new SearchTestAdapter each time.
 */
package com.velneLix.android.mastersClassroom.classes;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velneLix.android.mastersClassroom.R;
import com.velneLix.android.mastersClassroom.adapters.SearchTestAdapter;
import com.velneLix.android.mastersClassroom.interfaces.ApiCallback;
import com.velneLix.android.mastersClassroom.models.SearchTest;
import com.velneLix.android.mastersClassroom.network.ApiRequestTask;
import com.velneLix.android.mastersClassroom.utils.AppUtils;
import com.velneLix.android.mastersClassroom.utils.SharedPrefs;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Searches the tests by keyword (all tests for an empty one) and lists them through SearchTestAdapter.
 */
public class SearchTests extends AppCompatActivity implements ApiCallback {

    /**
     * Public, static and replaced on each onCreate; onResponse uses it as the anchor of its error
     * snackbar.
     */
    public static View rootView;
    private RecyclerView recyclerView;
    private EditText searchField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_tests);
        rootView = findViewById(R.id.search_root);
        recyclerView = findViewById(R.id.search_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        searchField = findViewById(R.id.search_field);
        // Any editor action in the field, and any key event passed here, starts a search;
        // returning true marks it as handled, so the default handling of that action, such as
        // closing the keyboard, is skipped.
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                search();
                return true;
            }
        });
        // This is the first load: the field is still empty, so the keyword sent is "".
        search();
    }

    private void search() {
        RequestParams params = new RequestParams();
        params.put("action", "search_tests");
        // trim makes "  math " and "math" the same search, and turns an entry of only spaces into
        // an empty keyword.
        params.put("keyword", searchField.getText().toString().trim());
        params.put("user_id", SharedPrefs.getString(this, "user_id"));
        params.put("category_id", SharedPrefs.getString(this, "main_cat_id"));
        ApiRequestTask task = new ApiRequestTask(this, AppUtils.getBaseUrl(this) + "/app/utils/mobapp_search.php", params, AppUtils.RequestType.SEARCH_TESTS, this);
        AppUtils.showProgressDialog(this, task, false);
        task.execute();
    }

    @Override
    public void onResponse(String response, AppUtils.RequestType requestType, boolean isFromCache) {
        AppUtils.hideProgressDialog();
        // The list is built here and given to the adapter only after the loop; after a parse
        // failure, the rows parsed before the bad entry are still shown.
        ArrayList<SearchTest> tests = new ArrayList<>();
        try {
            JSONArray array = new JSONObject(response).getJSONArray("tests");
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                SearchTest test = new SearchTest();
                test.setTestId(o.getString("test_id"));
                test.setTestName(o.getString("test_name"));
                test.setType(o.getInt("type"));
                test.setUnlockStatus(o.getString("unlock_status"));
                test.setAttempted(o.getInt("attempted"));
                test.setTakenId(o.getString("taken_id"));
                test.setIsMock(o.getInt("is_mock"));
                test.setLanguage(o.getInt("language"));
                test.setAnalysisType(o.getInt("analysis_type"));
                test.setSectionCount(o.getInt("section_count"));
                test.setDate(o.getString("date"));
                test.setLink(o.getString("link"));
                test.setIsHeader(o.getInt("is_header"));
                test.setCommentCount(o.getString("comment_count"));
                test.setRating(o.getString("rating"));
                test.setQuestionCount(o.getInt("question_count"));
                test.setDuration(o.getString("duration"));
                tests.add(test);
            }
        } catch (Exception e) {
            AppUtils.logJsonError(this, requestType, response, e);
            AppUtils.showSnackbar(rootView, "Something went wrong. Please try later");
        }
        // Runs on success and on failure, so the list always shows the latest response, possibly
        // empty; a new adapter each time drops the previous rows.
        recyclerView.setAdapter(new SearchTestAdapter(this, tests));
    }
}
