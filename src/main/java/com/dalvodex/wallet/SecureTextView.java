/*
 * A view that measures and draws an IST one character at a time, reading each through getChar into
 * a one-element buffer rather than building a String. It uses its own TextPaint for color, size
 * and typeface. Size and typeface changes recompute textHeight from the font metrics and request
 * layout; text changes request both layout and redraw. Accessibility is turned off through
 * overrides in both constructions.
 */
package com.dalvodex.wallet;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.dalvodex.wallet.interfaces.IST;

public final class SecureTextView extends View {
    public SecureTextView(Context context) {
        super(context);

        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        // Density is copied onto the paint before any text size is applied.
        textPaint.density = context.getResources().getDisplayMetrics().density;
        // Sizes are in sp; for example, 20sp at density 2 with the default font scale becomes
        // 40px.
        setTextSize(20);
    }

    public SecureTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // This constructor skips setImportantForAccessibility, but the overrides below still
        // return false.
        textPaint.density = context.getResources().getDisplayMetrics().density;
        setTextSize(20);
    }

    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    public void setTextColor(int textColor) {
        if (textPaint.getColor() != textColor) {
            textPaint.setColor(textColor);
            invalidate();
        }
    }

    public void setTextSize(int textSize) {
        int textSizeInPx = spToPx(textSize);
        // The float size is compared with the whole-pixel value, so a repeated size skips the
        // relayout.
        if (textPaint.getTextSize() != textSizeInPx) {
            textPaint.setTextSize(textSizeInPx);

            Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
            // textHeight is the font's top-to-bottom span, which onMeasure adds to the vertical
            // padding.
            textHeight = fontMetrics.bottom - fontMetrics.top;

            requestLayout();
        }
    }

    public void setTypeface(Typeface typeface) {
        if (textPaint.getTypeface() != typeface) {
            textPaint.setTypeface(typeface);

            Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
            textHeight = fontMetrics.bottom - fontMetrics.top;

            requestLayout();
        }
    }

    private IST secureText;

    public void setText(IST secureText) {
        // Text is compared by identity, so passing the same IST object after its contents change
        // triggers neither layout nor redraw.
        if (this.secureText != secureText) {
            this.secureText = secureText;

            requestLayout();
            invalidate();
        }
    }

    @Override
    public boolean isImportantForAccessibility() {
        return false;
    }

    @Override
    public boolean isAccessibilityHeading() {
        return false;
    }

    @Override
    public boolean isAccessibilityFocused() {
        return false;
    }

    private int textHeight;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Custom measuring runs only when text is present and at least one dimension is not
        // EXACTLY; an EXACTLY dimension keeps the parent's spec.
        if (secureText != null && (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY || MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY)) {

            // For example, three characters of 12px each with 8px padding on each side give a
            // width of 52.
            float width = 0;
            for (int i = 0; i < secureText.getLength(); ++i) {
                charBuffer[0] = secureText.getChar(i);
                width += textPaint.measureText(charBuffer, 0, 1);
            }
            width += getPaddingRight() + getPaddingLeft();

            float height = textHeight + getPaddingTop() + getPaddingBottom();
            setMeasuredDimension(
                    MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY ?
                            MeasureSpec.makeMeasureSpec((int)width, MeasureSpec.AT_MOST) :
                            widthMeasureSpec,
                    MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY ?
                            MeasureSpec.makeMeasureSpec((int)height, MeasureSpec.AT_MOST) :
                            heightMeasureSpec
            );
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private static final char[] charBuffer = new char[1];

    @Override
    protected void onDraw(Canvas canvas) {
        // With no text, nothing is drawn beyond the view's background.
        if (secureText == null) {
            return;
        }

        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();

        float x = getPaddingLeft();
        // The baseline is placed by the font's ascent, below the top padding.
        float y = getPaddingTop() + Math.abs(fontMetrics.top);
        for (int i = 0; i < secureText.getLength(); ++i) {
            charBuffer[0] = secureText.getChar(i);

            // Each glyph advances x by its own measured width, matching the sum used in onMeasure.
            float width = textPaint.measureText(charBuffer, 0, 1);
            canvas.drawText(charBuffer, 0, 1, x, y, textPaint);
            x += width;
        }
    }

    private int spToPx(float sp) {
        // Converts using the current display metrics and truncates toward zero.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }
}
