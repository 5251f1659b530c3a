package com.dalvodex.wallet;

import android.graphics.Paint;

/**
 * Readies a paint before real characters are drawn with it: every character the secure keyboard
 * types is measured once, so what the paint has cached does not tell which ones were typed.
 */
public final class PaintHelper {
    public static boolean initialized;

    /**
     * One shared buffer, so no String or array is made per character.
     */
    private static final char[] charBuffer = new char[1];

    public static void prepare(Paint paint) {
        // ' ' to '~' is the 95 printable ASCII characters.
        for (char c = ' '; c <= '~'; ++c) {
            charBuffer[0] = c;
            paint.measureText(charBuffer, 0, 1);
        }
        // Set only after every character is measured. If measuring throws, it stays false.
        initialized = true;
    }
}
