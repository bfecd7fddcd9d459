/*
 * Shows an image as a small floating overlay window that the user can drag. On release it snaps to
 * the left or right screen edge, and a touch that barely moved counts as a click. The constructor
 * seeds WindowManager layout parameters from the last saved position, show adds the window, and
 * each later move goes through updateViewLayout with the same layoutParams object. hide removes
 * the window and saves its x and y to preferences, which initLayoutParams reads on the next
 * construction.
 */
package com.bratetra.ui.widget.floatview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bratetra.other.DensityUtils;
import com.bratetra.other.PrefsHelper;

public class FloatView extends ImageView {

	/**
	 * Application context, used for the window manager, preferences and dp conversion.
	 */
	private Context appContext;

	/**
	 * 用于更新小悬浮窗的位置
	 */
	private WindowManager windowManager;

	/**
	 * 小悬浮窗的LayoutParams
	 */
	private WindowManager.LayoutParams layoutParams;

	/**
	 * 用于记录当前手指在屏幕上的坐标
	 */
	private Point currentPosition = new Point();

	/**
	 * 用于记录手指按下时在浮窗内的坐标
	 */
	private Point downPoint = new Point();

	/**
	 * 用于记录手指按下时在屏幕上的坐标
	 */
	private Point downPosition = new Point();

	public FloatView(Context context) {
		super(context);
		appContext = context.getApplicationContext();
		windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
		initLayoutParams();
	}

	/**
	 * Must run before setPosition or any touch, because updateViewLayout works only on a view
	 * already added to the window manager.
	 */
	public void show() {
		windowManager.addView(this, layoutParams);
	}

	public void hide() {
		try {
			if (windowManager != null) {
				// The position is saved only after removal succeeds; if removeView throws, the
				// exception is printed and nothing is saved.
				windowManager.removeView(this);
				savePosition();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置显示的位置.
	 */
	public void setPosition(int x, int y) {

		int screenWidth = getScreenWidth();
		// Only the side is kept: on a 1080 px wide screen, x = 700 puts the window at x = 1080 and
		// x = 300 puts it at x = 0, while y is used as given.
		if (x > screenWidth / 2) {
			// 右边.
			layoutParams.x = screenWidth;
		} else {
			// 左边.
			layoutParams.x = 0;
		}
		layoutParams.y = y;
		windowManager.updateViewLayout(this, layoutParams);
	}

	/**
	 * 初始化LayoutParams参数
	 */
	private void initLayoutParams() {
		layoutParams = new WindowManager.LayoutParams();

		// 设置type,format和flags
		layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		layoutParams.format = PixelFormat.RGBA_8888;
		// Not touch-modal and not focusable, so touches outside the 72 dp square and key input go
		// to the windows behind it.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		// Restores the saved corner; with nothing saved this is x = 0 and y = screen height, the
		// bottom left.
		Point position = getPosition();
		layoutParams.x = position.x;
		layoutParams.y = position.y;
		layoutParams.width = DensityUtils.dip2px(appContext, 72);
		layoutParams.height = DensityUtils.dip2px(appContext, 72);
	}

	/**
	 * 触摸事件监听.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// 减去状态栏的高度
		Rect frame = new Rect();
		getWindowVisibleDisplayFrame(frame);

		currentPosition.x = (int) event.getRawX();
		// Raw y is shifted up by the top of the visible frame so it matches window coordinates
		// below the status bar.
		currentPosition.y = (int) event.getRawY() - frame.top;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Stores both the finger's offset inside the view and its screen position; the
				// move and up steps rely on these.
				downPoint.x = (int) event.getX();
				downPoint.y = (int) event.getY();
				downPosition.x = currentPosition.x;
				downPosition.y = currentPosition.y;
				break;
			case MotionEvent.ACTION_MOVE:
				moveWithTouch();
				break;
			case MotionEvent.ACTION_UP:
				// The click test compares only the down and up screen positions, so snapping first
				// does not affect it.
				snapToEdge();
				handleClick();
				postInvalidate();
				break;
		}
		return true;
	}

	private void handleClick() {

		// A click needs under 5 px of travel on each axis: down at (100, 200) and up at (103, 198)
		// clicks, while up at (106, 200) does not.
		if (Math.abs(currentPosition.x - downPosition.x) < 5 && Math.abs(currentPosition.y - downPosition.y) < 5) {
			performClick();
		}
	}

	/**
	 * 保存最后的位置信息
	 */
	private void savePosition() {
		PrefsHelper prefsHelper = PrefsHelper.getInstance(appContext, "flowview_share");
		prefsHelper.putInt("key_start_x", layoutParams.x);
		prefsHelper.putInt("key_start_y", layoutParams.y);
		prefsHelper.commit();
	}

	/**
	 * 获取最后的位置信息
	 */
	private Point getPosition() {
		Point p = new Point();
		PrefsHelper prefsHelper = PrefsHelper.getInstance(appContext, "flowview_share");
		p.x = prefsHelper.getInt("key_start_x", 0);
		p.y = prefsHelper.getInt("key_start_y", getScreenHeight());
		return p;
	}

	/**
	 * 获取屏幕宽度
	 */
	private int getScreenWidth() {
		int width = 0;
		// Returns 0 when there is no window manager.
		if (windowManager != null) {
			Display dis = windowManager.getDefaultDisplay();
			width = dis.getWidth();
		}
		return width;
	}

	/**
	 * 获取屏幕高度
	 */
	private int getScreenHeight() {
		int height = 0;
		if (windowManager != null) {
			Display dis = windowManager.getDefaultDisplay();
			height = dis.getHeight();
		}
		return height;
	}

	/**
	 * 将小浮窗的位置吸附到靠近的屏幕边.
	 */
	private void snapToEdge() {
		int screenWidth = getScreenWidth();
		// Compares the window's left edge, not the finger position, with half the screen width.
		int offsetX = currentPosition.x - downPoint.x;
		if (offsetX > screenWidth / 2) {
			layoutParams.x = screenWidth;
		} else {
			layoutParams.x = 0;
		}
		windowManager.updateViewLayout(this, layoutParams);
	}

	/**
	 * 更新小浮窗的位置
	 */
	private void moveWithTouch() {
		// Subtracting the in-view offset keeps the same point of the image under the finger while
		// dragging.
		int offsetX = currentPosition.x - downPoint.x;
		int offsetY = currentPosition.y - downPoint.y;
		layoutParams.x = offsetX;
		layoutParams.y = offsetY;
		windowManager.updateViewLayout(this, layoutParams);
	}
}
