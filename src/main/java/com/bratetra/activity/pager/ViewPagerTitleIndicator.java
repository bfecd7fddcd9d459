/*
 * Draws a horizontal strip of page titles for a ViewPager and highlights one of them with a bitmap
 * marker to the left of its text. setViewPager reads the titles from the pager's adapter and sets
 * the starting index. updateCurrentPage sets the index from a page number and the slot width from
 * a given width, and both calls redraw the view. measureWidth derives the half-slot width, which
 * onDraw uses to place titles and onTouchEvent uses to map a tap's x back to a title for the click
 * listener. Exactly two titles get their own fixed layout; any other count draws a wrapped window
 * built by getTitlesAround.
 */
package com.bratetra.activity.pager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.bratetra.other.DensityUtils;
import com.bratetra.other.Logger;
import com.bratetra.other.ViewPagerAdapter;

/**
 * ViewPager 的标题指示器
 */
public class ViewPagerTitleIndicator extends View {

    /**
     * Receives the title index and its text when a tap ends without enough movement to count as a
     * drag.
     */
    public interface OnItemClickListener {
        public void onItemClick(int index, String title);
    }

    /**
     * Looked up by position: every lookup uses keys 0 to size-1, so the titles must be keyed
     * densely from zero.
     */
    private SparseArray<String> titles; // title文本

    private OnItemClickListener itemClickListener;

    private int normalColor; // 字体颜色

    private int selectedColor;

    private float normalTextSize; // 字体大小

    private float selectedTextSize;

    /**
     * With more than two titles this is the pager position plus 2, taken modulo the count in
     * updateCurrentPage. With two titles, (page + 2) % 2 leaves the page number itself.
     */
    private int currentIndex;

    /**
     * Also sets how many slots are drawn, since onDraw fills visibleTitleCount + 2 slots.
     * measureWidth divides the width into visibleTitleCount * 2 halves, so this must be positive.
     */
    private int visibleTitleCount = 3; // 最多只显示n个title

    /**
     * Set equal to halfSlotWidth on each measure. Subtracting it moves a slot's right edge back to
     * the slot's centre.
     */
    private int baseOffset = 0;

    private int halfSlotWidth = 0;

    /**
     * Zero until updateCurrentPage sets it to width / visibleTitleCount. Only the wrapped layout
     * in onDraw uses it.
     */
    private int slotWidth = 0;

    private ViewPagerAdapter adapter;

    private ViewPager viewPager;

    // 滑动距离，大于某个值是清除点击
    private float moveSteps = 0;

    /**
     * Tracking for one gesture: these are reset on ACTION_DOWN, and the deltas hold the absolute
     * distance from the down point as of the latest move.
     */
    private float downX, downY, moveDeltaX = 0, moveDeltaY = 0;

    private Bitmap indicatorBitmap;

    private boolean showIndicator = true;

