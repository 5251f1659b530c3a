package com.dalvodex.wallet.interfaces;

/**
 * Secure text read one character at a time.
 */
public interface IST {
    int getLength();

    /**
     * index runs from 0 to getLength() - 1.
     */
    char getChar(int index);
}
