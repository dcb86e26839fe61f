/*
 * Draws a grey track with a coloured span between two circular thumbs and lets the user drag
 * either thumb. The selection lives only in normalizedMinValue and normalizedMaxValue. The private
 * setters clamp them so that 0 <= min <= max <= 1, and the getters map them back through
 * NumberType to the class of the absolute minimum. A touch picks a thumb on ACTION_DOWN and moves
 * it on each ACTION_MOVE. The listener hears only once, on ACTION_UP or ACTION_CANCEL, with the
 * final values. Pixel sizes come from dp via DeviceUtil.dip2px in the constructor.
 */
package com.telrotor.sociallanguage.view.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.telrotor.sociallanguage.utils.DeviceUtil;

/**
 * A seek bar with two thumbs that select a range between an absolute minimum and maximum.
 * Positions are kept normalized (0 = absolute minimum, 1 = absolute maximum); subclasses can map
 * them to screen x with normalizedToScreen, for example to draw the values on the thumbs.
 *
 * @param <T> Integer, Long, Short, Byte, Float or Double
 */
public class RangeSeekBar<T extends Number> extends ImageView {

	/**
	 * The thumb radius also sets the bar's natural height (two radii plus padding) and how far the
	 * track is inset from both edges.
	 */
	private static final float THUMB_RADIUS_DP = 15;
	private static final float LINE_HEIGHT_DP = 4;
	private static final int COLOR_LINE = Color.GRAY;
	private static final int COLOR_RANGE = Color.rgb(0x33, 0xB5, 0xE5);
	private static final int COLOR_THUMB = Color.rgb(0x33, 0xB5, 0xE5);
	private static final int COLOR_THUMB_PRESSED = Color.rgb(0x00, 0x99, 0xCC);

	private enum Thumb {
		MIN, MAX
	}

	/**
	 * Turns a double back into the bar's number type.
	 */
	private enum NumberType {
		LONG, DOUBLE, INTEGER, FLOAT, SHORT, BYTE;

		/**
		 * The type is taken from the absolute minimum alone. Any other Number class makes the
		 * constructor throw.
		 */
		static NumberType of(Number value) {
			if (value instanceof Long) return LONG;
			if (value instanceof Double) return DOUBLE;
			if (value instanceof Integer) return INTEGER;
			if (value instanceof Float) return FLOAT;
			if (value instanceof Short) return SHORT;
			if (value instanceof Byte) return BYTE;
			throw new IllegalArgumentException("Number class '" + value.getClass().getName()
					+ "' is not supported");
		}

		/**
		 * Integral types are rounded, not truncated: as INTEGER, 25.7 becomes 26 and 25.4 becomes
		 * 25.
		 */
		Number toNumber(double value) {
			switch (this) {
			case LONG:
				return Long.valueOf(Math.round(value));
			case DOUBLE:
				return Double.valueOf(value);
			case INTEGER:
				return Integer.valueOf((int) Math.round(value));
			case FLOAT:
				return Float.valueOf((float) value);
			case SHORT:
				return Short.valueOf((short) Math.round(value));
			default:
				return Byte.valueOf((byte) Math.round(value));
			}
		}
	}

	public interface OnRangeSeekBarChangeListener<T> {
		void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}

	/**
	 * Both bounds are held as doubles, so all mapping is done in double arithmetic. Results always
	 * take the minimum's class, even if the maximum was passed as another class.
	 */
	private final double absoluteMinValuePrim;
	private final double absoluteMaxValuePrim;
	private final NumberType numberType;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float thumbRadius;
	private final float lineHeight;

	/**
	 * The private setters keep 0 <= min <= max <= 1. A subclass that writes these fields directly
	 * bypasses that clamp.
	 */
	protected double normalizedMinValue = 0d;
	protected double normalizedMaxValue = 1d;

	/**
	 * Set on ACTION_DOWN over a thumb and cleared on UP or CANCEL. It drives both drag tracking
	 * and the pressed colour in onDraw.
	 */
	private Thumb pressedThumb = null;
	private OnRangeSeekBarChangeListener<T> listener;

