/*
 * Checks the secure views against the activity base. The first test covers secure layouts, which
 * must drop obscured touches and report them. The second drives a SecureEditText through the
 * library keyboard: it presses keys by touching the keyboard view at key centers computed the same
 * way the keyboard divides its rows. It then follows the keyboard's visibility as focus,
 * visibility, attachment and release change.
 */
package com.dalvodex.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Looper;
import android.text.Selection;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.dalvodex.wallet.example.SecureChars;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecureViewsTest {
    private final SupportActivityBase activity = Robolectric.buildActivity(SupportActivityBase.class).setup().get();

    /**
     * A one-pointer event at (x, y) with the given flags, such as FLAG_WINDOW_IS_OBSCURED.
     */
    private static MotionEvent touch(int action, float x, float y, int flags) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = x;
        coords.y = y;
        return MotionEvent.obtain(0, 0, action, 1, new MotionEvent.PointerProperties[] {properties},
                new MotionEvent.PointerCoords[] {coords}, 0, 0, 1, 1, 0, 0, 0, flags);
    }

    @Test
    public void secureLayoutsDropAndReportObscuredTouches() {
        int[] reports = new int[1];
        for (ViewGroup view : new ViewGroup[] {new SecureFrameLayout(activity), new SecureNestedScrollView(activity)}) {
            // The listener claims every touch that gets through, so a true result means it was not
            // dropped.
            view.setOnTouchListener((v, event) -> true);
            // Obscured touches are still dropped with no listener set, and nothing is reported.
            SecurityMonitor.listener = null;
            assertFalse(view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1, MotionEvent.FLAG_WINDOW_IS_OBSCURED)));
            SecurityMonitor.listener = () -> ++reports[0];
            assertFalse(view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1, MotionEvent.FLAG_WINDOW_IS_OBSCURED)));
            assertTrue(view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1, 0)));
        }
        // One report from each of the two layouts, made while the listener was set.
        assertEquals(2, reports[0]);
    }

    /**
     * The keyboard's rows with S and D standing for shift and delete, so that the positions line
     * up.
     */
    private static final String[] ROWS = {"1234567890", "qwertyuiop", "asdfghjkl", "SzxcvbnmD", " "};

    private View keyboard() {
        ViewGroup window = (ViewGroup)activity.getWindow().getDecorView();
        // show adds the keyboard as the decor view's last child.
        return window.getChildAt(window.getChildCount() - 1);
    }

    private void press(char key) {
        View keyboard = keyboard();
        for (int row = 0; row < ROWS.length; ++row) {
            int column = ROWS[row].indexOf(key);
            if (column >= 0) {
                // The same row and key split the keyboard uses, so the center of each key lands on
                // that key.
                float rowHeight = keyboard.getHeight() / (float)ROWS.length;
                float keyWidth = keyboard.getWidth() / (float)ROWS[row].length();
                keyboard.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, (column + .5f) * keyWidth, (row + .5f) * rowHeight, 0));
                return;
            }
        }
    }

    private static String read(SecureChars chars) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < chars.getLength(); ++i) {
            text.append(chars.getChar(i));
        }
        return text.toString();
    }

    @Test
    public void secureEditTextTypesThroughItsOwnKeyboardIntoTheCallersStore() {
        LinearLayout layout = new LinearLayout(activity);
        SecureEditText field = new SecureEditText(activity);
        SecureEditText other = new SecureEditText(activity);
        layout.addView(field);
        layout.addView(other);
        activity.setContentView(layout);
        SecureChars secret = new SecureChars('a', 'b');
        field.setText(secret, true);
        assertSame(secret, field.getSecureText());

        field.requestFocus();
        View keyboard = keyboard();
        assertTrue(keyboard.getClass().getName().startsWith(SecureKeyboard.class.getName()));
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        // Lets posted work run before the input method state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Without an input connection the system keyboard cannot type into the field.
        assertNull(field.onCreateInputConnection(new EditorInfo()));
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertFalse(shadowOf(imm).isSoftInputVisible());

        // Cursor after 'a' in "ab": '1' gives "a1b", shift makes 'q' into 'Q', and the space gives
        // "a1Q b". The cursor is a span in masks, so it moves past each insert.
        Selection.setSelection(field.getText(), 1);
        press('1');
        press('S');
        press('q');
        press(' ');
        assertEquals("a1Q b", read(secret));
        // Each delete removes the character before the cursor: first the space, then 'Q'.
        press('D');
        press('D');
        assertEquals("a1b", read(secret));
        assertFalse(keyboard.isLayoutRequested());
        field.dispatchConfigurationChanged(new Configuration());
        assertTrue(keyboard.isLayoutRequested());
        // The text shows only masks, while the store holds "a1b".
        assertEquals("\u2022\u2022\u2022", field.getText().toString());
        assertEquals('\u2022', field.getText().charAt(0));

        // Plain mode shows the stored characters without changing them.
        field.setIsPassword(false);
        assertEquals('a', field.getText().charAt(0));
        assertEquals("a1b", read(secret));
        field.setIsPassword(true);
        assertEquals('\u2022', field.getText().charAt(0));

        // Focus moving to another secure field keeps the keyboard shown.
        other.requestFocus();
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        // With field not focusable, hiding other leaves no field to serve, so the keyboard is
        // hidden.
        field.setFocusable(false);
        other.setVisibility(View.GONE);
        assertEquals(View.GONE, keyboard.getVisibility());
        field.setFocusable(true);

        // A tap on the field brings the keyboard back.
        field.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        layout.removeView(field);
        assertEquals(View.GONE, keyboard.getVisibility());

        layout.addView(field);
        field.requestFocus();
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        // After release a tap no longer shows it.
        field.release();
        assertEquals(View.GONE, keyboard.getVisibility());
        field.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(View.GONE, keyboard.getVisibility());

        // A null store swaps in an ordinary empty Editable and leaves the old store's characters
        // as they were.
        field.setText(null, true);
        assertFalse(field.getText() instanceof SecureEditable);
        assertEquals(0, field.getText().length());
        assertNull(field.getSecureText());
        assertEquals("a1b", read(secret));
    }
}
