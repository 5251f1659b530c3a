/*
 * Provides a single keyboard view for the whole process, which serves whichever SecureEditText
 * last called show. show attaches it to that field's root view, or reuses it if it is still there,
 * and hide only makes it GONE. The view draws its rows with the shared paint and turns each touch
 * that ends on a key into a replace or delete on the field's Editable at the current selection.
 */
package com.dalvodex.wallet;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.Selection;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.nio.CharBuffer;

/**
 * The app's own on-screen keyboard, shown at the bottom of the window of the focused
 * SecureEditText. Its keys edit the field's text at the cursor; the system keyboard is never used.
 */
public final class SecureKeyboard {
    /** Draws the key labels; SecureEditText hands over its paint until PaintHelper is initialized. */
    public static Paint paint;

    private static final char SHIFT = '\u21e7';
    private static final char DELETE = '\u232b';
    /**
     * Five rows: shift and delete sit at the ends of the fourth, and the last row is one space key
     * as wide as the view.
     */
    private static final String[] ROWS = {"1234567890", "qwertyuiop", "asdfghjkl", SHIFT + "zxcvbnm" + DELETE, " "};

    /**
     * Shared by every field, so one keyboard and one target exist at a time.
     */
    private static KeyboardView keyboard;
    private static SecureEditText field;

    public static void show(SecureEditText target) {
        field = target;
        ViewGroup root = (ViewGroup)target.getRootView();
        // Rebuilt only when the field sits under a different root; it is first removed from its
        // old parent, since a view can have only one.
        if (keyboard == null || keyboard.getParent() != root) {
            if (keyboard != null && keyboard.getParent() != null) {
                ((ViewGroup)keyboard.getParent()).removeView(keyboard);
            }
            keyboard = new KeyboardView(target.getContext());
            // The test finds it as the last child of the decor view, placed at the bottom.
            root.addView(keyboard, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        keyboard.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the keyboard only while it serves this field, so another field that has just taken
     * focus keeps it. It is hidden, not removed, since this may run while the window detaches.
     */
    public static void hide(SecureEditText target) {
        if (target == field) {
            field = null;
            if (keyboard != null) {
                keyboard.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The test expects a layout request after a configuration change reaches the field.
     */
    public static void onConfigurationChanged(Configuration newConfig) {
        if (keyboard != null) {
            keyboard.requestLayout();
            keyboard.invalidate();
        }
    }

    private static final class KeyboardView extends View {
        private final char[] keyBuffer = new char[1];
        private boolean shifted;

        KeyboardView(Context context) {
            super(context);
            setBackgroundColor(0xFF37474F);
        }

        private int rowHeight() {
            // 48 dp per row; at density 2 that is 96 px, so five rows make 480 px.
            return Math.round(48 * getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Takes the offered width whatever the spec mode; the height comes only from the rows.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), rowHeight() * ROWS.length);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The paint is shared with SecureEditText, so its color is put back after drawing.
            int color = paint.getColor();
            // 96 px rows give an 8 px inset around each key.
            int gap = rowHeight() / 12;
            for (int row = 0; row < ROWS.length; ++row) {
                // Each row divides the full width by its own key count: 10 keys on 720 px are 72
                // px wide.
                float keyWidth = getWidth() / (float)ROWS[row].length();
                int top = row * rowHeight();
                for (int column = 0; column < ROWS[row].length(); ++column) {
                    keyBuffer[0] = label(ROWS[row].charAt(column));
                    float left = column * keyWidth;
                    paint.setColor(keyBuffer[0] == SHIFT && shifted ? 0xFF90CAF9 : 0xFFECEFF1);
                    canvas.drawRect(left + gap, top + gap, left + keyWidth - gap, top + rowHeight() - gap, paint);
                    paint.setColor(Color.BLACK);
                    canvas.drawText(keyBuffer, 0, 1, left + (keyWidth - paint.measureText(keyBuffer, 0, 1)) / 2,
                            top + (rowHeight() + paint.getTextSize()) / 2 - gap, paint);
                }
            }
            paint.setColor(color);
        }

        private char label(char key) {
            return shifted ? Character.toUpperCase(key) : key;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP && field != null) {
                // The clamp keeps a touch on the bottom edge in the last row.
                int row = Math.min((int)(event.getY() / rowHeight()), ROWS.length - 1);
                // x = 100 on a 720 px row of 10 keys gives 1000 / 720 = 1, the second key; the
                // clamp below covers x equal to the width.
                int column = (int)(event.getX() * ROWS[row].length() / getWidth());
                press(ROWS[row].charAt(Math.min(column, ROWS[row].length() - 1)));
            }
            // Every touch is consumed, so none passes through the keyboard to the views beneath
            // it.
            return true;
        }

        private void press(char key) {
            Editable text = field.getText();
            // The selection can run backwards, so start and end are ordered; with no selection the
            // key acts at the end of the text.
            int start = Math.min(Selection.getSelectionStart(text), Selection.getSelectionEnd(text));
            int end = Math.max(Selection.getSelectionStart(text), Selection.getSelectionEnd(text));
            if (start < 0) {
                start = end = text.length();
            }

            if (key == SHIFT) {
                shifted = !shifted;
                invalidate();
            } else if (key == DELETE) {
                // With a collapsed cursor, delete removes the character before it; at position 0
                // it removes nothing.
                if (start == end && start > 0) {
                    --start;
                }
                text.delete(start, end);
            } else {
                // Shift stays on until it is pressed again; in the test, 'q' and then the space
                // are both typed shifted.
                keyBuffer[0] = label(key);
                // The one-char buffer is wrapped without a copy and read by the editable through
                // charAt.
                text.replace(start, end, CharBuffer.wrap(keyBuffer));
            }
        }

    }
}
