/*
 * A FrameLayout sized like a dialog. Its width is fixed from the platform's minimum-dialog-width
 * resource for the current orientation and capped at the display width. Its height is limited to
 * three quarters of the display height. getDialogWidth refreshes the cached display size on each
 * measure, and onMeasure depends on that refresh before it reads displaySize.
 */
package com.dalvodex.wallet;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class DialogView extends FrameLayout {
    public DialogView(@NonNull Context context) {
        super(context);

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public DialogView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    private Point displaySize;
    private WindowManager windowManager;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDialogWidth must run before the height check because it fills displaySize; the
        // incoming width spec is discarded.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(getDialogWidth(), MeasureSpec.EXACTLY);
        // Only the size is capped and the parent's mode is kept; for example, a 2000px-tall
        // display caps the height at 1500px.
        if (MeasureSpec.getSize(heightMeasureSpec) > displaySize.y * .75) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int)(displaySize.y * .75), MeasureSpec.getMode(heightMeasureSpec));
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private TypedValue typedValue;

    private int getDialogWidth() {
        if  (displaySize == null) {
            displaySize = new Point();
        }
        // The display size is re-read on every measure, so rotation takes effect on the next pass.
        windowManager.getDefaultDisplay().getSize(displaySize);

        int widthResourceId;
        if  (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            widthResourceId = android.R.dimen.dialog_min_width_major;
        } else {
            widthResourceId = android.R.dimen.dialog_min_width_minor;
        }

        if (typedValue == null) {
            typedValue = new TypedValue();
        }
        getResources().getValue(widthResourceId, typedValue, true);

        // A true fraction of the screen width is at most 1, so any larger value is instead read as
        // an absolute dimension.
        float value = typedValue.getFraction(1, 1);
        int width;
        if (value > 1) {
            width = (int)typedValue.getDimension(getContext().getResources().getDisplayMetrics());
        } else {
            // For example, a fraction of 0.65 on a 1080px-wide display gives 702px.
            width = (int)(value * displaySize.x);
        }

        return Math.min(width, displaySize.x);
    }
}
