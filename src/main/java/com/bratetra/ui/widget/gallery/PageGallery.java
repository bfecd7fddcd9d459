/*
 * Gallery that turns every fling into a single one-item step by sending a D-pad key to itself
 * instead of a momentum scroll. It also declines touch moves whose x equals the down x while y
 * changed, so those moves do not reach Gallery's own handling.
 */
package com.bratetra.ui.widget.gallery;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class PageGallery extends Gallery {

    private float downX = 0;
    private float downY = 0;

    public PageGallery(Context context) {
        super(context);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        int keyCode;
        if (isFlingRight(e1, e2)) {
            keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
        } else {
            keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
        }
        // A rightward fling sends DPAD_LEFT, moving to the previous item; the event argument is
        // null, and returning true consumes the fling.
        onKeyDown(keyCode, null);
        return true;
    }

    private boolean isFlingRight(MotionEvent e1, MotionEvent e2) {
        return e2.getX() > e1.getX();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        }
        if (action == MotionEvent.ACTION_MOVE) {
            float x = event.getX();
            float y = event.getY();
            // Only a move with exactly the same x as the down point and a different y returns
            // false; any horizontal change goes on to Gallery.
            if ((x == downX) && (y < downY || y > downY)) {
                return false;
            }
        }
        return super.onTouchEvent(event);
    }
}
