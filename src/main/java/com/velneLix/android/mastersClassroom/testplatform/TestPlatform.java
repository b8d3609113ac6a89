/*
 * Reuses the GeneralAnalysis activity to run a test, adding only an intent change before start-up
 * and an optional full-screen drawing pad. Each call to show the pad builds it fresh, so drawings
 * from an earlier opening are not kept.
 */
package com.velneLix.android.mastersClassroom.testplatform;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.velneLix.android.mastersClassroom.analytics.GeneralAnalysis;

/**
 * Runs a test in evaluate mode (boolFlag true): the analysis screen's host, whose fragment loads
 * the test itself, plus a scribble pad.
 */
public class TestPlatform extends GeneralAnalysis {

    /**
     * Holds the most recently built pad; each showScribblePad call replaces it.
     */
    public Dialog scribbleDialog;

    /**
     * The fragment loads the stored test only when "testattempted" is not empty: it is set here,
     * whatever the caller (TestInfo, or the search screen's Resume) put there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in the intent when the parent's
        // creation begins.
        getIntent().putExtra("testattempted", "N");
        super.onCreate(savedInstanceState);
    }

    /**
     * A pad the user draws on with a finger, closed by its button.
     */
    public void showScribblePad() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // A height of 0 with weight 1 lets the drawing area fill everything above the Close
        // button.
        layout.addView(new ScribbleView(this), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button close = new Button(this);
        close.setText("Close");
        layout.addView(close);
        // A full-screen light theme without a title bar gives the pad the whole screen.
        scribbleDialog = new Dialog(this, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        scribbleDialog.setContentView(layout);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scribbleDialog.dismiss();
            }
        });
        scribbleDialog.show();
    }

    static class ScribbleView extends View {
        /**
         * One path collects every stroke for the life of the view.
         */
        final Path path = new Path();
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        ScribbleView(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
            paint.setColor(Color.BLUE);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(6);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // A finger going down starts a new sub-path so separate strokes are not joined; moves
            // and the lift extend the current line to the touch point.
            if (event.getAction() == MotionEvent.ACTION_DOWN) path.moveTo(event.getX(), event.getY());
            else path.lineTo(event.getX(), event.getY());
            // Redrawn after every event so the line follows the finger.
            invalidate();
            // Returning true claims the gesture, so the later move events keep arriving.
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }
    }
}
