/*
 * Fetches the tests of one category from the server and shows them in a vertical RecyclerView, or
 * shows a "no records" text, an error text or an offline layer instead. loadTests builds the
 * request from the fragment arguments and the stored user id, opens a progress dialog and runs an
 * ApiRequestTask. The task reports back to onResponse, which parses the JSON into TestListItem
 * objects and picks a view state through showState. onResume registers a connectivity receiver,
 * which onPause unregisters, and starts BackgroundUploading when online. It also reloads the list
 * once when reloadOnResume is set; the try-again click is the other path into loadTests.
 */
package com.velneLix.android.mastersClassroom.new_category_design.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velneLix.android.mastersClassroom.R;
import com.velneLix.android.mastersClassroom.backgroundservices.BackgroundUploading;
import com.velneLix.android.mastersClassroom.interfaces.ApiCallback;
import com.velneLix.android.mastersClassroom.network.ApiRequestTask;
import com.velneLix.android.mastersClassroom.network.NetworkChecker;
import com.velneLix.android.mastersClassroom.new_category_design.adapters.TestListAdapter;
import com.velneLix.android.mastersClassroom.new_category_design.models.TestListItem;
import com.velneLix.android.mastersClassroom.utils.AppConstants;
import com.velneLix.android.mastersClassroom.utils.AppUtils;
import com.velneLix.android.mastersClassroom.utils.SharedPrefs;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestListFragment extends Fragment implements ApiCallback, View.OnClickListener {

    private RecyclerView rv_list;
    private TestListAdapter adapter;
    private ArrayList<TestListItem> testList;
    private TextView tv_error;
    private View v_network_layer;
    private TextView tryAgainButton;
    /**
     * Log tag taken from the runtime class name; the String parameters of the argument helpers
     * below shadow it.
     */
    private String tag = getClass().getSimpleName();

    /**
     * Read and cleared in onResume, so setting it causes exactly one reload on the next resume; no
     * code in this class sets it to true.
     */
    public boolean reloadOnResume = false;

    /**
     * A missing arguments bundle or an absent key gives 0, so the request sends "0" for
     * exam_level_id or topic_id when they were never passed.
     */
    private int getIntArgument(String tag) {
        if (getArguments() == null || !getArguments().containsKey(tag)) return 0;
        return getArguments().getInt(tag);
    }

    /**
     * An absent key gives "", but a key stored with a null value still returns null from
     * Bundle.getString.
     */
    private String getStringArgument(String tag) {
        if (getArguments() == null || !getArguments().containsKey(tag)) return "";
        return getArguments().getString(tag);
    }

    // 1: list, 2: no records, 3: offline layer, 4: error; other values change nothing
    private void showState(int state) {
        switch (state) {
            case 1:
                rv_list.setVisibility(View.VISIBLE);
                tv_error.setVisibility(View.GONE);
                break;
            case 2:
                rv_list.setVisibility(View.GONE);
                tv_error.setVisibility(View.VISIBLE);
                tv_error.setText("No record found.");
                break;
            case 3:
                rv_list.setVisibility(View.GONE);
                tv_error.setVisibility(View.GONE);
                v_network_layer.setVisibility(View.VISIBLE);
                // Returns early so the offline layer stays visible; this is the only state that
                // leaves it shown.
                return;
            case 4:
                rv_list.setVisibility(View.GONE);
                tv_error.setVisibility(View.VISIBLE);
                tv_error.setText("Something went wrong.");
                break;
            default:
                return;
        }
        // Every other handled state hides the offline layer, so a successful retry removes it.
        v_network_layer.setVisibility(View.GONE);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        AppUtils.log(AppUtils.LogLevel.DEBUG,"CTLA", "setUserVisibleHint=" + isVisibleToUser);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Bundle.unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the catch absorbs that, and also a null activity.
        try {
            getActivity().unregisterReceiver(connectivityReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(String response, AppUtils.RequestType requestType, boolean isFromCache) {
        // Dismissed before any parsing, so the dialog closes on every outcome, including errors.
        AppUtils.dismissProgress();

        // An empty response skips parsing and ends in error state 4.
        if (!response.isEmpty()) {
            try {
                JSONObject jo = new JSONObject(response);
                // A missing "success" key throws JSONException, which is caught below and also
                // ends in state 4.
                int success = jo.getInt("success");

                // A success value other than 1 falls through to the "No record found." state, as
                // does an empty test_list.
                if (success == 1) {
                    JSONArray arr = jo.getJSONArray("test_list");

                    // A new list is built on each response, replacing the previous one rather than
                    // appending to it.
                    testList = new ArrayList<>();
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject jObj = arr.getJSONObject(i);

                        TestListItem item = new TestListItem();
                        // Only attempted_time, locked, link and is_challenge are optional, with
                        // defaults "", 1, "" and 0. Every other key is required: a single missing
                        // key throws, drops the whole list and shows state 4.
                        item.setAttemptedTime(jObj.has("attempted_time") ? jObj.getString("attempted_time") : "");
                        item.setTestId(jObj.getString("test_id"));
                        item.setTestName(jObj.getString("test_name"));
                        item.setNumQues(jObj.getInt("num_ques"));
                        item.setTotalTime(jObj.getInt("total_time"));
                        item.setTtakenId(jObj.getString("ttaken_id"));
                        item.setLocked(jObj.has("locked") ? jObj.getInt("locked") : 1);
                        item.setAvailable(1);
                        item.setTestType(jObj.getInt("test_type"));
                        item.setDate(jObj.getString("date"));
                        item.setLang(jObj.getInt("lang"));
                        item.setQIds(jObj.getString("q_ids"));
                        item.setHandle(jObj.getInt("handle"));
                        item.setIsHeader(jObj.getInt("is_header"));
                        item.setMobileSiteUrl(jObj.getString("mobile_site_url"));
                        item.setLink(jObj.has("link") ? jObj.getString("link") : "");
                        item.setIsChallenge(jObj.has("is_challenge") ? jObj.getInt("is_challenge") : 0);

                        testList.add(item);
                    }

                    AppUtils.log(AppUtils.LogLevel.DEBUG,tag, "subTopicList s=" + testList.size());

                    // For example, three entries in test_list show the list (state 1), while []
                    // shows state 2.
                    if (testList.size() > 0) {
                        showState(1);

                        // The existing adapter is reused: its old row views are removed and it is
                        // handed the new list.
                        if (adapter != null) {
                            rv_list.removeAllViews();
                            adapter.updateList(testList);
                        } else {
                            // While the fragment is detached no adapter is created, although state
                            // 1 has already been applied.
                            if (getContext() != null) {
                                adapter = new TestListAdapter(this, getContext(), testList,
                                        getStringArgument("category_id"),
                                        getStringArgument("category_name"), false);

                                rv_list.setAdapter(adapter);
                            }
                        }

                        return;
                    }
                }

                showState(2);
                return;
            } catch (Exception e) {
                AppUtils.log(AppUtils.LogLevel.DEBUG,tag, "e=" + e.toString());
            }
        }

        showState(4);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // showState and onResponse rely on the view fields set here, so they must not run before
        // onCreateView.
        View rootView = inflater.inflate(R.layout.category_test_fragment, container, false);

        rv_list = rootView.findViewById(R.id.recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        rv_list.setLayoutManager(layoutManager);

        tv_error = rootView.findViewById(R.id.tv_error);
        v_network_layer = rootView.findViewById(R.id.v_network_layer);
        tryAgainButton = v_network_layer.findViewById(R.id.try_again);
        tryAgainButton.setOnClickListener(this);

        return rootView;
    }

    /**
     * Starts BackgroundUploading when a connectivity broadcast finds the device online. Exceptions
     * from the check are logged and swallowed.
     */
    BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String intentAction =intent.getAction();

            // The notification action is also registered, but it fails this check and is ignored;
            // only the connectivity action, compared case-insensitively, goes on to the network
            // check.
            if(intentAction !=null && intentAction.contains("android.net.conn.CONNECTIVITY_CHANGE"))
            {
                if(intentAction.equalsIgnoreCase("android.net.conn.CONNECTIVITY_CHANGE")) {

                    try {
                        NetworkChecker networkChecker = NetworkChecker.getInstance(context);

                        boolean isConnected = networkChecker.isConnected();
                        if (isConnected) {
                            AppUtils.log(AppUtils.LogLevel.DEBUG,"NET", "connected " + AppConstants.NETWORK_STATUS_SUFFIX);
                            Intent service = new Intent(context, BackgroundUploading.class);
                            BackgroundUploading.start(context, service);
                        } else {
                            AppUtils.log(AppUtils.LogLevel.DEBUG,"NET", "not connected");
                        }

                    } catch (Exception e) {
                        AppUtils.log(AppUtils.LogLevel.DEBUG,"Receive exception=", e.toString());
                    }

                }
            }
        }

    };


    @Override
    public void onResume() {
        super.onResume();

        AppUtils.log(AppUtils.LogLevel.DEBUG,"CTLA", "onResume " + reloadOnResume);

        // Registered on every resume and paired with the unregister call in onPause, so the
        // receiver is live only while the fragment is resumed.
        IntentFilter intentFilter =new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        intentFilter.addAction("NEW_NOTIFICATION_RECEIVED_LISTENER");
        getActivity().registerReceiver(connectivityReceiver,intentFilter);

        NetworkChecker networkChecker = NetworkChecker.getInstance(getActivity());

        // The upload service is also started here on each resume when online, independently of any
        // broadcast.
        boolean isconnected = networkChecker.isConnected();
        if(isconnected){
            Intent service = new Intent(getActivity(), BackgroundUploading.class);
            BackgroundUploading.start(getActivity(), service);
        }

        if (reloadOnResume) {
            // Cleared before loading, so a later resume does not reload again unless the flag is
            // set anew.
            reloadOnResume = false;
            loadTests();
        }
    }

    /**
     * When offline, no request is sent and only the offline layer is shown. Otherwise the
     * arguments are posted with feature_type "0"; for example, topic_id 12 becomes "12", and an
     * absent one becomes "0".
     */
    public void loadTests() {
        if (NetworkChecker.getInstance(getContext()).isConnected()) {
            RequestParams params = new RequestParams();
            params.put("category_id", getStringArgument("category_id"));
            params.put("user_id", SharedPrefs.getString(getContext(), "user_id"));
            params.put("exam_level_id", "" + getIntArgument("exam_level_id"));
            params.put("sub_cat_id", getStringArgument("sub_cat_id"));
            params.put("topic_id", "" + getIntArgument("topic_id"));
            params.put("feature_type", "0");

            ApiRequestTask apiRequestTask = new ApiRequestTask(getContext(), AppUtils.getBaseUrl(getContext()) + "/api/api_init.php?api=category_&action=test_list", params, AppUtils.RequestType.TEST_LIST_SERVICE, this);
            // The dialog receives the task before it executes; onResponse closes the dialog.
            AppUtils.showProgressDialog(getContext(), "Please wait...", apiRequestTask, false);
            apiRequestTask.execute();
        } else {
            showState(3);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.try_again:
                // When online, the retry starts the upload service and reloads the list. When
                // offline, it only shows a message and the offline layer stays visible.
                if (NetworkChecker.getInstance(getContext()).isConnected()) {
                    Intent intent = new Intent(getActivity(), BackgroundUploading.class);
                    BackgroundUploading.start(getActivity(), intent);
                    loadTests();
                } else
                    AppUtils.showMessage(getContext(), AppConstants.NO_INTERNET_MESSAGE);
                break;
        }
    }
}
