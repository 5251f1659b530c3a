/*
 * A FrameLayout that drops any touch delivered while another window obscures this one, reporting
 * each drop to SecurityMonitor.listener if one is set. Unobscured touches go through the
 * platform's usual filtering.
 */
package com.dalvodex.wallet;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public final class SecureFrameLayout extends FrameLayout {
    public SecureFrameLayout(@NonNull Context context) {
        super(context);
    }

    public SecureFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onFilterTouchEventForSecurity(MotionEvent event) {
        boolean shouldHandle;
        // The listener is notified before the event is rejected, once for every obscured touch.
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
