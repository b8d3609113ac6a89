/*
 * Exposes methods to JavaScript in the quiz page's WebView so the page can drive the native
 * TestAnalysisFragment around it. WebView calls these methods on a background thread, so methods
 * that touch views post their work with runOnUiThread. The answer-recording methods instead write
 * the fragment's arrays directly on the calling thread. Those methods index userAnswers,
 * correctAnswers and questionResults by the fragment's currentQuestion, which saveInDB also sets,
 * and then call saveResumeState to persist progress. Beyond the fragment reference, the bridge
 * keeps only the last toast and the last descriptive text.
 */
package com.velneLix.android.mastersClassroom.bridge;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.velneLix.android.mastersClassroom.R;
import com.velneLix.android.mastersClassroom.analytics.TestAnalysisFragment;
import com.velneLix.android.mastersClassroom.utils.AppUtils;
import com.velneLix.android.mastersClassroom.utils.SharedPrefs;

public class JsBridge {

    Context context;
    /**
     * Keeps the toast currently on screen so that the next showToast can cancel it before showing
     * a new one.
     */
    Toast toast;
    /**
     * Set by hideComponents to the descriptive field's text just before the field is hidden.
     */
    String lastText;
    TestAnalysisFragment quiz;

    public JsBridge(Context context, TestAnalysisFragment testAnalysisFragment) {
        this.context = context;
        quiz = testAnalysisFragment;
    }

