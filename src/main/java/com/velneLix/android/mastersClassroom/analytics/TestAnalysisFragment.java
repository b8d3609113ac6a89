/*
 * Presents a test inside a JavaScript-enabled WebView, either as a review of an earlier attempt or
 * as a timed attempt that is scored on the device. Server replies arrive in onResponse and pass
 * along a chain: the test JSON is stored in the local database, the user's answers are fetched,
 * then loadTestContent fills parallel per-question arrays that share one global question index.
 * Once analysis.html finishes loading, onPageFinished hands those arrays to page JavaScript, and
 * button taps call further page functions. Section fields such as questionsPerSection are shared
 * scratch state overwritten by loadSectionData, so readers must load their section first.
 */
package com.velneLix.android.mastersClassroom.analytics;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.velneLix.android.mastersClassroom.R;
import com.velneLix.android.mastersClassroom.adapters.ItemListAdapter;
import com.velneLix.android.mastersClassroom.backgroundservices.BackgroundUploading;
import com.velneLix.android.mastersClassroom.bridge.JsBridge;
import com.velneLix.android.mastersClassroom.customViews.CustomTextviews;
import com.velneLix.android.mastersClassroom.database.DatabaseHelper;
import com.velneLix.android.mastersClassroom.interfaces.ApiCallback;
import com.velneLix.android.mastersClassroom.network.ApiRequestTask;
import com.velneLix.android.mastersClassroom.network.NetworkChecker;
import com.velneLix.android.mastersClassroom.testplatform.QuestionItem;
import com.velneLix.android.mastersClassroom.testplatform.TestPlatform;
import com.velneLix.android.mastersClassroom.tooltip.ToolTipHelper;
import com.velneLix.android.mastersClassroom.utils.AppConstants;
import com.velneLix.android.mastersClassroom.utils.AppUtils;
import com.velneLix.android.mastersClassroom.utils.SharedPrefs;
import com.velneLix.android.mastersClassroom.utils.ZipExtractor;

