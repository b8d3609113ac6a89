/*
 * Binds a list of searchable tests to RecyclerView rows and handles each row's download, comments
 * and action controls. A download-icon tap on a type-1 test either opens a test already cached in
 * test_json, or records selectedTestId and selectedPosition, sets the static downloadInProgress
 * flag and requests the test JSON. onResponse hands a good reply to parseTestJson, which stores
 * it, extracts or downloads the images zip and then offers Take Test or Save Test. Progress and
 * failure arrive through onProgressUpdate and onTestRemoved, which use the same selected fields.
 * Row state lives in the static testItems list, which ActionRunnable reads together with this
 * adapter's package fields.
 */
package com.velneLix.android.mastersClassroom.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.velneLix.android.mastersClassroom.R;
import com.velneLix.android.mastersClassroom.backgroundservices.BackgroundTask.TaskCallback;
import com.velneLix.android.mastersClassroom.classes.SearchTests;
import com.velneLix.android.mastersClassroom.classes.WebLinkNew;
import com.velneLix.android.mastersClassroom.customViews.CustomTextviews;
import com.velneLix.android.mastersClassroom.database.DatabaseHelper;
import com.velneLix.android.mastersClassroom.interfaces.ApiCallback;
import com.velneLix.android.mastersClassroom.models.SearchTest;
import com.velneLix.android.mastersClassroom.models.TestComment;
import com.velneLix.android.mastersClassroom.network.ApiRequestTask;
import com.velneLix.android.mastersClassroom.network.NetworkChecker;
import com.velneLix.android.mastersClassroom.testplatform.TestInfo;
import com.velneLix.android.mastersClassroom.utils.AppUtils;
import com.velneLix.android.mastersClassroom.utils.CommentsDialog;
import com.velneLix.android.mastersClassroom.utils.FileDownloader;
import com.velneLix.android.mastersClassroom.utils.SharedPrefs;
import com.velneLix.android.mastersClassroom.utils.ZipExtractor;

