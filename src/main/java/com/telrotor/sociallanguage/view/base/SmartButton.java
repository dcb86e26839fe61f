package com.telrotor.sociallanguage.view.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button that shows its state by its opacity: dimmed while pressed or disabled, so a plain image
 * background needs no separate pressed/disabled images.
 */
public class SmartButton extends Button {

	private static final float ALPHA_NORMAL = 1.0f;
	private static final float ALPHA_PRESSED = 0.6f;
	private static final float ALPHA_DISABLED = 0.4f;

	public SmartButton(Context context) {
		super(context);
	}

	public SmartButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		setAlpha(!isEnabled() ? ALPHA_DISABLED : isPressed() ? ALPHA_PRESSED : ALPHA_NORMAL);
	}
}
