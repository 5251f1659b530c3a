/*
 * A NestedScrollView that rejects touches flagged as arriving while another window covers it, and
 * calls SecurityMonitor.listener when one is set. Every other touch is filtered by
 * NestedScrollView as usual, so scrolling works normally when nothing overlays the view.
 */
package com.dalvodex.wallet;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public final class SecureNestedScrollView extends NestedScrollView {
    public SecureNestedScrollView(@NonNull Context context) {
        super(context);
    }

    public SecureNestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SecureNestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onFilterTouchEventForSecurity(MotionEvent event) {
        boolean shouldHandle;
        // Returning false discards the event, so an obscured touch neither scrolls nor reaches any
        // child.
        if ((event.getFlags() & MotionEvent.FLAG_WINDOW_IS_OBSCURED) == MotionEvent.FLAG_WINDOW_IS_OBSCURED) {
            if (SecurityMonitor.listener != null) {
                SecurityMonitor.listener.onObscuredTouch();
            }
            shouldHandle = false;
        } else {
            shouldHandle = super.onFilterTouchEventForSecurity(event);
        }

        return shouldHandle;
    }
}
