/*
 * Shows the user's assigned tests in a RecyclerView, one row per TestItem with name, due date, a
 * time and question summary, and a status button. The button's label and target come from the
 * test's status, its taken id and local tables (resume_test, test_json, ttaken_table) queried per
 * user. Clicks open a web view, TestInfo to start or resume a test, or GeneralAnalysis. The
 * adapter is also the ApiCallback for the report-link request that DownloadClickListener starts.
 * That listener writes takenId, reportFile, dialog and downloadTask into this adapter's fields,
 * and onResponse reads takenId to name the PDF it downloads.
 */
package com.velneLix.android.mastersClassroom.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.velneLix.android.mastersClassroom.R;
import com.velneLix.android.mastersClassroom.analytics.GeneralAnalysis;
import com.velneLix.android.mastersClassroom.interfaces.ApiCallback;
import com.velneLix.android.mastersClassroom.classes.MyAssignedTests;
import com.velneLix.android.mastersClassroom.classes.TestPlatformWebView;
import com.velneLix.android.mastersClassroom.database.DatabaseHelper;
import com.velneLix.android.mastersClassroom.models.TestItem;
import com.velneLix.android.mastersClassroom.network.ApiRequestTask;
import com.velneLix.android.mastersClassroom.network.NetworkChecker;
import com.velneLix.android.mastersClassroom.testplatform.TestInfo;
import com.velneLix.android.mastersClassroom.utils.AppUtils;
import com.velneLix.android.mastersClassroom.utils.PdfDownloadTask;
import com.velneLix.android.mastersClassroom.utils.SharedPrefs;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TestListAdapter extends RecyclerView.Adapter<TestListAdapter.TestViewHolder> implements ApiCallback {

    /**
     * Used for inflating, SharedPrefs, database access and starting activities.
     */
    Context context;
    LayoutInflater inflater;
    List<TestItem> tests = new ArrayList<>();
    DatabaseHelper database;
    /**
     * Shared by every status click. Each click replaces it before starting an activity.
     */
    Intent intent;
    /**
     * Per-user download directory, resolved once in the constructor from the stored user_id.
     */
    String storageDir;
    ApiRequestTask downloadTask;
    File reportFile;
    /**
     * Set by DownloadClickListener just before the report request. onResponse reads it to name
     * the PDF, so the name always follows the most recent download click.
     */
    String takenId;
    /**
     * Server message from the last failed report request, also shown in an alert.
     */
    String errorMessage;
    AlertDialog dialog;

    public TestListAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.storageDir = AppUtils.getDownloadDir(context, SharedPrefs.getString(context, "user_id"), "");
        this.database = AppUtils.getDatabase(context);
    }

    /**
     * Each call refreshes the whole list, so adding n items one by one triggers n full refreshes.
     */
    public void addTest(TestItem test) {
        tests.add(test);
        notifyDataSetChanged();
    }

    /**
     * Quotes a value as an SQL string literal for the where clauses built below. For example, 7
     * becomes '7' and O'Neil becomes 'O''Neil'.
     */
    private static String sqlLiteral(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    public void clearTests() {
        tests.clear();
        notifyDataSetChanged();
    }

    @Override
    public TestListAdapter.TestViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.my_assigned_tests_row, viewGroup, false);
        return new TestViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final TestViewHolder holder, final int position) {
        holder.testNameView.setText(tests.get(position).getTestName());
        holder.dueDateView.setText(tests.get(position).getDueDate());
        // Without a duration the text reads "Time:  | Ques: 20"; otherwise AppUtils.formatDuration
        // supplies the time part.
        holder.infoView.setText(new StringBuilder()
                .append("Time: ")
                .append(tests.get(position).getDuration().isEmpty() ? "" : AppUtils.formatDuration(tests.get(position).getDuration())).append(" | ")
                .append("Ques: ").append(tests.get(position).getQuestionCount()).toString());

        // Expired and Upcoming are matched ignoring case. They get a fixed gray label that is
        // disabled and cannot be clicked.
        if (tests.get(position).getStatus().equalsIgnoreCase("Expired") || tests.get(position).getStatus().equalsIgnoreCase("Upcoming")) {
            holder.downloadButton.setVisibility(View.GONE);
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setText(tests.get(position).getStatus().equalsIgnoreCase("Expired") ? "Expired" : "Upcoming");
            holder.statusView.setTextColor(ContextCompat.getColor(context, R.color.col999));
            holder.statusView.setBackgroundResource(R.drawable.new_gray_btn_states);
            holder.statusView.setClickable(false);
            holder.statusView.setEnabled(false);
        } else {
            // A taken id of "0" picks between Resume and Take Test, depending on whether
            // resume_test holds a row for this test and user. Any other taken id shows Analysis.
            if (tests.get(position).getTestTakenId().equalsIgnoreCase("0")) {
                int existing_tests = database.getCount("resume_test", "test_id = " + sqlLiteral(tests.get(position).getTestId()) + " AND user_id = " + sqlLiteral(SharedPrefs.getString(context, "user_id")));
                if (existing_tests > 0) {
                    holder.statusView.setText("Resume");
                } else {
                    holder.statusView.setText("Take Test");
                }
            } else {
                holder.statusView.setText("Analysis");
            }
            // In this branch too the download button is hidden, and the status view becomes
            // clickable with black text.
            holder.downloadButton.setVisibility(View.GONE);
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setClickable(true);
            holder.statusView.setEnabled(true);
            holder.statusView.setBackgroundResource(R.drawable.new_gray_btn_states);
            holder.statusView.setTextColor(ContextCompat.getColor(context, R.color.black));
        }

        // A new listener capturing this position is attached on every bind, whether or not the
        // button is visible.
        holder.downloadButton.setOnClickListener(new DownloadClickListener(this, position, holder));

        holder.statusView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (NetworkChecker.getInstance(context).isConnected()) {
                    // Mode 0 opens the test's link in TestPlatformWebView. Every other mode is
                    // routed through the local tables below.
                    if (tests.get(position).getTestMode() == 0) {

                        if (NetworkChecker.getInstance(context).isConnected()) {
                            intent = new Intent(context, TestPlatformWebView.class);
                            intent.putExtra("link", tests.get(position).getLink());
                            intent.putExtra("header_text", tests.get(position).getTestName());
                            intent.putExtra("is_header", tests.get(position).getIsHeader());
                            context.startActivity(intent);
                        } else {
                            AppUtils.showSnackbar(MyAssignedTests.rootView, context.getString(R.string.error_connectivity_details));
                        }

                    } else {

                        // With no saved resume row, the download flag and current label decide
                        // between starting the test and showing analysis. With a row, the test is
                        // resumed.
                        int existing_tests = database.getCount("resume_test", "test_id like " + sqlLiteral(tests.get(position).getTestId()) + " AND user_id = " + sqlLiteral(SharedPrefs.getString(context, "user_id")));
                        if (existing_tests <= 0) {

                            String downloadFlag = database.getDownloadFlag(tests.get(position).getTestId() + "", SharedPrefs.getString(context, "user_id"));
                            // && binds tighter than ||, so this branch is taken when the flag is
                            // not "Y" and the label is not "Analysis". For example, flag "N" with
                            // label "Take Test" enters it, while flag "Y" goes to analysis.
                            if (downloadFlag.equals(null) || !downloadFlag.equalsIgnoreCase("Y") && !holder.statusView.getText().toString().equalsIgnoreCase("Analysis")) {

                                // Inside this branch only a flag of "N" continues to the Start
                                // screen. Any other value returns before startActivity, so the
                                // click does nothing.
                                if (!downloadFlag.equalsIgnoreCase("N")) {
                                    return;
                                }
                                SharedPrefs.putString(context, "main_cat_id", tests.get(position).getMainCatId());

                                intent = new Intent(context, TestInfo.class);
                                intent.putExtra("btn", "Start");
                                intent.putExtra("test_id", tests.get(position).getTestId() + "");
                                intent.putExtra("isMock", tests.get(position).getIsMock());
                                intent.putExtra("lang", tests.get(position).getLang());
                                intent.putExtra("ttakenId", tests.get(position).getTestTakenId());
                                intent.putExtra("test_name", tests.get(position).getTestName());
                                intent.putExtra("main_cat_id", tests.get(position).getMainCatId());
                            } else {
                                SharedPrefs.putString(context, "main_cat_id", tests.get(position).getMainCatId());
                                intent = new Intent(context, GeneralAnalysis.class);
                                // Sectional analysis is requested only when the test has more than
                                // one section.
                                if (tests.get(position).getSectionCount() > 1) {
                                    intent.putExtra("show_sectional_analysis", true);
                                } else {
                                    intent.putExtra("show_sectional_analysis", false);
                                }
                                intent.putExtra("main_cat_name", tests.get(position).getMainCatName());
                                intent.putExtra("main_cat_id", tests.get(position).getMainCatId());
                                intent.putExtra("boolFlag", false);
                                intent.putExtra("testattempted", "");
                                // no_entry_in_database is true when test_json has no row for this
                                // test and user.
                                int existing_test = database.getCount("test_json", "test_id = " + sqlLiteral(tests.get(position).getTestId()) + " AND user_id = " + sqlLiteral(SharedPrefs.getString(context, "user_id")));
                                if (existing_test > 0) {
                                    intent.putExtra("no_entry_in_database", false);
                                } else {
                                    intent.putExtra("no_entry_in_database", true);
                                }
                                intent.putExtra("test_name", tests.get(position).getTestName());
                                intent.putExtra("date", tests.get(position).getDate());
                                intent.putExtra("ttakenId", tests.get(position).getTestTakenId());
                                intent.putExtra("isMock", tests.get(position).getIsMock());
                                intent.putExtra("lang", tests.get(position).getLang());
                                intent.putExtra("test_id", tests.get(position).getTestId() + "");
                            }
                        } else {
                            // For a resume, the language comes from resume_test and the taken id
                            // from ttaken_table, not from the list item.
                            String language = database.getValue("resume_test", "language", "test_id like " + sqlLiteral(tests.get(position).getTestId()) + " AND user_id = " + sqlLiteral(SharedPrefs.getString(context, "user_id")));
                            String ttakenId = database.getValue("ttaken_table", "ttakenId", "test_id = " + sqlLiteral(tests.get(position).getTestId()) + " AND user_id = " + sqlLiteral(SharedPrefs.getString(context, "user_id")));
                            SharedPrefs.putString(context, "main_cat_id", tests.get(position).getMainCatId());
                            intent = new Intent(context, TestInfo.class);
                            intent.putExtra("main_cat_id", tests.get(position).getMainCatId());
                            intent.putExtra("main_cat_name", tests.get(position).getMainCatName());
                            intent.putExtra("ttakenId", ttakenId);
                            intent.putExtra("btn", "Resume");
                            intent.putExtra("testattempted", "");

                            // Only "english", ignoring case, sets languageFlag to true.
                            if (language.equalsIgnoreCase("english")) {
                                intent.putExtra("languageFlag", true);
                            } else {
                                intent.putExtra("languageFlag", false);
                            }

                            intent.putExtra("test_id", tests.get(position).getTestId() + "");
                            intent.putExtra("boolFlag", true);
                            intent.putExtra("no_entry_in_database", false);
                            intent.putExtra("test_name", tests.get(position).getTestName());
                            intent.putExtra("isMock", tests.get(position).getIsMock());
                            intent.putExtra("lang", tests.get(position).getLang());
                            // The current device date, formatted as abbreviated month, day, comma
                            // and four-digit year.
                            intent.putExtra("date", new SimpleDateFormat("MMM-dd,yyyy").format(new Date()));
                        }
                        // Reached for the Resume, Start and analysis paths. The early return above
                        // skips it.
                        context.startActivity(intent);
                    }
                } else {
                    AppUtils.showSnackbar(MyAssignedTests.rootView, context.getString(R.string.error_connectivity_details));
                }

            }
        });
    }

    @Override
    public void onResponse(String result, AppUtils.RequestType requestType, boolean success) {

        // Hides the progress dialog that DownloadClickListener showed, before any parsing.
        AppUtils.hideProgressDialog();

        // Only GET_PDF_LINK is handled; any other request type only hides the dialog.
        switch (requestType) {

            case GET_PDF_LINK:
                // The success argument is not read. An empty result alone leads to the generic
                // alert.
                if (!result.isEmpty()) {

                    try {

                        JSONObject jobj = new JSONObject(result);
                        // A success value of 0 shows the server's message. Any other value expects
                        // a "link" field.
                        if (jobj.getInt("success") == 0) {
                            errorMessage = jobj.getString("message");
                            AppUtils.showAlertDialog(context, "Error!!", errorMessage);
                        } else {
                            String attachedLink = jobj.getString("link");
                            SharedPrefs.putString(context, "link", attachedLink);
                            if (NetworkChecker.getInstance(context).isConnected()) {
                                // The file name uses the takenId from the latest download click,
                                // e.g. "Test-Report_42.pdf", the name DownloadClickListener checks
                                // for.
                                new PdfDownloadTask(context)
                                        .execute(attachedLink, "Test-Report_" + takenId + ".pdf");
                            } else {
                                // This offline snackbar attaches to MyAssignedTests.mainLayout,
                                // while the other paths use rootView.
                                AppUtils.showSnackbar(MyAssignedTests.mainLayout, context.getString(R.string.error_connectivity_details));
                            }
                        }

                    } catch (JSONException e) {
                        // JSON errors are logged together with the raw response. Other exceptions
                        // are only printed. Both get the generic alert.
                        e.printStackTrace();
                        AppUtils.logJsonError(context, requestType, result, e);
                        AppUtils.showAlertDialog(context, "", "Something went wrong. Please try later");
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppUtils.showAlertDialog(context, "", "Something went wrong. Please try later");
                    }

                } else {
                    AppUtils.showAlertDialog(context, "", "Something went wrong. Please try later");
                }

                break;
        }
    }

    @Override
    public int getItemCount() {
        return tests.size();
    }

    //custom viewHolder

    class TestViewHolder extends RecyclerView.ViewHolder {
        TextView testNameView;
        TextView infoView;
        TextView dueDateView;
        Button downloadButton;
        TextView statusView;

        public TestViewHolder(View view) {
            super(view);
            this.testNameView = view.findViewById(R.id.test_name);
            this.infoView = view.findViewById(R.id.t_info);
            this.dueDateView = view.findViewById(R.id.due_date);
            this.downloadButton = view.findViewById(R.id.download_btn);
            // The status label and button is the view with id not_avail.
            this.statusView = view.findViewById(R.id.not_avail);
        }
    }
}
