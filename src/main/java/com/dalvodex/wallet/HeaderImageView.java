/*
 * An image view whose height is clamped between the view's minimum height and 65% of the display
 * height. While no image is set, the height can instead come from the width divided by a ratio.
 * After the height spec is adjusted, the scale type becomes FIT_CENTER if the final size equals
 * the requested or ratio-derived height, and CENTER_CROP otherwise. The view also holds an IIC
 * callback for other code to read.
 */
package com.dalvodex.wallet;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;

import com.dalvodex.wallet.interfaces.IIC;

public class HeaderImageView extends AppCompatImageView {
    public HeaderImageView(Context context) {
        super(context);
    }

    public HeaderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private float ratio;

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    private boolean hasImage;

    /**
     * Marks an image as present, which turns off ratio-based sizing for every later measure;
     * animatable drawables are started right away.
     */
    public void setImage(Drawable drawable) {
        hasImage = true;
        setImageDrawable(drawable);

        if (drawable instanceof Animatable) {
            ((Animatable)drawable).start();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxHeight = getMaxHeaderHeight();
        int minHeight = getMinimumHeight();

        // With both bounds at zero, the parent's spec passes through untouched and the scale type
        // is left as it is.
        if (maxHeight != 0 || minHeight != 0) {
            int height = MeasureSpec.getSize(heightMeasureSpec);
            int mode = MeasureSpec.getMode(heightMeasureSpec);

            // A zero maximum falls back to the requested height, so only the minimum applies.
            if  (maxHeight == 0) {
                maxHeight = height;
            }

            // For example, a width of 1080 with ratio 1.5 gives an exact height of 720 before
            // clamping.
            if (ratio != 0 && !hasImage) {
                height = (int)(MeasureSpec.getSize(widthMeasureSpec) / ratio);
                mode = MeasureSpec.EXACTLY;
            }

            switch(mode) {
                case MeasureSpec.AT_MOST:
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                            Math.max(Math.min(height, maxHeight), minHeight),
                            MeasureSpec.AT_MOST);
                    break;
                case MeasureSpec.UNSPECIFIED:
                    // With no parent limit, the view may grow up to the larger of the two bounds,
                    // offered as AT_MOST.
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                            Math.max(maxHeight, minHeight),
                            MeasureSpec.AT_MOST);
                    break;
                case MeasureSpec.EXACTLY:
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                            Math.max(Math.min(height, maxHeight), minHeight),
                            MeasureSpec.EXACTLY);
                    break;
            }

            // The comparison uses the height before clamping; for example, a ratio height of 720
            // capped to 600 switches to CENTER_CROP.
            if (MeasureSpec.getSize(heightMeasureSpec) == height) {
                if (getScaleType() != ScaleType.FIT_CENTER) {
                    setScaleType(ScaleType.FIT_CENTER);
                }
            } else {
                if (getScaleType() != ScaleType.CENTER_CROP) {
                    setScaleType(ScaleType.CENTER_CROP);
                }
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private static Display display;

    /**
     * The display is looked up once from Core.context and cached in a static field that all
     * instances share, while its height is read on each call.
     */
    private static int getMaxHeaderHeight() {
        if (display == null) {
            display = ((WindowManager)com.dalvodex.core.Core.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        }

        return (int) (display.getHeight() * 0.65f);
    }

    private IIC imageCallback;

    public IIC getImageCallback() {
        return imageCallback;
    }

    public void setImageCallback(IIC imageCallback) {
        this.imageCallback = imageCallback;
    }
}
