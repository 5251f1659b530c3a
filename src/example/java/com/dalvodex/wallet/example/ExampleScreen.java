/*
 * Renders the example screen without a device so it can be looked at as an image. Robolectric
 * builds the activity, and focusing the password field brings up the secure keyboard before
 * anything is drawn. The decor view is then measured and laid out at the size the qualifiers give
 * and drawn into a bitmap.
 */
package com.dalvodex.wallet.example;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the example under Robolectric, focuses its password field so the secure keyboard shows,
 * and writes the window to target/example.png: mvn test -Dtest=ExampleScreen
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class ExampleScreen {
    @Test
    public void writeScreen() throws Exception {
        // setup() takes the activity through create, start and resume, so onCreate has built the
        // whole view tree.
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        activity.passwordField.requestFocus();
        View window = activity.getWindow().getDecorView();
        // With xhdpi the density is 2, so the 360 by 720 dp qualifier gives 720 by 1440 pixels.
        window.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1440, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 720, 1440);
        Bitmap bitmap = Bitmap.createBitmap(720, 1440, Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The stream is closed even if compress throws; the target directory must already exist,
        // or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/example.png")) {
            // PNG is lossless, so the quality argument of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
