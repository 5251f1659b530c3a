/*
 * Builds one screen by hand that places each library view, with sample data, inside a coordinator
 * layout. The toolbar sits in an app bar at the top, and a scroll view that the bar follows holds
 * everything else. The views are built and filled first, and setContentView runs last with the
 * finished tree. The callers' hooks are set before any view exists: the shared context, the
 * obscured-touch listener, the camera frame handler and the app-bar collapse callback. In this
 * file those hooks only log.
 */
package com.dalvodex.wallet.example;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalvodex.core.Core;
import com.dalvodex.wallet.AppBarLayoutEx;
import com.dalvodex.wallet.AutoLinearLayout;
import com.dalvodex.wallet.CameraViewEx;
import com.dalvodex.wallet.DialogView;
import com.dalvodex.wallet.HeaderImageView;
import com.dalvodex.wallet.SecureEditText;
import com.dalvodex.wallet.SecureNestedScrollView;
import com.dalvodex.wallet.SecureTextView;
import com.dalvodex.wallet.SecurityMonitor;
import com.dalvodex.wallet.SupportActivityBase;
import com.dalvodex.wallet.TextViewEx;

/**
 * A caller of the library, as the main program would be: one screen with each view on it.
 */
public class ExampleActivity extends SupportActivityBase {
    /**
     * The field edits this store in place, so what is typed on the secure keyboard ends up here
     * and never in a String.
     */
    public final SecureChars password = new SecureChars('s', 'e', 'c', 'r', 'e', 't');
    public SecureEditText passwordField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any library view is created; the header test likewise sets it before it
        // builds a HeaderImageView.
        Core.context = this;
        // Secure layouts drop a touch made while another window covers theirs, whether or not a
        // listener is set; this listener only adds a log line.
        SecurityMonitor.listener = () -> Log.w("Example", "Touch dropped: the window was covered");

        CoordinatorLayout coordinator = new CoordinatorLayout(this);
        AppBarLayoutEx appBar = new AppBarLayoutEx(this);
        Toolbar toolbar = new Toolbar(this);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the bar spans the width and is as tall
        // as the toolbar.
        appBar.addView(toolbar, new AppBarLayout.LayoutParams(-1, -2));
        coordinator.addView(appBar, new CoordinatorLayout.LayoutParams(-1, -2));
        setSupportActionBarEx(toolbar);
        getSupportActionBarEx().setTitle("Wallet");
        addOffsetChangedListener(appBar);

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        HeaderImageView header = new HeaderImageView(this);
        // The ratio is width over height until an image is set: the layout test gets 150 from
        // width 300 and ratio 2, so 3 on a 720 px width gives 240.
        header.setRatio(3);
        header.setBackgroundColor(0xFF26A69A);
        content.addView(header);

        TextViewEx about = new TextViewEx(this);
        about.setText("This wallet keeps its keys on the device. Secret text is drawn one character "
                + "at a time and typed through the app's own keyboard, never the system one, so no "
                + "other app sees it. Tap the arrow to read all of this text.");
        about.setMaxLines(2);
        about.setEllipsize(android.text.TextUtils.TruncateAt.END);
        ImageView expand = new ImageView(this);
        content.addView(about);
        content.addView(expand, new LinearLayout.LayoutParams(72, 72));
        about.setExpandView(expand, about);

        SecureTextView address = new SecureTextView(this);
        address.setText(new SecureChars("0x5e1f...a9c2".toCharArray()));
        address.setTextColor(Color.DKGRAY);
        content.addView(address);

        passwordField = new SecureEditText(this);
        // The test shows that getSecureText returns this same object afterwards, and that keys
        // pressed while the field has focus change it.
        passwordField.setText(password, true);
        content.addView(passwordField);

        // Lays the buttons out in a row if they fit the width, or else in a column in reverse
        // order, as the layout test checks.
        AutoLinearLayout buttons = new AutoLinearLayout(this, null);
        for (String label : new String[] {"Send", "Receive"}) {
            Button button = new Button(this);
            button.setText(label);
            buttons.addView(button);
        }
        // Takes the platform's dialog width and caps its height at three quarters of the display.
        DialogView dialog = new DialogView(this);
        dialog.addView(buttons);
        content.addView(dialog);

        CameraViewEx camera = new CameraViewEx(this);
        camera.addOwner(this);
        camera.addCameraHandler((data, width, height, format) ->
                Log.i("Example", "Frame " + width + "x" + height + ", " + data.length + " bytes"));
        content.addView(camera, new LinearLayout.LayoutParams(-1, 0));

        SecureNestedScrollView scroll = new SecureNestedScrollView(this);
        scroll.addView(content, new ViewGroup.LayoutParams(-1, -2));
        CoordinatorLayout.LayoutParams scrollParams = new CoordinatorLayout.LayoutParams(-1, -1);
        // The design library's scrolling behavior places the scroll view below the app bar, and
        // nested scrolling inside it collapses or expands the bar.
        scrollParams.setBehavior(new AppBarLayout.ScrollingViewBehavior());
        coordinator.addView(scroll, scrollParams);
        setContentView(coordinator);
    }

    /**
     * Hook from the base activity; this override only logs the new state.
     */
    @Override
    protected void onAppBarCollapseChanged(boolean collapsed) {
        Log.i("Example", collapsed ? "Bar collapsed" : "Bar no longer collapsed");
    }
}
