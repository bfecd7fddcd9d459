/*
 * A TextView with a green background whose content is drawn rotated 30 degrees about the center of
 * its measured size.
 */
package com.bratetra.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.TextView;

public class CustomTextView extends TextView {
  public CustomTextView(Context context) {
    super(context);
    this.setBackgroundColor(Color.GREEN);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    canvas.rotate(30, this.getMeasuredWidth() / 2, this.getMeasuredHeight()
        / 2);
    super.onDraw(canvas);
  }
}
