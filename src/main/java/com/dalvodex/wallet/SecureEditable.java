/*
 * Lets a text field edit characters that live only in the caller's store. Every edit enters
 * through replace, which changes the store first and then swaps the same range in masks. Because
 * the field's watchers and selection are spans in masks, they react to that swap. Wrapping each
 * watcher means its callbacks name this editable, and reads such as getSpans unwrap them again.
 */
package com.dalvodex.wallet;

import android.text.Editable;
import android.text.InputFilter;
import android.text.NoCopySpan;
import android.text.SpanWatcher;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;

import com.dalvodex.wallet.interfaces.ISCA;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.IdentityHashMap;

/**
 * Editable over the caller's ISCA, which alone keeps the characters. Its own text is one mask
 * character for each of them, with the spans; only in plain mode does charAt give the real ones.
 * It is its own Editable.Factory, so the field keeps it as its text.
 */
public final class SecureEditable extends Editable.Factory implements Editable {
    private static final char MASK = '\u2022';

    /**
     * Null after dispose; each edit and each plain read goes to this object.
     */
    private ISCA secureText;
    private boolean showPlain;
    /**
     * Holds one mask per stored character plus every span, so length(), subSequence and span
     * positions come from here.
     */
    private final SpannableStringBuilder masks = new SpannableStringBuilder();
    /**
     * Starts empty, so replace runs no filter until the field sets some.
     */
    private InputFilter[] filters = new InputFilter[0];
    // Watchers are kept in masks through a Watcher each, so they are told of this editable and not
    // of masks.
    private final IdentityHashMap<Object, Watcher> watchers = new IdentityHashMap<>();

    public SecureEditable(ISCA secureText, boolean showPlain) {
        this.secureText = secureText;
        this.showPlain = showPlain;
        // A store that holds "ab" starts with two mask characters.
        masks.append(mask(secureText.getLength()));
    }

    public ISCA getSecureText() {
        return secureText;
    }

    public void setShowPlain(boolean showPlain) {
        this.showPlain = showPlain;
    }

    public char secureCharAt(int index) {
        return secureText.getChar(index);
    }

    /**
     * The spans are cleared first, so masks.clear() notifies no watcher; the caller's store is
     * dropped but its characters are left as they are, as the last SecureViewsTest steps check.
     */
    public void dispose() {
        clearSpans();
        masks.clear();
        secureText = null;
    }

    /**
     * The source is ignored: whatever the field asks the factory for, it gets this same object
     * back.
     */
    @Override
    public Editable newEditable(CharSequence source) {
        return this;
    }

    private static String mask(int length) {
        char[] chars = new char[length];
        Arrays.fill(chars, MASK);
        return new String(chars);
    }

    /**
     * Each filter sees the output of the one before it, and a null result keeps the current
     * source. Removing at st repeatedly deletes st..en, and the inserts then place each new
     * character at its offset from st. For store "a1b", replace(1, 2, "Q", 0, 1) removes '1',
     * inserts 'Q' at 1 to give "aQb", then swaps one mask for one mask. Masks change last, so
     * watchers woken by that swap already find the new characters in the store.
     */
    @Override
    public SecureEditable replace(int st, int en, CharSequence source, int start, int end) {
        for (InputFilter filter : filters) {
            CharSequence filtered = filter.filter(source, start, end, this, st, en);
            if (filtered != null) {
                source = filtered;
                start = 0;
                end = filtered.length();
            }
        }
        for (int i = st; i < en; ++i) {
            secureText.remove(st);
        }
        for (int i = start; i < end; ++i) {
            secureText.insert(st + i - start, source.charAt(i));
        }
        masks.replace(st, en, mask(end - start));
        return this;
    }

    @Override
    public SecureEditable replace(int st, int en, CharSequence text) {
        return replace(st, en, text, 0, text.length());
    }

    @Override
    public SecureEditable insert(int where, CharSequence text, int start, int end) {
        return replace(where, where, text, start, end);
    }

    @Override
    public SecureEditable insert(int where, CharSequence text) {
        return replace(where, where, text, 0, text.length());
    }

    @Override
    public SecureEditable delete(int st, int en) {
        return replace(st, en, "", 0, 0);
    }

    @Override
    public SecureEditable append(CharSequence text) {
        // length() is the mask count, which matches the store while every edit goes through
        // replace.
        return replace(length(), length(), text, 0, text.length());
    }

    @Override
    public SecureEditable append(CharSequence text, int start, int end) {
        return replace(length(), length(), text, start, end);
    }

    @Override
    public SecureEditable append(char c) {
        return append(String.valueOf(c));
    }

    @Override
    public void clear() {
        // Unlike dispose, this goes through replace, so the characters are also removed from the
        // store.
        delete(0, length());
    }

    @Override
    public void clearSpans() {
        masks.clearSpans();
        // The wrappers go with the spans; a watcher set again later gets a new one.
        watchers.clear();
    }

