/*
 * Turns an image from a file or byte array into a Bitmap, shrinks it with resizeBitmap, then
 * compresses it to JPEG and encodes the bytes as Base64 text. Every helper is static and keeps no
 * state, and callers chain them in that order.
 */
package com.ralvizo.chat.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Thumbnails of images: read, scale down, and carry as Base64 text (DEFAULT flags, as the chat
 * rows decode them). A null bitmap passes through as null.
 */
public class BitmapHelper {

    /**
     * Longest side of a thumbnail, in pixels.
     */
    private static final int THUMBNAIL_SIZE = 256;
    /**
     * Quality passed to Bitmap.compress, on its 0 to 100 scale. JPEG keeps no transparency.
     */
    private static final int JPEG_QUALITY = 80;

    public static Bitmap getBitmapFromFile(String path) {
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap getBitmapFromByteArray(byte[] bytes) {
        // bytes must be non-null, since its length is read here. Undecodable bytes give a null
        // bitmap, which resizeBitmap and getBase64StringFromBitmap pass through.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Scales the bitmap so that its longer side is at most THUMBNAIL_SIZE, keeping the aspect
     * ratio. A smaller bitmap is returned unchanged.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int longerSide = Math.max(width, height);
        if (longerSide <= THUMBNAIL_SIZE) {
            return bitmap;
        }
        // Example: 1024 by 512 gives a scale of 0.25 and becomes 256 by 128. The max with 1 keeps
        // a very thin image, such as 4000 by 2, from rounding down to zero height.
        float scale = (float) THUMBNAIL_SIZE / longerSide;
        int newWidth = Math.max(1, Math.round(width * scale));
        int newHeight = Math.max(1, Math.round(height * scale));
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    public static String getBase64StringFromBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // The compressed bytes are collected in memory, then encoded in one call.
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, outputStream);
        return Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
    }
}
