/*
 * Shows a floating view over the app's own screens and opens the offer activity when the view is
 * tapped. One shared instance builds the view, a main-thread handler and a timer task. show starts
 * the task once a second; each run checks the top task and posts a message so the handler shows or
 * hides the view on the main thread. release stops the timer, drops the shared instance and
 * removes the view, so a later getInstance builds a fresh manager.
 */
package com.bratetra.other;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.bratetra.DianJinPlatform;
import com.bratetra.activity.lifeOfferAppActivity;
import com.bratetra.ui.widget.floatview.FloatView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FloatViewManager {
	/**
	 * Volatile so that the double-checked locking in getInstance publishes a fully built manager.
	 */
	private static volatile FloatViewManager instance;
	private TimerTask checkTask;
	private Timer timer;
	private Handler handler;
	private FloatView floatView;
	private Context appContext;
	/**
	 * Set by show and cleared by release, so repeated show calls post only one show message.
	 */
	private boolean started = false;
	private boolean autoShowEnabled = true;
	private DianJinPlatform.OfferWallStyle style = DianJinPlatform.OfferWallStyle.ORANGE; // 默认橘色风格
	public static String floatViewKey = "float_view";
	
	private static final String[] activityClassNames = new String[] { "com.bratetra.activity.lifeOfferAppActivity",
			"com.bratetra.activity.lifeDownloadManagerActivity", "com.bratetra.activity.lifeMarketActivity",
			"com.bratetra.activity.lifeDetailActivity" };

	public void setOfferWallStyle(DianJinPlatform.OfferWallStyle style) {
		if (style != null) {
			this.style = style;
		}
	}

	private FloatViewManager(Context ctx) {
		// Keeps the application context so the singleton does not hold on to the context that was
		// passed in.
		appContext = ctx.getApplicationContext();
		
		initHandler();
		initFloatView();
		initTimerTask();
	}

	public static FloatViewManager getInstance(Context context) {
		if (instance == null) {
			synchronized (FloatViewManager.class) {
				if (instance == null) {
					instance = new FloatViewManager(context);
				}
			}
		}
		return instance;
	}

	public synchronized void show() {
		if (!started) {
			started = true;
			handler.obtainMessage(110).sendToTarget();
			try {
				// Scheduling is skipped unless the task reports an execution time of 0. Exceptions
				// from schedule, such as for a cancelled timer or task, are only printed.
				if (checkTask.scheduledExecutionTime() == 0) {
					timer.schedule(checkTask, 0, 1000);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Afterwards the manager's timer, task and view are gone, so getInstance must be called again
	 * to show the view once more. Message 111 hides the view and sets it to null on the main
	 * thread.
	 */
	public synchronized void release() {
		if (instance != null) {
			instance = null;
		}
		if (checkTask != null) {
			checkTask.cancel();
			checkTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (floatView != null) {
			started = false;
			handler.obtainMessage(111).sendToTarget();
		}
	}

	public void updatePosition(int x, int y) {
		if (handler != null) {
			Message msg = handler.obtainMessage(122);
			msg.obj = new Point(x, y);
			handler.sendMessage(msg);
		}
	}

	// 是否支持自动显示浮层
	public void setAutoShowEnabled(boolean enabled) {
		this.autoShowEnabled = enabled;
	}

	private void initTimerTask() {
		if (checkTask == null) {
			checkTask = new TimerTask() {

				@Override
				public void run() {
					// Each run makes the view visible when the app's own task is in front, no
					// listed offer activity is on top and auto show is on; in every other case it
					// is hidden.
					if (isAppOnTop(appContext)) {
						if (!isOfferActivityOnTop(appContext) && autoShowEnabled) {
							if (handler != null)
								handler.obtainMessage(120).sendToTarget();
						} else {
							if (handler != null)
								handler.obtainMessage(121).sendToTarget();
						}
					} else {
						if (handler != null)
							handler.obtainMessage(121).sendToTarget();
					}
				}
			};
		}

		if (timer == null) {
			timer = new Timer();
		}
	}

	private void initFloatView() {
		floatView = new FloatView(appContext);
		String url = PrefsHelper.getInstance(appContext, floatViewKey).getString(floatViewKey, "");
		// Uses the image cached on disk for the URL saved under floatViewKey. Otherwise it shows
		// the bundled default and starts a background download for the URL, even when the URL is
		// empty.
		if(!TextUtils.isEmpty(url) && ImageLoader.getInstance(appContext,"dianjin_cat_x.png").loadFromDisk(url)!=null){
			floatView.setBackgroundDrawable(new BitmapDrawable(ImageLoader.getInstance(appContext,"dianjin_cat_x.png").loadFromDisk(url)));
		}else{
			floatView.setBackgroundDrawable(BannerDrawables.getDrawable(appContext,
					"dianjin_cat_x.png"));
			ImageLoader.getInstance(appContext,"dianjin_cat_x.png").downloadInBackground(url);
		}
		floatView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(appContext, lifeOfferAppActivity.class);
				i.putExtra("style", style.ordinal());
				// The new-task flag is needed because the activity is started from the application
				// context rather than from an activity.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				appContext.startActivity(i);
			}

		});
	}

	private void initHandler() {
		// Bound to the main looper, so messages 110 to 122 are handled on the UI thread whichever
		// thread posts them.
		handler = new Handler(Looper.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 110:
					if (floatView != null) {
						floatView.show();
					}
					break;

				case 111:
					if (floatView != null) {
						floatView.hide();
						floatView = null;
					}
					break;

				case 120:
					if (floatView != null) {
						floatView.setVisibility(View.VISIBLE);
					}
					break;

				case 121:
					if (floatView != null) {
						floatView.setVisibility(View.GONE);
					}
					break;

				case 122:
					// 只有第一次设置位置时生效
					boolean first = consumeFirstPositionFlag();
					if (first && floatView != null) {
						Point point = (Point) msg.obj;
						floatView.setPosition(point.x, point.y);
					}
					break;
				}
			}
		};
	}

	/**
	 * The flag is stored in the flowview_share preferences, so once the first position has been
	 * applied, later calls are ignored even across app restarts. It returns true only on that
	 * first call.
	 */
	private boolean consumeFirstPositionFlag() {
		PrefsHelper helper = PrefsHelper.getInstance(appContext, "flowview_share");
		boolean first = helper.getBoolean("first_set_position", true);
		if (first) {
			helper.putBooleanAndCommit("first_set_position", false);
		}
		return first;
	}

	private boolean isAppOnTop(Context context) {
		ActivityManager topAm = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Treats the first running task as the one in front, and compares the package of its top
		// activity with this app's package.
		List<RunningTaskInfo> runningTaskInfos = topAm.getRunningTasks(Integer.MAX_VALUE);
		if (!runningTaskInfos.isEmpty()) {
			ComponentName topActivityName = runningTaskInfos.get(0).topActivity;
			String packageName = topActivityName.getPackageName();
			if (packageName.equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	private boolean isOfferActivityOnTop(Context context) {
		ActivityManager topAm = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningTaskInfo> runningTaskInfos = topAm.getRunningTasks(Integer.MAX_VALUE);
		if (!runningTaskInfos.isEmpty()) {
			ComponentName topActivityName = runningTaskInfos.get(0).topActivity;
			String className = topActivityName.getClassName();

			for (String name : activityClassNames) {
				if (name.equals(className))
					return true;
			}
		}
		return false;
	}
}
