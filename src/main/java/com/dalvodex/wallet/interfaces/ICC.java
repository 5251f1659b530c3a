package com.dalvodex.wallet.interfaces;

/**
 * Handles each camera preview frame.
 */
public interface ICC {
    /**
     * data is the frame's bytes in the given format, width by height pixels.
     */
    void onFrame(byte[] data, int width, int height, int format);
}
