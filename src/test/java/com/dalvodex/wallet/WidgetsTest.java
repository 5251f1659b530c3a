/*
 * Robolectric tests with native graphics drive the app's custom widgets on one activity built from
 * SupportActivityBase. They cover CameraViewEx passing frames to a handler, and TextViewEx
 * switching between two lines and unlimited lines. They also cover AppBarLayoutEx dropping a
 * pending fling on touch down, and the activity's toolbar with its collapse and expand callbacks.
 * Most tests idle the main looper so layout, drawing or posted work runs before the visible state
 * or recorded events are checked.
 */
package com.dalvodex.wallet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.otaliastudios.cameraview.Frame;
import com.otaliastudios.cameraview.Size;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {
    /**
     * Records each collapse and expand callback as a string, in arrival order, so a test can
     * compare the exact sequence.
     */
    public static class BarActivity extends SupportActivityBase {
        final List<String> events = new ArrayList<>();

        @Override
        protected void onAppBarCollapseChanged(boolean collapsed) {
            events.add("collapsed " + collapsed);
        }

        @Override
        protected void onAppBarExpandChanged(boolean expanded) {
            events.add("expanded " + expanded);
        }
    }

    /**
     * setup() takes the activity through create, start and resume so it can host content views;
     * JUnit makes a new instance, and so a fresh activity, for each test method.
     */
    private final BarActivity activity = Robolectric.buildActivity(BarActivity.class).setup().get();

    @Test
    public void cameraViewExHandsFramesToItsHandlerAndReportsErrors() {
        CameraViewEx camera = new CameraViewEx(activity);
        // Slots hold bytes, width, height and format in that order; with no handler added,
        // processing a frame leaves them null and does not throw.
        Object[] received = new Object[4];
        byte[] data = {1, 2, 3};
        camera.process(new Frame(data, new Size(4, 3), 17));
        assertNull(received[0]);

        camera.addCameraHandler((bytes, width, height, format) -> {
            received[0] = bytes;
            received[1] = width;
            received[2] = height;
            received[3] = format;
        });
        camera.process(new Frame(data, new Size(4, 3), 17));
        // Width 4 and height 3 come from the frame's Size, and format 17 from the frame itself.
        assertArrayEquals(new Object[] {data, 4, 3, 17}, received);

        // The test activity is accepted silently, while a plain Activity makes addOwner log an
        // error under tag "Core" carrying a ClassCastException instead of throwing.
        camera.addOwner(activity);
        assertTrue(ShadowLog.getLogsForTag("Core").isEmpty());
        camera.addOwner(new Activity());
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("Core").get(0).type);
        assertTrue(ShadowLog.getLogsForTag("Core").get(0).throwable instanceof ClassCastException);
    }

    /**
     * Reads the centre pixel of the icon's bitmap; this cast fails unless the icon currently holds
     * a BitmapDrawable.
     */
    private static int iconColor(ImageView icon) {
        Bitmap bitmap = ((BitmapDrawable)icon.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * Adds a 200-pixel-wide text capped at two ellipsized lines, then a 48 by 48 icon, and
     * registers both views as toggles.
     */
    private TextViewEx expandable(LinearLayout layout, String text, ImageView icon) {
        TextViewEx view = new TextViewEx(activity);
        view.setText(text);
        view.setMaxLines(2);
        view.setEllipsize(TextUtils.TruncateAt.END);
        layout.addView(view, new LinearLayout.LayoutParams(200, -2));
        layout.addView(icon, new LinearLayout.LayoutParams(48, 48));
        view.setExpandView(icon, view);
        return view;
    }

    /**
     * Idling first lets pending layout finish before the view draws onto an offscreen 200 by 400
     * bitmap.
     */
    private static void draw(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        view.draw(new Canvas(Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void textViewExTogglesBetweenCollapsedAndExpanded() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(layout);
        ImageView icon = new ImageView(activity);
        // Eighty copies of "word" joined by spaces make 399 characters, far beyond two lines at
        // 200 pixels, while the single "word" below fits.
        TextViewEx text = expandable(layout, TextUtils.join(" ", Collections.nCopies(80, "word")), icon);
        ImageView shortIcon = new ImageView(activity);
        TextViewEx shortText = expandable(layout, "word", shortIcon);
        draw(text);
        draw(shortText);

        assertEquals(View.VISIBLE, icon.getVisibility());
        // A collapsed text shows this colour on the icon, and an expanded one shows 0xFFC62828.
        assertEquals(0xFF1565C0, iconColor(icon));
        icon.performClick();
        assertEquals(Integer.MAX_VALUE, text.getMaxLines());
        assertEquals(0xFFC62828, iconColor(icon));
        text.performClick();
        assertEquals(2, text.getMaxLines());
        assertEquals(0xFF1565C0, iconColor(icon));
        // After expanding again, calling setExpandView once more puts the text back to two lines.
        icon.performClick();
        text.setExpandView(icon, text);
        assertEquals(2, text.getMaxLines());

        // Text that fits hides its icon, and clicking it leaves the two-line limit in place.
        assertEquals(View.GONE, shortIcon.getVisibility());
        shortText.performClick();
        assertEquals(2, shortText.getMaxLines());
    }

    /**
     * Counts its runs so a test can tell whether a runnable posted for the next animation frame
     * ran.
     */
    public static class FlingRunnable implements Runnable {
        int runs;

        @Override
        public void run() {
            ++runs;
        }
    }

    @Test
    public void appBarLayoutExFlingIsCancelledByATouchDown() {
        CoordinatorLayout coordinator = new CoordinatorLayout(activity);
        AppBarLayoutEx appBar = new AppBarLayoutEx(activity);
        coordinator.addView(appBar, new CoordinatorLayout.LayoutParams(-1, 100));
        activity.setContentView(coordinator);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((CoordinatorLayout.LayoutParams)appBar.getLayoutParams()).getBehavior() instanceof AppBarLayoutBehavior);

        FlingRunnable fling = new FlingRunnable();
        appBar.postOnAnimation(fling);
        // Advancing the clock 100 ms passes the next animation frame, so the posted runnable runs
        // exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, fling.runs);

        // The anonymous subclass gives other a class distinct from fling's, and it is posted only
        // after the touch.
        FlingRunnable other = new FlingRunnable() { };
        appBar.postOnAnimation(fling);
        long now = SystemClock.uptimeMillis();
        // A down event at (10, 10) lands inside the 100-pixel-high app bar; only the fling posted
        // before it is dropped.
        coordinator.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        appBar.postOnAnimation(other);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, fling.runs);
        assertEquals(1, other.runs);
    }

    @Test
    public void supportActivityBaseSetsItsToolbarAndReportsCollapseAndExpand() {
        CoordinatorLayout coordinator = new CoordinatorLayout(activity);
        AppBarLayoutEx appBar = new AppBarLayoutEx(activity);
        Toolbar toolbar = new Toolbar(activity);
        AppBarLayout.LayoutParams params = new AppBarLayout.LayoutParams(-1, 100);
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
        appBar.addView(toolbar, params);
        coordinator.addView(appBar, new CoordinatorLayout.LayoutParams(-1, -2));
        activity.setContentView(coordinator);
        // The title set through the returned action bar must appear on the toolbar, showing the
        // two are linked.
        activity.setSupportActionBarEx(toolbar);
        assertNotNull(activity.getSupportActionBarEx());
        activity.getSupportActionBarEx().setTitle("Wallet");
        assertEquals("Wallet", toolbar.getTitle());

        // Once registered, the first idle reports the bar as expanded.
        activity.addOffsetChangedListener(appBar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("expanded true"), activity.events);
        // Collapsing without animation reports "collapsed true" before "expanded false"; expanding
        // reports the mirror pair in the same order.
        appBar.setExpanded(false, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("expanded true", "collapsed true", "expanded false"), activity.events);
        appBar.setExpanded(true, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("expanded true", "collapsed true", "expanded false", "collapsed false", "expanded true"), activity.events);
    }
}