    @JavascriptInterface
    public void enableDisableNextButton(final boolean enable) {
        quiz.requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                quiz.nextButton.setEnabled(enable);
                quiz.nextButton.setClickable(enable);
                // A darker grey marks the button as enabled and a lighter grey as disabled, so the
                // look follows the enabled state.
                quiz.nextButton.setTextColor(Color.parseColor(enable ? "#444444" : "#c1c1c1"));
            }
        });
    }

    @JavascriptInterface
    public void enableDisableBackButton(final boolean enable) {
        quiz.requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                quiz.backButton.setEnabled(enable);
            }
        });
    }

    @JavascriptInterface
    public void showToast(String message) {
        // Cancelling first means rapid calls replace the message instead of queueing several long
        // toasts one after another.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @JavascriptInterface
    public void finishInBetween() {
        // The isShowing check stops a second confirm dialog from stacking on one that is already
        // open.
        if (!quiz.exitDialog.isShowing()) {
            quiz.showConfirmDialog();
        }
    }

    @JavascriptInterface
    public void insertAns(String str) {
        // Stores the raw string for the current question without scoring it, unlike
        // setSelectedOption and setCheckedOption.
        quiz.userAnswers[quiz.currentQuestion] = str;
        quiz.saveResumeState(quiz.currentQuestion);
    }

    @JavascriptInterface
    public void finish() {
        quiz.requireActivity().finish();
    }

    @JavascriptInterface
    public void closeTest(String message) {
        // The listener finishes the activity, so dismissing the dialog through that click ends the
        // test screen.
        AppUtils.showAlertDialog(quiz.requireActivity(), "", message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quiz.requireActivity().finish();
            }
        }, 0);
    }

    @JavascriptInterface
    public void scroll() {
        quiz.requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                quiz.webView.scrollTo(0, 0);
            }
        });
    }

    @JavascriptInterface
    public void setSelectedOptionsAndMarkQue(String[] userAnswers, boolean[] flaggedAnswers) {
        // Replaces the fragment's arrays with the ones from the page, so later writes through
        // currentQuestion go into these new arrays.
        quiz.userAnswers = userAnswers;
        quiz.flaggedQuestions = flaggedAnswers;
    }

    @JavascriptInterface
    public void setQuesMark(final boolean mark) {
        log("called setQuesMark" + mark);
        quiz.requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Red marks the question as flagged; white shows it as not flagged.
                quiz.markQuestionButton.setTextColor(mark ? ContextCompat.getColor(context, R.color.red) :
                        ContextCompat.getColor(context, R.color.white));
            }
        });
    }

    @JavascriptInterface
    public String timeCalculate(long time) {
        // Returns the formatted text straight back to the JavaScript caller, which receives it as
        // the call's result.
        return AppUtils.formatTime(time);
    }

    @JavascriptInterface
    public void hideComponents() {
        quiz.requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The text is saved before hiding so what the user typed in the descriptive field
                // is kept in lastText.
                if (quiz.descriptiveAnswerField.getVisibility() == View.VISIBLE) {
                    lastText = quiz.descriptiveAnswerField.getText().toString();
                    quiz.descriptiveAnswerField.setVisibility(View.GONE);
                }
                if (quiz.fractionLayout.getVisibility() == View.VISIBLE) {
                    quiz.fractionLayout.setVisibility(View.GONE);
                }
                if (quiz.passageButton.getVisibility() == View.VISIBLE) {
                    quiz.passageButton.setVisibility(View.GONE);
                }
            }
        });
    }

    @JavascriptInterface
    public void showPassageTextField() {
        quiz.requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                quiz.passageButton.setVisibility(View.VISIBLE);
            }
        });
    }

    @JavascriptInterface
    public void showPassageDialog(final String html, final String title) {
        quiz.requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                quiz.showPassageDialog(html, title);
            }
        });
    }

    @JavascriptInterface
    public void setupFractionQue() {
        quiz.requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                quiz.fractionLayout.setVisibility(View.VISIBLE);
                quiz.numeratorField.setEnabled(true);
                quiz.denominatorField.setEnabled(true);
            }
        });
    }

    @JavascriptInterface
    public void setQueText(final String template) {
        quiz.requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                quiz.questionText.setText(template);
            }
        });
    }

    @JavascriptInterface
    public void setNextButtonText(String text) {
        final String nextText = text;
        quiz.requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The comparison ignores case, so a request such as "NEXT" while the button shows
                // "Next" leaves the text unchanged.
                String getButtonCurrentText = quiz.nextButton.getText().toString();
                if (!getButtonCurrentText.equalsIgnoreCase(nextText)) {
                    quiz.nextButton.setText(nextText);
                }
            }
        });
    }

    @JavascriptInterface
    public String getexternalPath() {
        return AppUtils.getExternalPath(quiz.requireActivity());
    }

    @JavascriptInterface
    public void audioUrls(final String audioAnswerUrl,final String responseAudioUrl, final String suggestedAnswerText) {
        quiz.requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A blank or whitespace-only argument skips its branch, which leaves that button's
                // stored value and visibility as they were.
                if (audioAnswerUrl.trim().length() != 0) {
                    quiz.audioAnswerUrl = audioAnswerUrl;
                    quiz.audioButton.setVisibility(View.VISIBLE);
                }
                if (responseAudioUrl.trim().length() != 0) {
                    quiz.responseAudioUrl = responseAudioUrl;
                    quiz.yourResponseButton.setVisibility(View.VISIBLE);
                }
                if (suggestedAnswerText.trim().length() != 0) {
                    quiz.suggestedAnswerText = suggestedAnswerText;
                    quiz.suggestedAnswerButton.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    @JavascriptInterface
    public void hideButtonsAudio() {
        quiz.requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (quiz.audioButton != null) {
                    quiz.audioButton.setVisibility(View.GONE);
                }
                if (quiz.yourResponseButton != null) {
                    quiz.yourResponseButton.setVisibility(View.GONE);
                }
                if (quiz.suggestedAnswerButton != null) {
                    quiz.suggestedAnswerButton.setVisibility(View.GONE);
                }
                if (quiz.passageButton.getVisibility() == View.VISIBLE) {
                    quiz.passageButton.setVisibility(View.GONE);
                }
            }
        });
    }

    @JavascriptInterface
    public void log(String text) {
        AppUtils.log(AppUtils.LogLevel.e, "js", "log=" + text);
    }

    @JavascriptInterface
    public void getArray(String[] array) {
        log("" + array.length);
    }

    @JavascriptInterface
    public void openSectionTrack() {
        // Unlike most view actions here, this call is made directly on the bridge thread rather
        // than posted to the UI thread.
        quiz.showSectionDialog();
    }

    @JavascriptInterface
    public void openQuestionTrack(final int position) {
        // requireActivity throws IllegalStateException when the fragment has no activity; the
        // catch drops it, so the call then does nothing. Exceptions inside run are not caught
        // here.
        try {
            quiz.requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    quiz.openSection(position);
                }
            });
        } catch (Exception ignored) {
        }
    }

    @JavascriptInterface
    public void setCheckedOption(String str) {
        // Joins the checked option letters with "^", e.g. "ac" -> "a^c"
        String joinedAnswer = "";
        for (int i = 0; i < str.toCharArray().length; i++) {
            if (i != 0) joinedAnswer += "^";
            joinedAnswer += str.charAt(i);
        }
        // An empty string records "u" with result 0. A single letter such as "b" stays "b", since
        // no separator is added before the first character.
        if (str.length() > 0) {
            quiz.userAnswers[quiz.currentQuestion] = joinedAnswer;
        } else {
            quiz.userAnswers[quiz.currentQuestion] = "u";
        }
        // Result codes: 0 = unanswered, 1 = correct, 2 = incorrect
        if (!quiz.userAnswers[quiz.currentQuestion].equalsIgnoreCase("u")) {
            // The joined form is what gets compared, case-insensitively, so a correct answer
            // stored as "A^C" matches the input "ac".
            if (joinedAnswer.equalsIgnoreCase(quiz.correctAnswers[quiz.currentQuestion])) {
                quiz.questionResults[quiz.currentQuestion] = 1;
            } else {
                quiz.questionResults[quiz.currentQuestion] = 2;
            }
        } else {
            quiz.questionResults[quiz.currentQuestion] = 0;
        }
        quiz.saveResumeState(quiz.currentQuestion);
    }

    @JavascriptInterface
    public void setSelectedOption(String str) {
        // Same scoring as setCheckedOption but for a single choice: the string is stored as given
        // and compared to correctAnswers ignoring case, with an empty string recorded as "u".
        if (str.length() > 0) {
            quiz.userAnswers[quiz.currentQuestion] = str;
        } else {
            quiz.userAnswers[quiz.currentQuestion] = "u";
        }
        if (!quiz.userAnswers[quiz.currentQuestion].equalsIgnoreCase("u")) {
            if (str.equalsIgnoreCase(quiz.correctAnswers[quiz.currentQuestion])) {
                quiz.questionResults[quiz.currentQuestion] = 1;
            } else {
                quiz.questionResults[quiz.currentQuestion] = 2;
            }
        } else {
            quiz.questionResults[quiz.currentQuestion] = 0;
        }
        quiz.saveResumeState(quiz.currentQuestion);
    }

    @JavascriptInterface
    public void setAnsStatusText(final String text, final String color, final int isCE, final String queId) {
        try {
            quiz.requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    quiz.answerStatusView.setText(text);
                    quiz.answerStatusView.setTextColor(Color.parseColor(color));
                    quiz.answerStatusView.setVisibility(View.VISIBLE);
                    // questionId is set on every call, whatever the status text is.
                    quiz.questionId=queId;

                    // The mark-as-correct layout appears only when all of these hold: the text is
                    // "Incorrect" in any case, isCE is 3, and mainCategoryId equals one of the two
                    // listed ids. In every other case it is hidden, so a previous question's
                    // layout does not linger.
                    if (text.equalsIgnoreCase("Incorrect") && isCE == 3 && (quiz.mainCategoryId.equalsIgnoreCase("107197")
                            ||  quiz.mainCategoryId.equalsIgnoreCase("100240")) ) {
                        quiz.markAsCorrectLayout.setVisibility(View.VISIBLE);
                    } else {
                        quiz.markAsCorrectLayout.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception ignored) {
        }
    }

    @JavascriptInterface
    public void descriptiveQue(final String defaultText) {
        try {
            quiz.requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    quiz.descriptiveAnswerField.setVisibility(View.VISIBLE);
                    // Fills the field with the page's default text each time the field is shown,
                    // replacing whatever it held.
                    quiz.descriptiveAnswerField.setText(defaultText);
                }
            });
        } catch (Exception e) {
            log("Exception in descriptiveQue " + e.toString());
        }
    }

    @JavascriptInterface
    public void saveInDB(int ans, int section, int ques) {
        try {
            // The row is matched by the stored user id and the current testId, so each user and
            // test pair keeps its own resume counters.
            String userId = SharedPrefs.getString(quiz.requireActivity(), "user_id");
            ContentValues cv = new ContentValues();
            cv.put("ans_counter", ans);
            cv.put("section_counter", section);
            cv.put("insection_counter", ques);

            quiz.dbHelper.update("resume_question", cv, "user_id= ? AND test_id= ?",
                    new String[]{userId, String.valueOf(quiz.testId)});

            // The in-memory counters are set only after the update returns; if the update throws,
            // they keep their old values and only a log line is written.
            quiz.currentQuestion = ans;
            quiz.currentSection = section;
            quiz.inSectionQuestion = ques;
        } catch (Exception e) {
            log("Error in RESUME_QUESTION while saving ");
        }
    }
}
