/*
 * Wraps a single TextView created from the given context; each setter applies to that view at once
 * and returns the builder for chaining, and getTextView hands back the same instance, so later
 * builder calls still change it.
 */
package com.bratetra.other;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

public class TextViewBuilder {

	private TextView view;

	public TextViewBuilder(Context context) {
		view = new TextView(context);
	}

	public TextViewBuilder singleLine() {
		view.setSingleLine();
		return this;
	}

	public TextViewBuilder textSize(float size) {
		view.setTextSize(size);
		return this;
	}

	public TextViewBuilder textColor(int color) {
		view.setTextColor(color);
		return this;
	}

	public TextViewBuilder ellipsize(TextUtils.TruncateAt where) {
		view.setEllipsize(where);
		return this;
	}

	public TextViewBuilder layoutParams(ViewGroup.LayoutParams params) {
		view.setLayoutParams(params);
		return this;
	}

	public TextViewBuilder gravity(int gravity) {
		view.setGravity(gravity);
		return this;
	}
	public TextView getTextView() {

		return view;
	}
}
