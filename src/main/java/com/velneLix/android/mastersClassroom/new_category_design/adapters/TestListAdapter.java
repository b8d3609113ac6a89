/*
 * Binds a category's TestListItem list to rows of the category_row layout and turns each tap into
 * either an alert or a WebLinkNew launch. The whole list can be swapped with updateList. Before
 * launching a test the adapter raises the owning fragment's reloadOnResume flag; that flag is how
 * the fragment learns to refresh once the user comes back.
 */
package com.velneLix.android.mastersClassroom.new_category_design.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velneLix.android.mastersClassroom.R;
import com.velneLix.android.mastersClassroom.classes.WebLinkNew;
import com.velneLix.android.mastersClassroom.new_category_design.fragments.TestListFragment;
import com.velneLix.android.mastersClassroom.new_category_design.models.TestListItem;
import com.velneLix.android.mastersClassroom.utils.AppUtils;

import java.util.ArrayList;

/**
 * A category's tests: name, questions, time and lock. An unlocked test opens its link (else its
 * mobile site) and has the list reload when the user comes back; a locked one shows the unlock alert.
 */
public class TestListAdapter extends RecyclerView.Adapter<TestListAdapter.ViewHolder> {

    private final TestListFragment fragment;
    private final Context context;
    private ArrayList<TestListItem> tests;

    public TestListAdapter(TestListFragment fragment, Context context, ArrayList<TestListItem> tests, String categoryId, String categoryName, boolean isChallenge) {
        this.fragment = fragment;
        this.context = context;
        this.tests = tests;
    }

    public void updateList(ArrayList<TestListItem> tests) {
        // Replaces the list reference rather than its contents and redraws every row, since no
        // finer change notice is sent.
        this.tests = tests;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.category_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        TestListItem test = tests.get(position);
        holder.name.setText(test.getTestName());
        // For 20 questions and a totalTime of 1800 the row shows "Q 20 | " followed by
        // AppUtils.formatDuration("1800"). The int is concatenated into a string because
        // formatDuration takes text.
        holder.info.setText("Q " + test.getNumQues() + " | " + AppUtils.formatDuration("" + test.getTotalTime()));
        // Only a locked value of exactly 1 shows the lock. 0 or any other number hides it, which
        // also clears the icon on recycled rows.
        holder.lock.setVisibility(test.getLocked() == 1 ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is looked up again at tap time by the holder's current position, so a
                // row bound before an updateList opens the test now in that slot.
                TestListItem test = tests.get(holder.getAdapterPosition());
                if (test.getLocked() == 1) {
                    AppUtils.showAlertDialog(context, "", context.getString(R.string.unlock_test));
                    return;
                }
                // The flag is raised before the activity starts so the fragment refreshes the list
                // when it resumes after the test.
                fragment.reloadOnResume = true;
                // A null or empty link falls back to the mobile site URL. The header flag and the
                // test name are passed along for the web screen's header.
                context.startActivity(new Intent(context, WebLinkNew.class)
                        .putExtra("link", TextUtils.isEmpty(test.getLink()) ? test.getMobileSiteUrl() : test.getLink())
                        .putExtra("is_header", test.getIsHeader())
                        .putExtra("header_text", test.getTestName()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return tests.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * row_info holds the combined question-count and time text.
         */
        final TextView name, info, lock;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.row_name);
            info = view.findViewById(R.id.row_info);
            lock = view.findViewById(R.id.row_lock);
        }
    }
}
