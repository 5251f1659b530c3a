/*
 * Parses an SVG asset, sizes its document, renders it into a new bitmap of that size and sets the
 * bitmap on the view.
 */
package com.dalvodex.wallet;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.ImageView;

import com.caverock.androidsvg.SVG;
import com.dalvodex.core.Core;

import java.io.InputStream;

/**
 * Shows an SVG from the app's assets on an ImageView at the given size.
 */
public final class SvgIconLoader {
    public static void setSvgImage(ImageView view, String assetName, int width, int height) {
        try (InputStream stream = view.getContext().getAssets().open(assetName)) {
            SVG svg = SVG.getFromInputStream(stream);
            svg.setDocumentWidth(width);
            svg.setDocumentHeight(height);
            // A width or height of zero makes createBitmap throw; that is caught below like a
            // missing asset or a bad SVG.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            svg.renderToCanvas(new Canvas(bitmap));
            view.setImageBitmap(bitmap);
        } catch (Exception e) {
            // The bitmap is set last, so on any failure the view keeps its previous image.
            Core.handleException(e);
        }
    }
}
