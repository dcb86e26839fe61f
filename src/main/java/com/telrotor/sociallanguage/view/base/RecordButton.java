/*
 * Microphone button whose filled image rises from the bottom in proportion to a volume level.
 * initMask, run on an exact measure, decodes a record image and a mask and scales them by the
 * measured side against a 219-pixel design width. onDraw rebuilds an offscreen bitmap from the
 * current volume. Touch handling and setSelected switch between a masked look, with that bitmap as
 * the image over one background, and a plain one. setVolume clamps the level and requests a
 * redraw.
 */
package com.telrotor.sociallanguage.view.base;

import air.com.telrotor.sociallanguage.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

public class RecordButton extends ImageButton {

	/**
	 * Pixel sizes of the design images; the measured side divided by the background width gives
	 * the scale used for the mask and its rectangle.
	 */
	private static final float BG_ORIGINAL_WIDTH = 219;
	private static final float MASK_ORIGINAL_WIDTH = 117;
	private static final float MASK_ORIGINAL_HEIGHT = 163;

	protected double maxVolume = 1.0;
	protected double minVolume = 0.0;
	protected double volume = 0.0;

	private boolean mHasMask = false;

	private Bitmap mMaskedImg = null;
	private boolean mMaskInited = false;

	/**
	 * Mask position in the unscaled design image. initMask scales every edge by scaleRatio, and
	 * onDraw afterwards moves only the top edge.
	 */
	private Rect mMaskRect = new Rect(53, 28, 168, 190);
	private Bitmap originalScaled = null;
	private Bitmap maskScaled = null;
	private Canvas mCanvas = null;
	private float scaleRatio = 1;

	private Paint paint = null;
	private Paint paint2 = new Paint();
	private Paint paintClear = null;

	private Rect scaledRect = null;
	private PorterDuffXfermode xfermode = null;
	private boolean mTouchOutside = false;
	private boolean mTouchOutsideHistory = false;

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public double getMaxVolume() {
		return maxVolume;
	}

	public void setMaxVolume(double maxVolume) {
		this.maxVolume = maxVolume;
	}

	public double getMinVolume() {
		return minVolume;
	}

	public void setMinVolume(float minVolume) {
		this.minVolume = minVolume;
	}

	public double getVolume() {
		return volume;
	}

	public void setVolume(double volume) {
		// Clamped to the min and max range: with the defaults, 1.7 becomes 1.0 and -0.2 becomes
		// 0.0.
		this.volume = Math.min(Math.max(minVolume, volume), maxVolume);
		invalidate();
	}

	public void clearBitmapCache() {
		// Recycles the two scaled bitmaps and drops the references.
		if (originalScaled != null) {
			originalScaled.recycle();
		}
		originalScaled = null;

		if (maskScaled != null) {
			maskScaled.recycle();
		}
		maskScaled = null;
	}

	protected void initMask(int widthSize, int heightSize) {
		if (!mMaskInited) {
			int w = Math.min(widthSize, heightSize);
			int h = w;
			// For example, a 438 by 500 exact measure gives w = h = 438 and scaleRatio 2. The mask
			// becomes 234 by 326 and the scaled rect 106, 56, 336, 380.
			scaleRatio = w / BG_ORIGINAL_WIDTH;

			Bitmap original = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.btn_mic_record_max);
			originalScaled = Bitmap.createScaledBitmap(original, w, h, false);

			Bitmap mask = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.btn_mic_mask);

			int scaledMaskW = (int) (MASK_ORIGINAL_WIDTH * scaleRatio);
			int scaledMaskH = (int) (MASK_ORIGINAL_HEIGHT * scaleRatio);

			maskScaled = Bitmap.createScaledBitmap(mask, scaledMaskW,
					scaledMaskH, false);

			mMaskedImg = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

