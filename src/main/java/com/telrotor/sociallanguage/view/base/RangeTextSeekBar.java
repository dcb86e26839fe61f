/*
 * Range seek bar that also writes the selected minimum and maximum values as white text at their
 * thumbs. The parent class supplies thumb positions and values. onDraw lets the parent paint the
 * bar first, then draws both numbers over it.
 */
package com.telrotor.sociallanguage.view.base;

import air.com.telrotor.sociallanguage.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.TextView;

import com.telrotor.sociallanguage.utils.DeviceUtil;

public class RangeTextSeekBar<T extends Number> extends RangeSeekBar<T> {

	// ======================================================================
    // constants
    
    protected static final int TEXT_OFFSET_X = -2;
    protected static final int TEXT_SIZE = 12;
    protected static final int TEXT_SIZE_SMALL = 10;
    
    
    // ======================================================================
    // members
    
    private float textHalfSize;
    
    protected TextView mMaxText = new TextView(this.getContext());
    protected TextView mMinText = new TextView(this.getContext());
    protected Paint mTextPaint = new Paint();
    protected Paint mTextPaintSmall;
    
    // ======================================================================
    // ctors
    
	public RangeTextSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context)
            throws IllegalArgumentException {
        super(absoluteMinValue, absoluteMaxValue, context);
        mTextPaint.setColor(getResources().getColor(R.color.sl_white));
        mTextPaint.setTextSize(DeviceUtil.dip2px(TEXT_SIZE));
        
        mTextPaintSmall = new Paint();
        mTextPaintSmall.setColor(getResources().getColor(R.color.sl_white));
        mTextPaintSmall.setTextSize(DeviceUtil.dip2px(TEXT_SIZE_SMALL));
        
        // Half the main text size in pixels, subtracted from each thumb's x to move its label
        // left.
        textHalfSize = DeviceUtil.dip2px(TEXT_SIZE) / 2;
    }
	
	// ======================================================================
    // methods for overriding

    @Override
    @SuppressLint("DrawAllocation")
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // The parent turns normalized thumb values into screen x. Each label starts at that x,
        // minus half the text size, plus a further offset, at 65% of the view height. If dip2px
        // gives 24 px for 12 dp and -4 px for -2 dp, a thumb at 100 px puts its label at 100 - 12
        // - 4 = 84 px.
        float min_value_x = normalizedToScreen(normalizedMinValue);
        float max_value_x = normalizedToScreen(normalizedMaxValue);
        // This local has the same name as the class constant and holds -2 dp in pixels; the
        // drawText calls below use it.
        float TEXT_OFFSET_X = DeviceUtil.dip2px(-2.0f);
        
        // Concatenating with an empty string uses the Number's toString, so an Integer shows as 5
        // and a Double as 5.0.
        String minStr = "" + getSelectedMinValue();
        canvas.drawText(minStr, min_value_x - textHalfSize + TEXT_OFFSET_X, 
                this.getHeight() * 0.65f, mTextPaint);
        
        String maxStr = "" + getSelectedMaxValue();
        canvas.drawText(maxStr, max_value_x - textHalfSize + TEXT_OFFSET_X, 
                this.getHeight() * 0.65f, mTextPaint);
    }
}
