/*
 * A TextView that cycles through a list of lines, sliding each new line up from below once a
 * second; setData restarts the cycle and detaching from the window stops it.
 */
package com.melnetec.sxttpjc.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** 逐行滚动显示 setData 给出的文字 */
public class SmoothScrollLayout extends TextView {

    private final List<String> lines = new ArrayList<>();
    private int index = 0;
    /**
     * The index advances cyclically: with three lines, index 2 goes to 0. A single line is
     * re-animated in place each second, and an empty list ends the loop because nothing is
     * re-posted.
     */
    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (!lines.isEmpty()) {
                index = (index + 1) % lines.size();
                setText(lines.get(index));
                setTranslationY(getHeight());
                animate().translationY(0).setDuration(300).start();
                postDelayed(this, 1000);
            }
        }
    };

    public SmoothScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(List<String> data) {
        lines.clear();
        // Copies the items into this view's own list, so later changes to the caller's list do not
        // affect the cycle.
        lines.addAll(data);
        index = 0;
        setText(lines.isEmpty() ? "" : lines.get(0));
        // Removing the pending runnable first keeps a single loop running, so repeated setData
        // calls do not speed up the scrolling.
        removeCallbacks(scrollRunnable);
        postDelayed(scrollRunnable, 1000);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(scrollRunnable);
        super.onDetachedFromWindow();
    }
}