	/**
	 * @throws IllegalArgumentException if the number type is not supported
	 */
	public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context)
			throws IllegalArgumentException {
		super(context);
		absoluteMinValuePrim = absoluteMinValue.doubleValue();
		absoluteMaxValuePrim = absoluteMaxValue.doubleValue();
		numberType = NumberType.of(absoluteMinValue);

		thumbRadius = DeviceUtil.dip2px(THUMB_RADIUS_DP);
		lineHeight = DeviceUtil.dip2px(LINE_HEIGHT_DP);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	/**
	 * For example, range 0..100 as Integer with normalizedMinValue 0.257 returns 26.
	 */
	public T getSelectedMinValue() {
		return normalizedToValue(normalizedMinValue);
	}

	public T getSelectedMaxValue() {
		return normalizedToValue(normalizedMaxValue);
	}

	public void setSelectedMinValue(T value) {
		// When the bounds are equal, valueToNormalized would divide by zero, so min goes to 0 and
		// max to 1. Otherwise min is clamped to the current max: with range 0..100 and max at 40,
		// setSelectedMinValue(60) leaves min at 40. When both values are raised, set max first.
		setNormalizedMinValue(absoluteMaxValuePrim == absoluteMinValuePrim ? 0d : valueToNormalized(value));
	}

	public void setSelectedMaxValue(T value) {
		setNormalizedMaxValue(absoluteMaxValuePrim == absoluteMinValuePrim ? 1d : valueToNormalized(value));
	}

	/**
	 * The minimum never passes the maximum, and both stay within 0..1.
	 */
	private void setNormalizedMinValue(double value) {
		normalizedMinValue = Math.max(0d, Math.min(1d, Math.min(value, normalizedMaxValue)));
		invalidate();
	}

	private void setNormalizedMaxValue(double value) {
		normalizedMaxValue = Math.max(0d, Math.min(1d, Math.max(value, normalizedMinValue)));
		invalidate();
	}

	@SuppressWarnings("unchecked")
	private T normalizedToValue(double normalized) {
		return (T) numberType.toNumber(absoluteMinValuePrim + normalized
				* (absoluteMaxValuePrim - absoluteMinValuePrim));
	}

	/**
	 * Not clamped here: a value outside the absolute range gives a fraction below 0 or above 1,
	 * and the setters clamp that.
	 */
	private double valueToNormalized(T value) {
		return (value.doubleValue() - absoluteMinValuePrim) / (absoluteMaxValuePrim - absoluteMinValuePrim);
	}

	/**
	 * Screen x of a normalized position; the thumbs stay a radius away from both edges.
	 */
	protected float normalizedToScreen(double normalizedCoord) {
		// Example: width 300 px and radius 45 px map 0 to 45, 1 to 255 and 0.5 to 45 + 0.5 * 210 =
		// 150.
		return (float) (thumbRadius + normalizedCoord * (getWidth() - 2 * thumbRadius));
	}

	private double screenToNormalized(float screenCoord) {
		int width = getWidth();
		// A bar no wider than two thumbs has no track to map onto, and the division below would be
		// by zero or a negative, so every touch reads as 0.
		if (width <= 2 * thumbRadius) {
			return 0d;
		}
		double result = (screenCoord - thumbRadius) / (width - 2 * thumbRadius);
		// Touches beyond the track ends pin to 0 or 1, so a thumb dragged past an edge stops
		// there.
		return Math.min(1d, Math.max(0d, result));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With an UNSPECIFIED width the bar asks for 200dp; otherwise it takes the offered size,
		// even under AT_MOST.
		int width = DeviceUtil.dip2px(200);
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			width = MeasureSpec.getSize(widthMeasureSpec);
		}
		// The height can only shrink to fit what the parent offers, never grow.
		int height = (int) (2 * thumbRadius) + getPaddingTop() + getPaddingBottom();
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Vertical centre of the whole view; padding is not subtracted here.
		float centerY = getHeight() * 0.5f;
		float minX = normalizedToScreen(normalizedMinValue);
		float maxX = normalizedToScreen(normalizedMaxValue);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(COLOR_LINE);
		// The full track is drawn first, then the selected span over it, then the thumbs on top.
		// Later draws cover earlier ones.
		canvas.drawRect(thumbRadius, centerY - lineHeight / 2, getWidth() - thumbRadius,
				centerY + lineHeight / 2, paint);
		paint.setColor(COLOR_RANGE);
		canvas.drawRect(minX, centerY - lineHeight / 2, maxX, centerY + lineHeight / 2, paint);

		// The pressed thumb is drawn darker. MAX is drawn last, so it covers MIN where they
		// overlap.
		paint.setColor(pressedThumb == Thumb.MIN ? COLOR_THUMB_PRESSED : COLOR_THUMB);
		canvas.drawCircle(minX, centerY, thumbRadius, paint);
		paint.setColor(pressedThumb == Thumb.MAX ? COLOR_THUMB_PRESSED : COLOR_THUMB);
		canvas.drawCircle(maxX, centerY, thumbRadius, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		// Masked so that pointer-index bits do not hide the action. Other actions, such as a
		// second finger going down, are ignored but still consumed.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			pressedThumb = thumbAt(event.getX());
			// A down away from both thumbs goes to ImageView. The following MOVE and UP events
			// then do nothing, because no thumb is pressed.
			if (pressedThumb == null) {
				return super.onTouchEvent(event);
			}
			setPressed(true);
			// Stops a scrolling parent from taking over once a thumb is grabbed.
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// The thumb's centre jumps to the finger at once, even when the touch landed near its
			// rim.
			trackTouch(event.getX());
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			if (pressedThumb != null) {
				trackTouch(event.getX());
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The last position is tracked before the thumb is cleared. The listener fires here
			// once per drag, never during MOVE.
			if (pressedThumb != null) {
				trackTouch(event.getX());
				pressedThumb = null;
				setPressed(false);
				invalidate();
				if (listener != null) {
					listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
				}
			}
			break;
		}
		return true;
	}

	/**
	 * The thumb under x, the nearer one if both are; null if none is within reach.
	 */
	private Thumb thumbAt(float x) {
		// Example: radius 45, min at x 100, max at x 130, touch at 120. Both are hit, with
		// distances 20 and 10, so MAX is chosen.
		float minDistance = Math.abs(x - normalizedToScreen(normalizedMinValue));
		float maxDistance = Math.abs(x - normalizedToScreen(normalizedMaxValue));
		boolean minHit = minDistance <= thumbRadius;
		boolean maxHit = maxDistance <= thumbRadius;
		if (minHit && maxHit) {
			// Thumbs at the very end can only move inwards; otherwise the nearer one, and for
			// thumbs on top of each other the one on the side of the touch.
			if (normalizedMinValue >= 1d) return Thumb.MIN;
			if (normalizedMaxValue <= 0d) return Thumb.MAX;
			if (minDistance != maxDistance) return minDistance < maxDistance ? Thumb.MIN : Thumb.MAX;
			// A touch exactly on the shared centre picks MAX.
			return x < normalizedToScreen(normalizedMinValue) ? Thumb.MIN : Thumb.MAX;
		}
		// With neither thumb within a radius, the result is null and the touch is not a drag.
		return minHit ? Thumb.MIN : maxHit ? Thumb.MAX : null;
	}

	private void trackTouch(float x) {
		// Each step goes through a clamping setter, so MIN dragged past MAX stops at MAX, and MAX
		// stops at MIN.
		if (pressedThumb == Thumb.MIN) {
			setNormalizedMinValue(screenToNormalized(x));
		} else if (pressedThumb == Thumb.MAX) {
			setNormalizedMaxValue(screenToNormalized(x));
		}
	}
}
