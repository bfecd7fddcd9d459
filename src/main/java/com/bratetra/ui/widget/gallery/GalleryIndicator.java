/*
 * Draws a horizontal row of count circles centred in the view, painting the circle at selection
 * filled and the others as outlines (or filled when strokeMode is not MODE_STROKE). setCount
 * resets selection to 0 and setSelection clamps it into range, and both call invalidate so onDraw
 * repaints with the new values. onMeasure sizes the view from radius, count and padding unless the
 * parent demands an exact size.
 */
package com.bratetra.ui.widget.gallery;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * 图库指示器
 */
public class GalleryIndicator extends View {

    /**
     * 空心圆模式
     */
    private static final int MODE_STROKE = 1;
    /**
     * Decides whether unselected circles are drawn as outlines (MODE_STROKE) or filled like the
     * selected one.
     */
    private int            strokeMode    = MODE_STROKE;

    /**
     * 指示器数量
     */
    private int  count     = 0;
    /**
     * 指示器半径（实心与空心圆的半径一样）
     */
    private float radius    = 5F;
    /**
     * 指示器位置(从0开始）
     */
    private int   selection = 0;

    private int selectedColor   = Color.parseColor("#000000");
    private int unselectedColor = Color.parseColor("#000000");

    /**
     * 指示实体间的间隔
     */
    private float spacing = 5F;

    public GalleryIndicator(Context context) {
        super(context);
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
        selection = 0;
        invalidate();
    }

    public int getSelection() {
        return selection;
    }

    public void setSelection(int selection) {
        // Clamps into 0..count-1: with count 5, setSelection(7) gives 4 and setSelection(-2) gives
        // 0; with count 0 the min gives -1 and the max lifts it back to 0.
        this.selection = Math.max(Math.min(selection, count - 1), 0);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // Left offset that centres the whole row: width 100, radius 5, count 3, spacing 5 gives a
        // row of 30 + 10 = 40, so x = 30.
        float x = (getWidth() - (radius * 2 * count + spacing * (count - 1))) / 2;
        for (int i = 0; i < count; i++) {
            float left = x + getPaddingLeft() + i * (spacing + radius + radius);
            float top = getPaddingTop();
            if (i == selection) {
                paint.setColor(selectedColor);
                paint.setStyle(Paint.Style.FILL);
            } else {
                paint.setColor(unselectedColor);
                if (strokeMode == MODE_STROKE) {
                    paint.setStyle(Paint.Style.STROKE);
                } else {
                    paint.setStyle(Paint.Style.FILL);
                }
            }
            // Each centre is the row start plus one radius, stepping by a diameter plus spacing
            // per circle: with the numbers above and no padding, i = 1 gives 30 + 5 + 15 = 50.
            float cx = x + getPaddingLeft() + radius + i * (spacing + radius + radius);
            // The vertical centre uses the full view height, so top padding does not shift the
            // circles.
            float cy = getHeight() / 2;
            canvas.drawCircle(cx, cy, radius, paint);
        }
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            // 父控件已经告诉了精确的大小
            result = specSize;
        } else {
            // 父控件没有对子控件精确对待，因此认为子控件是一个矩形
            result = (int) (getPaddingLeft() + getPaddingRight() + 2 * count * radius + (count - 1) * radius + 1);
            if (specMode == MeasureSpec.AT_MOST) {
                // 对于AT_MOST，应该是受限制的。
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            // One diameter plus vertical padding plus 1: radius 5 and no padding gives 11.
            result = (int) (2 * radius + getPaddingTop() + getPaddingBottom() + 1);
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

}
