package com.dalvodex.wallet;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.view.MotionEvent;

/**
 * AppBarLayoutEx's default behavior: a touch down that reaches it cancels the bar's queued fling.
 */
public class AppBarLayoutBehavior extends AppBarLayout.Behavior {
    /**
     * Public and without arguments so the behavior can be created by reflection.
     */
    public AppBarLayoutBehavior() {
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent event) {
        // Only a touch down cancels the fling, before the base class sees the touch. Other bar
        // types pass straight through.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && child instanceof AppBarLayoutEx) {
            ((AppBarLayoutEx)child).cancelScroll();
        }

        return super.onInterceptTouchEvent(parent, child, event);
    }
}
