/*
 * Image view that draws a square picture clipped by a mask bitmap. Both bitmaps come from styled
 * attributes, from setDefaultSrc and setMask, or from setImageBitmap for the picture. On an exact
 * measure, initMask scales picture and mask to the smaller side and prepares an offscreen bitmap
 * and a DST_IN paint. onDraw then paints the picture, keeps it only where the mask has alpha, and
 * copies the result onto the view. The usual drawable setters do nothing, and detaching frees the
 * scaled bitmaps and clears the init flag so the next exact measure rebuilds them.
 */
package com.telrotor.sociallanguage.view.base;

import air.com.telrotor.sociallanguage.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.telrotor.sociallanguage.framework.common.Logger;

public class MaskImageView extends ImageView {

	// ======================================================================
    // constant

    private static final String TAG = "MaskImageButton";

    // ======================================================================
    // field for override

    protected boolean mMaskInited = false;
    /**
     * original and mask are the unscaled sources; the scaled copies and mMaskedImg are sized by
     * initMask and are what gets drawn.
     */
    protected Bitmap original = null;
    protected Bitmap originalScaled = null;
    protected Bitmap mask = null;
    protected Bitmap maskScaled = null;
    protected Bitmap mMaskedImg = null;

    protected Canvas mCanvas = null;
    protected Paint paint = null;
    protected PorterDuffXfermode xfermode = null;

    // ======================================================================
    // native events

    public MaskImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Index 0 of the styleable supplies the picture and index 1 the mask. Only BitmapDrawable
        // values are taken, so any other drawable type leaves the field null.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MaskImageView, defStyle, 0);
        
        Drawable originalDrawable = ta.getDrawable(0);
        if(originalDrawable!=null&&originalDrawable instanceof BitmapDrawable){
        	 original = ((BitmapDrawable)originalDrawable).getBitmap();
        }
       
        Drawable maskDrawable = ta.getDrawable(1);
        if(maskDrawable!=null&&maskDrawable instanceof BitmapDrawable){
       	 	mask = ((BitmapDrawable)maskDrawable).getBitmap();
        }
        ta.recycle();
    }

    public MaskImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaskImageView(Context context) {
        super(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        clearBitmapCache();
        super.onDetachedFromWindow();
    }
    
    public void clearBitmapCache() {
        Logger.d(TAG, "clearBitmapCache");
        // A scaled copy is recycled only when it is a separate bitmap. createScaledBitmap can
        // return the source itself when no resize is needed, and recycling it then would destroy
        // original or mask too.
        if (originalScaled != null && originalScaled != original) {
            originalScaled.recycle();
        }
        originalScaled = null;

        if (maskScaled != null && maskScaled != mask) {
            maskScaled.recycle();
        }
        maskScaled = null;

        if (mMaskedImg != null) {
            mMaskedImg.recycle();
        }
        mMaskedImg = null;
        // Clearing the flag lets the next exact measure rebuild all the bitmaps.
        mMaskInited = false;
    }

    public void setMask(int resourceId) {
        // Only the source changes; the scaled copy made earlier stays in use until the cache is
        // cleared and initMask runs again.
        mask = BitmapFactory.decodeResource(this.getResources(), resourceId);
    }

    public void setDefaultSrc(int resourceId) {
        original = BitmapFactory.decodeResource(this.getResources(), resourceId);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

        // Bitmaps are prepared only when both dimensions are EXACTLY; an AT_MOST or UNSPECIFIED
        // spec leaves them unset.
        if (widthMode == View.MeasureSpec.EXACTLY && heightMode == View.MeasureSpec.EXACTLY)
        {

            initMask(widthSize, heightSize);
        }
    }

    // ======================================================================
    // protected methods

    protected void initMask(int widthSize, int heightSize)
    {
        if (!mMaskInited)
        {
            // The smaller side gives a square result: a 120 by 80 measure yields 80 by 80 picture,
            // mask and output bitmaps. Both original and mask must be set before this runs.
            int w = Math.min(widthSize, heightSize);
            int h = w;

            originalScaled = Bitmap.createScaledBitmap(original, w, h, false);
            maskScaled = Bitmap.createScaledBitmap(mask, w, h, false);
            mMaskedImg = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // DST_IN keeps the picture already on the canvas only where the mask drawn with this
            // paint has alpha, scaled by that alpha.
            xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
            paint.setXfermode(xfermode);

            // This canvas writes into mMaskedImg, the bitmap drawCustom finally copies to the
            // view.
            mCanvas = new Canvas(mMaskedImg);

            mMaskInited = true;
        }
    }

    /**
     * Replaces the mode used when the mask is drawn over the picture; for example, DST_OUT would
     * keep the part outside the mask.
     */
    public void setMode(PorterDuff.Mode mode) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        xfermode = new PorterDuffXfermode(mode);
        paint.setXfermode(xfermode);
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    /**
     * These two setters are empty so base image content never changes through them;
     * setImageViewImageDrawable calls the base drawable setter directly.
     */
    @Override
    public void setImageResource(int resId) {
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
    }
    public void setImageViewImageDrawable(Drawable drawable){
    	super.setImageDrawable(drawable);
    }
    @Override
    public void setImageBitmap(Bitmap bm) {

        if (bm == null) {
            return;
        }

        // Once the view has a size, the new picture is scaled to the full measured width and
        // height, replacing any separate earlier copy. Before measurement only the source is
        // stored, and initMask scales it later.
        if (getMeasuredWidth() > 0 && getMeasuredHeight() > 0)
        {
            if (originalScaled != null && originalScaled != original) {
                originalScaled.recycle();
            }
            originalScaled = Bitmap.createScaledBitmap(bm, getMeasuredWidth(), getMeasuredHeight(), false);

        }
        original = bm;

        // call invalidate
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        drawCustom(canvas);
    }

    protected void drawCustom(Canvas canvas)
    {
        // Order matters: the picture fills the offscreen bitmap, the mask is composited onto it
        // with the mode paint, and only then is the result copied to the view. This needs initMask
        // to have run.
        mCanvas.drawBitmap(originalScaled, 0, 0, null);
        mCanvas.drawBitmap(maskScaled, 0, 0, paint);
        canvas.drawBitmap(mMaskedImg, 0, 0, null);
    }

}
