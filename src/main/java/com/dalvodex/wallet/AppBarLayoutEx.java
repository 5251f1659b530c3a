/*
 * An AppBarLayout whose pending fling can be cancelled. postOnAnimation stores a fling runnable
 * and posts this view in its place. run then either executes the stored fling or, if cancelScroll
 * was called in between, drops it.
 */
package com.dalvodex.wallet;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;

@CoordinatorLayout.DefaultBehavior(AppBarLayoutBehavior.class)
public class AppBarLayoutEx extends AppBarLayout implements Runnable {
    public AppBarLayoutEx(Context context) {
        super(context);
    }

    public AppBarLayoutEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private Runnable pendingFling;
    private boolean cancelRequested;

    public void cancelScroll() {
        // A cancel is recorded only while a fling is pending, so calling this with nothing queued
        // leaves later flings alone.
        if (pendingFling != null) {
            cancelRequested = true;
        }
    }

    @Override
    public void postOnAnimation(Runnable action) {
        // Matching is by simple class name, so a runnable of any other class is posted unchanged.
        if (action.getClass().getSimpleName().equals("FlingRunnable")) {
            pendingFling = action;
            super.postOnAnimation(this);
        } else {
            super.postOnAnimation(action);
        }
    }

    @Override
    public void run() {
        Runnable fling = pendingFling;
        // The field is cleared before running, so a fling posted during fling.run() is stored
        // afresh.
        pendingFling = null;

        // A cancel drops the stored fling and resets the flag, so each cancelScroll discards at
        // most one fling.
        if (cancelRequested) {
            cancelRequested = false;
        } else if (fling != null) {
            fling.run();
        }
    }
}
