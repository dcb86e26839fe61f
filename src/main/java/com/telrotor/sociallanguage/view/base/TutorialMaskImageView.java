/*
 * Draws a coloured overlay on top of the image content, with a transparent hole shaped as a circle
 * or a rectangle around a given bound. An ALPHA_8 buffer the size of the view is created in
 * onSizeChanged, or lazily in onDraw, and freed on detach. Each onDraw fills the buffer with the
 * overlay colour, clears the shape with a CLEAR paint, and draws the result over what super.onDraw
 * painted.
 */
package com.telrotor.sociallanguage.view.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TutorialMaskImageView extends ImageView {
    
    public static final int TYPE_CIRCLE = 0;
    public static final int TYPE_RECT = 1;
    
    /**
     * Holds only an alpha channel, so only the alpha of mColor survives in it.
     */
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private Paint mPaint = null;
    private int mColor;
    private Rect mBound = null;
    private int mType;

    public TutorialMaskImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TutorialMaskImageView(Context context) {
        super(context);
    }
    
    /**
     * A null bound, or a type other than TYPE_CIRCLE or TYPE_RECT, leaves the overlay without a
     * hole.
     */
    public void setType(int type, Rect bound) {
    	this.mType = type;
    	this.mBound = bound;
    	invalidate();
    }

    /**
     * Does not call super, so the view's own background stays unchanged; the colour is used only
     * by the overlay, which stays fully transparent (0) until this is called.
     */
    @Override
    public void setBackgroundColor(int color) {
        mColor = color;
        invalidate();
    }

    /**
     * The given paint is used as is for the hole; the CLEAR default is built only when no paint is
     * set.
     */
    public void setPaint(Paint paint) {
        this.mPaint = paint;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Skips zero sizes and reallocates only when the size actually changes.
        if (w != 0 && h != 0 && (w != oldw || h != oldh)) {
            if (this.mBitmap != null) {
                this.mBitmap.recycle();
            }
            mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ALPHA_8);
            mCanvas = new Canvas(mBitmap);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mBitmap != null) {
            mBitmap.recycle();
        }
        mBitmap = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Covers the case where the buffer was freed on detach and no size change has recreated it
        // since.
        if (mBitmap == null) {
            if (getWidth() == 0 || getHeight() == 0) {
                return;
            }
            mBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ALPHA_8);
            mCanvas = new Canvas(mBitmap);
        }
        // drawColor blends over what is already there, so without this erase a half-transparent
        // colour would stack up on each draw and fill in the previous hole.
        mBitmap.eraseColor(0);
        mCanvas.drawColor(mColor);
        if (this.mPaint == null) {
            this.mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.mPaint.setColor(Color.WHITE);
            Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
            this.mPaint.setXfermode(xfermode);
            
        }
        if (this.mBound != null && this.mType == TYPE_CIRCLE) {
        	// The radius is the larger half side. Example: bound (0,0,100,60) gives centre (50,30)
        	// and radius 50, which covers the full width but not the corners.
        	int radius = Math.max((mBound.right-mBound.left)/2,(mBound.bottom-mBound.top)/2);
            int cx = mBound.centerX();
            int cy = mBound.centerY();
            mCanvas.drawCircle(cx, cy, radius, mPaint);
        } else if (this.mBound != null && this.mType == TYPE_RECT) {
        	mCanvas.drawRect(mBound, mPaint);
        }

        canvas.drawBitmap(mBitmap, 0, 0, null);

    }

}
