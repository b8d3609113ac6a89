/*
 * Binds VideoItem objects to the same category_row layout the tests use, with the author name
 * placed in the info slot. The adapter does not act on taps itself: it forwards the tapped view
 * and position to an optional listener, and the owner looks the video up in its own list.
 * updateList swaps the whole list and redraws every cell.
 */
package com.velneLix.android.mastersClassroom.new_category_design.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velneLix.android.mastersClassroom.R;
import com.velneLix.android.mastersClassroom.new_category_design.models.VideoItem;

import java.util.ArrayList;

/**
 * A category's videos as grid cells: name, author and lock. Taps go to the OnVideoClickListener.
 */
public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.ViewHolder> {

    /**
     * Receives the row view and the adapter position read at tap time.
     */
    public interface OnVideoClickListener {
        void onItemClick(View view, int position);
    }

    private final Context context;
    private ArrayList<VideoItem> videos;
    private OnVideoClickListener listener;

    public VideoListAdapter(Context context, ArrayList<VideoItem> videos) {
        this.context = context;
        this.videos = videos;
    }

    public void setOnVideoClickListener(OnVideoClickListener listener) {
        this.listener = listener;
    }

    public void updateList(ArrayList<VideoItem> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.category_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        VideoItem video = videos.get(position);
        // A video's display name is held in its testName field.
        holder.name.setText(video.getTestName());
        holder.author.setText(video.getAuthorName());
        // The lock shows only when locked is 1. It is hidden otherwise so recycled cells do not
        // keep a stale icon.
        holder.lock.setVisibility(video.getLocked() == 1 ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, taps are ignored. The position is read when the cell is
                // tapped, not when it is bound, so it stays correct after list changes.
                if (listener != null) listener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name, author, lock;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.row_name);
            author = view.findViewById(R.id.row_info);
            lock = view.findViewById(R.id.row_lock);
        }
    }
}
