/*
 * Binds QuestionItem rows to the item_list_row layout and reuses recycled row views. Title and
 * status are parsed as HTML. The status's img tags go through imageGetter, which finds a drawable
 * resource in this app's package by the tag's src name and sizes it to its intrinsic size so the
 * text can lay it out.
 */
package com.velneLix.android.mastersClassroom.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velneLix.android.mastersClassroom.R;
import com.velneLix.android.mastersClassroom.testplatform.QuestionItem;

import java.util.List;

/**
 * Rows of the section and question lists. A status's <img src="attempted|unattempted|check|wrong">
 * is drawn from the drawable of that name.
 */
public class ItemListAdapter extends ArrayAdapter<QuestionItem> {

    private final Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            int id = getContext().getResources().getIdentifier(source, "drawable", getContext().getPackageName());
            Drawable drawable = ContextCompat.getDrawable(getContext(), id);
            // A drawable's bounds start empty and an image span draws only within them, so without
            // setBounds the icon would take no space in the text.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            return drawable;
        }
    };

    public ItemListAdapter(Context context, List<QuestionItem> items) {
        // The resource id is 0 because getView inflates its own row layout, so ArrayAdapter's
        // default row creation is never used.
        super(context, 0, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when the list has no recycled view to hand back; attachToRoot
        // false leaves the attaching to the list itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_list_row, parent, false);
        }
        QuestionItem item = getItem(position);
        ((TextView) convertView.findViewById(R.id.item_title)).setText(Html.fromHtml(item.getTitle()));
        ((TextView) convertView.findViewById(R.id.item_status)).setText(Html.fromHtml(item.getStatus(), imageGetter, null));
        ((ImageView) convertView.findViewById(R.id.item_icon)).setImageResource(item.getIcon());
        return convertView;
    }
}
