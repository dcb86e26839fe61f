/*
 * Sets the button's alpha whenever its drawable state changes: 0.4 when disabled, otherwise 0.6
 * while pressed, otherwise fully opaque. Disabled wins even while pressed.
 */
package com.telrotor.sociallanguage.view.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * An ImageButton that shows its state by its opacity: dimmed while pressed or disabled.
 */
public class SmartImageButton extends ImageButton {

	private static final float ALPHA_NORMAL = 1.0f;
	private static final float ALPHA_PRESSED = 0.6f;
	private static final float ALPHA_DISABLED = 0.4f;

	public SmartImageButton(Context context) {
		super(context);
	}

	public SmartImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Alpha applies to the whole view, so the image and the background fade together.
		setAlpha(!isEnabled() ? ALPHA_DISABLED : isPressed() ? ALPHA_PRESSED : ALPHA_NORMAL);
	}
}
