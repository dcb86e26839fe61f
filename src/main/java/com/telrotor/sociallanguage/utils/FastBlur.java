package com.telrotor.sociallanguage.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Blurred snapshot of a view, e.g. as a dialog's background. The view is drawn at a fraction of
 * its size and blurred with three passes of a box blur (close to a Gaussian blur); the small
 * bitmap is meant to be scaled up again when shown.
 */
public class FastBlur {
    private static final int SCALE = 8;
    private static final int RADIUS = 4;
    private static final int PASSES = 3;

    /**
     * @return the blurred snapshot, or null if the view has no size yet
     */
    public static Bitmap doBlur(View view) {
        int width = view.getWidth() / SCALE;
        int height = view.getHeight() / SCALE;
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(1f / SCALE, 1f / SCALE);
        view.draw(canvas);
        return doBlur(bitmap, RADIUS);
    }

    /**
     * Blurs the bitmap in place (it must be mutable) and returns it.
     */
    public static Bitmap doBlur(Bitmap bitmap, int radius) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] buffer = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < PASSES; i++) {
            boxBlur(pixels, buffer, w, h, radius, 1, w);
            boxBlur(buffer, pixels, h, w, radius, w, 1);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * One box blur along lines of the image: lines counts the lines, length their pixels, step is
     * the distance between neighbours in a line and lineStep between the starts of two lines.
     * Pixels beyond the ends repeat the edge pixel. A running sum per channel keeps the cost
     * independent of the radius.
     */
    private static void boxBlur(int[] in, int[] out, int lines, int length, int radius, int lineStep,
            int step) {
        int size = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[start + clamp(i, length) * step];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = ((a / size) << 24) | ((r / size) << 16) | ((g / size) << 8) | (b / size);
                int pOut = in[start + clamp(i - radius, length) * step];
                int pIn = in[start + clamp(i + radius + 1, length) * step];
                a += (pIn >>> 24) - (pOut >>> 24);
                r += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                b += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : i >= length ? length - 1 : i;
    }
}
