/*
 * Draws a string into a new ARGB_8888 bitmap sized to the text's measured bounds, centered
 * horizontally, using the given color and text size.
 */
package com.ralvizo.shared.helpers.bitmap_helpers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class IconHelper {

    public static Bitmap createIconFromText(String text, int width, int height, int color, float textSize) {
        Paint p = new Paint();
        p.setColor(color);
        p.setTextSize(textSize);
        p.setTextAlign(Paint.Align.CENTER);

        Rect bounds = new Rect(0, 0, width, height);
        // getTextBounds overwrites the rect with the text's measured extent, so the bitmap created
        // next takes its size from the text.
        p.getTextBounds(text, 0, text.length(), bounds);

        Bitmap icon = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(icon);

        // The baseline sits the text's descent above the bottom, so descenders stay inside.
        c.drawText(text, c.getWidth() / 2, c.getHeight() - bounds.bottom, p);
        return icon;
    }
}
