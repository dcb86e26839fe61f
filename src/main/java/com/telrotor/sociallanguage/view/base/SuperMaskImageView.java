/*
 * Builds a square image from three layers: a picture clipped to the shape of a mask, laid under a
 * foreground frame, all scaled to the smaller side of the view. The constructor reads the
 * foreground from a styled attribute. initMask then scales the foreground, mask and picture once
 * and builds the offscreen buffer and the DST_IN paint. setImageBitmap swaps the picture, and
 * drawCustom recomposes the layers into the buffer on each call. initMask has to run before
 * drawCustom, because drawCustom uses mMaskedImg and mCanvas without null checks.
 */
package com.telrotor.sociallanguage.view.base;

import air.com.telrotor.sociallanguage.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class SuperMaskImageView extends MaskImageView {
    protected Bitmap foreground = null;
    protected Bitmap foregroundScaled = null;
    /**
     * Shift in view pixels that centres the mask and the picture inside the scaled foreground;
     * clamped so it is never negative.
     */
    private int offsetX = 0;
    private int offsetY = 0;
    /**
     * Size that both the mask and the picture are scaled to, so they overlap pixel for pixel;
     * stays 0 until initMask sets it.
     */
    private int maskDstWidth = 0;
    private int maskDstHeight = 0;
    /**
     * Reused by drawCustom so that each draw does not allocate a new matrix.
     */
    private Matrix matrix = new Matrix();

    public SuperMaskImageView(Context context) {
        super(context);
    }

    public SuperMaskImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuperMaskImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SuperMaskImageView, defStyle, 0);
        // Reads index 0 of the styleable array; a drawable that is not a BitmapDrawable is ignored
        // and foreground stays null.
        Drawable drawable = ta.getDrawable(0);
        if (null != drawable && drawable instanceof BitmapDrawable) {
            this.foreground = ((BitmapDrawable) drawable).getBitmap();
        }
        ta.recycle();
    }

    @Override
    protected void initMask(int measuredWidth, int measuredHeight) {
        if (!mMaskInited) {
            // With no foreground the scale stays 1 and the offsets stay 0, so the mask keeps its
            // own size.
            float scale = 1F;
            // Example: a 300x400 view, a 600-wide foreground and a 400-wide mask give w = 300,
            // scale = 0.5, offsetX = (200 * 0.5) / 2 = 50 and a 200-wide scaled mask.
            int w = Math.min(measuredWidth, measuredHeight);
            int h = w;
            if (null != foreground) {
                scale = (float) w / (float) foreground.getWidth();
                int deltaWidth = foreground.getWidth() - mask.getWidth();
                int deltaHeight = foreground.getHeight() - mask.getHeight();

                offsetX = (int) ((deltaWidth * scale) / 2F);
                offsetX = offsetX > 0 ? offsetX : 0;

                offsetY = (int) ((deltaHeight * scale) / 2F);
                offsetY = offsetY > 0 ? offsetY : 0;

                foregroundScaled = Bitmap.createScaledBitmap(foreground, w, h, false);
            }
            if (null != mask) {
                maskDstWidth = (int) (mask.getWidth() * scale);
                maskDstHeight = (int) (mask.getHeight() * scale);
                maskScaled = Bitmap.createScaledBitmap(mask, maskDstWidth, maskDstHeight, false);
            }
            // The picture is scaled to the mask's size, not the view's size, so the DST_IN pass
            // covers it exactly.
            if (null != original) {
                originalScaled = Bitmap.createScaledBitmap(original, maskDstWidth, maskDstHeight, false);
            }

            mMaskedImg = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // DST_IN keeps the pixels already in the buffer only where the mask is opaque, and
            // scales their alpha by the mask's alpha.
            xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
            paint.setXfermode(xfermode);
            mCanvas = new Canvas(mMaskedImg);
            super.setImageViewImageDrawable(new BitmapDrawable(mMaskedImg));
            mMaskInited = true;
        }
    }

    @Override
    public void clearBitmapCache() {
        super.clearBitmapCache();

        // The identity check stops this from recycling the bitmap that is still held as
        // foreground.
        if (null != foregroundScaled && foregroundScaled != foreground) {
            foregroundScaled.recycle();
        }
        foregroundScaled = null;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        if (null != bm) {
            // Before measurement the picture is only stored, and initMask scales it later; the
            // identity check keeps the bitmap held as original from being recycled.
            if (this.getMeasuredWidth() > 0 && this.getMeasuredHeight() > 0) {
                if (null != originalScaled && originalScaled != original) {
                    originalScaled.recycle();
                }
                originalScaled = Bitmap.createScaledBitmap(bm, maskDstWidth, maskDstHeight, false);
            }
            original = bm;
            invalidate();
        }
    }

    @Override
    protected void drawCustom(Canvas canvas) {
        // The buffer is reused, so it is cleared to transparent first; otherwise pixels from the
        // previous frame would remain wherever this frame draws nothing.
        mMaskedImg.eraseColor(0);
        matrix.setTranslate(offsetX, offsetY);
        // Order matters: the picture goes down first, the mask then cuts it with DST_IN, and the
        // foreground is drawn last, unclipped on top at 0,0.
        if (null != originalScaled && null != maskScaled) {
            mCanvas.drawBitmap(originalScaled, matrix, null);
            mCanvas.drawBitmap(maskScaled, matrix, paint);
        }
        if (null != foregroundScaled) {
            mCanvas.drawBitmap(foregroundScaled, 0, 0, null);
        }

        canvas.drawBitmap(mMaskedImg, 0, 0, null);
    }
}