    public ViewPagerTitleIndicator(Context context, Drawable drawable, int selectcolor) {
        super(context);
        // The drawable must be a BitmapDrawable; any other type fails this cast.
        indicatorBitmap = ((BitmapDrawable) drawable).getBitmap();
        selectedColor = selectcolor;
        // initialize data
        normalColor = Color.parseColor("#3c404b");
        // The selected and normal sizes are both 16dip, so the highlighted title differs only in
        // colour.
        normalTextSize = DensityUtils.dip2px(context, 16f);
        selectedTextSize = DensityUtils.dip2px(context, 16f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Null only while no titles have been loaded, and then nothing is drawn.
        String[] currentTitles = this.getTitlesAround(currentIndex);
        if (currentTitles == null) {
            return;
        }

        // A single paint serves every title, so each slot sets both colour and size before it
        // draws.
        Paint defaultPaint = new Paint();
        defaultPaint.setTextSize(normalTextSize);
        defaultPaint.setAntiAlias(true);
        // Exactly two titles are drawn straight from titles, and currentIndex is compared with the
        // slot number itself.
        if (titles.size() == 2) {
            for (int i = 0; i < 2; i++) {
                float stringWidth = defaultPaint.measureText(titles.get(i));
                // baseOffset equals halfSlotWidth, so this centres the text in slot i. With
                // halfSlotWidth 100 the centres are at 100 and 300, and each text starts half its
                // width to the left of its centre.
                float offX = halfSlotWidth * (i + 1) * 2 - stringWidth / 2 - baseOffset;
                if (i == currentIndex) {
                    defaultPaint.setColor(selectedColor);
                    defaultPaint.setTextSize(selectedTextSize);
                    // Y = item的高度/2 - bitmap的高度/2
                    canvas.drawBitmap(indicatorBitmap, offX - indicatorBitmap.getWidth() - 10, (this.getHeight() / 2 - indicatorBitmap.getHeight() / 2), defaultPaint);
                } else {
                    defaultPaint.setColor(normalColor);
                    defaultPaint.setTextSize(normalTextSize);
                }
                // The baseline is the text size plus a quarter of the height left over beyond the
                // larger text size. For example, height 80 and size 48 give 48 + (80 - 48) / 4 =
                // 56.
                canvas.drawText(titles.get(i), offX, normalTextSize + (this.getHeight() - Math.max(selectedTextSize, normalTextSize)) / 4, defaultPaint);
            }
        } else {
            // Draws visibleTitleCount + 2 slots of the window from getTitlesAround, and slot 2 is
            // the highlighted one.
            for (int i = 0; i < visibleTitleCount + 2; i++) {
                float stringWidth = defaultPaint.measureText(currentTitles[i]);
                // The slot centre is slotWidth - halfSlotWidth + 2 * halfSlotWidth * i. For width
                // 600 and three visible titles (slotWidth 200, halfSlotWidth 100), the centres
                // fall at 100, 300, 500, 700 and 900, so the last two slots lie beyond the view's
                // width.
                float offX = slotWidth - stringWidth / 2 - baseOffset + halfSlotWidth * i * 2;
                // When showIndicator is false, no slot is highlighted.
                if (i == 2 && showIndicator) {
                    defaultPaint.setColor(selectedColor);
                    defaultPaint.setTextSize(selectedTextSize);
                    // Y = item的高度/2 - bitmap的高度
                    canvas.drawBitmap(indicatorBitmap, offX - indicatorBitmap.getWidth() - 10, (this.getHeight() / 2 - indicatorBitmap.getHeight()), defaultPaint);
                } else {
                    defaultPaint.setColor(normalColor);
                    defaultPaint.setTextSize(normalTextSize);
                }
                canvas.drawText(currentTitles[i], offX, normalTextSize + (this.getHeight() - Math.max(selectedTextSize, normalTextSize)) / 4, defaultPaint);
            }
        }

    }

    /**
     * attention: must call methods after ViewPager.setAdapter()
     */
    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        try {
            // An adapter of any other type throws ClassCastException here. That leaves adapter
            // null and keeps whatever titles were loaded before.
            adapter = (ViewPagerAdapter) viewPager.getAdapter();
        } catch (Exception e) {
            Logger.w("ViewPagerTitleIndicator", "adapter 不合法");
            adapter = null;
        }

        if (adapter != null) {
            titles = adapter.getTitles();
        }
        // With more than two titles the wrapped window is used, and its index is offset by 2 from
        // the pager position. Otherwise the index starts at 0.
        if (titles != null && titles.size() > 2) {
            currentIndex = viewPager.getCurrentItem() + 2;
        }else{
            currentIndex = 0;
        }

        this.invalidate();
    }

