package com.telrotor.sociallanguage.view.base;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text until it fits its box, but never below a minimum size nor above
 * the maximum (setMaxTextSize). Sizes given to setMaxTextSize and setTextSize(float) are in
 * pixels.
 */
public class AutoResizeTextView extends TextView {

	private static final float MIN_TEXT_SIZE_SP = 8;

	private float mMaxTextSize;
	private float mMinTextSize;
	private boolean mNeedsResize = true;

	public AutoResizeTextView(Context context) {
		this(context, null);
	}

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMaxTextSize = getTextSize();
		mMinTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
				context.getResources().getDisplayMetrics());
	}

	public void setMaxTextSize(float maxTextSize) {
		mMaxTextSize = maxTextSize;
		mNeedsResize = true;
		requestLayout();
	}

	/**
	 * Sets the starting size in pixels; the text is then shrunk to fit if needed.
	 */
	@Override
	public void setTextSize(float size) {
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		mMaxTextSize = size;
		mNeedsResize = true;
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		mNeedsResize = true;
		requestLayout();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw || h != oldh) {
			mNeedsResize = true;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed || mNeedsResize) {
			int width = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
			int height = bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom();
			resizeText(width, height);
		}
	}

	private void resizeText(int width, int height) {
		CharSequence text = getText();
		if (text == null || text.length() == 0 || width <= 0 || height <= 0) {
			return;
		}
		mNeedsResize = false;

		// Largest size that fits, found by halving the range between the minimum and the maximum.
		float low = Math.min(mMinTextSize, mMaxTextSize);
		float high = mMaxTextSize;
		if (!fits(text, high, width, height)) {
			while (high - low > 0.5f) {
				float mid = (low + high) / 2;
				if (fits(text, mid, width, height)) {
					low = mid;
				} else {
					high = mid;
				}
			}
			high = low;
		}

		if (high != getTextSize()) {
			super.setTextSize(TypedValue.COMPLEX_UNIT_PX, high);
		}
	}

	private boolean fits(CharSequence text, float size, int width, int height) {
		TextPaint paint = new TextPaint(getPaint());
		paint.setTextSize(size);
		StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
				getLineSpacingMultiplier(), getLineSpacingExtra(), true);
		return layout.getHeight() <= height;
	}
}
