/*
 * TextView whose line limit toggles between a collapsed maximum and unlimited when a supplied icon
 * or target view is clicked. setExpandView makes this view the click listener of both views and
 * forces the collapsed state. onDraw shows the icon only while the text is expanded or its last
 * line is ellipsized. Clicks are ignored while the icon is hidden.
 */
package com.dalvodex.wallet;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class TextViewEx extends AppCompatTextView implements View.OnClickListener
{
	private
	ImageView expandIcon;
	private
	View expandView;
	private boolean expanded = true;
	private
	int collapsedMaxLines;

	public TextViewEx(Context context) { super(context); }
	public TextViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public TextViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setExpandView(ImageView expandBtn, View expandTarget) {
		if (expandIcon != null) {
			expandIcon.setOnClickListener(null);
		}
		if (expandView != null) {
			expandView.setOnClickListener(null);
		}
		expandIcon = expandBtn;
		expandView = expandTarget;
		if (expandIcon != null) {
			expandIcon.setOnClickListener(this);
			// The current max lines is taken as the collapsed limit, unless the text is already
			// expanded; expanded starts true so the next call does apply the collapsed state.
			if (!expanded || collapsedMaxLines == 0)
				collapsedMaxLines = this.getMaxLines();
			setViewState(false);
		}
		if (expandView != null) {
			expandView.setOnClickListener(this);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (expandIcon != null) {
			if (expanded || isEllipsized())
				expandIcon.setVisibility(View.VISIBLE);
			else
				expandIcon.setVisibility(View.GONE);
		}
	}

	private boolean isEllipsized() {
		boolean res = false;
		Layout layout = getLayout();
		if (layout != null) {
			int lines = layout.getLineCount();
			if (lines > 0) {
				// Only the last layout line is checked, because a max-lines limit puts the
				// ellipsis there.
				if (layout.getEllipsisCount(lines - 1) > 0)
					res = true;
			}
		}
		return res;
	}

	@Override
	public void onClick(View v) {
		// While collapsed, text that fits hides the icon, so clicks on either view then do
		// nothing.
		if (expandIcon != null && expandIcon.getVisibility() == View.VISIBLE) {
				setViewState(!expanded);
		}
	}

	private void setViewState(boolean expand) {
		if (expanded != expand) {
			expanded = expand;
			int btnSize = expandIcon.getLayoutParams().width;
			SvgIconLoader.setSvgImage(expandIcon, expand ? "expand_less.svg" :"expand_more.svg", btnSize, btnSize);
			if (expand) {
				// The current limit is saved before being lifted so that collapsing can restore
				// it; Integer.MAX_VALUE removes the cap.
				collapsedMaxLines = getMaxLines();
				setMaxLines(Integer.MAX_VALUE);
			} else {
				setMaxLines(collapsedMaxLines);
			}
		}
	}
}