import com.loopj.android.http.RequestParams;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestAnalysisFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, ApiCallback {

    /**
     * Obtained in onCreate, so it is already set when onViewCreated runs its resume_test queries.
     */
    public DatabaseHelper dbHelper;

    public ProgressDialog progressDialog;

    /**
     * Request for the user's saved answers; its TEST_ATTEMPTED reply starts the media download and
     * loadTestContent.
     */
    public ApiRequestTask analysisFetchTask;
    /**
     * Request for the test JSON, sent only when the arguments say there is no local entry; its
     * LOAD_TEST reply goes on to showTestAnalysis.
     */
    public ApiRequestTask testFetchTask;

    public Bundle arguments;

    private RequestParams requestParams;
    public CountDownTimer questionTimer;

    public View questionListView;
    /**
     * True while the footer sits at the bottom; the option-menu handler and the list handlers flip
     * it so the next tap slides the footer the other way.
     */
    public boolean showingQuestionList = true;

    public RelativeLayout rootLayout;
    public LinearLayout markAsCorrectLayout;
    public String questionId;
    public String downloadDir;
    public ImageView noNetworkView;
    public ProgressBar loadingProgressBar;
    public JSONObject resumeJson;

    public Context context;
    /**
     * Section, global question and position within the section move together: currentQuestion
     * equals getSectionQuestionOffset(currentSection) plus inSectionQuestion, e.g. offset 10 and
     * in-section 3 give 13.
     */
    public int currentSection;
    public int currentQuestion = 0;
    public int inSectionQuestion = 0;

    /**
     * Static, so the value is shared by every instance of this fragment and outlives any one of
     * them.
     */
    public static String testName;
    public int sectionCount;
    public String mainCategoryId;

    public String zipFileName;

    public JSONObject currentSectionJson;
    public JSONArray questionArray;

    /**
     * Seconds spent on each question, counted up by the countdown timer's ticks against
     * currentQuestion.
     */
    public int[] timePerQuestion;

    public TextView questionText;
    /**
     * Per-question flags toggled by toggleFlag and shown as a flag icon in the question list.
     */
    public boolean[] flaggedQuestions;

    /**
     * Correct and incorrect marks of the section last passed to loadSectionData; the two arrays
     * below keep the per-question copies made when the timed run starts.
     */
    public Double correctMarks;
    public double incorrectMarks;
    public double correctMarks2[];
    public double incorrectMarks2[];
    /**
     * True while question audio plays and the button shows the pause icon; showPlayIcon clears it,
     * so the que_audio handler reads it as its play/stop toggle.
     */
    boolean audioPaused;
    /**
     * Same toggle for the recorded-response button, cleared by showResponsePlayIcon.
     */
    boolean responseAudioPaused;

    private boolean audioPlaying;

    public WebView passageWebView;

    /**
     * Set when the test id names an .html file: that page is loaded directly and no answer arrays
     * are built.
     */
    public boolean reviewMode;
    /**
     * Timed attempt mode, read from the boolFlag argument; false means analysis of an earlier
     * attempt.
     */
    public boolean evaluateMode;
    /**
     * saveResumeState writes only while this is true; nothing in this class sets it to false.
     */
    public boolean restoringState = true;
    public boolean secondLanguage = false;
    public boolean noEntryInDatabase = false;
    /**
     * Raw TEST_ATTEMPTED reply, or the intent's testattempted extra in evaluate mode; whether it
     * is empty decides how loadTestContent fills the answers and how submitTest picks its
     * ttakenId.
     */
    public String attemptedResultJson = "";
    public boolean externalStorageReadable = false;
    public boolean externalStorageWritable = false;
    public boolean downloadFailed;

    public int totalQuestions;

    private AudioPlaybackTask playbackTask;
    private MediaPlayer mediaPlayer;
    public AlertDialog timeOverDialog;
    public AlertDialog sectionDialog;
    public JSONArray sectionsArray;
    private int audioDuration = 0;
    public String testId;
    public TextView markAsCorrectHelp;

    public Iterator<String> answerKeys;
    /**
     * Remaining seconds, copied from the timer on each tick and written to resume_test as
     * time_left.
     */
    public Long timeLeft;

    public String audioAnswerUrl;
    public String responseAudioUrl;
    public Button yourResponseButton;
    public Button suggestedAnswerButton;
    public String suggestedAnswerText;
    public Button markAsCorrectButton;

    public int questionsPerSection;
    public String timeLeftText;

    public RelativeLayout subscribedLayout;
    public TextView messageText;
    public Button subscribeButton;

    /**
     * Correct answer per global question, decoded from Base64 by decodeAnswers.
     */
    public String[] correctAnswers;

    public EditText numeratorField;
    public EditText denominatorField;
    public RelativeLayout fractionLayout;

    public String timeText;
    public String answersText;

    /**
     * Answer per global question; the string "u" marks an unanswered question throughout this
     * class and is compared ignoring case.
     */
    public String[] userAnswers;

    public String questionTypes[];
    public String htmlPath;
    public String questionIds[];
    public int[] questionIndexes;
    public int[] questionNumbers;
    /**
     * 0 unattempted, 1 correct, 2 wrong, as set by submitTest or read from the server's answered
     * field; buildQuestionList turns these into status icons.
     */
    public int[] questionResults;
    public long sectionTimeSec;
    public long totalTimeSec;
    public int totalScore;
    public float score;
    public int attemptedCount;
    public int correctCount;
    public String stampTime;
    public String userId;
    public AlertDialog fontDialog;
    public AlertDialog exitDialog;
    public int testLoaded = 0;
    private AlertDialog reportDialog;
    public TextView passageButton;
    public CustomTextviews markQuestionButton;
    public ToggleButton languageToggle;
    public TextView answerStatusView;
    public CustomTextviews scribblePadButton;
    public Button nextButton;
    public Button backButton;
    /**
     * Number of resume_test rows for this test and user; when positive, the saved time_left
     * replaces the full test time.
     */
    public int resumeCount = 0;
    public Button audioButton;
    public WebView webView;
    public boolean tooltipShown = false;
    public EditText descriptiveAnswerField;
    public LinearLayout footerLayout;

    public View sectionDetailView;
    /**
     * Incremented by openSection; back and next reset it to 0 after sliding the footer down, so
     * that slide happens once per opened section.
     */
    public int sectionChangeCount = 0;
    private View reportErrorView;
    /**
     * Read by saveCurrentAnswer: 3 takes the descriptive text field, 10 takes the numerator and
     * denominator fields, and other values save nothing.
     */
    public int answerType;
    public String[] correctAnswerTexts;

    public CustomTextviews timerView;
    public CustomTextviews optionMenuView;
    public SeekBar seekBar;
    public String zipLink;
    public CustomTextviews testNameView;


    /**
     * Builds the question list items of the given section.
     */
    private ArrayList<QuestionItem> buildQuestionList(int section) {
        // Numbering is global across sections: q starts at the count of questions before this
        // section, so with earlier sections of 10 and 15 questions the first item of section 2 is
        // titled "Question 26". getSectionQuestionOffset ends by loading this section, so
        // questionsPerSection below is this section's count. Evaluate mode shows only attempted or
        // not, while analysis mode shows the stored result. An exception stops the loop and the
        // items built so far are returned.
        ArrayList<QuestionItem> questionItems = new ArrayList<>();
        loadSectionData(section);
        String[] qLabels = new String[questionsPerSection];
        int q = getSectionQuestionOffset(section);
        int t = getSectionQuestionOffset(section);
        try {
            for (int k = 0; k < questionsPerSection; k++) {
                QuestionItem item = new QuestionItem();
                if (evaluateMode) {
                    if (userAnswers[t + k].equalsIgnoreCase("u")) {
                        item.setStatus("<img src=\"unattempted\">");
                    } else {
                        item.setStatus("<img src=\"attempted\">");
                    }
                    if (flaggedQuestions[t + k] == false) {
                        item.setIcon(0);
                    } else {
                        item.setIcon(R.drawable.flag);
                    }
                } else {
                    if (questionResults[t + k] == 0) {
                        item.setStatus("<img src=\"unattempted\">");
                    } else if (questionResults[t + k] == 1) {
                        item.setStatus("<img src=\"check\">");
                    } else if (questionResults[t + k] == 2) {
                        item.setStatus("<img src=\"wrong\">");
                    }
                    if (flaggedQuestions[t + k] == false) {
                        item.setIcon(0);
                    } else {
                        item.setIcon(R.drawable.flag);
                    }
                }
                q++;
                questionItems.add(item);
                qLabels[k] = "Question " + q;

                item.setTitle(qLabels[k]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        getSectionQuestionOffset(section);
        return questionItems;
    }


    /**
     * Builds the section list items with the attempted count of each section.
     */
    private ArrayList<QuestionItem> buildSectionList() {
        // Counts, per section, the answers other than "u" in that section's global range from its
        // offset up to offset plus questionsPerSection; e.g. a section at offset 10 with answers
        // u, a, u, b, c at indexes 10 to 14 counts 3. A failure while counting is dropped and the
        // counts gathered so far are used. The second loop reloads each section so the denominator
        // is that section's own question count, and titles and status are HTML markup strings.
        ArrayList<QuestionItem> questionItems = new ArrayList<>();
        String[] sectionNames = new String[sectionCount];
        int[] sectionWiseAttempted = new int[sectionCount];

        try {
            for (int s = 0; s < userAnswers.length; s++) {
                sectionNames[s] = "Section " + (s + 1);

                loadSectionData(s);
                int t = getSectionQuestionOffset(s) + questionsPerSection;
                int sq = getSectionQuestionOffset(s);
                int k = sq;
                for (int q = sq; q < t; q++) {
                    if (userAnswers[k].equalsIgnoreCase("u")) {
                        sectionWiseAttempted[s] = sectionWiseAttempted[s] + 0;

                    } else {
                        sectionWiseAttempted[s] = sectionWiseAttempted[s] + 1;
                    }
                    k++;
                }
            }
        } catch (Exception e) {
        }
        for (int s = 0; s < sectionCount; s++) {
            QuestionItem item = new QuestionItem();
            item.setTitle("<b>" + sectionNames[s] + "</b>");
            loadSectionData(s);
            item.setStatus("<font color=\"#00b5d9;\">Attempted " + String.valueOf(sectionWiseAttempted[s]) + "/" + String.valueOf(questionsPerSection) + "</font>");
            questionItems.add(item);
        }
        return questionItems;
    }


    /**
     * mark as correct api call.
     */
    private void markAnswerCorrect() {
        // Sends the current questionId with the attempt id from the arguments and the stored user
        // id. The root layout stays hidden until the MARK_AS_CORRECT branch of onResponse shows it
        // again and, on success, calls markAsCorrectQuestionView in the page. Offline only a toast
        // appears and nothing is sent.
        try {
            requestParams = new RequestParams();
            requestParams.add("question_id", questionId);
            requestParams.add("ttaken_id", "" + arguments.getString("ttakenId"));
            requestParams.add("user_id", SharedPrefs.getString(context, "user_id"));

            if (NetworkChecker.getInstance(context).isConnected()) {
                ApiRequestTask markAsCorrectTask = new ApiRequestTask(context, AppUtils.getBaseUrl(getActivity()) + "/app/exam_prep_app_upgraded/exam_prep.php/markUrCorrect",
                        requestParams, AppUtils.RequestType.MARK_AS_CORRECT, this);
                rootLayout.setVisibility(View.GONE);
                AppUtils.showProgressDialog(getActivity(), markAsCorrectTask, "Loading..", false, false);
                noNetworkView.setVisibility(View.GONE);
                markAsCorrectTask.execute();
            } else {
                AppUtils.showToast(getActivity(), AppConstants.NO_INTERNET_MESSAGE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Loads the test data and the test html page.
     */
    private void loadTestContent() {

        // Font size is applied before any page loads so the first render already uses the chosen
        // zoom. A test id containing ".html" switches to review mode, and a null or empty id
        // closes the activity. Outside review mode this is the join point of both flows: it
        // allocates every per-question array from totalquestions and then either prepares the
        // timed run or fills the arrays from attempt data.
        applyFontSize();
        if (testId != null && !testId.equals("")) {
            if (testId.contains(".html")) {
                reviewMode = true;
            }
        } else {
            AppUtils.showSnackbar(rootLayout, "Invalid testId found");
            getActivity().finish();
        }

        if (reviewMode) {
            footerLayout.setVisibility(View.GONE);
            // Review mode only shows a stored page from the content directory: the footer is
            // hidden, no arrays are built and the button listeners at the end are not registered.
            testName = dbHelper.getValue("test_list", "test_name", "test_id like '" + testId + "'");
            htmlPath = AppUtils.getContentDir(getActivity()) + File.separator + testId;

            webView.loadUrl("file://" + htmlPath);
        } else {

            try {
                // Reads back the JSON that showTestAnalysis stored for this test and user; a
                // missing row or parse failure is only printed and the fields keep whatever values
                // they had.
                String jsonStr = dbHelper.getValue("test_json", "Jsonstring", "test_id = '" + testId + "' AND user_id = '" + SharedPrefs.getString(getActivity(), "user_id") + "'");
                currentSectionJson = new JSONObject(jsonStr);
                testName = currentSectionJson.getString("test_name");
                totalQuestions = currentSectionJson.getInt("totalquestions");
                totalTimeSec = currentSectionJson.getLong("total_time_in_sec");
                sectionsArray = currentSectionJson.getJSONArray("sections");
                sectionCount = sectionsArray.length();

                // On a resumed attempt the timer starts from the saved time_left seconds instead
                // of the full time, e.g. a 3600 s test with "1250" saved runs for 1250 s.
                if (resumeCount > 0) {
                    totalTimeSec = Long.valueOf(timeLeftText);
                }
                if (evaluateMode) {
                    testNameView.setText(testName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            testLoaded = 1;
            // questionNumbers maps a global index to its 1-based display number, e.g. index 0 to 1
            // and index 44 to 45.
            questionNumbers = new int[totalQuestions];
            int questionIndex = 0;
            int questionNumber = 1;
            while (questionIndex < questionNumbers.length) {
                questionNumbers[questionIndex] = questionNumber;
                questionIndex++;
                questionNumber++;
            }
            // With no questions the method returns before allocating the arrays, so they stay null
            // and the listeners below are never registered.
            if (totalQuestions == 0) {
                return;
            }
            int totalQuestionNumbers = questionNumbers[totalQuestions - 1];
            // All these arrays share one global index: questions of section 0 first, then section
            // 1, each in its JSON order.
            userAnswers = new String[totalQuestions];
            correctAnswers = new String[totalQuestions];
            timePerQuestion = new int[totalQuestions];
            questionResults = new int[totalQuestions];
            correctAnswerTexts = new String[totalQuestions];
            flaggedQuestions = new boolean[totalQuestions];
            correctMarks2 = new double[totalQuestions];
            incorrectMarks2 = new double[totalQuestions];
            questionIndexes = new int[totalQuestions];
            questionIds = new String[totalQuestions];
            questionTypes = new String[totalQuestions];


            // Navigation stays off until a question is shown; Start Now or the analysis branch
            // enables next, and back is enabled once the user moves forward.
            backButton.setEnabled(false);
            nextButton.setEnabled(false);
            // Decoding must follow the allocation of correctAnswers and precede any submitTest
            // that compares against it.
            decodeAnswers();

            if (evaluateMode) {
                // Counts the whole test down in one-second ticks: each tick charges a second to
                // currentQuestion, refreshes the timer label and rewrites the resume rows. It is
                // only created here and starts when Start Now is tapped.
                questionTimer = new CountDownTimer(totalTimeSec * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (currentQuestion < totalQuestions) {
                            timePerQuestion[currentQuestion]++;
                        }
                        timeText = AppUtils.formatTime(millisUntilFinished);
                        timerView.setText(timeText);
                        // timeLeft is assigned after the save, so the rows written on a tick carry
                        // the remaining seconds from the previous tick.
                        saveResumeState(currentQuestion);
                        timeLeft = millisUntilFinished / 1000;
                    }

                    @Override
                    public void onFinish() {
                        // When time runs out, navigation is disabled and submitTest scores and
                        // stores the answers and closes the activity.
                        backButton.setEnabled(false);
                        nextButton.setEnabled(false);
                        AppUtils.showSnackbar(rootLayout, "Your time is over. Evaluate now");
                        submitTest();
                        saveResumeState(currentQuestion);
                    }
                };


                // Start dialog with its title hidden: Later cancels the not-yet-started timer and
                // closes the activity, while Start Now resets the run state and starts the timer.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View dialogView = inflater.inflate(R.layout.dialog_view, null);
                View view = dialogView.findViewById(R.id.dialog_view_title);
                view.setVisibility(View.GONE);
                TextView tvMsg = dialogView.findViewById(R.id.dialog_message);
                Button posBtn = dialogView.findViewById(R.id.dialog_pos_btn);
                Button negBtn = dialogView.findViewById(R.id.dialog_neg_btn);

                tvMsg.setText("Time to complete is " + AppUtils.formatTime(totalTimeSec * 1000) + " min");
                posBtn.setText("Start Now");
                negBtn.setText("Later");

                builder.setView(dialogView);
                timeOverDialog = builder.create();
                negBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        questionTimer.cancel();
                        timeOverDialog.dismiss();
                        getActivity().finish();
                    }
                });
                posBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        timeOverDialog.dismiss();
                        nextButton.setEnabled(true);
                        currentSection = 0;
                        currentQuestion = 0;
                        inSectionQuestion = 0;

                        // Every answer is reset to "u", every result to 0 and every flag to false
                        // before any saved answers are read back.
                        for (int m = 0; m < totalQuestions; m++) {
                            userAnswers[m] = "u";
                            questionResults[m] = 0;
                            flaggedQuestions[m] = false;
                        }

                        try {
                            // Walks the sections in order with one running index, so index is the
                            // global question number; e.g. sections of 2 and 3 questions fill
                            // indexes 0-1 then 2-4. Each question gets its 1-based section number,
                            // its section's marks, its id and type, and totalScore sums the
                            // correct marks of all questions.
                            for (int section = 0, index = 0; section < sectionCount; section++) {
                                loadSectionData(section);
                                for (int t = 0; t < questionArray.length(); t++, index++) {
                                    userAnswers[index] = "u";
                                    questionIndexes[index] = section + 1;
                                    correctMarks2[index] = correctMarks;
                                    totalScore += correctMarks2[index];
                                    incorrectMarks2[index] = incorrectMarks;
                                    questionIds[index] = questionArray.getJSONObject(t).getString("question_id");
                                    questionTypes[index] = questionArray.getJSONObject(t).getString("ques_type");

                                    // When this question has a resume row, the whole answer_given
                                    // column for the test and user, ordered by id, replaces
                                    // userAnswers; saveResumeState inserts rows in global question
                                    // order, which keeps that order aligned.
                                    Cursor resumeTest = dbHelper.query("resume_test", new String[]{"test_id", "time", "section_no", "answer_given"}, "test_id = '" + testId + "' AND question_id = '" + questionIds[index] + "' AND user_id = '" + userId + "'", "id");
                                    if (resumeTest.getCount() > 0) {
                                        userAnswers = dbHelper.getColumnValues(false, "resume_test", "answer_given", "test_id like '" + testId + "' AND user_id = '" + userId + "'", "id");
                                    }
                                    resumeTest.close();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Start moment in English locale, later written to test_info as stamptime.
                        SimpleDateFormat dtStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                        stampTime = dtStamp.format(new Date());
                        // Loads section 0 and shows its first question; with no page loaded yet in
                        // evaluate mode, onQuestionChanged loads analysis.html instead.
                        loadSectionData(currentSection);
                        onQuestionChanged(currentSection, inSectionQuestion);
                        questionTimer.start();
                    }
                });
                timeOverDialog.show();

            } else if (!evaluateMode) {

                // Analysis mode starts at the first question with next enabled and no timer.
                currentSection = 0;
                inSectionQuestion = 0;
                currentQuestion = 0;
                nextButton.setEnabled(true);
                if (!attemptedResultJson.equalsIgnoreCase("")) {

                    for (int m = 0; m < totalQuestions; m++) {
                        userAnswers[m] = "u";
                        questionResults[m] = 0;
                        flaggedQuestions[m] = false;
                    }
                    try {
                        // resume is an object keyed by question_id whose values hold answer,
                        // answered, correct_ans and soluation.
                        resumeJson = new JSONObject(attemptedResultJson).getJSONObject("resume");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Matching is by question_id: for each question in global order every key is
                    // compared. Values are stored at matchedCount - 1, so slot n-1 holds the nth
                    // matched question, which equals its global index when every earlier question
                    // has an entry.
                    int matchedCount = 0;

                    try {
                        for (int k = 0; k < sectionCount; k++) {
                            loadSectionData(k);
                            for (int t = 0; t < questionArray.length(); t++) {

                                // keys() yields a fresh iterator, so each question scans all
                                // entries from the start.
                                answerKeys = resumeJson.keys();
                                while (answerKeys.hasNext()) {
                                    // a failing answer entry is logged and skipped
                                    try {
                                        String key = answerKeys.next();
                                        JSONObject answerJson = resumeJson.getJSONObject(key);

                                        if (questionArray.getJSONObject(t).getString("question_id").equals(key)) {
                                            matchedCount++;
                                            // Multi-part answers use ^ as a separator and become
                                            // comma lists with one leading and one trailing comma
                                            // removed; e.g. "^2^3^" becomes ",2,3," and then
                                            // "2,3".
                                            String ansGiven = answerJson.getString("answer").replace("^", ",");

                                            if (ansGiven.length() > 0) {
                                                if (ansGiven.charAt(0) == ',') {
                                                    ansGiven = ansGiven.substring(1);
                                                }
                                                if (ansGiven.charAt(ansGiven.length() - 1) == ',') {
                                                    ansGiven = ansGiven.substring(0, ansGiven.length() - 1);
                                                }
                                            }
                                            // The soluation object must be present; if it is
                                            // missing this throws and the catch below logs it and
                                            // skips the rest of the entry.
                                            JSONObject soluationObject = answerJson.getJSONObject("soluation");

                                            userAnswers[matchedCount - 1] = ansGiven;
                                            questionResults[matchedCount - 1] = Integer.parseInt(answerJson.getString("answered"));
                                            // The correct answer gets the same ^-to-comma cleanup,
                                            // so both strings share one format.
                                            String cansGiven = answerJson.getString("correct_ans").replace("^", ",");
                                            if (cansGiven.length() > 0) {
                                                if (cansGiven.charAt(0) == ',') {
                                                    cansGiven = cansGiven.substring(1);
                                                }

                                                if (cansGiven.charAt(cansGiven.length() - 1) == ',') {
                                                    cansGiven = cansGiven.substring(0, cansGiven.length() - 1);
                                                }
                                            }

                                            correctAnswerTexts[matchedCount - 1] = cansGiven;
                                            // Each matched answer and its result is also written
                                            // to test_details with the user and question id.
                                            ContentValues contentValues = new ContentValues();
                                            contentValues.put("user_id", userId);
                                            contentValues.put("question_id", questionArray.getJSONObject(t).getString("question_id"));
                                            contentValues.put("answer_given", userAnswers[matchedCount - 1]);
                                            contentValues.put("result", questionResults[matchedCount - 1]);
                                            dbHelper.insert("test_details", contentValues);

                                        }
                                    } catch (Exception exp) {
                                        AppUtils.log(AppUtils.LogLevel.e, "exception analytics ", "" + exp.getMessage());
                                        exp.printStackTrace();
                                    }
                                }
                            }
                            // The current question is shown after each section has been scanned,
                            // so the page receives this call once per section.
                            onQuestionChanged(currentSection, inSectionQuestion);
                        }
                    } catch (NullPointerException exp) {
                        exp.printStackTrace();
                        AppUtils.log(AppUtils.LogLevel.e, "nullpointerException", exp.toString());
                    }
                    // Answers are joined with | and the last separator is dropped, e.g. a, u and
                    // 2,3 give "a|u|2,3"; commas inside an answer stay, so | is the only item
                    // separator.
                    answersText = "";
                    for (int i = 0; i < userAnswers.length; i++) {
                        answersText = answersText + userAnswers[i] + "|";
                    }
                    answersText = answersText.substring(0, answersText.length() - 1);

                    // The arrays reach the page only after this load completes, in onPageFinished.
                    webView.loadUrl("file:///android_asset/analysis.html");
                } else {
                    // Without attempt data the arrays are rebuilt from stored test_details rows;
                    // the whole column is fetched for each m and its m-th entry taken, so row
                    // order must match global question order. A missing row or unparsable result
                    // is only printed and that slot keeps its default.
                    for (int m = 0; m < totalQuestions; m++) {
                        try {
                            userAnswers[m] = dbHelper.getColumnValues(false, "test_details", "answer_given", "test_id like '" + testId + "' AND user_id = '" + userId + "'", null)[m];

                            String res = dbHelper.getColumnValues(false, "test_details", "result", "test_id like '" + testId + "' AND user_id = '" + userId + "'", null)[m];
                            questionResults[m] = Integer.parseInt(res);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    loadSectionData(currentSection);
                    onQuestionChanged(currentSection, inSectionQuestion);
                }
            }
            // Listeners are attached only once the arrays exist, since the handlers index them
            // with currentQuestion.
            markAsCorrectButton.setOnClickListener(this);
            markAsCorrectHelp.setOnClickListener(this);
            nextButton.setOnClickListener(this);
            backButton.setOnClickListener(this);
            optionMenuView.setOnClickListener(this);
            passageButton.setOnClickListener(this);
            markQuestionButton.setOnClickListener(this);
            scribblePadButton.setOnClickListener(this);
            webView.setScrollbarFadingEnabled(false);
            webView.setVerticalScrollBarEnabled(true);
            languageToggle.setOnCheckedChangeListener(this);
        }
    }


    /**
     * Stores the test json locally and requests the user's answers from the server.
     */
    private void showTestAnalysis(String strResponse) {
        // Handles the decoded LOAD_TEST body: the whole JSON is stored through insertTestJson with
        // the main category from the activity intent and the mock and language flags from the
        // arguments, so loadTestContent can read it back. It then requests the question-wise
        // answers with solutions, which arrive as TEST_ATTEMPTED. Offline the no-network image is
        // shown, and tapping it calls loadTestData again.
        try {
            JSONObject jsonObj = new JSONObject(strResponse);
            // formatDuration receives the seconds as a string; both the formatted text and the raw
            // seconds are stored.
            String timeStr = AppUtils.formatDuration("" + jsonObj.getLong("total_time_in_sec"));
            String testName1 = jsonObj.getString("test_name");
            totalQuestions = Integer.parseInt(jsonObj.getString("totalquestions"));

            dbHelper.insertTestJson(SharedPrefs.getString(context, "user_id"), getActivity().getIntent().getExtras().getString("main_cat_id"), testId, strResponse, arguments.getInt("isMock"), arguments.getInt("lang"), testName1, totalQuestions, timeStr, jsonObj.getLong("total_time_in_sec"), 1, 1);

            RequestParams params = new RequestParams();
            params.add("ttakenid", arguments.getString("ttakenId"));
            params.add("question_wise", "analysis");
            params.add("sol_required", "1");

            if (NetworkChecker.getInstance(getActivity()).isConnected()) {
                analysisFetchTask = new ApiRequestTask(context, AppUtils.getBaseUrl(getActivity()) + "/app/exam_prep_app_upgraded/exam_prep.php/get_user_answers", params, AppUtils.RequestType.TEST_ATTEMPTED, this);
                rootLayout.setVisibility(View.GONE);
                subscribedLayout.setVisibility(View.GONE);
                noNetworkView.setVisibility(View.GONE);
                AppUtils.showProgressDialog(getActivity(), analysisFetchTask, "Loading..", false, false);
                analysisFetchTask.execute();
            } else {
                subscribedLayout.setVisibility(View.GONE);
                rootLayout.setVisibility(View.GONE);
                noNetworkView.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * in report dialog submit button clicked condition on report dialog
     * call the mark error ques api.
     */
    private void submitErrorReport(String questionId, String comment) {

        // Receives the current questionId and a trimmed comment of at least 10 characters from the
        // report dialog. Category, attempt and test ids come from the fragment arguments, and the
        // user id is sent as beta_id. The reply goes to the MARK_ERROR_QUES branch of onResponse;
        // requestParams stays in the field so a JSON error there can report the request that
        // caused it.
        try {

            requestParams = new RequestParams();
            requestParams.add("whichCategory", "" + getArguments().getString("main_cat_id"));
            requestParams.add("ques_id", questionId);
            requestParams.add("comment", comment);
            requestParams.add("ttakenid", "" + getArguments().getString("ttakenId"));
            requestParams.add("test_id", "" + getArguments().getString("test_id"));
            requestParams.add("beta_id", SharedPrefs.getString(context, "user_id"));

            if (NetworkChecker.getInstance(getActivity()).isConnected()) {
                ApiRequestTask task = new ApiRequestTask(getActivity(), AppUtils.getBaseUrl(getActivity()) + "/app/common_services/mode_test_questions.php/mark_error_ques", requestParams, AppUtils.RequestType.MARK_ERROR_QUES, this);
                AppUtils.showProgressMessage(getActivity(), "Please wait...", task, false);
                task.execute();

            } else {
                AppUtils.showSnackbar(rootLayout, AppConstants.NO_INTERNET_MESSAGE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows the font size dialog.
     */
    private void showFontDialog() {
        // A dialog already showing is dismissed so only one exists. Choosing a size stores its
        // index 0-3, applies it to the WebView through applyFontSize and closes the dialog; an
        // unknown id returns without doing either.
        if (fontDialog != null && fontDialog.isShowing()) {
            fontDialog.dismiss();

        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.show_font_dialog, null);

        final CustomTextviews crossIcon = view.findViewById(R.id.cross_icon);
        crossIcon.setFont(AppUtils.FontType.ICON_FONT, 0);
        RadioGroup gp = view.findViewById(R.id.font_group);

        RadioButton rbVerySmall = view.findViewById(R.id.very_small);
        RadioButton rbSmall = view.findViewById(R.id.small);
        RadioButton rbNormal = view.findViewById(R.id.normal);
        RadioButton rbLarge = view.findViewById(R.id.large);


        int count = SharedPrefs.getInt(getActivity(), "selected_font");

        // Preselection runs before the change listener is attached, so it neither writes the
        // preference nor closes the dialog; a stored value outside 0-3 leaves no button checked.
        if (count == 0) {
            rbVerySmall.setChecked(true);
        } else if (count == 1) {
            rbSmall.setChecked(true);
        } else if (count == 2) {
            rbNormal.setChecked(true);
        } else if (count == 3) {
            rbLarge.setChecked(true);
        }

        builder.setView(view);
        fontDialog = builder.create();
        crossIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fontDialog.dismiss();
            }
        });
        gp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.very_small:
                        SharedPrefs.putInt(getActivity(), "selected_font", 0);
                        break;
                    case R.id.small:
                        SharedPrefs.putInt(getActivity(), "selected_font", 1);
                        break;
                    case R.id.normal:
                        SharedPrefs.putInt(getActivity(), "selected_font", 2);
                        break;
                    case R.id.large:
                        SharedPrefs.putInt(getActivity(), "selected_font", 3);
                        break;
                    default:
                        return;
                }
                applyFontSize();
                fontDialog.dismiss();
            }
        });
        fontDialog.show();
    }


    /**
     * report dialog show
     * report the question to the server if any problem occurrs.
     */
    private void showReportDialog() {
        // Returns without an activity because the builder and inflater need one. Any old dialog is
        // dismissed first, and the new one is not cancelable, so it closes only through Submit or
        // the cross icon.
        AppUtils.log(AppUtils.LogLevel.e, "showReportQuesDialog", "question report");
        if (getActivity() == null)
            return;

        dismissReportDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View reportDialogView = inflater.inflate(R.layout.ques_report, null);
        TextView titleTView = reportDialogView.findViewById(R.id.tVTitle);
        AppUtils.applyFont(getActivity(), titleTView, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALIBRI, 0);
        titleTView.setText("Error Report");

        ImageButton iBCross = reportDialogView.findViewById(R.id.iBCross);
        Button submit = reportDialogView.findViewById(R.id.submit);
        AppUtils.applyFont(getActivity(), submit, AppUtils.ViewType.BUTTON, AppUtils.FontType.CALIBRI, 0);
        final EditText etComment = reportDialogView.findViewById(R.id.etComment);
        AppUtils.applyFont(getActivity(), etComment, AppUtils.ViewType.EDITTEXT, AppUtils.FontType.CALIBRI, 0);

        builder.setCancelable(false);
        builder.setView(reportDialogView);
        reportDialog = builder.create();

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Comments shorter than 10 characters after trimming are refused with a message
                // and the dialog stays open; valid ones are sent and the dialog closes without
                // waiting for the reply.
                if (etComment.getText().toString().trim().length() < 10) {
                    AppUtils.showMessage(getActivity(), "", "Minimum 10 characters required.");
                } else {
                    submitErrorReport(questionId, etComment.getText().toString().trim());
                    dismissReportDialog();
                }
            }
        });

        iBCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissReportDialog();
            }
        });
        reportDialog.show();
    }

    /**
     * Moves the seek bar to the player's position.
     */
    private void syncSeekBar() {
        // Needs a live mediaPlayer; both callers check it for null first.
        seekBar.setProgress(mediaPlayer.getCurrentPosition());
    }


    /**
     * save_and_exit and the home arrow both go through the activity's back handling. evaluate_test
     * saves the answer being typed and then asks for confirmation through showConfirmDialog. The
     * scribble pad item casts the host to TestPlatform, so the fragment must be hosted by that
     * activity for it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.font:
                showFontDialog();
                break;

            case R.id.save_and_exit:
            case android.R.id.home:
                getActivity().onBackPressed();
                break;

            case R.id.scribble_pad:
                TestPlatform testPlatform = (TestPlatform) getActivity();
                testPlatform.showScribblePad();
                break;

            case R.id.mark_question:
                toggleFlag();
                break;

            case R.id.evaluate_test:
                saveCurrentAnswer();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);


    }

    /**
     * @param result     response by the any http request.
     * @param reqType    handle the request type of the api call.
     * @param fromMemory true for get data from memory.
     */
    @Override
    public void onResponse(String result, AppUtils.RequestType reqType, boolean fromMemory) {
        // Replies that arrive after the fragment has left its activity are dropped, since every
        // branch touches views or getActivity(). The branches form the load chain LOAD_TEST then
        // TEST_ATTEMPTED, plus the one-off mark-as-correct and error-report calls.
        if (getActivity() == null)
            return;

        if (isDetached()) {
            return;
        }

        if (isAdded() == false) {
            return;
        }
        switch (reqType) {

            case LOAD_TEST:
                // An empty body means the request failed; the alert's button closes the activity
                // because nothing can be shown without the test JSON.
                if (result.isEmpty()) {
                    AppUtils.showAlert(context, "Error", "Something went wrong. Please try later", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.alertDialog.dismiss();
                            getActivity().finish();
                        }
                    }, 1);
                    return;
                }

                try {
                    JSONObject obj = new JSONObject(result);
                    // success 0 ends the screen the same way; otherwise the body goes through
                    // AppUtils.decodeResponse before being handled as the test JSON.
                    int suc = obj.getInt("success");
                    if (suc == 0) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            AppUtils.showAlert(getActivity(), "Error", "Something went wrong. Please try later", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AppUtils.alertDialog.dismiss();
                                    getActivity().finish();
                                }
                            }, 1);
                        } else {
                            AppUtils.showAlert(getActivity(), "Error", "Something went wrong. Please try later", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AppUtils.alertDialog.dismiss();
                                    getActivity().finish();
                                }
                            }, 1);

                        }
                        return;
                    }
                    String decode = AppUtils.decodeResponse(result);
                    showTestAnalysis(decode);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case TEST_ATTEMPTED:
                // The root view is shown again and the progress dialog closed before the body is
                // checked, so every outcome below starts from the same screen.
                rootLayout.setVisibility(View.VISIBLE);
                AppUtils.dismissProgressDialog();
                if (result.isEmpty()) {
                    AppUtils.showAlert(context, "Error", "Something went wrong. Please try later", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.alertDialog.dismiss();
                            getActivity().finish();
                        }
                    }, 1);
                    return;
                }

                try {
                    JSONObject resultObject = new JSONObject(result);

                    // success 0 ends the screen; success 2 shows the server's HTML message with no
                    // subscribe button; otherwise user_subscribed 0 shows the message with a
                    // button explaining how to unlock, and only a subscribed user reaches the
                    // analysis.
                    if (resultObject.getInt("success") == 0) {

                        AppUtils.showAlert(context, "Error", "Something went wrong. Please try later", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppUtils.alertDialog.dismiss();
                                getActivity().finish();
                            }
                        }, 1);
                    } else if (resultObject.getInt("success") == 2) {
                        subscribedLayout.setVisibility(View.VISIBLE);
                        rootLayout.setVisibility(View.GONE);
                        messageText.setText(Html.fromHtml(resultObject.getString("message")));
                        subscribeButton.setVisibility(View.GONE);

                    } else {

                        if (resultObject.getInt("user_subscribed") == 0) {
                            subscribedLayout.setVisibility(View.VISIBLE);
                            rootLayout.setVisibility(View.GONE);
                            messageText.setText(resultObject.getString("message"));
                            subscribeButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AppUtils.showMessage(getContext(), "", getContext().getResources().getString(R.string.unlock_test));
                                }
                            });
                        } else {
                            int langId = resultObject.getInt("lang_id");
                            int lang = getArguments().getInt("lang");

                            // The language toggle appears only when the lang argument is 2; it
                            // starts checked when the attempt's lang_id is anything but 1, e.g.
                            // lang_id 2 selects the second language.
                            if (lang == 2) {
                                languageToggle.setVisibility(View.VISIBLE);
                                if (langId == 1) {
                                    secondLanguage = false;
                                } else {
                                    secondLanguage = true;
                                }
                                languageToggle.setChecked(secondLanguage);
                            } else {
                                languageToggle.setVisibility(View.GONE);
                            }

                            // Keeping the raw reply sends loadTestContent down its attempt-data
                            // branch. The media zip downloads in the background while the content
                            // loads at once without waiting for it.
                            attemptedResultJson = result;
                            subscribedLayout.setVisibility(View.GONE);
                            zipLink = resultObject.getString("link");
                            AppUtils.log(AppUtils.LogLevel.e, "zip link", zipLink);
                            new ZipDownloadTask().execute();
                            loadTestContent();
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                }
                break;

            // Only closes the progress dialog; the body is not used.
            case GET_FILE_DOWNLOADLINK:
                AppUtils.dismissProgressDialog();
                if (result.isEmpty()) {
                    return;
                }

                break;


            case MARK_AS_CORRECT:
                AppUtils.dismissProgressDialog();
                rootLayout.setVisibility(View.VISIBLE);
                if (result.isEmpty()) {
                    AppUtils.showAlert(context, "Error", "Something went wrong. Please try later", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.alertDialog.dismiss();
                            getActivity().finish();
                        }
                    }, 1);
                    return;
                }

                try {
                    JSONObject markAsCorrectJson = new JSONObject(result);
                    // success 1 shows the server message and updates the current question in the
                    // page; any other value ends the screen through the alert. A JSON parse error
                    // is passed to AppUtils.reportError with the body.
                    if (markAsCorrectJson.getInt("success") == 1) {
                        AppUtils.showToast(getActivity(), markAsCorrectJson.getString("message"));
                        rootLayout.setVisibility(View.VISIBLE);
                        webView.loadUrl("javascript:markAsCorrectQuestionView()");
                    } else {
                        AppUtils.showAlert(context, "Error", "Something went wrong. Please try later", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppUtils.alertDialog.dismiss();
                                getActivity().finish();
                            }
                        }, 1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.reportError(getActivity(), reqType, result, e);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case MARK_ERROR_QUES:
                AppUtils.dismissProgressDialog();
                if (result.isEmpty()) {
                    AppUtils.showSnackbar(rootLayout, "Something went wrong. Please try later");
                    return;
                }

                try {
                    JSONObject urJson = new JSONObject(result);
                    // The server message is shown whatever success holds.
                    if (urJson.getInt("success") == 1) {
                        AppUtils.showSnackbar(rootLayout, urJson.getString("message"));

                    } else {
                        AppUtils.showSnackbar(rootLayout, urJson.getString("message"));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.showSnackbar(rootLayout, "Something went wrong. Please try later");
                    AppUtils.reportRequestError(getActivity(), reqType, requestParams, result, e);
                } catch (Exception e) {
                    AppUtils.showSnackbar(rootLayout, "Something went wrong. Please try later");
                    e.printStackTrace();
                }
                break;


        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    public void slideFooterUp() {
        // Moves the footer up by five times its own height over 200 ms. fillAfter holds it there
        // until the end callback, which clears the animation and re-anchors the footer to the
        // parent's top at its current size, so its final place no longer depends on the animation.
        Animation anim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, -5f);
        anim.setDuration(200);
        anim.setFillAfter(true);
        anim.setFillEnabled(true);
        footerLayout.startAnimation(anim);


        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                footerLayout.clearAnimation();
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(footerLayout.getWidth(), footerLayout.getHeight());
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                footerLayout.setLayoutParams(lp);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    public void slideFooterDown() {
        // Mirror of slideFooterUp: moves down by 5.2 times its own height, then re-anchors to the
        // parent's bottom. Callers update showingQuestionList themselves to match.
        Animation anim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 5.2f);
        anim.setDuration(200);
        anim.setFillAfter(true);
        anim.setFillEnabled(true);
        footerLayout.startAnimation(anim);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                footerLayout.clearAnimation();
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(footerLayout.getWidth(), footerLayout.getHeight());
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                footerLayout.setLayoutParams(lp);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

    }


    /**
     * Stopping the fragment always releases the player, so nothing keeps playing off screen and
     * the next play starts with a new player.
     */
    @Override
    public void onStop() {
        super.onStop();
        stopAudio();
    }


    /**
     * Binds the views and configures the web view.
     */
    @Override
    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    public void onViewCreated(View v, Bundle savedInstanceState) {
        // Binds every view, sets up the WebView and its callbacks, picks the mode from the
        // arguments and, in evaluate mode, loads the content right away.
        super.onViewCreated(v, savedInstanceState);
        setHasOptionsMenu(true);

        rootLayout = v.findViewById(R.id.test_view_fragment);
        // The screen stays on while this view is attached, so the device does not sleep during a
        // timed test or audio.
        rootLayout.setKeepScreenOn(true);
        subscribedLayout = v.findViewById(R.id.subscribed);
        messageText = v.findViewById(R.id.text_msg);
        subscribeButton = v.findViewById(R.id.subscribe_btn);
        noNetworkView = v.findViewById(R.id.no_network);
        noNetworkView.setOnClickListener(this);
        markAsCorrectLayout = v.findViewById(R.id.mark_as_correct_layer);
        markAsCorrectButton = v.findViewById(R.id.mark_as_correct);
        markAsCorrectHelp = v.findViewById(R.id.mark_as_correct_help);
        nextButton = v.findViewById(R.id.next);
        backButton = v.findViewById(R.id.back);
        sectionDetailView = v.findViewById(R.id.secquestiondetail);
        questionListView = v.findViewById(R.id.quequestiondetail);
        optionMenuView = v.findViewById(R.id.optionmenu);
        questionText = v.findViewById(R.id.Question);
        RelativeLayout rlViewForTimer = v.findViewById(R.id.pauselayout);
        loadingProgressBar = v.findViewById(R.id.progress_web_testhistory);
        webView = v.findViewById(R.id.passWeb);
        audioButton = v.findViewById(R.id.que_audio);
        yourResponseButton = v.findViewById(R.id.your_response);
        suggestedAnswerButton = v.findViewById(R.id.suggested_answer);
        seekBar = v.findViewById(R.id.seekbar);
        reportErrorView = v.findViewById(R.id.report_error);
        reportErrorView.setOnClickListener(this);

        // Consuming every touch makes the seek bar display-only; its position is driven by the
        // player through syncSeekBar and progressUpdater.
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && mediaPlayer != null) {
                    mediaPlayer.seekTo(progress);
                    syncSeekBar();

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        audioButton.setOnClickListener(this);
        yourResponseButton.setOnClickListener(this);
        suggestedAnswerButton.setOnClickListener(this);
        audioButton.setVisibility(View.GONE);
        yourResponseButton.setVisibility(View.GONE);
        suggestedAnswerButton.setVisibility(View.GONE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // The page calls back into this fragment through the JsBridge object exposed to JavaScript
        // as interface_analysis.
        webView.addJavascriptInterface(new JsBridge(getActivity(), this), "interface_analysis");
        webView.getSettings().setUseWideViewPort(true);
        webView.clearCache(true);
        webView.getSettings().setAllowFileAccess(true);

        // Long clicks are consumed and disabled, so no text selection or context menu appears over
        // the questions.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        webView.setLongClickable(false);

        webView.setWebChromeClient(new WebChromeClient());

        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        webView.setLongClickable(false);
        webView.getSettings().setDomStorageEnabled(true);
        final WebSettings settings = webView.getSettings();

        // Storage settings are made by reflection inside one try, so the first method missing on
        // the running platform silently skips all later ones. The app cache is capped at 8 MiB
        // (1024 * 1024 * 8 bytes) under the app's cache directory, and the database path is the
        // app's databases directory.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ECLAIR) {
            try {
                Method m = WebSettings.class.getMethod("setDomStorageEnabled", new Class[]{Boolean.TYPE});
                m.invoke(settings, true);
                WebSettings.class.getMethod("setDatabaseEnabled", new Class[]{Boolean.TYPE}).invoke(settings, true);

                String databasePath = "/data/data/" + getActivity().getPackageName() + "/databases/";
                WebSettings.class.getMethod("setDatabasePath", new Class[]{String.class}).invoke(settings, databasePath);
                WebSettings.class.getMethod("setAppCacheMaxSize", new Class[]{long.class}).invoke(settings, 1024 * 1024 * 8);

                String appCachePath = "/data/data/" + getActivity().getPackageName() + "/cache/";
                WebSettings.class.getMethod("setAppCachePath", new Class[]{String.class}).invoke(settings, appCachePath);
                WebSettings.class.getMethod("setAppCacheEnabled", new Class[]{Boolean.TYPE}).invoke(settings, true);
            } catch (NoSuchMethodException e) {

            } catch (InvocationTargetException e) {

            } catch (IllegalAccessException e) {

            }
        }
        webView.getSettings().setJavaScriptEnabled(true);
        // All data reaches the page only after it has finished loading, because the JavaScript
        // functions called here exist only once the page is parsed.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                try {

                    // Results and correct answers are joined with a trailing |, e.g. results 1, 2,
                    // 0 give "1|2|0|". Results hold only digits, so plain quotes are enough, while
                    // answer strings go through JSONObject.quote to escape quotes and backslashes.
                    String corAnsString = "";
                    String conAnsString = "";
                    for (int i = 0; i < questionResults.length; i++) {
                        corAnsString = corAnsString + questionResults[i] + "|";
                    }
                    for (int i = 0; i < correctAnswerTexts.length; i++)
                        conAnsString = conAnsString + correctAnswerTexts[i] + "|";

                    JSONObject json = currentSectionJson;
                    String link = SharedPrefs.getString(getActivity(), "mathmlUrl");
                    AppUtils.log(AppUtils.LogLevel.e, "TFN", "ml=" + link);
                    // The calls keep a fixed order: MathML URL, whole test JSON, solutions from
                    // resumeJson, user answers, results, correct answers, then the language
                    // choice.
                    webView.loadUrl("javascript:getMathMLURL('" + link + "')");
                    if (resumeCount == 0) {
                        webView.loadUrl("javascript:getJsonWhole(" + json + ",false)");
                    } else {
                        webView.loadUrl("javascript:getJsonWhole(" + json + ",false)");
                    }

                    webView.loadUrl("javascript:getSolution(" + resumeJson + ")");

                    webView.loadUrl("javascript:getAnsValues(" + JSONObject.quote(answersText) + ")");
                    webView.loadUrl("javascript:getResultantArray('" + corAnsString + "')");
                    webView.loadUrl("javascript:getCorrectArray(" + JSONObject.quote(conAnsString) + ")");
                    webView.loadUrl("javascript:toggleLanguage(" + secondLanguage + ")");


                } catch (Exception exx) {
                }
                // The loading spinner is hidden whether or not the calls above succeeded; their
                // exceptions are dropped.
                loadingProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }
        });

        // Replaces the plain WebChromeClient set above; console messages are consumed and not
        // logged.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cmsg) {
                return true;
            }

            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
            }
        });


        numeratorField = v.findViewById(R.id.numerator);
        fractionLayout = v.findViewById(R.id.fracans);
        denominatorField = v.findViewById(R.id.denominator);
        markQuestionButton = v.findViewById(R.id.mark_question);
        languageToggle = v.findViewById(R.id.language);
        passageButton = v.findViewById(R.id.passageViewButton);
        descriptiveAnswerField = v.findViewById(R.id.descriptiveAns);
        footerLayout = v.findViewById(R.id.footerbuttons);
        answerStatusView = v.findViewById(R.id.answer_status);
        passageButton.setText(Html.fromHtml("<u>Directions/Passage</u>"));
        scribblePadButton = v.findViewById(R.id.scribble_pad);


        // userId must be read before the resume_test queries below and before loadTestContent
        // builds its queries.
        userId = SharedPrefs.getString(getActivity(), "user_id");
        AppUtils.applyFont(getActivity(), passageButton, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALIBRI, 0);
        AppUtils.applyFont(getActivity(), numeratorField, AppUtils.ViewType.EDITTEXT, AppUtils.FontType.CALIBRI, 0);
        AppUtils.applyFont(getActivity(), denominatorField, AppUtils.ViewType.EDITTEXT, AppUtils.FontType.CALIBRI, 0);
        AppUtils.applyFont(getActivity(), descriptiveAnswerField, AppUtils.ViewType.EDITTEXT, AppUtils.FontType.CALIBRI, 0);
        markQuestionButton.setFont(AppUtils.FontType.ICON_FONT, 0);
        scribblePadButton.setFont(AppUtils.FontType.ICON_FONT, 0);
        optionMenuView.setFont(AppUtils.FontType.ICON_FONT, 0);


        // boolFlag selects the timed evaluate mode, and only that mode replaces the action bar
        // with a custom view holding the timer and test name. context comes from onAttach, which
        // runs before this method.
        evaluateMode = getArguments().getBoolean("boolFlag", false);
        if (evaluateMode) {
            final ViewGroup customActionBar = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.actionbar_testplatform, null);
            getActionBarSupport().setDisplayShowHomeEnabled(false);

            getActionBarSupport().setDisplayShowTitleEnabled(false);
            getActionBarSupport().setDisplayHomeAsUpEnabled(true);
            getActionBarSupport().setHomeButtonEnabled(false);
            getActionBarSupport().setDisplayShowCustomEnabled(true);

            Drawable upArrow = ContextCompat.getDrawable(context, R.drawable.back_arrow);

            getActionBarSupport().setHomeAsUpIndicator(upArrow);
            getActionBarSupport().setCustomView(customActionBar);


            timerView = getActionBarSupport().getCustomView().findViewById(R.id.ques_timer);
            timerView.setFont(AppUtils.FontType.BEBAS, 0);

            testNameView = getActionBarSupport().getCustomView().findViewById(R.id.test_name);
            testNameView.setFont(AppUtils.FontType.CALIBRI, 0);
            testNameView.setSelected(true);
        }
        passageButton.setVisibility(View.GONE);
        fractionLayout.setVisibility(View.GONE);
        descriptiveAnswerField.setVisibility(View.GONE);

        backButton.setClickable(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        timeOverDialog = new AlertDialog.Builder(getActivity()).create();
        exitDialog = new AlertDialog.Builder(getActivity()).create();
        AlertDialog questionMarkingDialog = new AlertDialog.Builder(getActivity()).create();

        testId = getArguments().getString("test_id");

        // Resume state for this test and user: the row count and saved time_left decide in
        // loadTestContent whether the timer resumes.
        resumeCount = dbHelper.getCount("resume_test", "test_id like '" + testId + "' AND user_id = '" + userId + "'");
        timeLeftText = dbHelper.getValue("resume_test", "time_left", "test_id = '" + testId + "' AND user_id = '" + userId + "'");
        String[] timeArray = dbHelper.getColumnValues(false, "resume_test", "time", "test_id = '" + testId + "' AND user_id = '" + userId + "'", "id");
        if (timeArray != null) {
            for (int i = 0; i < timeArray.length; i++) {
            }
        }
        if (!evaluateMode) {

            markQuestionButton.setVisibility(View.GONE);

            scribblePadButton.setVisibility(View.GONE);

        } else {

            markQuestionButton.setVisibility(View.VISIBLE);

            scribblePadButton.setVisibility(View.VISIBLE);
        }
        if (evaluateMode) {
            timerView.setText(timeText);

        }
        // In evaluate mode the attempt data comes from the intent and the content loads here;
        // otherwise attemptedResultJson keeps its value so far and the content loads when the
        // TEST_ATTEMPTED reply arrives.
        if (evaluateMode) {
            attemptedResultJson = getActivity().getIntent().getStringExtra("testattempted");
        } else {
            attemptedResultJson.isEmpty();
        }

        if (!attemptedResultJson.isEmpty()) {
            loadTestContent();
        }


    }


    /**
     * Prepares the outer mediaPlayer, which playResponseAudio creates just before executing this
     * task. Playback starts in the prepared callback, which also sets the seek bar range and
     * starts progressUpdater; onPostExecute adds a completion listener that resets everything
     * through stopAudio.
     */
    private class AudioPlaybackTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Runs once a second while audioPlaying: moves the seek bar to the player position, keeps
         * the button icons in their playing state and reposts itself. When audioPlaying is false
         * or mediaPlayer is null it stops reposting, which ends the loop.
         */
        private Runnable progressUpdater = new Runnable() {
            @Override
            public void run() {
                if (audioPlaying) {

                    try {
                        if (seekBar != null && mediaPlayer != null) {
                            seekBar.setProgress(mediaPlayer.getCurrentPosition());
                            if (audioPaused) {
                                showPauseIcon();
                            }
                            if (responseAudioPaused) {
                                showResponsePauseIcon();
                            }
                        }

                        if (mediaPlayer != null) {
                            seekBar.postDelayed(progressUpdater, 1000);
                            syncSeekBar();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        public AudioPlaybackTask() {

        }


        @Override
        protected Boolean doInBackground(String... links) {
            try {

                // Nothing is prepared once the fragment is detached or stopAudio has already
                // released and nulled the player.
                if (isDetached()) {
                    return null;
                }
                if (mediaPlayer == null) {

                    return null;

                }
                mediaPlayer.setDataSource(links[0]);

                // prepareAsync returns at once and the player calls the listener below when ready;
                // an IOException from setDataSource is printed and ends the task.
                mediaPlayer.prepareAsync();

                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                        audioPlaying = true;
                        // The duration in milliseconds becomes the seek bar maximum, in the same
                        // unit as getCurrentPosition used for progress.
                        audioDuration = mediaPlayer.getDuration();

                        if (mediaPlayer != null) {
                            seekBar.setMax(audioDuration);
                            seekBar.postDelayed(progressUpdater, 1000);
                        }
                    }
                });


            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }


        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (isDetached()) {
                return;
            }
            if (mediaPlayer == null) {
                return;
            }
            // On completion the bar is filled to its maximum, then stopAudio releases the player,
            // resets both icons and clears the bar again.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {

                    playbackTask.cancel(true);
                    audioPlaying = false;
                    seekBar.setProgress(seekBar.getMax());
                    stopAudio();
                }
            });

        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
    }


    public void stopAudio() {
        // Works with or without a player: stop and release run only for a live one. Resetting both
        // icons also clears audioPaused and responseAudioPaused, which lets the audio buttons
        // start playback on the next tap. Exceptions are dropped, and the finally block clears the
        // bar and nulls mediaPlayer so the next play builds a new player.
        try {

            if (mediaPlayer != null) {

                mediaPlayer.stop();
                mediaPlayer.release();
                if (playbackTask != null) {
                    audioPlaying = false;
                    playbackTask.cancel(true);
                    seekBar.setProgress(0);
                }
            }
            showPlayIcon();
            showResponsePlayIcon();

        } catch (Exception e) {
        } finally {
            seekBar.setProgress(0);
            mediaPlayer = null;
        }
    }


    protected void checkExternalStorage() {
        // Mounted means readable and writable, mounted read-only means readable only, any other
        // state means neither; ZipDownloadTask needs both before downloading.
        String sdCardState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(sdCardState)) {
            externalStorageWritable = true;
            externalStorageReadable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(sdCardState)) {
            externalStorageReadable = true;
            externalStorageWritable = false;
        } else {
            externalStorageWritable = false;
            externalStorageReadable = false;
        }
    }


    public void showConfirmDialog() {
        // The message depends on the mode: analysis asks to end the review, evaluate asks to
        // evaluate, review mode asks to exit. Yes submits the test unless in review mode, where it
        // only closes the activity. The dialog is shown only in evaluate mode, so in other modes
        // nothing appears.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dailogView = inflater.inflate(R.layout.dialog_view, null);
        View titleView = dailogView.findViewById(R.id.dialog_view_title);
        TextView title = titleView.findViewById(R.id.title);
        CustomTextviews crossIcon = titleView.findViewById(R.id.cross_icon);
        TextView msgView = dailogView.findViewById(R.id.dialog_message);
        Button posBtn = dailogView.findViewById(R.id.dialog_pos_btn);
        Button negBtn = dailogView.findViewById(R.id.dialog_neg_btn);

        titleView.setVisibility(View.GONE);
        negBtn.setText("No");
        if (reviewMode == false) {
            if (evaluateMode == false) {
                String msg = " Want to end reviewing the test analysis?";
                msgView.setText(msg);
            } else if (evaluateMode) {
                String msg = "Want to evaluate this test?";
                msgView.setText(msg);
            }
        } else {
            String msg = "Want to Exit?";
            msgView.setText(msg);

        }
        posBtn.setText("Yes");
        builder.setView(dailogView);
        exitDialog = builder.create();
        exitDialog.setCancelable(false);
        exitDialog.setCanceledOnTouchOutside(false);

        posBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                if (reviewMode == false) {
                    submitTest();
                } else {
                    getActivity().finish();
                }
                reviewMode = false;
            }
        });
        negBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });

        crossIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });


        if (evaluateMode) {
            exitDialog.show();
        }

    }

    public void saveCurrentAnswer() {
        // Stores the typed answer of the current question before confirmation, since the
        // descriptive and fraction fields are not saved anywhere else in this class. Fractions
        // become numerator^denominator, e.g. 3 and 4 give "3^4" and 3 with an empty denominator
        // gives "3^"; only both fields empty count as "u".
        if (!reviewMode) {
            if (answerType == 3) {
                String userAnswer = descriptiveAnswerField.getText().toString();
                if (userAnswer.length() == 0) {
                    userAnswers[currentQuestion] = "u";
                } else {
                    userAnswers[currentQuestion] = userAnswer;
                }

            } else if (answerType == 10) {

                String userAnswerNumerator = numeratorField.getText().toString().trim();
                String userAnswerDenominator = denominatorField.getText().toString().trim();

                String userAnswer = userAnswerNumerator + "^" + userAnswerDenominator;

                if (userAnswerNumerator.length() == 0 && userAnswerDenominator.length() == 0) {
                    userAnswers[currentQuestion] = "u";
                } else {
                    userAnswers[currentQuestion] = userAnswer;
                }
            }
        }
        showConfirmDialog();
    }


    public ActionBar getActionBarSupport() {
        // Requires the host to be an AppCompatActivity; the cast fails otherwise.
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }


    public void loadTestData() {

        // Starts the loading chain. With no_entry_in_database set, the test JSON is fetched first
        // as LOAD_TEST, and showTestAnalysis stores it and then asks for the answers; otherwise
        // only the answers are requested as TEST_ATTEMPTED. The root layout stays hidden until a
        // reply restores it, and offline the no-network image offers a retry.
        if (getActivity() == null) {
            return;
        }

        FragmentActivity activity = getActivity();


        arguments = getArguments();
        AppUtils.getDatabase(activity);
        mainCategoryId = getArguments().getString("main_cat_id");

        if (arguments.getBoolean("no_entry_in_database")) {
            RequestParams params = new RequestParams();
            params.add("test_id", arguments.getString("test_id"));
            params.add("isChallenge", "false");
            params.add("user_id", SharedPrefs.getString(activity, "user_id"));
            params.add("testtaken_id", arguments.getString("ttakenId"));
            params.add("category_id", getArguments().getString("main_cat_id"));
            params.add("sol_required", "0");

            if (NetworkChecker.getInstance(activity).isConnected()) {
                testFetchTask = new ApiRequestTask(activity, AppUtils.getBaseUrl(activity) + "/app/exam_prep_app_upgraded/exam_prep.php/test_json",
                        params, AppUtils.RequestType.LOAD_TEST, this);
                rootLayout.setVisibility(View.GONE);
                AppUtils.showProgressDialog(getActivity(), testFetchTask, "Loading..", false, false);
                noNetworkView.setVisibility(View.GONE);
                subscribedLayout.setVisibility(View.GONE);
                testFetchTask.execute();

            } else {
                rootLayout.setVisibility(View.GONE);
                noNetworkView.setVisibility(View.VISIBLE);
                subscribedLayout.setVisibility(View.GONE);
            }

        } else {

            try {

                RequestParams params = new RequestParams();
                params.add("ttakenid", arguments.getString("ttakenId"));
                params.add("question_wise", "analysis");
                params.add("sol_required", "1");
                if (NetworkChecker.getInstance(activity).isConnected()) {
                    analysisFetchTask = new ApiRequestTask(activity, AppUtils.getBaseUrl(activity) + "/app/exam_prep_app_upgraded/exam_prep.php/get_user_answers", params, AppUtils.RequestType.TEST_ATTEMPTED, this);
                    rootLayout.setVisibility(View.GONE);
                    AppUtils.showProgressDialog(getActivity(), analysisFetchTask, "Loading..", false, false);
                    noNetworkView.setVisibility(View.GONE);
                    analysisFetchTask.execute();
                } else {
                    subscribedLayout.setVisibility(View.GONE);
                    rootLayout.setVisibility(View.GONE);
                    noNetworkView.setVisibility(View.VISIBLE);
                    subscribedLayout.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void dismissReportDialog() {
        // The field is nulled in finally even if dismiss throws, so the next showReportDialog
        // builds a fresh dialog.
        try {
            if (reportDialog != null && reportDialog.isShowing())
                reportDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            reportDialog = null;
        }
    }


    public void playResponseAudio(String responseAudio) {
        // Current playback is stopped first, then a new player is made for the music stream and
        // the link, rewritten by replaceAssetPaths, is prepared by AudioPlaybackTask. Offline the
        // new player stays unprepared and only a snackbar shows; errors are dropped.
        try {
            stopAudio();
            String link = replaceAssetPaths(responseAudio);
            seekBar.setVisibility(View.VISIBLE);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            if (NetworkChecker.getInstance(getActivity()).isConnected()) {


                playbackTask = new AudioPlaybackTask();
                playbackTask.execute(link);
            } else {
                AppUtils.showSnackbar(rootLayout, "To Resume PTE tests good internet connection is required.");
            }
        } catch (Exception exp) {
        }
    }

    public void toggleFlag() {
        // Flips the flag of the current global question; the button turns red when flagged and
        // white when not, and the options menu is invalidated so it is rebuilt.
        if (flaggedQuestions[currentQuestion] == false) {
            flaggedQuestions[currentQuestion] = true;
            AppUtils.showToast(getActivity(), "Question Flagged");
            markQuestionButton.setTextColor(ContextCompat.getColor(context, R.color.red));
        } else {
            flaggedQuestions[currentQuestion] = false;
            AppUtils.showToast(getActivity(), "Question Unflagged");
            markQuestionButton.setTextColor(ContextCompat.getColor(context, R.color.white));
        }
        ((AppCompatActivity) getActivity()).supportInvalidateOptionsMenu();
    }

    public void showPassageDialog(String strHtml, String title) {
        // Shows HTML in a throwaway WebView after replaceAssetPaths has pointed its media at local
        // files. An empty title becomes the passage label with the 1-based number, e.g.
        // currentQuestion 4 gives "Passage for Question No. 5".
        String link = replaceAssetPaths(strHtml);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        passageWebView = new WebView(getActivity());
        passageWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        passageWebView.setLongClickable(false);
        builder.setView(passageWebView);
        passageWebView.getSettings().setBuiltInZoomControls(true);


        String qStr = link + "<br/>";
        passageWebView.loadDataWithBaseURL("",
                qStr, "text/html", null, "");
        builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builder.create();
        if (title.isEmpty()) {
            title = "Passage for Question No. " + questionNumbers[currentQuestion];
        }
        dialog.setTitle(title);
        dialog.show();
    }


    protected void loadSectionData(int sectionNum) {
        // Rewrites the shared section fields (time, correct and incorrect marks, question count
        // and question array) from the given section's JSON. Callers read these fields right
        // after, so they describe the last section loaded, not necessarily currentSection. A
        // failure is printed and the fields keep the previous section's values.
        try {
            JSONObject obj = sectionsArray.getJSONObject(sectionNum);
            if (sectionNum < sectionCount) {
                String sectionName = obj.getString("name");
                sectionTimeSec = obj.getLong("time_sec");
                int sectionNo1 = obj.getInt("section_no");
                correctMarks = obj.getDouble("correct");
                incorrectMarks = obj.getDouble("incorrect");
                String sectionTime = AppUtils.formatTime(sectionTimeSec * 1000);
                questionsPerSection = obj.getInt("questions");
                questionArray = obj.getJSONArray("question_array");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void openSection(final int sectionNumber) {
        // Prepares the question list panel for a section chosen from the page. Whatever
        // evaluateMode set, the two GONE calls after that check leave the panel's submit and
        // cancel buttons hidden.
        sectionChangeCount++;

        sectionDetailView.setVisibility(View.GONE);
        currentSection = sectionNumber;
        int count = getSectionQuestionOffset(sectionNumber);
        int qc = 0;
        try {
            JSONObject obj = sectionsArray.getJSONObject(sectionNumber);
            if (currentSection < sectionCount) {
                qc = obj.getInt("questions");
            } else {
                qc = questionsPerSection;
            }
        } catch (Exception e) {
        }

        int[] questionNumbers = new int[qc];
        for (int k = 0; k < qc; k++) {
            count++;
            questionNumbers[k] = count;
        }

        View questionListDialog = questionListView.findViewById(R.id.list_dialog_title);
        CustomTextviews title = questionListDialog.findViewById(R.id.dialog_title_text);
        CustomTextviews crossIcon = questionListDialog.findViewById(R.id.cross_icon);

        title.setFont(AppUtils.FontType.CALIBRI, 0);
        crossIcon.setFont(AppUtils.FontType.ICON_FONT, 0);
        Button submit = questionListView.findViewById(R.id.dialog_list_submit);
        Button cancel = questionListView.findViewById(R.id.dialog_list_cancel);

        AppUtils.applyFont(getActivity(), submit, AppUtils.ViewType.BUTTON, AppUtils.FontType.CALIBRI, 0);
        AppUtils.applyFont(getActivity(), cancel, AppUtils.ViewType.BUTTON, AppUtils.FontType.CALIBRI, 0);
        submit.setText("Finish");
        if (evaluateMode) {
            submit.setVisibility(View.VISIBLE);
            cancel.setVisibility(View.VISIBLE);
        }
        cancel.setText("Close");
        cancel.setVisibility(View.GONE);
        submit.setVisibility(View.GONE);
        ListView dialogList = questionListView.findViewById(R.id.dialog_list);
        title.setText("Select Question");
        title.setOnClickListener(this);

        ArrayList<QuestionItem> listItems = buildQuestionList(currentSection);
        dialogList.setAdapter(new ItemListAdapter(getActivity(), listItems));
        dialogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int questionPosition, long id) {
                slideFooterDown();
                stopAudio();
                currentSection = sectionNumber;
                // Page counters are updated in a fixed order: section, answer index, in-section
                // index, then the question itself is shown.
                webView.loadUrl("javascript:updateSectionCounter(" + currentSection + ")");
                webView.loadUrl("javascript:questionInSection(" + currentSection + ")");
                showingQuestionList = true;

                inSectionQuestion = questionPosition;
                // Global index from the section offset plus the tapped position, e.g. offset 10
                // and position 3 give 13.
                currentQuestion = getSectionQuestionOffset(currentSection) + inSectionQuestion;

                webView.loadUrl("javascript:updateAnsCounter(" + currentQuestion + ")");
                backButton.setEnabled(true);
                webView.loadUrl("javascript:updateInSectionCounter(" + inSectionQuestion + ")");
                webView.loadUrl("javascript:questionView(" + currentSection + "," + inSectionQuestion + ")");
            }
        });

        crossIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slideFooterDown();
                showingQuestionList = true;
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCurrentAnswer();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slideFooterDown();
                showingQuestionList = true;
            }
        });

    }


    public String replaceAssetPaths(String link) {
        link = link.replace("\\\"", "\"");
        link = link.replace("\\'", "'");
        link = link.replace("\\'", "'");
        link = link.replace("/onlinetest/onlinetest", "/onlinetest");
        link = link.replace("/onlinetest/../..", "/onlinetest");
        link = link.replace("src=/", "src=file://" + AppUtils.getContentDir(getActivity()));
        link = link.replace("src=http://www.testportal.example/", "src=file://" + AppUtils.getContentDir(getActivity()));
        link = link.replace("http://testportal.example/", "file://" + AppUtils.getContentDir(getActivity()));
        link = link.replace("src=/", "src=file://" + AppUtils.getContentDir(getActivity()));
        link = link.replace("src=\"/", "src=\"file://" + AppUtils.getContentDir(getActivity()));
        return link;
    }

    public void onQuestionChanged(int section, int count) {
        // In evaluate mode with no page loaded yet, analysis.html is loaded instead and its
        // onPageFinished pushes the data; otherwise the page is told to show the given section and
        // in-section index.
        webView.loadUrl(evaluateMode && webView.getUrl() == null ? "file:///android_asset/analysis.html" : "javascript:questionView(" + section + "," + count + ")");
    }


    /**
     * Sets context, the progress dialog used by ZipDownloadTask and the download directory before
     * onViewCreated, which depends on context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.progressDialog = new ProgressDialog(context);
        this.downloadDir = AppUtils.getContentDir(context);
    }

    public TestAnalysisFragment() {
        // Fragments are created through this no-argument constructor; it sets the mode flags and
        // counters to their starting values.
        AppUtils.init();
        inSectionQuestion = 0;
        testLoaded = 0;
        sectionChangeCount = 0;
        resumeCount = 0;
        reviewMode = false;
        evaluateMode = false;
        restoringState = true;
        secondLanguage = false;
        noEntryInDatabase = false;
        attemptedResultJson = "";
        externalStorageReadable = false;
        externalStorageWritable = false;
        audioDuration = 0;
        audioPlaying = false;
        tooltipShown = false;

    }


    public void submitTest() {
        try {

            // Scores locally: an answer is correct when it equals the decoded correct answer
            // ignoring case and neither is "u", adding that question's correct marks; any other
            // given answer is wrong and subtracts its incorrect marks; "u" leaves the result
            // unchanged. e.g. correct mark 1 and incorrect mark 0.25 with 3 right, 2 wrong and 1
            // blank give 3 - 0.5 = 2.5.
            correctCount = 0;
            score = 0;
            attemptedCount = 0;
            for (int i = 0; i < totalQuestions; i++) {
                if (userAnswers[i] != null && !(userAnswers[i].equalsIgnoreCase("u"))) {
                    attemptedCount++;
                }
                if (userAnswers[i].equalsIgnoreCase(correctAnswers[i]) && !correctAnswers[i].equalsIgnoreCase("u") && !userAnswers[i].equalsIgnoreCase("u")) {
                    correctCount++;
                    questionResults[i] = 1;
                    score += correctMarks2[i];
                } else if (!userAnswers[i].equalsIgnoreCase("u") && !userAnswers[i].equalsIgnoreCase(correctAnswers[i])) {

                    questionResults[i] = 2;
                    score -= incorrectMarks2[i];

                }

            }

            // The timer is cancelled so its onFinish cannot call submitTest a second time.
            if (questionTimer != null) {
                questionTimer.cancel();
            }
            String ttakenId = "0";
            String dtFlag = "N";


            // With attempt data and no_entry_in_database, the total, score, attempt id and stamp
            // time come from the intent instead of local scoring and DTflag becomes Y; without
            // attempt data only the attempt id comes from the intent; otherwise ttakenId stays
            // "0".
            if (!attemptedResultJson.equalsIgnoreCase("")) {
                noEntryInDatabase = getActivity().getIntent().getExtras().getBoolean("no_entry_in_database");
                if (noEntryInDatabase) {
                    totalScore = (int) getActivity().getIntent().getExtras().getDouble("tot_score");
                    score = (float) getActivity().getIntent().getExtras().getDouble("score");
                    ttakenId = getActivity().getIntent().getExtras().getString("ttakenId");
                    stampTime = getActivity().getIntent().getExtras().getString("stamptime");

                    dtFlag = "Y";
                }
            } else {
                ttakenId = getActivity().getIntent().getExtras().getString("ttakenId");
            }


            // test_info gets at most one row per test and user; an existing row is left as it is.
            int count = dbHelper.getCount("test_info", "test_id like '" + testId + "' AND user_id = '" + userId + "'");
            if (count <= 0) {

                ContentValues contentValues = new ContentValues();
                contentValues.put("user_id", userId);
                contentValues.put("testxmlid", 6574);
                contentValues.put("test_id", testId);
                contentValues.put("test_name", testName);
                contentValues.put("totalsections", sectionCount);
                contentValues.put("totalquestions", totalQuestions);
                contentValues.put("totalscore", totalScore);
                contentValues.put("attempted", attemptedCount);
                contentValues.put("correct", correctCount);
                contentValues.put("score", score);
                contentValues.put("test_type", 1);
                contentValues.put("stamptime", stampTime);
                contentValues.put("test_attempted", "Y");
                contentValues.put("ttakenId", ttakenId);
                contentValues.put("DTflag", dtFlag);

                dbHelper.insert("test_info", contentValues);
            }


            // test_details rows are written only when none exist yet, one per question in global
            // order, with its 1-based section number and the seconds spent on it.
            int count1 = dbHelper.getCount("test_details", "test_id like '" + testId + "' AND user_id = '" + userId + "'");


            if (count1 <= 0) {
                for (int i = 0; i < totalQuestions; i++) {

                    int result = questionResults[i];
                    String quesType = questionTypes[i];
                    String quesId = questionIds[i];
                    String ansGiven = userAnswers[i];
                    int sectionNo = questionIndexes[i];
                    int time = timePerQuestion[i];

                    String correctAns = correctAnswers[i];

                    dbHelper.insertTestDetails(userId, testId, sectionNo, quesType, quesId, ansGiven,
                            correctAns, result, time);
                }

            }

            // Every detail row of this test and user is then marked with DTflag Y.
            ContentValues cv = new ContentValues();
            cv.put("DTflag", "Y");
            dbHelper.update("test_details", cv, "test_id = '" + testId + "' AND user_id = '" + userId + "'", null);

            // Online, BackgroundUploading is queued as work; offline nothing is queued here.
            if (NetworkChecker.getInstance(getActivity()).isConnected()) {
                Intent obj = new Intent(getActivity(), BackgroundUploading.class);
                BackgroundUploading.enqueueWork(getActivity(), obj);
            }
            // finish only schedules closing, so the activity can still start GeneralAnalysis
            // below; the sectional view is requested only for tests with more than one section.
            getActivity().finish();
            Intent obj = new Intent(getActivity(), GeneralAnalysis.class);
            if (sectionCount > 1) {
                obj.putExtra("show_sectional_analysis", true);
            } else {
                obj.putExtra("show_sectional_analysis", false);
            }
            obj.putExtra("test_id", testId);
            obj.putExtra("main_cat_id", SharedPrefs.getString(getActivity(), "main_cat_id"));
            obj.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            obj.putExtra("test_name", testName);

            SimpleDateFormat dt = new SimpleDateFormat("MMM-dd,yyyy");
            obj.putExtra("date", dt.format(new Date()));
            startActivity(obj);

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public void decodeAnswers() {
        // Fills correctAnswers in the same global order as the other arrays by walking the
        // sections and their question arrays; each answer field is Base64 text decoded as UTF-8,
        // and a failure is printed before the loop moves on.
        try {
            String answer = "";
            int index = 0;
            for (int i = 0; i < sectionsArray.length(); i++) {

                JSONArray questionsArray = sectionsArray.getJSONObject(i).getJSONArray("question_array");
                for (int j = 0; j < questionsArray.length(); j++) {
                    try {
                        byte[] data = Base64.decode(questionsArray.getJSONObject(j).getString("answer"), Base64.DEFAULT);
                        answer = new String(data, "UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    correctAnswers[index] = answer;
                    index++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps secondLanguage in step with the toggle so onPageFinished sends the same choice after
     * any reload.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        secondLanguage = checked;
        webView.loadUrl("javascript:toggleLanguage(" + secondLanguage + ")");
    }

    @Override
    public void onClick(View v) {
        // The current section is reloaded first so the shared section fields match currentSection
        // whatever handler runs, since buildSectionList and getSectionQuestionOffset leave other
        // sections loaded.
        loadSectionData(currentSection);

        switch (v.getId()) {
            case R.id.back:
                stopAudio();
                webView.loadUrl("javascript:back()");
                AppUtils.hideKeyboard(getActivity());
                // After a section was opened through openSection, the first back or next slides
                // the footer down again and resets the counter.
                if (sectionChangeCount > 0) {
                    slideFooterDown();
                    showingQuestionList = true;
                    sectionChangeCount = 0;
                }
                break;

            case R.id.mark_as_correct_help:
                Log.e("marks as correct help", "help icon");
                ToolTipHelper.removeAll(getActivity());
                // The tooltip shows at most once per three-second window: tooltipShown blocks
                // repeats and the delayed runnable below clears it after 3000 ms, the same span as
                // the close policy.
                if (!tooltipShown) {
                    ToolTipHelper.ToolTipBuilder builder = new ToolTipHelper.ToolTipBuilder(101);
                    builder.setAnchor(markAsCorrectHelp, ToolTipHelper.ToolTipGravity.BOTTOM);
                    ToolTipHelper.ToolTipOptions options = new ToolTipHelper.ToolTipOptions();
                    options.setInsideTouch(true, false);
                    options.setOutsideTouch(true, false);
                    builder.setClosePolicy(options, 3000);
                    builder.setActivateDelay(800);
                    builder.setShowDelay(300);
                    builder.setText("If your answer conveys the same meaning, you can mark it as correct.");
                    builder.setStyle(R.style.ToolTipLayoutCustomStyle);
                    builder.setArrow(true);
                    builder.setOverlay(true);
                    builder.setAnimation(ToolTipHelper.ToolTipAnimation.DEFAULT);
                    builder.build();
                    ToolTipHelper.make(getActivity(), builder).show();
                    tooltipShown = true;
                }


                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tooltipShown = false;
                    }
                }, 3000);

                break;


            case R.id.next:
                stopAudio();
                if (sectionChangeCount > 0) {
                    slideFooterDown();
                    showingQuestionList = true;
                    sectionChangeCount = 0;
                }
                backButton.setEnabled(true);
                webView.loadUrl("javascript:next()");
                AppUtils.hideKeyboard(getActivity());
                break;


            case R.id.passageViewButton:
                // Posted to the UI thread's queue, so the JavaScript call runs after events
                // already waiting there.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:showPassage()");
                    }
                });
                break;

            case R.id.que_audio:
                // audioPaused is true while question audio plays, so the first tap starts
                // playResponseAudio and shows the pause icon, and the next tap stops it, after
                // which stopAudio clears the flag. An empty audioAnswerUrl with nothing playing
                // does nothing.
                if (!audioAnswerUrl.isEmpty() && !audioPaused) {
                    stopAudio();
                    playResponseAudio(audioAnswerUrl);
                    audioPaused = true;
                    showPauseIcon();
                } else if (audioPaused) {
                    stopAudio();
                }
                break;


            case R.id.your_response:
                // Same toggle for the recorded response using responseAudioPaused; progressUpdater
                // sets the pause icon once playback runs.
                if (!responseAudioUrl.isEmpty() && !responseAudioPaused) {
                    stopAudio();
                    playResponseAudio(responseAudioUrl);
                    responseAudioPaused = true;
                } else if (responseAudioPaused) {
                    stopAudio();
                }
                break;

            case R.id.report_error:
                AppUtils.log(AppUtils.LogLevel.e, "reportQuestionQuery", " quesid=" + questionId);
                showReportDialog();
                break;


            case R.id.suggested_answer:
                if (!suggestedAnswerText.isEmpty()) {
                    showPassageDialog(suggestedAnswerText, "Suggested Answer");
                }
                break;

            case R.id.optionmenu:
                AppUtils.hideKeyboard(getActivity());
                // Multi-section tests let the page drive the section choice through sectionTrack;
                // a single-section test toggles the footer here and asks for the questions of
                // section 0.
                if (sectionCount > 1) {
                    webView.loadUrl("javascript:sectionTrack()");
                } else {
                    if (showingQuestionList) {
                        slideFooterUp();
                        showingQuestionList = false;
                    } else {
                        slideFooterDown();
                        showingQuestionList = true;

                    }
                    webView.loadUrl("javascript:questionTrack(" + "0" + ")");
                }
                break;

            case R.id.mark_as_correct:
                // Removes any tooltip and resets its flag so help can show again at once.
                tooltipShown = false;


                ToolTipHelper.removeAll(getActivity());
                Log.e("marks as correct", "ttaken=" + arguments.getString("ttakenId") + " q_id=" + questionId + " category=" + getArguments().getString("main_cat_id"));
                markAnswerCorrect();
                break;

            // Retrying from the no-network screen restarts the whole loading chain.
            case R.id.no_network:
                loadTestData();
                break;


            case R.id.scribble_pad:
                AppUtils.hideKeyboard(getActivity());
                TestPlatform testPlatform = (TestPlatform) getActivity();
                testPlatform.showScribblePad();
                break;

            case R.id.mark_question:
                toggleFlag();
                break;


        }
    }


    /**
     * Downloads the test media zip from zipLink into the content directory, then unpacks it on a
     * plain thread. An empty result means failure, from missing storage or an exception, which
     * also sets downloadFailed; a small JSON message means success.
     */
    class ZipDownloadTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... sUrl) {

            try {
                checkExternalStorage();
                if (!(externalStorageReadable && externalStorageWritable)) {
                    downloadFailed = true;
                    return "";
                }

                long total = 0;
                URL url = new URL(zipLink);
                // Content length comes from a separate connection and is used only for the
                // percentage, e.g. 2048 of 8192 bytes gives 25.
                int lenghtOfFile = url.openConnection().getContentLength();

                InputStream input = new BufferedInputStream(url.openStream());
                String[] zipName = zipLink.split("/");
                String fileName = zipName[zipName.length - 1];

                // When the last path segment is a zip name, zipLink is replaced by that bare name
                // so onPostExecute can join it to downloadDir to find the saved file.
                if (fileName.contains(".zip")) {
                    zipLink = fileName;
                    zipFileName = fileName;
                }

                File rootDir = new File(downloadDir);
                if (!rootDir.isDirectory()) {
                    rootDir.mkdirs();
                }
                // try-with-resources closes both the input and the output stream; data is copied
                // in 4 KiB chunks.
                try (input; OutputStream output = new FileOutputStream(downloadDir + fileName)) {

                    byte data[] = new byte[4096];

                    int count;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        publishProgress((int) (total * 100 / lenghtOfFile));
                        output.write(data, 0, count);
                    }

                    output.flush();
                }

                JSONObject obj = new JSONObject();
                obj.put("message", "success");
                return obj.toString();

            } catch (Exception e) {
                downloadFailed = true;
                e.printStackTrace();
            }
            return "";
        }


        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

            // Progress from publishProgress moves the horizontal bar configured in onPreExecute.
            progressDialog.setProgress(progress[0]);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage("Caching images");
            progressDialog.setCancelable(false);

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The dialog is dismissed in every outcome; on failure nothing is unpacked.
            progressDialog.dismiss();
            if (result.isEmpty()) {
                return;
            }

            final String zipFileLocation = downloadDir + zipLink;
            final String targetDir = downloadDir;

            // Unzipping runs on its own thread so the main thread is not blocked while files are
            // written.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ZipExtractor zipTool = new ZipExtractor(zipFileLocation, targetDir);
                    zipTool.unzip();
                }
            }).start();
        }
    }


    /**
     * dbHelper is created here because onViewCreated queries it before any other setup.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restoringState = true;
        dbHelper = AppUtils.getDatabase(getActivity());
    }


    public void saveResumeState(int currentQuestion) {
        // Writes one resume_test row per question, updating the row for that test, question and
        // user when it exists and inserting otherwise, so repeated calls add no duplicates. Only
        // evaluate mode saves. It runs on every timer tick and issues a count query per question
        // each time, e.g. 100 questions mean 100 lookups a second.
        try {

            if (restoringState && evaluateMode) {
                ContentValues cv = new ContentValues();
                for (int i = 0; i < totalQuestions; i++) {

                    int count = dbHelper.getCount("resume_test", "test_id like '" + testId + "' and question_id like '" + questionIds[i] + "' AND user_id = '" + userId + "'");

                    if (count > 0) {
                        cv = new ContentValues();
                        cv.put("answer_given", userAnswers[i]);
                        cv.put("time", timePerQuestion[i]);
                        cv.put("time_left", "" + timeLeft);

                        dbHelper.updateRows("resume_test", cv, "test_id like '" + testId + "' and question_id like '" + questionIds[i] + "' AND user_id = '" + userId + "'", null);


                    } else {
                        cv = new ContentValues();
                        cv.put("user_id", userId);
                        cv.put("test_id", testId);
                        cv.put("question_id", questionIds[i]);
                        cv.put("answer_given", userAnswers[i]);
                        cv.put("time", timePerQuestion[i]);
                        cv.put("time_left", "" + timeLeft);
                        dbHelper.insert("resume_test", cv);
                    }
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void showSectionDialog() {
        // Lists sections with their attempted counts from buildSectionList. Choosing one closes
        // the dialog, asks the page for that section's questions and slides the footer up; the
        // cancel button closes the whole activity, not only the dialog. Submit and cancel are made
        // visible in evaluate mode.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        View dailogView = inflater.inflate(R.layout.list_dialog_view, null);
        View title = dailogView.findViewById(R.id.list_dialog_title);
        TextView dialogTitle = title.findViewById(R.id.dialog_title_text);
        CustomTextviews crossIcon = title.findViewById(R.id.cross_icon);
        crossIcon.setFont(AppUtils.FontType.ICON_FONT, 0);

        ListView dialogList = dailogView.findViewById(R.id.dialog_list);
        Button btnSubmit = dailogView.findViewById(R.id.dialog_list_submit);
        Button btnCancel = dailogView.findViewById(R.id.dialog_list_cancel);

        btnSubmit.setText("Finish");
        if (evaluateMode) {
            btnSubmit.setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.VISIBLE);
        }

        builder.setView(dailogView);
        sectionDialog = builder.create();
        dialogTitle.setText("Select Section");
        dialogTitle.setOnClickListener(this);
        ArrayList<QuestionItem> listItems = buildSectionList();
        dialogList.setAdapter(new ItemListAdapter(getActivity(), listItems));
        dialogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int sectionNumber, long id) {
                sectionDialog.dismiss();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:questionTrack(" + sectionNumber + ")");
                        slideFooterUp();
                        showingQuestionList = false;
                    }
                });
            }
        });


        crossIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sectionDialog.dismiss();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        sectionDialog.show();

    }


    void applyFontSize() {
        // Maps the stored index to a base font size and a text zoom: 0 gives 50%, 1 gives 75%, 2
        // gives 100% and 3 gives 150%. Any other value leaves the WebView settings unchanged.
        int fontPosition = SharedPrefs.getInt(getActivity(), "selected_font");

        switch (fontPosition) {
            case 0:
                webView.getSettings().setDefaultFontSize((int) getResources().getDimension(R.dimen.very_small_size));
                webView.getSettings().setTextZoom(50);
                break;

            case 1:
                webView.getSettings().setDefaultFontSize((int) getResources().getDimension(R.dimen.small_size));
                webView.getSettings().setTextZoom(75);
                break;

            case 2:
                webView.getSettings().setDefaultFontSize((int) getResources().getDimension(R.dimen.normal_size));
                webView.getSettings().setTextZoom(100);
                break;
            case 3:
                webView.getSettings().setDefaultFontSize((int) getResources().getDimension(R.dimen.large_size));
                webView.getSettings().setTextZoom(150);
                break;
        }


    }

    /**
     * Review mode gets no menu; analysis mode gets the font menu and evaluate mode the test menu,
     * whose items onOptionsItemSelected handles.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (!reviewMode) {
            if (!evaluateMode) {
                inflater.inflate(R.menu.font_menu, menu);
            } else {
                inflater.inflate(R.menu.testviewmenu, menu);
            }
        }
    }

    public void showPauseIcon() {
        // Icon and flag change together: the pause icon means audioPaused is true, which the
        // que_audio handler reads as playing.
        audioButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.pause, 0);
        audioPaused = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.testnew_analysis, container, false);
    }

    public void showPlayIcon() {
        // Called from stopAudio, so every stop re-arms the question audio toggle.
        audioButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.play, 0);
        audioPaused = false;
    }

    /**
     * Dismisses a still-open report dialog so it does not outlive the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissReportDialog();
    }

    public void showResponsePauseIcon() {
        // Pause icon with responseAudioPaused true, read by the your_response handler as playing.
        yourResponseButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.pause, 0);
        responseAudioPaused = true;
    }

    public void showResponsePlayIcon() {
        // Called from stopAudio, so every stop re-arms the response audio toggle.
        yourResponseButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.play, 0);
        responseAudioPaused = false;
    }

    public int getSectionQuestionOffset(int section) {
        // Returns how many questions come before the section by subtracting every section from it
        // to the last from the total; e.g. sections of 10, 15 and 20 (total 45) give 45 - 20 - 15
        // = 10 for section 1. The loop loads each of those sections and ends on the requested one,
        // so its data is what stays loaded. A section at or past sectionCount returns
        // totalQuestions.
        int offset = totalQuestions;
        int laterSection = sectionCount - 1;

        while (laterSection >= section) {
            loadSectionData(laterSection);
            offset -= questionsPerSection;
            laterSection--;

        }
        return offset;
    }
}