    /**
     * 获取currentIndex前后n个title
     */
    private String[] getTitlesAround(int currentIndex) {
        // Null until setViewPager has read titles from an adapter.
        if (titles == null) {
            return null;
        }
        String[] currentTitles = new String[visibleTitleCount + 2];
        // The window starts one before the given index, so slot i holds title (currentIndex - 1 +
        // i) mod size. For example, index 3 with five titles and three visible gives titles 2, 3,
        // 4, 0, 1.
        currentIndex--;
        for (int i = 0; i < currentTitles.length; i++) {
            // Reached only when the index is 0 and i is 0. That slot wraps to the last title,
            // because Java's % would otherwise give a negative key.
            if (currentIndex + i < 0) {
                currentTitles[0] = titles.get(titles.size() - 1);
                continue;
            }
            currentTitles[i] = titles.get((currentIndex + i) % titles.size());
        }

        return currentTitles;
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private int measureWidth(int measureSpec) {
        // measure the width
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else {

            // Without an exact width only the padding is requested, capped at specSize under
            // AT_MOST.
            result += getPaddingLeft() + getPaddingRight();
            if (specMode == MeasureSpec.AT_MOST) {
                // Respect AT_MOST value if that was what is called for
                // by before
                result = Math.min(result, specSize);
            }
        }
        // Integer division over visibleTitleCount * 2 halves, so width 600 with three titles gives
        // 100. This is recomputed only on measure, so a changed visible count takes effect after
        // the next layout pass.
        halfSlotWidth = result / (visibleTitleCount * 2);
        baseOffset = halfSlotWidth;
        return result;
    }

    public void updateCurrentPage(int currentPageIndex, int width) {
        // Integer division: width 600 over three titles gives 200 for onDraw's wrapped layout.
        slotWidth = width / visibleTitleCount;
        currentPageIndex = currentPageIndex + 2;
        if (adapter != null) {
            // Page 4 of 5 gives (4 + 2) % 5 = 1. Without an adapter the index stays unchanged,
            // though slotWidth is still updated.
            currentIndex = currentPageIndex % adapter.getCount();
        }

        this.invalidate();
    }

    private int measureHeight(int measureSpec) {
        // measure the height
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // Unless the height is exact, it fits the larger text size plus padding and one pixel,
        // capped at specSize under AT_MOST.
        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else {
            // measure the height
            result = (int) (getPaddingTop() + getPaddingBottom() + Math.max(normalTextSize, selectedTextSize) + 1);
            if (specMode == MeasureSpec.AT_MOST) {
                // Respect AT_MOST value if that was what is called for
                // by before
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * Takes effect on halfSlotWidth only at the next measure, and on slotWidth only at the next
     * updateCurrentPage.
     */
    public void setVisibleTitleCount(int count) {
        visibleTitleCount = count;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moveDeltaX = 0;
                moveDeltaY = 0;
                moveSteps = 0;
                downX = event.getX();
                downY = event.getY();
                break;
            // A tap counts only with under 10 px of travel on each axis and at most 10 move
            // events.
            case MotionEvent.ACTION_UP:
                // 如果滑动距离过大，就不触发点击事件
                if (moveDeltaX < 10 && moveDeltaY < 10 && moveSteps <= 10) {
                    if (itemClickListener != null && titles != null) {
                        // The slot number is downX divided by a full slot (2 * halfSlotWidth),
                        // truncated. With halfSlotWidth 100, downX 350 gives slot 1.
                        int index = (int) ((downX / halfSlotWidth) / 2);
                        // Other than with two titles, slot k shows title (currentIndex + k) % size (see onDraw).
                        if (titles.size() != 2) {
                            index = (currentIndex + index) % titles.size();
                        }
                        // With currentIndex 3 and five titles, slot 1 reports title (3 + 1) % 5 =
                        // 4 to the listener.
                        itemClickListener.onItemClick(index, titles.get(index));
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                moveSteps++;
                moveDeltaX = Math.abs(event.getX() - downX);
                moveDeltaY = Math.abs(event.getY() - downY);
                break;
        }
        // Always claims the event, so the view keeps receiving the move and up events of the same
        // gesture.
        return true;
    }
}
