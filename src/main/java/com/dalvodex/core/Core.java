package com.dalvodex.core;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

/**
 * What the views share with the calling program: its context, where errors are reported, and unit
 * conversion.
 */
public final class Core {
    /**
     * Set by the calling program before its views are built. Nothing here sets it.
     */
    public static Context context;

    public static void handleException(Exception e) {
        Log.e("Core", "Handled exception", e);
    }

    /**
     * Uses the system display density, not the context's: at density 2, 24 dp gives 48 px.
     */
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
