/*
 * Builds tooltips in two steps. A ToolTipBuilder collects text, style, anchor, delays and touch
 * options, and make() wraps it in a ToolTip that owns a PopupWindow and a Handler. show() records
 * the tooltip in a static list shared by all activities and posts the actual display after the
 * show delay. hide() takes it off that list and dismisses it, and removeAll() hides every listed
 * tooltip of one activity. Because the delayed display checks the list first, hiding during the
 * show delay stops the tooltip from appearing.
 */
package com.velneLix.android.mastersClassroom.tooltip;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A text bubble shown under an anchor view, closed by a touch (as the options say, once the
 * activate delay has passed) or after the close delay.
 */
public class ToolTipHelper {

    public enum ToolTipGravity {BOTTOM}

    public enum ToolTipAnimation {DEFAULT}

    /**
     * Holds tooltips from show() until hide(), across every activity; removeAll filters them by
     * activity.
     */
    private static final List<ToolTip> shown = new ArrayList<>();

    public static class ToolTipOptions {
        /**
         * Each side of the popup has its own pair of options: whether a touch there closes the
         * tooltip, and whether the touch is swallowed.
         */
        boolean insideClose, insideConsume, outsideClose, outsideConsume;

        public void setInsideTouch(boolean close, boolean consume) {
            insideClose = close;
            insideConsume = consume;
        }

        public void setOutsideTouch(boolean close, boolean consume) {
            outsideClose = close;
            outsideConsume = consume;
        }
    }

    public static class ToolTipBuilder {
        final int id;
        View anchor;
        ToolTipOptions options = new ToolTipOptions();
        /**
         * All delays are in milliseconds. showDelay runs before display, activateDelay after
         * display before touches may close the tooltip, and closeDelay before automatic hiding (0
         * or less means no automatic hiding).
         */
        long closeDelay, activateDelay, showDelay;
        String text;
        int style;
        boolean arrow, overlay;
        ToolTipAnimation animation;

        public ToolTipBuilder(int id) {
            this.id = id;
        }

        public void setAnchor(View anchor, ToolTipGravity gravity) {
            this.anchor = anchor;
        }

        public void setClosePolicy(ToolTipOptions options, long closeDelay) {
            this.options = options;
            this.closeDelay = closeDelay;
        }

        public void setActivateDelay(long activateDelay) {
            this.activateDelay = activateDelay;
        }

        public void setShowDelay(long showDelay) {
            this.showDelay = showDelay;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setStyle(int style) {
            this.style = style;
        }

        public void setArrow(boolean arrow) {
            this.arrow = arrow;
        }

        public void setOverlay(boolean overlay) {
            this.overlay = overlay;
        }

        public void setAnimation(ToolTipAnimation animation) {
            this.animation = animation;
        }

        /**
         * The builder is complete; make() takes it as it is.
         */
        public ToolTipBuilder build() {
            return this;
        }
    }

    public static class ToolTip {
        final Activity activity;
        final ToolTipBuilder builder;
        final PopupWindow popup;
        final Handler handler = new Handler();
        long shownAt;

        ToolTip(Context context, final ToolTipBuilder builder) {
            // The context must be an Activity; anything else fails this cast.
            this.activity = (Activity) context;
            this.builder = builder;
            // The style is applied as the TextView's default style resource.
            TextView textView = new TextView(context, null, 0, builder.style);
            // With an arrow, a triangle line sits above the text.
            textView.setText(builder.arrow ? "\u25B2\n" + builder.text : builder.text);
            popup = new PopupWindow(textView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            // Outside touches reach the interceptor as ACTION_OUTSIDE only when outside closing is
            // turned on.
            popup.setOutsideTouchable(builder.options.outsideClose);
            if (builder.animation == ToolTipAnimation.DEFAULT) popup.setAnimationStyle(android.R.style.Animation_Toast);
            popup.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean inside = event.getAction() != MotionEvent.ACTION_OUTSIDE;
                    // Measured from the moment the popup appeared. With activateDelay 500, a touch
                    // 300 ms after showing leaves the tooltip open, while one at 600 ms may close
                    // it.
                    boolean active = SystemClock.uptimeMillis() - shownAt >= builder.activateDelay;
                    if (active && (inside ? builder.options.insideClose : builder.options.outsideClose)) hide();
                    // Whether a touch is swallowed follows the option even while closing is not
                    // yet active.
                    return inside ? builder.options.insideConsume : builder.options.outsideConsume;
                }
            });
        }

        public void show() {
            // Added before the delay, so a hide or removeAll during the wait cancels the display.
            shown.add(this);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Display is skipped when the tooltip was hidden in the meantime or the
                    // activity is finishing.
                    if (!shown.contains(ToolTip.this) || activity.isFinishing()) return;
                    popup.showAsDropDown(builder.anchor);
                    if (builder.overlay) {
                        // Dimming works by adding FLAG_DIM_BEHIND to the popup window's own layout
                        // params and pushing them back through the activity's WindowManager.
                        WindowManager.LayoutParams params = (WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams();
                        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                        params.dimAmount = 0.3f;
                        activity.getWindowManager().updateViewLayout(popup.getContentView().getRootView(), params);
                    }
                    // Set only after display, so the activate delay counts from when the user can
                    // actually see the tooltip.
                    shownAt = SystemClock.uptimeMillis();
                    if (builder.closeDelay > 0) handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Runs even if the tooltip was already hidden; hide then removes
                            // nothing and skips the dismiss.
                            hide();
                        }
                    }, builder.closeDelay);
                }
            }, builder.showDelay);
        }

        void hide() {
            shown.remove(this);
            // Dismisses only when showing, so hide also works before display and when called
            // twice.
            if (popup.isShowing()) popup.dismiss();
        }
    }

    public static ToolTip make(Context context, ToolTipBuilder builder) {
        return new ToolTip(context, builder);
    }

    public static void removeAll(Activity activity) {
        // Iterates over a copy because hide() removes entries from the shared list during the
        // loop.
        for (ToolTip toolTip : new ArrayList<>(shown)) {
            if (toolTip.activity == activity) toolTip.hide();
        }
    }
}
