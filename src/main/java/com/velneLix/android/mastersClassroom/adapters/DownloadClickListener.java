/*
 * Handles the download button on one test row. When offline it only shows a snackbar. When online
 * it records the row's taken id and report path in the adapter and in SharedPrefs. If that PDF
 * already exists it opens the file. Otherwise it shows a confirmation dialog. Confirming starts a
 * GET_PDF_LINK ApiRequestTask with the adapter as callback, and the adapter's onResponse then
 * downloads the file named from the recorded taken id.
 */
package com.velneLix.android.mastersClassroom.adapters;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velneLix.android.mastersClassroom.R;
import com.velneLix.android.mastersClassroom.classes.MyAssignedTests;
import com.velneLix.android.mastersClassroom.network.ApiRequestTask;
import com.velneLix.android.mastersClassroom.network.NetworkChecker;
import com.velneLix.android.mastersClassroom.utils.AppUtils;
import com.velneLix.android.mastersClassroom.utils.SharedPrefs;

import com.loopj.android.http.RequestParams;

import java.io.File;

/**
 * Click handler for a row's download button. It stores the chosen test's taken id, report file and
 * dialog in the adapter's shared fields, and onResponse reads them later.
 */
class DownloadClickListener implements View.OnClickListener {
    /**
     * The adapter whose shared fields (takenId, reportFile, dialog, downloadTask) this listener
     * writes and whose list it reads.
     */
    final TestListAdapter adapter;
    /**
     * Index captured when the row was bound. It indexes adapter.tests at click time and again
     * inside the dialog's button handlers.
     */
    final int position;
    final TestListAdapter.TestViewHolder holder;

    DownloadClickListener(TestListAdapter adapter, int position, TestListAdapter.TestViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // When offline nothing is recorded; only the connectivity snackbar appears.
        if (NetworkChecker.getInstance(adapter.context).isConnected()) {
            adapter.takenId = adapter.tests.get(position).getTestTakenId();
            SharedPrefs.putString(adapter.context, "download_test_taken", adapter.takenId);
            // The path is storageDir plus the taken id, e.g. storageDir "/d" and takenId "42" give
            // "/d/Test-Report_42.pdf". onResponse later builds the same file name from takenId.
            adapter.reportFile = new File(adapter.storageDir + "/Test-Report_" + adapter.takenId + ".pdf");
            SharedPrefs.putString(adapter.context,"filename",adapter.storageDir + "/Test-Report_" + adapter.takenId + ".pdf");
            // An existing report is opened straight away, with no dialog and no network request.
            if (adapter.reportFile.exists()) {

                String filePath = adapter.storageDir + "/Test-Report_" + adapter.takenId + ".pdf";
                AppUtils.openFile(adapter.context, filePath);

            } else {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(adapter.context);
                View alertView = LayoutInflater.from(adapter.context).inflate(R.layout.alert_dialog, null);
                TextView alertCross = alertView.findViewById(R.id.cross);

                TextView title = alertView.findViewById(R.id.title);
                title.setText("Download");

                TextView text = alertView.findViewById(R.id.text);
                text.setText("Do you want to download this report?");

                TextView positive = alertView.findViewById(R.id.positive);
                TextView negative = alertView.findViewById(R.id.negative);

                AppUtils.setFont(adapter.context, alertCross, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.ICON_FONT, 0);
                alertDialogBuilder.setView(alertView);
                // The dialog is kept on the adapter so the button handlers below can close it
                // through the same reference.
                adapter.dialog = alertDialogBuilder.create();
                // Touching outside does not close it, so only the positive, negative or cross
                // views end the dialog.
                adapter.dialog.setCanceledOnTouchOutside(false);

                positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        adapter.dialog.cancel();
                        // The row is marked as downloaded and restyled as a white "View" button
                        // before the request is sent, independent of how the request turns out.
                        adapter.tests.get(position).setDownloadStatus(1);
                        holder.downloadButton.setText("View");
                        holder.downloadButton.setTextColor(Color.WHITE);
                        holder.downloadButton.setBackgroundResource(R.drawable.simple_blue_btn_states);

                        try {

                            RequestParams params = new RequestParams();
                            params.put("action", "report");
                            params.put("testId", adapter.tests.get(position).getTestId());
                            params.put("tTakenId", adapter.takenId);
                            // user_type is stored as an int and sent as its decimal string.
                            params.put("user_type", SharedPrefs.getInt(adapter.context, "user_type") + "");
                            params.put("user_id", SharedPrefs.getString(adapter.context, "user_id"));

                            // Passing the adapter as callback routes the server reply to
                            // TestListAdapter.onResponse under GET_PDF_LINK.
                            adapter.downloadTask = new ApiRequestTask(adapter.context,
                                    AppUtils.getBaseUrl(adapter.context) + "/app/classroom_b2b_services/mob_services_11.php", params, AppUtils.RequestType.GET_PDF_LINK, adapter);
                            // The progress dialog is tied to the task. It is hidden in
                            // onResponse, or in the catch below if building or starting the
                            // request throws.
                            AppUtils.showProgressDialog(adapter.context, adapter.downloadTask, "Please Wait...", false, false);
                            adapter.downloadTask.execute();
                        } catch (Exception e) {

                            e.printStackTrace();
                            AppUtils.hideProgressDialog();

                        }
                    }
                });
                negative.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Declining resets the row's download status to 0. The cross below only
                        // closes the dialog and leaves the status unchanged.
                        adapter.tests.get(position).setDownloadStatus(0);
                        adapter.dialog.dismiss();
                    }
                });
                alertCross.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        adapter.dialog.dismiss();
                    }
                });
                adapter.dialog.show();

            }

        } else {
            AppUtils.showSnackbar(MyAssignedTests.rootView, adapter.context.getString(R.string.error_connectivity_details));
        }
    }
}
