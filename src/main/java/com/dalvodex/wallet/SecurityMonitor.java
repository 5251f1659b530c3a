package com.dalvodex.wallet;

/**
 * Where the secure views report a touch made while another window covered theirs.
 */
public final class SecurityMonitor {
    public interface Listener {
        void onObscuredTouch();
    }

    /**
     * Null drops obscured touches without a report. There is one listener for the process, and the
     * last one set wins.
     */
    public static Listener listener;
}
