/*
 * Draws a filled wedge in the style's colour over a fixed background image, starting at the top
 * and sweeping clockwise in proportion to a percentage progress. bounds is rebuilt on every layout
 * pass, so a layout pass must come before drawing, and setProgress only stores the value and
 * triggers a redraw.
 */
package com.bratetra.ui.widget.progressbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bratetra.DianJinPlatform;
import com.bratetra.other.BannerDrawables;

/**
 * 圆形进度的背景
 * 
 */
public class RoundProgressView extends View {

    private DianJinPlatform.OfferWallStyle style;

    public RoundProgressView(Context context, DianJinPlatform.OfferWallStyle style) {
        super(context);
        this.style = style;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(BannerDrawables.getStyleConfig(this.style).getColor());
		setBackgroundDrawable(BannerDrawables.loadDrawable(getContext(),"progress_button_bg.png"));
	}

	private Paint paint;
    private float progress;
    private RectF bounds;

    public RoundProgressView(Context context, AttributeSet attrs) {
        // The layout-inflation constructor ignores attrs and always uses the BLUE style.
        this(context, DianJinPlatform.OfferWallStyle.BLUE);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The rectangle is inset by one pixel on the right and bottom.
        bounds = new RectF(0, 0, getWidth() - 1, getHeight() - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Starting at -90 degrees puts zero at twelve o'clock; useCenter true fills a wedge rather
        // than stroking an arc.
        canvas.drawArc(bounds, -90, sweepAngle(progress), true, paint);
    }

    private float sweepAngle(float progress) {
        // Progress is a percentage: 25 gives 90 degrees and 100 a full circle.
        return 360 * (progress / 100);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

}