    @Override
    public void setFilters(InputFilter[] filters) {
        // The array is kept as given, without a copy.
        this.filters = filters;
    }

    @Override
    public InputFilter[] getFilters() {
        return filters;
    }

    @Override
    public int length() {
        return masks.length();
    }

    @Override
    public char charAt(int index) {
        // Only plain mode reads the store; otherwise every index returns the mask.
        return showPlain ? secureText.getChar(index) : MASK;
    }

    @Override
    public void getChars(int start, int end, char[] dest, int destoff) {
        for (int i = start; i < end; ++i) {
            // Goes through charAt, so copies follow the same mode.
            dest[destoff++] = charAt(i);
        }
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        // Always mask characters, whatever showPlain is; the test expects toString to be three
        // masks for "a1b".
        return masks.subSequence(start, end);
    }

    @Override
    public String toString() {
        return masks.toString();
    }

    /**
     * Maps a caller's watcher to its wrapper and returns any other object as it is.
     */
    private Object stored(Object what) {
        Watcher watcher = watchers.get(what);
        return watcher != null ? watcher : what;
    }

    /**
     * The reverse of stored: what masks holds is turned back into what the caller set.
     */
    private static Object given(Object what) {
        return what instanceof Watcher ? ((Watcher)what).target : what;
    }

    @Override
    public void setSpan(Object what, int start, int end, int flags) {
        // The map works by identity and wraps a watcher only once, so setting the same watcher
        // again moves its existing span and does not add a second one.
        if ((what instanceof TextWatcher || what instanceof SpanWatcher) && !watchers.containsKey(what)) {
            watchers.put(what, new Watcher(what));
        }
        masks.setSpan(stored(what), start, end, flags);
    }

    @Override
    public void removeSpan(Object what) {
        // The wrapper has to be looked up before the mapping is dropped, or masks would be asked
        // to remove the bare watcher it never held.
        masks.removeSpan(stored(what));
        watchers.remove(what);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T[] getSpans(int start, int end, Class<T> type) {
        // Types are matched against the unwrapped objects, in place in the same array. With spans
        // [wrapper of w, a style span] and type TextWatcher, count is 1 and w is returned, not its
        // wrapper, even though the wrapper is a TextWatcher too.
        Object[] spans = masks.getSpans(start, end, Object.class);
        int count = 0;
        for (Object span : spans) {
            if (type.isInstance(given(span))) {
                spans[count++] = given(span);
            }
        }
        // An array with the requested component type, so the unchecked cast holds at run time.
        T[] result = (T[])Array.newInstance(type, count);
        System.arraycopy(spans, 0, result, 0, count);
        return result;
    }

    @Override
    public int getSpanStart(Object what) {
        return masks.getSpanStart(stored(what));
    }

    @Override
    public int getSpanEnd(Object what) {
        return masks.getSpanEnd(stored(what));
    }

    @Override
    public int getSpanFlags(Object what) {
        return masks.getSpanFlags(stored(what));
    }

    @Override
    public int nextSpanTransition(int start, int limit, Class type) {
        return masks.nextSpanTransition(start, limit, type);
    }

    /**
     * NoCopySpan keeps the wrapper out of copies of the text, such as a new SpannableStringBuilder
     * built from it.
     */
    private final class Watcher implements TextWatcher, SpanWatcher, NoCopySpan {
        final Object target;

        Watcher(Object target) {
            this.target = target;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // A target may be only a TextWatcher or only a SpanWatcher, so each callback checks
            // before forwarding.
            if (target instanceof TextWatcher) {
                ((TextWatcher)target).beforeTextChanged(SecureEditable.this, start, count, after);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (target instanceof TextWatcher) {
                ((TextWatcher)target).onTextChanged(SecureEditable.this, start, before, count);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (target instanceof TextWatcher) {
                ((TextWatcher)target).afterTextChanged(SecureEditable.this);
            }
        }

        @Override
        public void onSpanAdded(Spannable text, Object what, int start, int end) {
            // The span is unwrapped too, so a span watcher that hears about another watcher sees
            // the caller's object.
            if (target instanceof SpanWatcher) {
                ((SpanWatcher)target).onSpanAdded(SecureEditable.this, given(what), start, end);
            }
        }

        @Override
        public void onSpanRemoved(Spannable text, Object what, int start, int end) {
            if (target instanceof SpanWatcher) {
                ((SpanWatcher)target).onSpanRemoved(SecureEditable.this, given(what), start, end);
            }
        }

        @Override
        public void onSpanChanged(Spannable text, Object what, int ostart, int oend, int nstart, int nend) {
            if (target instanceof SpanWatcher) {
                ((SpanWatcher)target).onSpanChanged(SecureEditable.this, given(what), ostart, oend, nstart, nend);
            }
        }
    }
}