import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchTestAdapter extends RecyclerView.Adapter<SearchTestAdapter.TestViewHolder> implements ApiCallback, TaskCallback, FileDownloader.DownloadCallback, FileDownloader.ProgressCallback {

    /**
     * Static, and replaced by every constructor call, so all adapter instances and ActionRunnable
     * read the list given to the most recently built adapter.
     */
    public static ArrayList<SearchTest> testItems;
    /**
     * Static flag shared across adapter instances. While it is true, new downloads and action
     * clicks are refused. It is set when a test JSON request starts, and cleared when the test is
     * ready or its download fails.
     */
    public static boolean downloadInProgress;
    /**
     * Written by ActionRunnable before each action and sent as ttakenId in its analysis intents.
     */
    String takenId;
    /**
     * Holds the last intent built by this adapter or by ActionRunnable; each path assigns a new
     * one before filling it.
     */
    Intent pendingIntent;
    /**
     * Read once from the launching Activity's ischallenge extra, default false. It labels
     * unlocked, untaken tests Challenge and makes ActionRunnable ignore action taps on such type-1
     * tests.
     */
    boolean isChallenge;

    /**
     * Cast to Activity for intents, runOnUiThread and isFinishing, so it must be an Activity.
     */
    Context context;

    /**
     * Set only by checkStorageState; both stay false until it runs just before a zip download.
     */
    private boolean canRead = false;
    private boolean canWrite = false;
    /**
     * Used as a plain prefix: zip file names are appended to it directly.
     */
    private String downloadDir;
    /**
     * Row index and test id from the last download-icon tap that started a request; parseTestJson,
     * the progress and failure callbacks, deleteZipFile and the Take Test dialog all read them
     * later.
     */
    private int selectedPosition;
    private String selectedTestId = "";
    /**
     * Set from the reply's test_images_link; its last path segment names the zip, and
     * updateDownloadProgress splits it again at 100 %.
     */
    private String imagesLink;
    /**
     * Captured at the download tap and passed to TestInfo from the Take Test dialog.
     */
    private int isMock, language;
    /**
     * Reused for every comments reply: each page clears it before filling it, and CommentsDialog
     * receives this same list.
     */
    List<TestComment> comments = new ArrayList<>();
    /**
     * Replaced by each request; parseTestJson logs the last one when the reply fails to parse.
     */
    RequestParams requestParams;
    /**
     * Row whose comment count was tapped; the comments reply opens the dialog for this row's test.
     */
    private int commentsPosition;
    boolean analysisRequested;
    private String headerText;
    String link;
    DatabaseHelper database;

    /**
     * The context must be an Activity, since its launching intent supplies the challenge flag.
     */
    public SearchTestAdapter(Context context, ArrayList<SearchTest> testItems) {
        this.context = context;
        isChallenge = ((Activity) context).getIntent().getBooleanExtra("ischallenge", false);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Assigns the static field, so adapters built earlier now see this list too.
        this.testItems = testItems;
        database = AppUtils.getDatabase(context);

        downloadDir = AppUtils.getDownloadPath(context);
    }

    /**
     * Same quoting helper as in ActionRunnable: the value becomes text and is wrapped as an SQL
     * string literal, e.g. 7 gives '7'.
     */
    private static String sqlLiteral(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Removes one stored test for the current user: the first id the query returns among tests not
     * entered via analysis. The caller invokes it only when that count is five or more, so index 0
     * exists. On an empty result testIds[0] would throw.
     */
    private void deleteFirstTest() {
        String[] testIds = database.getColumnValues(false, "test_json", "test_id", "user_id = " + sqlLiteral(SharedPrefs.getString(context, "user_id")) + " AND entered_via_analysis = 0", null);
        AppUtils.log(AppUtils.LogLevel.e, "DeleteTests", "Before delete = " + testIds.toString());
        // The WHERE clause matches user and test id only, so every stored row of that test for the
        // user is deleted, whatever its entered_via_analysis value.
        database.delete("test_json", "user_id =" + sqlLiteral(SharedPrefs.getString(context, "user_id")) + " AND test_id = " + sqlLiteral(testIds[0]), null);
        AppUtils.log(AppUtils.LogLevel.e, "DFT", "Deleted First Test = " + testIds[0]);
        AppUtils.log(AppUtils.LogLevel.e, "DeleteTests", "After delete  = " + database.getColumnValues(false, "test_json", "test_id", "user_id = " + sqlLiteral(SharedPrefs.getString(context, "user_id")) + " AND entered_via_analysis = 0", null).toString());
    }

    /**
     * Handles a LOAD_TEST reply whose success is not 0. It stores the whole reply in test_json
     * under selectedTestId and the test_taken_id through insertTestTakenId, then acts on
     * test_images_link: an empty link shows the Take or Save dialog at once, a zip already on disk
     * is extracted, and a missing zip is downloaded while downloadInProgress stays set. Every path
     * that does not start a download ends with the flag cleared.
     */
    private void parseTestJson(String response) {

        try {
            JSONObject jsonObject = new JSONObject(response);

            // total_time_in_sec is read as a long: formatted once for display and passed raw to
            // the insert below.
            String totalTime = AppUtils.formatTime("" + jsonObject.getLong("total_time_in_sec"));

            String testName = jsonObject.getString("test_name");
            // totalquestions arrives as a string and is parsed; non-numeric text throws
            // NumberFormatException, caught by the generic handler below, which shows the same
            // toast but skips the request logging.
            int quesCount = Integer.parseInt(jsonObject.getString("totalquestions"));
            database.insertTestJson(SharedPrefs.getString(context, "user_id"), SharedPrefs.getString(context, "main_cat_id"), selectedTestId, response, 1, 1, testName, quesCount, totalTime, jsonObject.getLong("total_time_in_sec"), 0, 0);

            String takenId = jsonObject.getString("test_taken_id");
            database.insertTestTakenId(SharedPrefs.getString(context, "user_id"), selectedTestId, takenId);

            imagesLink = jsonObject.getString("test_images_link");

            if (!imagesLink.equalsIgnoreCase("")) {

                // The zip name is the last segment after '/': a/b/c.zip gives c.zip. split drops
                // trailing empty strings, so a link ending in '/' yields the segment before it,
                // e.g. a/b/ gives b.
                String[] temp = imagesLink.split("/");
                String zipFileName = temp[temp.length - 1];

                // A zip already present is extracted and the row marked downloaded without the
                // Take or Save dialog, unlike the empty-link and download paths.
                if (new File(downloadDir + zipFileName).exists()) {
                    String zipFilePath = downloadDir + zipFileName;

                    ZipExtractor ze = new ZipExtractor(zipFilePath, downloadDir);
                    ze.extract();

                    AppUtils.log(AppUtils.LogLevel.e, "if case", "if case get result");

                    if (testItems.size() > 0) {
                        markDownloaded(selectedPosition);
                    }

                } else {

                    AppUtils.log(AppUtils.LogLevel.e, "downloading", imagesLink);

                    File file = new File(downloadDir + zipFileName);
                    // Creates the folder chain before the downloader writes the file.
                    if (!file.exists()) {
                        file.getParentFile().mkdirs();
                    }

                    checkStorageState();

                    // Downloads only when external storage is mounted read-write.
                    if (canRead && canWrite) {
                        FileDownloader downloader = new FileDownloader(context);
                        downloader.download(imagesLink, file);
                        downloader.setProgressCallback(this);
                        downloader.setDownloadCallback(this);
                        // the download flag is cleared once the download reaches 100 %
                        return;
                    } else {
                        // When storage is not writable the method falls through to clear the flag
                        // below and leaves the row unmarked.
                        AppUtils.showAlert(context, "", "Not enough memory to store files.");

                    }
                }
            } else {
                showTakeOrSaveDialog();
                AppUtils.log(AppUtils.LogLevel.e, "if case", "else case get result");

                if (testItems.size() > 0) {
                    markDownloaded(selectedPosition);
                }

            }

            // Reached by every path that does not start a download.
            downloadInProgress = false;
        } catch (JSONException e) {

            // A missing or mistyped key lands here. The reply and the last request params are
            // logged, the flag is cleared, and all rows are rebound so their controls are rebuilt
            // from the model and the database.
            e.printStackTrace();

            // log  error
            AppUtils.logRequestError(context, AppUtils.RequestType.LOAD_TEST, requestParams, response, e);
            downloadInProgress = false;
            AppUtils.showToast(context, "Something went wrong. Please try later");
            notifyDataSetChanged();

        } catch (Exception e) {
            // Any other failure, such as a non-numeric question count or a failed insert, gets the
            // same cleanup without the request logging.
            e.printStackTrace();
            downloadInProgress = false;
            AppUtils.showToast(context, "Something went wrong. Please try later");
            notifyDataSetChanged();
        }
    }

    /**
     * Requests one page of comments for a test. The progress dialog stays up until onResponse
     * hides it for GET_COMMENTS.
     */
    private void loadComments(int pageNumber, String userId, String testId) {
        requestParams = new RequestParams();

        requestParams.put("action", "comment_list");
        requestParams.put("uId", userId);
        requestParams.put("testId", testId);
        // The page number is sent as text; the dialog opened later receives current_page and
        // total_pages from the reply.
        requestParams.put("pg", pageNumber + "");
        ApiRequestTask task = new ApiRequestTask(context, AppUtils.getBaseUrl(context) + "/app/utils/mobapp_search.php", requestParams, AppUtils.RequestType.GET_COMMENTS, this);
        AppUtils.showProgressDialog(context, null, false);
        task.execute();
    }

    /**
     * Shows a non-cancelable two-button dialog once a test is stored: Take Test opens the test at
     * selectedPosition, and Save Test only dismisses, leaving the test in the database. It returns
     * early when the Activity is finishing.
     */
    private void showTakeOrSaveDialog() {
        if (((Activity) context).isFinishing())
            return;

        AlertDialog.Builder alt_bld = new AlertDialog.Builder(context);
        AlertDialog.Builder displayDialogBox = new AlertDialog.Builder(context);

        LayoutInflater inflates = LayoutInflater.from(context);
        View AlertDialogLayout = inflates.inflate(R.layout.dialog_view, null);

        View titleView = AlertDialogLayout.findViewById(R.id.dialog_view_title);
        CustomTextviews title = titleView.findViewById(R.id.dialog_title_text);
        CustomTextviews crossIcon = titleView.findViewById(R.id.cross_icon);
        title.setFont(AppUtils.FontType.WEBLYSLEEK_BOLD, 0);

        TextView msg = AlertDialogLayout.findViewById(R.id.dialog_message);
        Button posBtn = AlertDialogLayout.findViewById(R.id.dialog_pos_btn);
        Button negBtn = AlertDialogLayout.findViewById(R.id.dialog_neg_btn);

        AppUtils.applyFont(context, msg, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALIBRI, 0);
        AppUtils.applyFont(context, posBtn, AppUtils.ViewType.BUTTON, AppUtils.FontType.CALIBRI, 0);
        AppUtils.applyFont(context, negBtn, AppUtils.ViewType.BUTTON, AppUtils.FontType.CALIBRI, 0);

        crossIcon.setFont(AppUtils.FontType.ICON_FONT, 0);
        title.setFont(AppUtils.FontType.WEBLYSLEEK_BOLD, 0);

        // The cross icon is hidden, so its dismiss listener below cannot be triggered while it
        // stays GONE.
        crossIcon.setVisibility(View.GONE);

        msg.setText("Select option for the downloaded test.");
        posBtn.setText("Take Test");
        negBtn.setText("Save Test");

        displayDialogBox.setView(AlertDialogLayout);
        // Both the builder and the dialog are non-cancelable, so back presses and outside taps
        // leave it open and only a button closes it.
        displayDialogBox.setCancelable(false);
        final AlertDialog dialog = displayDialogBox.create();

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        posBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

                try {

                    // Type 1 opens TestInfo with selectedTestId and the isMock and language
                    // captured at the download tap; other types open the web link.
                    if (testItems.get(selectedPosition).getType() == 1) {
                        pendingIntent = new Intent(context, TestInfo.class);
                        pendingIntent.putExtra("btn", "Start");
                        pendingIntent.putExtra("test_id", "" + selectedTestId);
                        AppUtils.log(AppUtils.LogLevel.e, "SearchTestAdapterNew ", "Constants.TEST_ID3 " + selectedTestId);
                        pendingIntent.putExtra("isMock", isMock);
                        pendingIntent.putExtra("lang", language);

                        context.startActivity(pendingIntent);
                    } else {
                        // Same link rule as the other web paths: the row's own link if non-empty,
                        // otherwise html.php with the ids, app version and device id.
                        link = TextUtils.isEmpty(testItems.get(selectedPosition).getLink()) ?
                                AppUtils.getWebBaseUrl(context) + "/app/test_platform/html.php?test_id=" +
                                        (testItems.get(selectedPosition).getTestId()) + "&category_id=" + SharedPrefs.getString(context, "main_cat_id") +
                                        "&user_id=" + SharedPrefs.getString(context, "user_id") + "&platform=android" +
                                        "&app_name=exam_prep&version=" + AppUtils.getAppVersion(context) +
                                        "&t_taken_id=" + testItems.get(selectedPosition).getTakenId() +
                                        "&device_id=" + AppUtils.getDeviceId(context) + "&analysis=false&analysis=false" :
                                testItems.get(selectedPosition).getLink();

                        headerText = testItems.get(selectedPosition).getTestName();
                        Intent pendingIntent = new Intent(context, WebLinkNew.class);
                        pendingIntent.putExtra("link", link);
                        pendingIntent.putExtra("header_text", testItems.get(selectedPosition).getTestName());
                        pendingIntent.putExtra("is_header", testItems.get(selectedPosition).getIsHeader());
                        context.startActivity(pendingIntent);
                    }

                } catch (Exception e) {
                    // A failure while opening the screen is only logged; the dialog is already
                    // dismissed.
                    AppUtils.log(AppUtils.LogLevel.e, "TestListAdapter1 ", "Exception " + e.toString());
                }

            }
        });

        negBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        crossIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        // A transparent window background leaves only the inflated layout's own background
        // visible.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Posts the work to the UI thread so the row model and notifyItemChanged are touched there,
     * and skips everything once the Activity is finishing.
     */
    private void updateDownloadProgress(final int position, final int progress) {
        if (!((Activity) context).isFinishing()) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Ignores positions past the end of the list; otherwise the row becomes a
                    // progress row with its action button hidden.
                    if (testItems != null && testItems.size() > position) {

                        testItems.get(position).setDownloading(true);
                        testItems.get(position).setProgress(progress);
                        testItems.get(position).setActionVisible(false);
                        notifyItemChanged(position);

                        // Only an update of exactly 100 completes the download: the zip named by
                        // imagesLink is extracted into downloadDir, the dialog shown, the flag
                        // cleared and the row marked downloaded.
                        if (progress == 100) {
                            if (!((Activity) context).isFinishing()) {
                                String destinationFolderPath = downloadDir;

                                String[] temp = imagesLink.split("/");
                                String zipFileName = temp[temp.length - 1];


                                String zipFilePath = downloadDir + zipFileName;

                                ZipExtractor ze = new ZipExtractor(zipFilePath, destinationFolderPath);
                                ze.extract();

                                showTakeOrSaveDialog();

                                downloadInProgress = false;

                                if (testItems.size() > 0) {
                                    markDownloaded(selectedPosition);
                                }

                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Turns the row into a stored test with no download icon, no progress and a visible action
     * button; notifyDataSetChanged rebinds every row, and onBindViewHolder then picks the label
     * from the database.
     */
    private void markDownloaded(int i) {
        testItems.get(i).setDownloadable(false);
        testItems.get(i).setDownloading(false);
        testItems.get(i).setActionVisible(true);

        notifyDataSetChanged();
    }

    /**
     * Dispatches replies by request type; only LOAD_TEST and GET_COMMENTS are handled, and
     * isResultRequired is not read.
     */
    @Override
    public void onResponse(String response, AppUtils.RequestType requestType, boolean isResultRequired) {

        switch (requestType) {

            case LOAD_TEST:
                // An empty reply, a success of 0 and any parse error each clear the flag, show the
                // same toast and rebind all rows; rebinding restores the controls the download tap
                // hid directly on the holder.
                if (!response.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        int success = jsonObject.getInt("success");

                        if (success == 0) {

                            downloadInProgress = false;
                            AppUtils.showToast(context, "Something went wrong. Please try later");
                            notifyDataSetChanged();
                        } else {

                            // parseTestJson parses the reply again from the string.
                            parseTestJson(response);

                        }

                    } catch (Exception e) {
                        AppUtils.log(AppUtils.LogLevel.e, "STAN", "e=" + e.toString());
                        downloadInProgress = false;
                        AppUtils.showToast(context, "Something went wrong. Please try later");
                        notifyDataSetChanged();
                    }
                } else {

                    downloadInProgress = false;

                    AppUtils.showToast(context, "Something went wrong. Please try later");

                    notifyDataSetChanged();
                }

                break;

            case GET_COMMENTS:
                // The progress dialog opened by loadComments is hidden first, whatever the reply
                // holds.
                AppUtils.hideProgressDialog();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A reply carrying message opens nothing; only a reply without it is read as a
                    // page of comments.
                    if (jsonObject.has("message")) {
                        String message = AppUtils.decodeText(jsonObject.getString("message"));
                        message.contains("no comments yet");
                    } else {

                        comments.clear();

                        int currentPage = jsonObject.getInt("current_page");
                        int totalPages = jsonObject.getInt("total_pages");
                        JSONArray jsonArray = jsonObject.getJSONArray("comments");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            TestComment comment = new TestComment();

                            comment.setUserId(object.getString("uid"));
                            comment.setImage(object.getString("image"));
                            comment.setUserName(object.getString("uname"));
                            comment.setPostedOn(object.getString("postedon"));
                            comment.setComment(object.getString("comment"));
                            comments.add(comment);
                        }

                        // The dialog gets the row at commentsPosition, the shared comments list
                        // and the page numbers from the reply.
                        new CommentsDialog(context, totalPages, currentPage,
                                SharedPrefs.getString(context, "user_id"),
                                testItems.get(commentsPosition), comments,
                                R.style.TransparentDialog).show();
                    }
                } catch (Exception e) {
                    // Parse errors are only printed; no dialog or toast appears.
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Marks the row of the last download-icon request as viewed and rebinds all rows.
     */
    @Override
    public void onTestViewed(boolean status) {
        testItems.get(selectedPosition).setStatus("View");
        notifyDataSetChanged();
    }

    /**
     * Always deletes the zip, clears the flag, restores the selected row's controls and shows the
     * error toast. A non-zero action also removes the user's rows for selectedTestId from
     * test_json, ttaken_table, resume_test and resume_question.
     */
    @Override
    public void onTestRemoved(int action) {
        deleteZipFile();

        // Action 0 keeps every database row and only deletes the zip.
        if (action != 0) {
            if (database.getCount("test_json", "test_id = " + sqlLiteral(selectedTestId) + " AND user_id = " + sqlLiteral(SharedPrefs.getString(context, "user_id"))) > 0) {
                database.delete("test_json", "test_id = " + sqlLiteral(selectedTestId) + " AND user_id= " + sqlLiteral(SharedPrefs.getString(context, "user_id")), null);
                // ttaken_table is cleared only inside the test_json check, so a taken id with no
                // stored test is kept.
                database.delete("ttaken_table", "test_id = " + sqlLiteral(selectedTestId) + " AND user_id= " + sqlLiteral(SharedPrefs.getString(context, "user_id")), null);
            }
            if (database.getCount("resume_test", "test_id = " + sqlLiteral(selectedTestId) + " AND user_id = " + sqlLiteral(SharedPrefs.getString(context, "user_id"))) > 0) {
                database.delete("resume_test", "test_id = " + sqlLiteral(selectedTestId) + " AND user_id= " + sqlLiteral(SharedPrefs.getString(context, "user_id")), null);
            }
            if (database.getCount("resume_question", "test_id = " + sqlLiteral(selectedTestId) + " AND user_id = " + sqlLiteral(SharedPrefs.getString(context, "user_id"))) > 0) {
                database.delete("resume_question", "test_id = " + sqlLiteral(selectedTestId) + " AND user_id= " + sqlLiteral(SharedPrefs.getString(context, "user_id")), null);
            }
        }
        // The row leaves its downloading state and other downloads may start again.
        downloadInProgress = false;
        // Uses selectedPosition, so it refers to the row of the last download-icon request.
        testItems.get(selectedPosition).setDownloading(false);
        testItems.get(selectedPosition).setActionVisible(true);
        AppUtils.showToast(context, "Something went wrong. Please try later");
        notifyDataSetChanged();
    }

    /**
     * Progress is always applied to selectedPosition, the row that started the request.
     */
    @Override
    public void onProgressUpdate(int progress) {
        updateDownloadProgress(selectedPosition, progress);
    }

    // delete Zip file from disc
    public void deleteZipFile() {
        // The file name is selectedTestId plus .zip in the download path, e.g. id 42 gives 42.zip;
        // a missing file is left alone.
        File zipFile = new File(AppUtils.getDownloadPath(context) + selectedTestId + ".zip");
        if (zipFile.exists())
            zipFile.delete();  // Remove Zip file
    }

    /**
     * Size of the shared static list, so it follows whichever list the latest constructor set.
     */
    @Override

    public int getItemCount() {
        return testItems.size();
    }

    /**
     * The position itself serves as the id.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Maps the external storage state: mounted gives read and write, mounted read-only gives read
     * only, any other state neither.
     */
    protected void checkStorageState() {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            canRead = canWrite = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            canRead = true;
            canWrite = false;
        } else {
            canWrite = canRead = false;
        }
    }

    /**
     * Sets the row's controls in layers, each later step able to override an earlier one: first
     * from the model's downloadable, action-visible and downloading flags, then from the unlock
     * and attempted state together with the database. So a stored, untaken test with actionVisible
     * false keeps its button hidden, and an unlocked, untaken test with no stored JSON, resume row
     * or Y status always shows the download icon instead of the button.
     */
    @Override
    public void onBindViewHolder(TestViewHolder holder, final int position) {
        final SearchTest test = testItems.get(position);

        if (test.isDownloadable()) {
            holder.downloadIcon.setVisibility(View.VISIBLE);
        } else {
            holder.downloadIcon.setVisibility(View.GONE);
        }

        if (test.isActionVisible()) {
            holder.actionButton.setVisibility(View.VISIBLE);
        } else {
            holder.actionButton.setVisibility(View.GONE);
        }

        // While downloading, a progress of 0 or less shows an indeterminate bar; a positive value
        // shows a 0–100 bar with an "N %" label, e.g. 40 shows 40 %, and at 100 the label hides
        // and the button returns.
        if (test.isDownloading()) {
            holder.downloadProgress.setVisibility(View.VISIBLE);

            if (testItems.get(position).isDownloading()) {

                holder.actionButton.setVisibility(View.GONE);

                if (testItems.get(position).getProgress() <= 0) {
                    holder.downloadProgress.setIndeterminate(true);

                } else {
                    holder.downloadProgress.setIndeterminate(false);
                    holder.downloadProgress.setProgress(0);
                    holder.downloadProgress.setMax(100);
                    holder.actionButton.setVisibility(View.GONE);


                    holder.downloadProgress.setProgress(testItems.get(position).getProgress());
                    holder.downloadProgress.setIndeterminate(false);

                    holder.progressText.setVisibility(View.VISIBLE);
                    holder.progressText.setText(testItems.get(position).getProgress() + " %");

                    if (testItems.get(position).getProgress() == 100) {
                        holder.progressText.setVisibility(View.GONE);
                        holder.actionButton.setVisibility(View.VISIBLE);
                    }
                }

            }
        } else {
            // Not downloading: the progress views hide and the button is shown, overriding the
            // actionVisible check above.
            holder.progressText.setVisibility(View.GONE);
            holder.downloadProgress.setVisibility(View.GONE);
            holder.actionButton.setVisibility(View.VISIBLE);
        }


        AppUtils.applyFont(context, holder.actionButton, AppUtils.ViewType.BUTTON, AppUtils.FontType.CALIBRI, 0);

        // The unlock status is parsed as an int here, so text that is not a number throws during
        // binding; a negative value matches neither of the first two branches.
        if (Integer.parseInt(test.getUnlockStatus()) == 0) {
            holder.actionButton.setBackgroundColor(ContextCompat.getColor(context, R.color.category_unlock_col));
            holder.actionButton.setText("Unlock");
            holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lock_icon, 0, 0, 0);
            holder.actionButton.setCompoundDrawablePadding(5);
            holder.testName.setTextColor(ContextCompat.getColor(context, R.color.col999));
            holder.lockIcon.setVisibility(View.GONE);
            holder.downloadIcon.setVisibility(View.GONE);
        } else if (test.getAttempted() == 0 && Integer.parseInt(test.getUnlockStatus()) > 0) {
            // Unlocked and untaken: the label goes, in order of priority, Challenge, then Resume
            // when a resume_test row exists, Analysis when getTestStatus gives Y, Take Test when
            // test_json holds the test, and otherwise the download icon replaces the button.
            holder.actionButton.setBackgroundResource(R.drawable.blue_btn_states);
            holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            if (isChallenge) {
                holder.actionButton.setText("Challenge");
            } else {
                if (database.getCount("resume_test", "test_id like " + sqlLiteral(testItems.get(position).getTestId()) + " AND user_id = " + sqlLiteral(SharedPrefs.getString(context, "user_id"))) > 0) {
                    holder.actionButton.setText("Resume");
                } else {

                    String isSubscribed = database.getTestStatus("" + testItems.get(position).getTestId(), SharedPrefs.getString(context, "user_id"));
                    if (!isSubscribed.equals(null) && isSubscribed.equalsIgnoreCase("Y")) {
                        holder.actionButton.setText("Analysis");
                        holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        holder.actionButton.setBackgroundResource(R.drawable.green_btn_states);
                    } else if (database.getCount("test_json", "test_id = " + sqlLiteral(testItems.get(position).getTestId()) + " AND user_id = " + sqlLiteral(SharedPrefs.getString(context, "user_id"))) > 0) {
                        holder.actionButton.setText("Take Test");
                        if (test.isActionVisible()) {
                            holder.actionButton.setVisibility(View.VISIBLE);
                        } else {
                            holder.actionButton.setVisibility(View.GONE);
                        }
                        holder.downloadIcon.setVisibility(View.GONE);
                    } else {
                        holder.actionButton.setVisibility(View.GONE);
                        holder.downloadIcon.setVisibility(View.VISIBLE);
                    }
                }
            }

            holder.testName.setTextColor(ContextCompat.getColor(context, R.color.black));
            holder.lockIcon.setVisibility(View.INVISIBLE);

        } else if (test.getAttempted() == 1) {
            // Only an attempted value of exactly 1 gets the Analysis look here.
            holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            holder.actionButton.setBackgroundResource(R.drawable.green_btn_states);
            holder.actionButton.setText("Analysis");

            holder.testName.setTextColor(ContextCompat.getColor(context, R.color.black));
            holder.lockIcon.setVisibility(View.GONE);

        }

        holder.actionButton.setFocusable(false);
        holder.lockIcon.setText(context.getString(R.string.locked_icon));
        holder.lockIcon.setTextColor(ContextCompat.getColor(context, R.color.col999));
        holder.lockIcon.setFont(AppUtils.FontType.ICON_FONT, 0);
        holder.testName.setText(testItems.get(position).getTestName());
        holder.questionInfo.setText("  Q " + testItems.get(position).getQuestionCount() + " | " + testItems.get(position).getDuration() + "  min");

        // A new listener is attached on every bind; it finds the row through the holder's adapter
        // position at tap time.
        holder.actionButton.setOnClickListener(new ActionClickListener(this, holder));

        View.OnClickListener commentsClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comment count is read again at tap time, so a row whose count is 0 ignores
                // the tap.
                if (Integer.parseInt(testItems.get(holder.getAdapterPosition()).getCommentCount()) != 0) {
                    commentsPosition = holder.getAdapterPosition();
                    loadComments(1, SharedPrefs.getString(context, "user_id"), testItems.get(holder.getAdapterPosition()).getTestId());
                }
            }
        };

        // Comment counts are strings parsed as ints: "0" hides the label and "12" shows Comments:
        // 12.
        if (Integer.parseInt(testItems.get(position).getCommentCount()) == 0) {
            holder.commentsCount.setVisibility(View.GONE);
        } else {
            holder.commentsCount.setVisibility(View.VISIBLE);
        }

        holder.commentsCount.setText("Comments: " + testItems.get(position).getCommentCount());

        holder.commentsCount.setOnClickListener(commentsClickListener);

        // The rating string is parsed as a float, e.g. "3.5" sets a rating of 3.5.
        holder.ratingBar.setRating(Float.parseFloat(testItems.get(position).getRating()));

        holder.downloadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (testItems.get(holder.getAdapterPosition()).getType() == 1) {
                    // Counts the user's stored tests not entered via analysis; the count is taken
                    // before the busy check.
                    int testCount = database.getCount("test_json", "user_id= " + sqlLiteral(SharedPrefs.getString(context, "user_id")) + " AND entered_via_analysis = 0");
                    if (downloadInProgress) {
                        AppUtils.showToast(context, "Please wait another test is downloading....");
                        return;
                    }
                    // Keeps at most five such tests: with five stored, one is deleted before this
                    // one is opened or fetched. The deletion also happens when the tapped test is
                    // already cached.
                    if (testCount >= 5) {
                        deleteFirstTest();
                    }
                    // A cached test opens at once; its stored row is updated with the current
                    // isMock and language before TestInfo starts.
                    if (database.getCount("test_json", "test_id = " + sqlLiteral(testItems.get(holder.getAdapterPosition()).getTestId()) + " AND user_id = " + sqlLiteral(SharedPrefs.getString(context, "user_id"))) > 0) {
                        pendingIntent = new Intent(context, TestInfo.class);
                        pendingIntent.putExtra("btn", "Start");
                        pendingIntent.putExtra("test_id", "" + testItems.get(holder.getAdapterPosition()).getTestId());
                        AppUtils.log(AppUtils.LogLevel.e, "SearchTestAdapterNew ", "Constants.TEST_ID2 " + testItems.get(holder.getAdapterPosition()).getTestId());

                        pendingIntent.putExtra("isMock", testItems.get(holder.getAdapterPosition()).getIsMock());
                        pendingIntent.putExtra("lang", testItems.get(holder.getAdapterPosition()).getLanguage());
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("isMock", testItems.get(holder.getAdapterPosition()).getIsMock());
                        contentValues.put("language", testItems.get(holder.getAdapterPosition()).getLanguage());
                        database.update("test_json", contentValues, "test_id = " + sqlLiteral(testItems.get(holder.getAdapterPosition()).getTestId()) + " AND user_id = " + sqlLiteral(SharedPrefs.getString(context, "user_id")), null);
                        context.startActivity(pendingIntent);
                    } else {
                        // The selection and the flag are set before the request, so every callback
                        // finds this row and other download taps are refused until the reply or
                        // the download ends.
                        if (NetworkChecker.getInstance(context).isConnected()) {
                            selectedTestId = testItems.get(holder.getAdapterPosition()).getTestId();
                            downloadInProgress = true;
                            selectedPosition = holder.getAdapterPosition();

                            // The views are hidden directly on the holder, not in the model; a
                            // rebind after a failure restores them.
                            holder.actionButton.setVisibility(View.GONE);
                            holder.downloadIcon.setVisibility(View.GONE);


                            AppUtils.log(AppUtils.LogLevel.e, "Load Test", " here section 3");

                            isMock = testItems.get(holder.getAdapterPosition()).getIsMock();
                            language = testItems.get(holder.getAdapterPosition()).getLanguage();

                            holder.downloadIcon.setVisibility(View.GONE);
                            holder.downloadProgress.setVisibility(View.VISIBLE);
                            holder.downloadProgress.setIndeterminate(true);

                            String url = AppUtils.getBaseUrl(context)
                                    + "/app/exam_prep_app_upgraded/exam_prep.php/";

                            requestParams = new RequestParams();
                            requestParams.put("test_id", testItems.get(holder.getAdapterPosition()).getTestId());
                            requestParams.put("isChallenge", "false");
                            requestParams.put("sol_required", "0");
                            requestParams.put("category_id", SharedPrefs.getString(context, "main_cat_id"));
                            requestParams.put("user_id", SharedPrefs.getString(context, "user_id"));
                            // The response arrives in this adapter's onResponse as LOAD_TEST.
                            ApiRequestTask task = new ApiRequestTask(context, url + "test_json", requestParams, AppUtils.RequestType.LOAD_TEST, SearchTestAdapter.this);
                            task.execute();
                        } else {
                            // Offline, a no-internet message is shown on the SearchTests root view
                            // and nothing is fetched.
                            AppUtils.showNoInternet(SearchTests.rootView);
                        }
                    }
                } else {
                    // Tests of other types have nothing to download and open their web link
                    // instead.
                    link = TextUtils.isEmpty(testItems.get(holder.getAdapterPosition()).getLink()) ?
                            AppUtils.getWebBaseUrl(context) + "/app/test_platform/html.php?test_id=" +
                                    (testItems.get(holder.getAdapterPosition()).getTestId()) + "&category_id=" + SharedPrefs.getString(context, "main_cat_id") +
                                    "&user_id=" + SharedPrefs.getString(context, "user_id") + "&platform=android" +
                                    "&app_name=exam_prep&version=" + AppUtils.getAppVersion(context) +
                                    "&t_taken_id=" + testItems.get(holder.getAdapterPosition()).getTakenId() +
                                    "&device_id=" + AppUtils.getDeviceId(context) + "&analysis=false&analysis=false" :
                            testItems.get(holder.getAdapterPosition()).getLink();

                    Intent pendingIntent2 = new Intent(context, WebLinkNew.class);
                    pendingIntent2.putExtra("link", link);
                    pendingIntent2.putExtra("is_header", testItems.get(holder.getAdapterPosition()).getIsHeader());
                    pendingIntent2.putExtra("header_text", testItems.get(holder.getAdapterPosition()).getTestName());
                    context.startActivity(pendingIntent2);
                }
            }
        });

        holder.testName.setFont(AppUtils.FontType.CALIBRI, 0);
    }

    /**
     * Inflates search_test_row without attaching it to the parent, which RecyclerView attaches
     * itself.
     */
    @Override
    public TestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.search_test_row, parent, false);
        return new TestViewHolder(v);
    }

    /**
     * An inner class, so it can use the adapter's context to load the progress drawable.
     */
    class TestViewHolder extends RecyclerView.ViewHolder {

        ProgressBar downloadProgress;
        CustomTextviews lockIcon, testName, questionInfo;

        Button actionButton;
        ImageView downloadIcon;

        TextView progressText;
        RatingBar ratingBar;
        TextView commentsCount;


        public TestViewHolder(View itemView) {
            super(itemView);

            downloadProgress = itemView.findViewById(R.id.download_progress);
            lockIcon = itemView.findViewById(R.id.lockd_test_icon);
            testName = itemView.findViewById(R.id.test_name);
            questionInfo = itemView.findViewById(R.id.quecount_time);
            actionButton = itemView.findViewById(R.id.action_btn2);

            RelativeLayout row = itemView.findViewById(R.id.mRow);
            downloadIcon = itemView.findViewById(R.id.download);

            progressText = itemView.findViewById(R.id.text);
            ratingBar = itemView.findViewById(R.id.search_test_rating);
            commentsCount = itemView.findViewById(R.id.search_test_cmnts);

            // Every row's progress bar gets the test_download_progress drawable.
            Drawable d = ContextCompat.getDrawable(context, R.drawable.test_download_progress);
            downloadProgress.setProgressDrawable(d);
        }
    }

}
