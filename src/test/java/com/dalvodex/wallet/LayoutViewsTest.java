/*
 * Measures and draws the layout views in Robolectric and checks their sizes against the display.
 * Each test builds its view on an activity made for this test instance, measures it with exact or
 * unspecified specs, and checks the result. Dialog and header bounds are fractions of the display,
 * so the expected values are computed from displaySize.
 */
package com.dalvodex.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.dalvodex.core.Core;
import com.dalvodex.wallet.example.SecureChars;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayoutViewsTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static int exactly(int size) {
        return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
    }

    /**
     * The size is ignored in this mode, so 0 is enough.
     */
    private static final int UNSPECIFIED = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

    private Point displaySize() {
        Point size = new Point();
        ((WindowManager)activity.getSystemService(Activity.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        return size;
    }

    @Test
    public void autoLinearLayoutUsesARowWhenItFitsElseAReversedColumn() {
        AutoLinearLayout layout = new AutoLinearLayout(activity, null);
        View first = new View(activity);
        View second = new View(activity);
        layout.addView(first, new LinearLayout.LayoutParams(100, 50));
        layout.addView(second, new LinearLayout.LayoutParams(100, 50));

        // The two 100-wide children need 200, which does not fit in 150, so they are stacked in
        // reverse order and the height is 50 + 50.
        layout.measure(exactly(150), UNSPECIFIED);
        assertEquals(LinearLayout.VERTICAL, layout.getOrientation());
        assertEquals(second, layout.getChildAt(0));
        assertEquals(100, layout.getMeasuredHeight());

        // 200 fits in 1000, so they sit in a row in their original order and the measured width is
        // their sum.
        layout.measure(exactly(1000), UNSPECIFIED);
        assertEquals(LinearLayout.HORIZONTAL, layout.getOrientation());
        assertEquals(first, layout.getChildAt(0));
        assertEquals(200, layout.getMeasuredWidth());
    }

    @Test
    public void dialogViewTakesTheDialogWidthAndCapsItsHeight() {
        DialogView dialog = new DialogView(activity);
        Point display = displaySize();

        // Twice the display height is offered so that the cap of 0.75 of the display applies.
        dialog.measure(UNSPECIFIED, exactly(display.y * 2));
        float fraction = activity.getResources().getFraction(android.R.dimen.dialog_min_width_minor, 1, 1);
        // The width is the platform's minimum dialog fraction of the display width, never more
        // than the display.
        assertEquals(Math.min((int)(fraction * display.x), display.x), dialog.getMeasuredWidth());
        assertEquals((int)(display.y * .75), dialog.getMeasuredHeight());

        // 100 is below the cap, so it is used as given.
        dialog.measure(UNSPECIFIED, exactly(100));
        assertEquals(100, dialog.getMeasuredHeight());
    }

    @Test
    public void headerImageViewKeepsItsHeightInBoundsAndUsesItsRatioUntilAnImageIsSet() {
        Core.context = activity;
        HeaderImageView header = new HeaderImageView(activity);
        header.setMinimumHeight(50);
        // The header may be at most 0.65 of the display height.
        int maxHeight = (int)(displaySize().y * 0.65f);

        // The full display height is over the maximum and is cut down to it; 10 is under the
        // minimum of 50 and is raised to it.
        header.measure(exactly(300), exactly(displaySize().y));
        assertEquals(maxHeight, header.getMeasuredHeight());
        header.measure(exactly(300), exactly(10));
        assertEquals(50, header.getMeasuredHeight());

        header.setRatio(2);
        // Width 300 at ratio 2 gives 150, well within the AT_MOST limit of 1000.
        header.measure(exactly(300), MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST));
        assertEquals(150, header.getMeasuredHeight());

        AnimationDrawable animation = new AnimationDrawable();
        animation.addFrame(new ColorDrawable(0xFF000000), 100);
        animation.addFrame(new ColorDrawable(0xFFFFFFFF), 100);
        // Setting an image starts its animation, and after that the height no longer comes from
        // the ratio.
        header.setImage(animation);
        assertTrue(animation.isRunning());
        header.measure(exactly(300), MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST));
        assertNotEquals(150, header.getMeasuredHeight());
    }

    @Test
    public void secureTextViewMeasuresAndDrawsItsText() {
        SecureTextView view = new SecureTextView(activity);
        view.setTextColor(0xFF000000);
        view.setText(new SecureChars('a', 'b', 'c'));
        view.measure(UNSPECIFIED, UNSPECIFIED);
        int width = view.getMeasuredWidth();
        assertTrue(width > 0 && view.getMeasuredHeight() > 0);

        view.setText(new SecureChars('a', 'b', 'c', 'a', 'b', 'c'));
        view.measure(UNSPECIFIED, UNSPECIFIED);
        // Twice the characters should take about twice the width; the 1 allows for rounding.
        assertTrue(view.getMeasuredWidth() >= 2 * width - 1);

        view.setPadding(0, 10, 0, 10);
        view.measure(UNSPECIFIED, UNSPECIFIED);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int drawn = 0;
        int inTopPadding = 0;
        for (int x = 0; x < bitmap.getWidth(); ++x) {
            for (int y = 0; y < bitmap.getHeight(); ++y) {
                drawn += bitmap.getPixel(x, y) != 0 ? 1 : 0;
                inTopPadding += y < 10 && bitmap.getPixel(x, y) != 0 ? 1 : 0;
            }
        }
        assertTrue(drawn > 0);
        // The 10 px top padding must stay empty, so the text is drawn below it.
        assertEquals(0, inTopPadding);

        // Changing the text must invalidate the view so that it is drawn again.
        shadowOf(view).clearWasInvalidated();
        view.setText(new SecureChars('x', 'y', 'z', 'x', 'y', 'z'));
        assertTrue(shadowOf(view).wasInvalidated());
    }
}
