/*
 * Shows one page of a test's comments in a dialog: a title with the test name and the page
 * figures, one inflated row per comment with user name, date and text, and a close button. The
 * caller fetches the page and hands over the page numbers and the list; the dialog does no loading
 * of its own.
 */
package com.velneLix.android.mastersClassroom.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velneLix.android.mastersClassroom.R;
import com.velneLix.android.mastersClassroom.models.SearchTest;
import com.velneLix.android.mastersClassroom.models.TestComment;

import java.util.List;

/**
 * Lists one page of a test's comments: user name, date and text of each, and the page figures.
 */
public class CommentsDialog extends Dialog {

    /**
     * Used only in the title text; no relation between the two numbers is checked.
     */
    private final int totalPages, currentPage;
    private final SearchTest test;
    private final List<TestComment> comments;

    public CommentsDialog(Context context, int totalPages, int currentPage, String userId, SearchTest test, List<TestComment> comments, int themeResId) {
        // themeResId is passed to Dialog, so the caller chooses the style.
        super(context, themeResId);
        this.totalPages = totalPages;
        this.currentPage = currentPage;
        this.test = test;
        this.comments = comments;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comments_dialog);
        ((TextView) findViewById(R.id.comments_title)).setText(test.getTestName() + "  (page " + currentPage + " of " + totalPages + ")");
        LinearLayout list = findViewById(R.id.comments_list);
        for (TestComment comment : comments) {
            // Inflating with the list as parent but without attaching lets the row take its layout
            // params from XML; addView then attaches it. An empty list leaves only the title and
            // the close button.
            View row = LayoutInflater.from(getContext()).inflate(R.layout.comment_row, list, false);
            ((TextView) row.findViewById(R.id.comment_user)).setText(comment.getUserName() + " \u00B7 " + comment.getPostedOn());
            ((TextView) row.findViewById(R.id.comment_text)).setText(comment.getComment());
            list.addView(row);
        }
        findViewById(R.id.comments_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
