package com.dalvodex.wallet.interfaces;

/**
 * The calling program's secure character store, the only place where a SecureEditText's
 * characters are kept.
 */
public interface ISCA {
    int getLength();

    char getChar(int index);

    /**
     * index may equal getLength(), which appends.
     */
    void insert(int index, char c);

    /**
     * SecureEditable clears a range by repeated remove at its start.
     */
    void remove(int index);
}
