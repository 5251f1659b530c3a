/*
 * A LinearLayout that places its children in a row when they fit and in a column otherwise. Each
 * measure pass first returns to horizontal and measures with the available width as an upper
 * bound. If the row fills that full width, the layout switches to vertical and measures again.
 * Every orientation switch also reverses the child order.
 */
package com.dalvodex.wallet;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class AutoLinearLayout extends LinearLayout {
    public AutoLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getOrientation() != HORIZONTAL) {
            setOrientation(HORIZONTAL);
            reverseChildOrder();
        }

        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST), heightMeasureSpec);

        // Reaching exactly maxWidth counts as overflow. For example, with 300px available, a row
        // measuring 300 goes vertical while one measuring 299 stays horizontal.
        if (getMeasuredWidth() == maxWidth) {
            setOrientation(VERTICAL);
            reverseChildOrder();

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Detaches every child from index 0, then re-adds them from last to first, so the order A,B,C
     * becomes C,B,A.
     */
    private void reverseChildOrder() {
        View[] childViews = new View[getChildCount()];

        int i = 0;
        while (getChildCount() != 0) {
            childViews[i] = getChildAt(0);
            removeViewAt(0);

            ++i;
        }

        for (i = childViews.length - 1; i >= 0; --i) {
            addView(childViews[i]);
        }
    }
}
