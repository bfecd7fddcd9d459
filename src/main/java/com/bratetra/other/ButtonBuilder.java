/*
 * Wraps one Button, created in the constructor from the given context, in a chain of setters that
 * each apply a property to it at once and return the builder. getButton hands out that same
 * instance, so setters called afterwards still change the returned button.
 */
package com.bratetra.other;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.Button;

public class ButtonBuilder {
	private Context context;
	private Button button;

	public ButtonBuilder(Context context) {
		this.context = context;
		button = new Button(this.context);
	}

	/**
	 * Passes url before filename to BannerDrawables, the reverse of this method's parameter order.
	 */
	public ButtonBuilder setBackgroundImage(String filename, String url) {
		BannerDrawables.setBackground(context, button, url, filename);
		return this;
	}

	public ButtonBuilder setPressedBackgroundImage(String filename, String url) {
		BannerDrawables.setPressedBackground(context, button, url, filename);
		return this;
	}

	public ButtonBuilder setLayoutParams(ViewGroup.LayoutParams layoutParams) {
		button.setLayoutParams(layoutParams);
		return this;
	}

	public ButtonBuilder setFocusable(boolean focusable) {
		button.setFocusable(focusable);
		return this;
	}

	public ButtonBuilder setTextColor(int textColor) {
		button.setTextColor(textColor);
		return this;
	}

	public ButtonBuilder setTextSize(float textSize) {
		button.setTextSize(textSize);
		return this;
	}

	public ButtonBuilder setText(String text) {
		button.setText(text);
		return this;
	}

	public ButtonBuilder setGravity(int gravity) {
		button.setGravity(gravity);
		return this;
	}

	public Button getButton() {
		return this.button;
	}
}
