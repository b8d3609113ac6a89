/*
 * Fetches the videos of one category and shows them in a two-column grid, or shows a "no records",
 * error or offline state. It uses the same endpoint as the test list, with feature_type "1".
 * loadVideos sends the request and onResponse parses "video_list" into VideoItem objects kept in
 * videoList. onItemClick reads videoList to open a player for the tapped video. Unlike the test
 * list, it has no connectivity receiver and no reload-on-resume flag, so the try-again click is
 * the only caller of loadVideos here.
 */
package com.velneLix.android.mastersClassroom.new_category_design.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velneLix.android.mastersClassroom.R;
import com.velneLix.android.mastersClassroom.classes.VideoPlayer;
import com.velneLix.android.mastersClassroom.classes.YouTubeVideoPlayer;
import com.velneLix.android.mastersClassroom.interfaces.ApiCallback;
import com.velneLix.android.mastersClassroom.network.ApiRequestTask;
import com.velneLix.android.mastersClassroom.network.NetworkChecker;
import com.velneLix.android.mastersClassroom.new_category_design.adapters.VideoListAdapter;
import com.velneLix.android.mastersClassroom.new_category_design.models.VideoItem;
import com.velneLix.android.mastersClassroom.utils.AppConstants;
import com.velneLix.android.mastersClassroom.utils.AppUtils;
import com.velneLix.android.mastersClassroom.utils.SharedPrefs;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoListFragment extends Fragment implements ApiCallback, View.OnClickListener, VideoListAdapter.OnVideoClickListener {

    private RecyclerView rv_list;
    private VideoListAdapter adapter;
    private ArrayList<VideoItem> videoList;
    private TextView tv_error;
    private View v_network_layer;
    private String tag = getClass().getSimpleName();

    /**
     * A missing bundle or an absent key gives 0, which is sent to the server as "0".
     */
    private int getIntArgument(String tag) {
        if (getArguments() == null || !getArguments().containsKey(tag)) return 0;
        return getArguments().getInt(tag);
    }

    /**
     * An absent key gives ""; a key stored with a null value still returns null.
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
                // The offline layer stays visible only in state 3; the other handled states hide
                // it below.
                v_network_layer.setVisibility(View.VISIBLE);
                return;
            case 4:
                rv_list.setVisibility(View.GONE);
                tv_error.setVisibility(View.VISIBLE);
                tv_error.setText("Something went wrong.");
                break;
            default:
                return;
        }
        v_network_layer.setVisibility(View.GONE);
    }

    @Override
    public void onResponse(String response, AppUtils.RequestType requestType, boolean isFromCache) {
        // Closed before parsing, so every outcome dismisses the progress dialog.
        AppUtils.dismissProgress();

        if (!response.isEmpty()) {
            try {
                JSONObject jo = new JSONObject(response);
                int success = jo.getInt("success");

                if (success == 1) {
                    // A success value other than 1, or an empty array, leads to "No record found."
                    JSONArray arr = jo.getJSONArray("video_list");

                    videoList = new ArrayList<>();
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject jObj = arr.getJSONObject(i);

                        // All seven keys are required, locked included. Any missing one throws, so
                        // the whole list is dropped and state 4 is shown.
                        VideoItem item = new VideoItem();
                        item.setTestId(jObj.getString("test_id"));
                        item.setTestName(jObj.getString("test_name"));
                        item.setDate(jObj.getString("date"));
                        item.setVideoLink(jObj.getString("video_link"));
                        item.setAuthorId(jObj.getString("author_id"));
                        item.setAuthorName(jObj.getString("author_name"));
                        item.setLocked(jObj.getInt("locked"));
                        videoList.add(item);
                    }

                    AppUtils.log(AppUtils.LogLevel.DEBUG,tag, "videoList s=" + videoList.size());

                    if (videoList.size() > 0) {
                        showState(1);

                        // The existing adapter receives the new list; no row views are removed
                        // first, unlike in the test list.
                        if (adapter != null) {
                            adapter.updateList(videoList);
                        } else {
                            // The listener is attached only when the adapter is created, so only
                            // the first adapter needs it.
                            if (getContext() != null) {
                                adapter = new VideoListAdapter(getContext(), videoList);
                                rv_list.setAdapter(adapter);
                                adapter.setOnVideoClickListener(this);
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
        View rootView = inflater.inflate(R.layout.category_test_fragment, container, false);

        rv_list = rootView.findViewById(R.id.recycler_view);

        // Two columns, so for example five videos fill three rows.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        rv_list.setLayoutManager(layoutManager);

        tv_error = rootView.findViewById(R.id.tv_error);
        v_network_layer = rootView.findViewById(R.id.v_network_layer);
        // The button is looked up inside the offline layer and held only as a local.
        TextView tryAgainButton = v_network_layer.findViewById(R.id.try_again);
        tryAgainButton.setOnClickListener(this);

        return rootView;
    }

    /**
     * When offline, the request is skipped and state 3 is shown. Otherwise the request mirrors the
     * test list but sends feature_type "1" and tags the request VIDEO_LIST_SERVICE.
     */
    public void loadVideos() {
        if (NetworkChecker.getInstance(getContext()).isConnected()) {
            RequestParams params = new RequestParams();
            params.put("category_id", getStringArgument("category_id"));
            params.put("user_id", SharedPrefs.getString(getContext(), "user_id"));
            params.put("exam_level_id", "" + getIntArgument("exam_level_id"));
            params.put("sub_cat_id", getStringArgument("sub_cat_id"));
            params.put("topic_id", "" + getIntArgument("topic_id"));
            params.put("feature_type", "1");

            ApiRequestTask apiRequestTask = new ApiRequestTask(getContext(), AppUtils.getBaseUrl(getContext()) + "/api/api_init.php?api=category_&action=test_list", params, AppUtils.RequestType.VIDEO_LIST_SERVICE, this);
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
                // A retry here only reloads the videos; unlike the test list, it does not start
                // the upload service.
                if (NetworkChecker.getInstance(getContext()).isConnected())
                    loadVideos();
                else
                    AppUtils.showMessage(getContext(), AppConstants.NO_INTERNET_MESSAGE);
                break;
        }
    }

    @Override
    public void onItemClick(View view, int pos) {
        String message;
        // Returns early when detached, since the context is needed for strings, intents and the
        // network check.
        if (getContext() == null) return;

        // Positions past the end are ignored; for example, with four videos, pos 4 does nothing.
        if (videoList.size() > 0 && videoList.size() > pos) {
            // A locked value of 1 shows the unlock alert and never starts playback.
            if (videoList.get(pos).getLocked() == 1) {
                AppUtils.showAlertDialog(getActivity(), "", getActivity().getResources().getString(R.string.unlock_test));
            } else {
                if (NetworkChecker.getInstance(getContext()).isConnected()) {
                    String videoLink = videoList.get(pos).getVideoLink();
                    // An empty link or one ending in ".swf" is rejected. For example, "clip.swf"
                    // leads to the file-not-supported snackbar.
                    if (!TextUtils.isEmpty(videoLink) && !videoLink.endsWith(".swf")) {
                        Intent intent = null;
                        // A source matching "YouTube" in any letter case opens YouTubeVideoPlayer;
                        // any other source opens VideoPlayer.
                        if (videoList.get(pos).getVideoSource().equalsIgnoreCase("YouTube")) {
                            intent = new Intent(getContext(), YouTubeVideoPlayer.class);
                        } else {
                            intent = new Intent(getContext(), VideoPlayer.class);
                        }

                        // The link travels as the "video_link" extra. The return skips the
                        // snackbar below.
                        startActivity(intent.putExtra("video_link", videoLink));
                        return;
                    } else {
                        message = getContext().getString(R.string.error_file_not_supported);
                    }
                } else {
                    // Both failure paths, an unsupported link or no network, share the single
                    // snackbar below.
                    message = AppConstants.NO_INTERNET_MESSAGE;
                }

                AppUtils.showSnackbar(view, message);
            }
        }
    }
}
