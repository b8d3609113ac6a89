/*
 * A text view whose font is set on demand through AppUtils.setFont.
 */
package com.velneLix.android.mastersClassroom.customViews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.velneLix.android.mastersClassroom.utils.AppUtils;

/**
 * A TextView that takes one of the app's fonts.
 */
public class CustomTextviews extends AppCompatTextView {

    /**
     * Only the attribute constructor exists, so the view is meant to be inflated from XML; code
     * that builds it must pass an AttributeSet.
     */
    public CustomTextviews(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFont(AppUtils.FontType fontType, int style) {
        AppUtils.setFont(getContext(), this, AppUtils.ViewType.TEXTVIEW, fontType, style);
    }
}
