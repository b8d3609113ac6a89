/*
 * Routes a tap on a search-test row's action button to an ActionRunnable, run through the
 * adapter's context cast to Activity, so that context must be an Activity.
 */
package com.velneLix.android.mastersClassroom.adapters;

import android.app.Activity;
import android.view.View;

class ActionClickListener implements View.OnClickListener {
    final SearchTestAdapter adapter;
    final SearchTestAdapter.TestViewHolder holder;

    ActionClickListener(SearchTestAdapter adapter, SearchTestAdapter.TestViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {

        ((Activity) adapter.context).runOnUiThread(new ActionRunnable(this));
    }

}
