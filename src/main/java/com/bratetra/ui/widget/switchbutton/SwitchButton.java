/*
 * Draws the checked state itself: the track is green when checked and grey when not, and the white
 * thumb sits at the right end when checked and the left end when not. Clicks toggle it through
 * CompoundButton's own click handling, which setClickable enables.
 */
package com.bratetra.ui.widget.switchbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.CompoundButton;

/**
 * On/off switch drawn as a rounded track with a round thumb; a click toggles it.
 */
public class SwitchButton extends CompoundButton {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public SwitchButton(Context context) {
		super(context);
		setClickable(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// The size is a fixed 50 by 28 dp whatever the specs say, for example 100 by 56 px at
		// density 2.
		setMeasuredDimension((int) (50 * density), (int) (28 * density));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		float r = h / 2;
		rect.set(0, 0, w, h);
		paint.setColor(isChecked() ? Color.rgb(0x4c, 0xd9, 0x64) : Color.rgb(0xcc, 0xcc, 0xcc));
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(Color.WHITE);
		// The thumb radius is 2 px less than half the height, which leaves a 2 px ring of track
		// around it.
		canvas.drawCircle(isChecked() ? w - r : r, r, r - 2, paint);
	}
}