			scaledRect = new Rect();
			scaledRect.set((int) (mMaskRect.left * scaleRatio),
					(int) (mMaskRect.top * scaleRatio),
					(int) (mMaskRect.right * scaleRatio),
					(int) (mMaskRect.bottom * scaleRatio));

			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			// SRC_IN keeps the record image drawn with this mode only where the mask already on
			// the offscreen canvas has alpha.
			xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

			mCanvas = new Canvas(mMaskedImg);

			paintClear = new Paint();
			// CLEAR wipes the offscreen bitmap to transparent at the start of each draw.
			paintClear.setXfermode(new PorterDuffXfermode(
					PorterDuff.Mode.CLEAR));

			mMaskInited = true;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		if (widthMode == MeasureSpec.EXACTLY
				&& heightMode == MeasureSpec.EXACTLY) {
			initMask(widthSize, heightSize);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		// Before an exact measure the bitmaps do not exist, so only the base button is drawn.
		if (!mMaskInited) {
			return;
		}

		// the visible part of the mask grows from the bottom with the volume
		int scaledMaskH = (int) (mMaskRect.height() * scaleRatio);
		scaledRect.top = (int) (scaledRect.bottom - scaledMaskH * (volume - minVolume)
				/ (maxVolume - minVolume));

		// Each pass clears the bitmap, draws the mask at the computed height, draws the record
		// image with SRC_IN, then removes the mode from the paint. Nothing here draws to the
		// view's canvas: mMaskedImg shows because addMask set it as the image, and super.onDraw
		// already drew it, so these changes appear on the next draw.
		mCanvas.drawPaint(paintClear);
		mCanvas.drawBitmap(maskScaled, scaledRect.left, scaledRect.top, null);
		paint.setXfermode(xfermode);
		mCanvas.drawBitmap(originalScaled, 0, 0, paint);
		paint.setXfermode(null);

		// debug code
		paint2.setColor(Color.BLUE);
		mCanvas.drawText(volume + "", 0, 0, paint2);
	}

	@Override
	public void setSelected(boolean selected) {
		// Deselecting a selected button removes the mask; selecting does not add it, since that
		// happens in touch handling.
		if (this.isSelected() && !selected) {
			removeMask();
		}
		super.setSelected(selected);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		// A new press resets both outside flags, and pressing a selected button drops the mask.
		case MotionEvent.ACTION_DOWN:
			mTouchOutside = false;
			mTouchOutsideHistory = false;
			if (this.isSelected()) {
				removeMask();
			}
			break;

		case MotionEvent.ACTION_UP:
			// On release, the mask is added if a selected button was dragged outside at any point
			// in the gesture, or if an unselected button never was. super.onTouchEvent then
			// handles the click as usual.
			if (isSelected() && mTouchOutsideHistory) {
				addMask();
			} else if (!isSelected() && !mTouchOutside && !mTouchOutsideHistory) {
				addMask();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// onMove
			Rect rec = new Rect();
			this.getDrawingRect(rec);

			int x = (int) event.getX();
			int y = (int) event.getY();

			if (rec.contains(x, y)) {

				// touch xy in button
				mTouchOutside = false;

			} else {

				mTouchOutside = true;
				mTouchOutsideHistory = true;
				// move out button
			}

			break;
		// A cancelled gesture or an outside touch puts the mask back on a selected button.
		case MotionEvent.ACTION_CANCEL: {
			// cancel
			if (this.isSelected()) {
				addMask();
			}
			break;
		}
		case MotionEvent.ACTION_OUTSIDE: {
			// touch outside
			if (this.isSelected()) {
				addMask();
			}
			break;
		}
		}
		return super.onTouchEvent(event);
	}

	private void addMask() {
		// mHasMask stops repeated calls from resetting image and background; removeMask has no
		// such check and always resets them.
		if (!mHasMask) {
			this.setImageBitmap(mMaskedImg);
			this.setBackgroundResource(R.drawable.btn_mic_record_min);
			mHasMask = true;
		}
	}

	private void removeMask() {
		this.setImageBitmap(null);
		this.setBackgroundResource(R.drawable.btn_mic_up);
		mHasMask = false;
	}
}
