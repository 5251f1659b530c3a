/*
 * An EditText for sensitive input. It gives the system keyboard no input connection and hides it.
 * Instead it shows SecureKeyboard while the field is focused, attached and not released, and hides
 * SecureKeyboard on blur, detach, loss of visibility or release. Text lives in a SecureEditable
 * that wraps an ISCA. In password mode the widget draws normally. In plain mode the widget's own
 * text is transparent and onDraw paints each character from secureCharAt. Accessibility, autofill,
 * suggestions, selection menus and long click are all turned off.
 */
package com.dalvodex.wallet;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.autofill.AutofillValue;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dalvodex.core.Core;
import com.dalvodex.wallet.interfaces.ISCA;

import java.lang.reflect.Method;

public final class SecureEditText extends AppCompatEditText {
    public SecureEditText(final Context context) {
        super(context);

        configure();
    }

    public SecureEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        configure();
    }

    @Override
    public boolean isImportantForAccessibility() {
        return false;
    }

    @Override
    public boolean isAccessibilityHeading() {
        return false;
    }

    @Override
    public boolean isAccessibilityFocused() {
        return false;
    }

    /**
     * The real text color, kept even while the widget itself draws transparent in plain mode.
     */
    private int textColor;

    @Override
    public void setTextColor(final int color) {
        textColor = color;
        // In plain mode the real color is kept only in textColor and the widget draws transparent,
        // because onDraw paints the characters itself.
        super.setTextColor(password ? color : Color.TRANSPARENT);
    }

    @Override
    public boolean isSuggestionsEnabled() {
        return false;
    }

    private boolean password;
    
    public boolean isPassword() {
        return password;
    }

    public void setIsPassword(final boolean value) {
        // Calling with the current mode does nothing.
        if (password != value) {
            if (!value) {
                // The paint goes to PaintHelper.prepare only when switching into plain mode,
                // before the color changes.
                PaintHelper.prepare(getPaint());
            }
            
            password = value;
            if (password) {
                super.setTextColor(textColor);
            } else {
                super.setTextColor(Color.TRANSPARENT);
            }
         
            Editable editable = getText();
            if (editable instanceof SecureEditable) {
                ((SecureEditable)editable).setShowPlain(!value);
                
                // An insert and a delete at position 0 trigger text-change handling, so the view
                // refreshes under the new display mode.
                editable.insert(0, " ");
                editable.delete(0, 1);
            }
        }
    }

    public ISCA getSecureText() {
        Editable editable = getText();
        // Returns null when the current text is not a SecureEditable, for example after
        // setText(null, ...).
        if (editable instanceof SecureEditable) {
            return ((SecureEditable)editable).getSecureText();
        }

        return null;
    }
    
    public void setText(final ISCA secureText, final boolean password) {
        // The mode is set first so the new SecureEditable gets the matching show-plain flag;
        // setTextColor at the end reapplies the stored color for that mode.
        setIsPassword(password);
        if (secureText == null) {
            // A null ISCA restores the platform's default editable factory and an empty text.
            setEditableFactory(Editable.Factory.getInstance());
            setText("", BufferType.SPANNABLE);
        } else {
            final SecureEditable editable = new SecureEditable(secureText, !password);
            // The SecureEditable also serves as the editable factory, so the widget's buffer
            // creation goes through it.
            setEditableFactory(editable);
            setText(editable, BufferType.EDITABLE);
        }
        setTextColor(textColor);
    }

    @Override
    public void setVisibility(final int visibility) {
        super.setVisibility(visibility);
        
        // Any state other than VISIBLE hides the secure keyboard; becoming visible again does not
        // show it until a focus change, attach or touch.
        if (visibility != View.VISIBLE) {
            disableSecureInput();
        }
    }

    @Override
    public void setText(CharSequence text, final BufferType type) {
        // Only String and SecureEditable values are applied; any other CharSequence, including
        // null or spanned text, is ignored.
        if (text instanceof String || text instanceof SecureEditable) {
            final Editable oldEditable = getEditableText();
            super.setText(text, type);

            // The replaced SecureEditable is disposed unless it is the same object being set
            // again.
            if (oldEditable != text && oldEditable instanceof SecureEditable) {
                ((SecureEditable)oldEditable).dispose();
            }
        }
    }

    private boolean attached;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        attached = true;

        // Focus gained before attach could not show the keyboard, because enableSecureInput needs
        // attached, so it is hidden and shown again here.
        if (isFocused()) {
            disableSecureInput();
            enableSecureInput();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // The keyboard is hidden before attached is cleared.
        disableSecureInput();

        attached = false;
    }

    @Override
    protected void onFocusChanged(final boolean focused, int direction, final Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        if (focused) {
            // The system keyboard is hidden on every focus gain, while the secure one is shown
            // only when attached.
            hideSoftKeyboard();

            if (attached) {
                enableSecureInput();
            }
        } else {
            disableSecureInput();
        }
    }

    @Override
    public int getAutofillType() {
        return View.AUTOFILL_TYPE_NONE;
    }

    @Nullable
    @Override
    public AutofillValue getAutofillValue() {
        return null;
    }

    @Override
    public int getImportantForAutofill() {
        return IMPORTANT_FOR_AUTOFILL_NO;
    }

    public void release() {
        // released is never reset, so after this the view never shows the secure keyboard again.
        released = true;
        disableSecureInput();
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Each finger lift shows the secure keyboard again, for example after a visibility change
        // hid it; the system keyboard is hidden after the superclass handles each event.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            enableSecureInput();
        }

        final boolean shouldHandle = super.onTouchEvent(event);

        hideSoftKeyboard();

        return shouldHandle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // In plain mode characters are painted one at a time from a fixed 4dp inset on a fixed
        // 30dp baseline, not from font metrics. The paint is then reset to transparent so later
        // superclass drawing stays invisible.
        if (!password) {
            Paint paint = getPaint();
            paint.setColor(textColor);

            canvas.translate(Core.dpToPx(4), 0);

            Editable editable = getText();
            if (editable instanceof SecureEditable) {
                float x = 0;
                int y = Core.dpToPx(30);

                for (int i = 0; i < editable.length(); ++i) {
                    // Each character passes through a one-element buffer, so the text is never
                    // assembled into a String here.
                    charBuffer[0] = ((SecureEditable)editable).secureCharAt(i);

                    float width = paint.measureText(charBuffer, 0, 1);
                    canvas.drawText(charBuffer, 0, 1, x, y, paint);
                    x += width;
                }
            }

            paint.setColor(Color.TRANSPARENT);
        }
    }

    // No input connection is offered, so the system keyboard cannot type into this field.
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        return null;
    }

    private boolean released;

    private void enableSecureInput() {
        if (!released && attached) {
            SecureKeyboard.show(this);
        }
    }

    private void disableSecureInput() {
        SecureKeyboard.hide(this);
    }

    /**
     * A single static buffer that all instances share when drawing.
     */
    private static final char[] charBuffer = new char[1];

    /**
     * Runs from both constructors and captures the current text color only if no color has been
     * stored yet.
     */
    private void configure() {
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        setInputType(EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        setRawInputType(InputType.TYPE_CLASS_TEXT);
        setTextIsSelectable(false);
        setLongClickable(false);
        setSingleLine(true);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        if (textColor == 0) {
            setTextColor(getCurrentTextColor());
        }
        // password starts false, so this call does change state: it applies the stored color
        // without calling PaintHelper.
        setIsPassword(true);
        // Before Lollipop the method is looked up by reflection, and a failure leaves the default
        // soft-keyboard behavior in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setShowSoftInputOnFocus(false);
        } else {
            try {
                Method method = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
                method.setAccessible(true);
                method.invoke(this, false);
            } catch (Exception e) {
                // ignore
            }
        }

        setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Returning false stops the copy and paste action mode from starting.
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });

        // Until PaintHelper is initialized, each new instance hands its paint to SecureKeyboard,
        // replacing the one set before.
        if (!PaintHelper.initialized) {
            SecureKeyboard.paint = getPaint();
        }
    }

    @Override
    protected void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Configuration changes are forwarded so SecureKeyboard can adapt to them.
        SecureKeyboard.onConfigurationChanged(newConfig);
    }

    private void hideSoftKeyboard() {
        final InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // If no InputMethodManager is available, nothing is hidden.
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }
}
