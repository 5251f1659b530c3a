package com.dalvodex.wallet.example;

import com.dalvodex.wallet.interfaces.ISCA;
import com.dalvodex.wallet.interfaces.IST;

import java.util.Arrays;

/**
 * The calling program's side of secure text, as small as the example needs: characters in a
 * char array that is wiped whenever it is grown or shrunk.
 */
public final class SecureChars implements IST, ISCA {
    private char[] chars;

    /**
     * Copies the arguments, so the caller's array is not the one edited or wiped.
     */
    public SecureChars(char... chars) {
        this.chars = chars.clone();
    }

    @Override
    public int getLength() {
        return chars.length;
    }

    @Override
    public char getChar(int index) {
        return chars[index];
    }

    /**
     * index may be 0 to getLength(): "ab" with insert(1, '1') gives "a1b". The old array is zeroed
     * once copied, so only the new one holds the characters.
     */
    @Override
    public void insert(int index, char c) {
        char[] grown = new char[chars.length + 1];
        System.arraycopy(chars, 0, grown, 0, index);
        grown[index] = c;
        System.arraycopy(chars, index, grown, index + 1, chars.length - index);
        Arrays.fill(chars, '\0');
        chars = grown;
    }

    /**
     * index must be below getLength(). On an empty store the new size is -1 and it throws.
     */
    @Override
    public void remove(int index) {
        char[] shrunk = new char[chars.length - 1];
        System.arraycopy(chars, 0, shrunk, 0, index);
        System.arraycopy(chars, index + 1, shrunk, index, shrunk.length - index);
        Arrays.fill(chars, '\0');
        chars = shrunk;
    }
}
