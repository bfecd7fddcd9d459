/*
 * Tracks app sessions, activity pages and crashes, and triggers uploads. init keeps the
 * application context, key and channel, reloads the saved session id and schedules the first
 * upload 20 s later. onResume and onPause hand the activity to a background executor, which posts
 * message 1 or 2 to the AgentThread handler. handleMessage opens EventStore, dispatches on the
 * message type, closes the store and may upload. Session, page and idle state lives in static
 * fields changed by handleMessage, while start, end and session times persist in one
 * SharedPreferences file, so the 30 s session timeout still applies across process restarts.
 */
package com.bratetra.other;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.bratetra.DianJinPlatform;

import java.io.Closeable;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public final class DianJinAgent {
	/**
	 * Holds only the application context; getAppContext returns null before init or once the
	 * reference is cleared.
	 */
	private static WeakReference<Context> appContext = null;
	/**
	 * Volatile because it is read from background runnables and the crash handler as well as the
	 * calling thread.
	 */
	private static volatile boolean initialized = false;

	/**
	 * Elapsed-realtime of the last pause; case 1 compares a resume against it to tell an activity
	 * switch from a return to the foreground.
	 */
	public static long lastPauseTime = 0;

	private static String appKey;
	/**
	 * A later init call replaces this only while it still equals the placeholder channel that
	 * onResume passes when it self-initializes.
	 */
	static String channelId = "";

	static boolean debugMode = false;
	static boolean reportCrashes = true;

	/**
	 * Loaded from preferences at init and replaced by a random UUID whenever handleResumeEvent
	 * starts a new session.
	 */
	private static String sessionId;
	/**
	 * Page id from EventStore.startPage, ended by the next pause; -1 skips the endPage call.
	 */
	private static long currentPageId;
	static int foregroundCount = 0;
	private static boolean activityResumed = false;
	/**
	 * Counts type-5 ticks that arrive while no activity is resumed; at 2 or more the 5-minute
	 * upload chain stops, and the next resume restarts it with a 20 s delay.
	 */
	private static int idleCount = 0;
	private static NetworkWatcher.Callback networkCallback;

	static {
		// Installed at class load, before any init, but reportException drops crashes until init
		// has run.
		setupCrashHandler();
		networkCallback = new NetworkWatcher.Callback() {
			@Override
			public void onConnected() {
				LogBuffer.log("NetworkWatcherCallback TCAgent onConnected....");
			}

			@Override
			public void onDisconnected() {
				LogBuffer.log("!!!! NetworkWatcherCallback TCAgent onDisconnected....");
			}
		};
	}

	/**
	 * Only the first call sets up state; context must be non-null because getApplicationContext is
	 * called on it.
	 */
	public static void init(Context context, String appId, String channel) {
		if (!initialized) {
			appContext = new WeakReference<Context>(context.getApplicationContext());
			appKey = appId;
			channelId = channel;
			sessionId = getSessionId(context);
			NetworkWatcher.register(appContext.get(), networkCallback);
			// Zero means no first-init time is stored yet, so the first value survives later
			// launches.
			if (getInitTime(context) == 0) {
				setInitTime(context, System.currentTimeMillis());
			}
			initialized = true;
			LogBuffer.log("TCAgent init");
			// sendDelayedMessage removes any pending type 7 before queuing the first upload.
			idleCount = 0;
			sendDelayedMessage(7, 20 * 1000);
		} else if ("dianjin_sdk".equals(channelId)) {
			channelId = channel;
		}
	}

	public static String getSdkName() {
		return "dianjin_sdk";
	}

	protected static Context getAppContext() {
		if (appContext != null) {
			return appContext.get();
		}
		return null;
	}

	public static String getAppKey() {
		return appKey;
	}

	/**
	 * Before init, this call only initializes with the platform context, the app secret and the
	 * placeholder channel; the resume itself is not recorded.
	 */
	public static void onResume(final Activity activity) {
		if (initialized) {
			BackgroundExecutor.execute(new Runnable() {
				public void run() {
					LogBuffer.log("onResume", activity.getLocalClassName());
					Message msg = Message.obtain(AgentThread.getHandler(), 1, activity);
					AgentThread.getHandler().sendMessage(msg);
				}
			});
		} else {
			DianJinAgent.init(DianJinPlatform.sContext, AppConfig.getInstance().appSecret, "dianjin_sdk");
		}
	}

	/**
	 * The pause is logged even when the agent is not initialized, and the exception is thrown
	 * afterwards.
	 */
	public static void onPause(final Activity activity) {
		LogBuffer.log("onPause", activity.getLocalClassName());
		if (initialized) {
			BackgroundExecutor.execute(new Runnable() {
				public void run() {
					AgentThread.getHandler().sendMessage(Message.obtain(AgentThread.getHandler(), 2, activity));
				}
			});
		} else {
			throw new IllegalArgumentException("DianJinAgent must be initialize");
		}
	}

	/**
	 * Records the crash time in startTime because case 4 stores that value as the session end
	 * time.
	 */
	private static void reportException(Throwable e) {
		if(!initialized){
			return;
		}
		EventData ev = new EventData();
		ev.startTime = System.currentTimeMillis();
		ev.stackTrace = stackTraceToString(e);
		Message msg = Message.obtain(AgentThread.getHandler(), 4, ev);
		AgentThread.getHandler().sendMessage(msg);
	}

	/**
	 * Defaults to true; only a stored false makes a return to the foreground queue an immediate
	 * upload.
	 */
	static boolean isProfileEnabled(Context ctx) {
		return getPrefs(ctx).getBoolean("pref.profile.key", true);
	}

	static void setProfileEnabled(Context ctx, boolean enable) {
		SharedPreferences.Editor editor = getPrefs(ctx).edit();
		editor.putBoolean("pref.profile.key", enable);
		editor.commit();
	}

	static String getSessionId(Context ctx) {
		return getPrefs(ctx).getString("pref.session.key", null);
	}

	static void setSessionId(Context ctx, String sessionId) {
		SharedPreferences.Editor editor = getPrefs(ctx).edit();
		editor.putString("pref.session.key", sessionId);
		editor.commit();
	}

	/**
	 * The empty default is also what a new session passes as the previous page.
	 */
	static String getLastActivity(Context ctx) {
		return getPrefs(ctx).getString("pref.lastactivity.key", "");
	}

	static void setLastActivity(Context ctx, String activity) {
		SharedPreferences.Editor editor = getPrefs(ctx).edit();
		editor.putString("pref.lastactivity.key", activity);
		editor.commit();
	}

	static long getStartTime(Context ctx) {
		return getPrefs(ctx).getLong("pref.start.key", 0);
	}

	static void setStartTime(Context ctx, long startTime) {
		SharedPreferences.Editor editor = getPrefs(ctx).edit();
		editor.putLong("pref.start.key", startTime);
		editor.commit();
	}

	/**
	 * Zero means no earlier session, which handleResumeEvent reports as a gap of 0.
	 */
	static long getLastSessionStart(Context ctx) {
		return getPrefs(ctx).getLong("pref.lastsessionstart.key", 0);
	}

	static void setLastSessionStart(Context ctx, long startTime) {
		SharedPreferences.Editor editor = getPrefs(ctx).edit();
		editor.putLong("pref.lastsessionstart.key", startTime);
		editor.commit();
	}

	static void setInitTime(Context ctx, long initTime) {
		SharedPreferences.Editor editor = getPrefs(ctx).edit();
		editor.putLong("pref.init.key", initTime);
		editor.commit();
	}

	static long getInitTime(Context ctx) {
		return getPrefs(ctx).getLong("pref.init.key", 0);
	}

	static void setActStart(Context ctx, long actStart) {
		SharedPreferences.Editor editor = getPrefs(ctx).edit();
		editor.putLong("pref.actstart.key", actStart);
		editor.commit();
	}

	static long getEndTime(Context ctx) {
		return getPrefs(ctx).getLong("pref.end.key", 0);
	}

	static void setEndTime(Context ctx, long endTime) {
		SharedPreferences.Editor editor = getPrefs(ctx).edit();
		editor.putLong("pref.end.key", endTime);
		editor.commit();
	}

	static void setSendTime(Context ctx, long sendTime) {
		SharedPreferences.Editor editor = getPrefs(ctx).edit();
		editor.putLong("pref.sendtime.key", sendTime);
		editor.commit();
	}

	/**
	 * Returns null once the context is gone; otherwise it takes a fresh snapshot on each call.
	 */
	static AppProfile buildAppInfo() {
		Context ctx = getAppContext();
		if (null == ctx) {
			return null;
		}

		AppProfile app = new AppProfile();
		app.packageName = ctx.getPackageName();
		app.versionName = DeviceUtils.getVersionName(ctx);
		app.versionCode = DeviceUtils.getVersionCode(ctx);
		app.initTime = getInitTime(ctx);
		app.sdkVersion = "Android+talkingdata+V1.0.6";
		app.channel = channelId;
		app.appName = DeviceUtils.getAppName(ctx);
		app.buildId = DeviceUtils.getBuildId();
		return app;
	}

	static DeviceProfile buildDeviceInfo() {
		Context ctx = getAppContext();
		if (null == ctx) {
			return null;
		}
		DeviceProfile d = new DeviceProfile();
		d.model = android.os.Build.MODEL;
		d.osSdkVersion = DeviceUtils.getOsSdkVersion();
		d.screenResolution = DeviceUtils.getScreenResolution(ctx);
		d.cpuAbi = android.os.Build.CPU_ABI;
		d.carrier = DeviceUtils.getCarrier(ctx);
		d.country = DeviceUtils.getCountry();
		d.deviceId = DeviceUtils.getDeviceId(ctx);
		d.language = DeviceUtils.getLanguage();
		// Converts the raw offset from milliseconds to whole hours by integer division, so
		// +28,800,000 ms gives 8 and +19,800,000 ms (5:30) truncates to 5; daylight saving time is
		// not included.
		d.timezone = TimeZone.getDefault().getRawOffset() / 1000 / 60 / 60;
		d.osVersion = "Android+" + Build.VERSION.RELEASE;
		// 0 means Wi-Fi and 1 means any other connection.
		d.connectionType = NetworkWatcher.isWifi() ? 0 : 1;
		d.imei = DeviceUtils.getImei(ctx);
		d.macAddress = DeviceUtils.getMacAddress(ctx);
		d.androidId = DeviceUtils.getAndroidId(ctx);
		d.cpuInfo = DeviceUtils.getCpuInfo();
		d.memoryInfo = DeviceUtils.getMemoryInfo();
		d.storageInfo = DeviceUtils.getStorageInfo();
		d.simSerial = DeviceUtils.getSimSerial(ctx);

		PhoneInfo pi = PhoneInfo.fromContext(ctx);
		d.networkType = pi.networkType;
		d.signalLevel = pi.signalLevel;
		d.simState = pi.simState;
		return d;
	}

	/**
	 * Payload carried in Message.obj: type 3 reads eventId, label, timestamp and extras, and type
	 * 4 reads startTime and stackTrace.
	 */
	private static class EventData {
		String eventId;
		String label;
		long timestamp;
		String stackTrace;
		long startTime;
		Map<String, Object> extras = null;

		public EventData() {
			this.timestamp = System.currentTimeMillis();
		}
	}

	/**
	 * Starts a new session when needed, then opens a page for the activity; returns true only when
	 * a new session began.
	 */
	private static boolean handleResumeEvent(Message msg) {
		boolean startAct = false;
		Activity act = (Activity) msg.obj;
		long realtime = SystemClock.elapsedRealtime();
		long currtime = System.currentTimeMillis();
		long startTime = getStartTime(act);
		long endTime = getEndTime(act);
		// lastTime is the later of the stored start and end times, the last moment of known
		// activity.
		long lastTime = startTime;
		if (endTime > startTime) {
			lastTime = endTime;
		}

		// Sessions shorter than 500 ms are sent as -1 s: start 10,000 and end 10,300 give 300,
		// which becomes -1000, and the cast and division give -1, while 125,000 ms gives 125.
		long difftime = lastTime - startTime;
		if (difftime < 500) {
			difftime = -1000;
		}
		String lastAct = getLastActivity(act);
		long timeout = 30 * 1000;
		// A gap over 30 s starts a new session: a pause at 100,000 and a resume at 131,000 give
		// 31,000; on a first run, with both times 0, the gap is the whole clock, so a session
		// always starts.
		if (currtime - lastTime > timeout) {
			if (!TextUtils.isEmpty(sessionId)) {
				EventStore.endSession(sessionId, (int) difftime / 1000);
			}
			sessionId = UUID.randomUUID().toString();

			setSessionId(getAppContext(), sessionId);
			setStartTime(getAppContext(), currtime);
			long lastSessionStart = getLastSessionStart(getAppContext());

			// Milliseconds since the previous session start, forced to 0 when there was none.
			long diff = currtime - lastSessionStart;
			if (0 == lastSessionStart) {
				diff = 0;
			}

			setLastSessionStart(getAppContext(), currtime);

			int net = NetworkWatcher.isConnected() ? 1 : -1;
			EventStore.startSession(sessionId, currtime, diff, net);
			// The first page of a new session gets no predecessor.
			lastAct = "";
			startAct = true;
		}
		String name = act.getLocalClassName();
		setActStart(getAppContext(), currtime);
		setLastActivity(getAppContext(), name);
		// Both wall time and elapsed time are stored; the returned id is kept so that the pause
		// can end this page.
		currentPageId = EventStore.startPage(sessionId, name, currtime, 0, lastAct, realtime);
		return startAct;
	}

	/**
	 * The end time saved here is what the next resume uses to measure its 30 s timeout.
	 */
	private static void handlePauseEvent(Message msg) {
		// handle pause event
		Activity act = (Activity) msg.obj;
		long currtime = System.currentTimeMillis();
		long realtime = SystemClock.elapsedRealtime();
		if (currentPageId != -1) {
			EventStore.endPage(currentPageId, realtime);
		}
		setEndTime(act, currtime);
	}

	private static void handleEvent(Message msg) {
		// records a queued event for the current session
		EventData ev = (EventData) msg.obj;
		EventStore.addEvent(sessionId, ev.eventId, ev.label, ev.timestamp, ev.extras);
	}



	/**
	 * Message types: 1 resume, 2 pause, 3 event, 4 crash, 5 periodic upload, 6 upload after
	 * backgrounding, 7 first upload; any Throwable is swallowed.
	 */
	static void handleMessage(Message msg) {
		try {
			EventStore.open(getAppContext());
			boolean delay = false;
			boolean timeout = false;
			switch (msg.what) {
			case 1:
				if (idleCount >= 2) {
					sendDelayedMessage(5, 20 * 1000);// 20秒后发
				}
				idleCount = 0;
				activityResumed = true;
				handleResumeEvent(msg);
				// A resume within 1 s of a pause counts as an activity switch, so the pending type
				// 6 is dropped: a pause at 5,000 and a resume at 5,400 give 400; a resume after 1
				// s leaves type 6 pending.
				long pauseTimeDiff = SystemClock.elapsedRealtime() - lastPauseTime;
				if (pauseTimeDiff < 1000) {// activity切换,在两次onPause之间有Resume就论为activity转换了
					AgentThread.getHandler().removeMessages(6);
				} else {// activity回到前台
					if (!isProfileEnabled(getAppContext())) {
						sendDelayedMessage(5, 0);
					}
				}
				break;
			case 2:
				activityResumed = false;
				handlePauseEvent(msg);
				// Each pause restarts the 10 s countdown, because sendDelayedMessage removes the
				// earlier type 6.
				sendDelayedMessage(6, 10 * 1000);// 10秒后发
				lastPauseTime = SystemClock.elapsedRealtime();
				break;
			case 3:
				handleEvent(msg);
				break;
			case 4:
				EventData ev = (EventData) msg.obj;
				EventStore.addError(ev.startTime, ev.stackTrace);
				// Storing the crash time as the end time makes the next resume measure its timeout
				// from the crash.
				setEndTime(getAppContext(), ev.startTime);
				break;
			case 5:
				if (!activityResumed) {
					idleCount++;// 用来判断application是不是处于idle状态
				}
				delay = true;
				break;
			case 6:// 切换到后台
				// timeout suppresses the 5-minute reschedule, but a type 5 already queued still
				// fires.
				timeout = delay = true;
				break;
			case 7:// 初始化后首次发送
				delay = true;
				break;
			default:
				break;
			}
			EventStore.close();
			// Type 5 reschedules itself, so after backgrounding a queued tick raises idleCount to
			// 1 and reschedules, and the next one raises it to 2 and ends the chain.
			if (delay) {
				AgentThread.getInstance().upload();// 发送报文
				if (idleCount < 2 && !timeout) {// application非idle状态并且没有切换到后台时，五分钟后再发送一次
					sendDelayedMessage(5, 5 * 60 * 1000);// 5分钟后发
				}
			}
		} catch (Throwable e) {

		}
	}

	/**
	 * The new handler captures whatever default handler exists at this moment and chains to it.
	 */
	public static void setupCrashHandler() {
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
	}

	private static class CrashHandler implements Thread.UncaughtExceptionHandler {
		private Thread.UncaughtExceptionHandler defaultHandler;

		CrashHandler() {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		}

		/**
		 * The report is only posted to the handler, not awaited, before the previous handler runs.
		 */
		public void uncaughtException(Thread thread, Throwable e) {
			if (reportCrashes) {
				reportException(e);
			}
			if (defaultHandler != null) {
				defaultHandler.uncaughtException(thread, e);
			}
		}
	}

	/**
	 * Writes the throwable line and at most 50 frames, each tab-indented and CRLF-terminated, then
	 * the causes.
	 */
	private static String stackTraceToString(Throwable t) {
		StringBuilder result = new StringBuilder();
		result.append(t.toString());
		result.append("\r\n");
		StackTraceElement[] trace = t.getStackTrace();
		int length = trace.length > 50 ? 50 : trace.length;
		for (int i = 0; i < length; i++) {
			result.append("\t" + trace[i] + "\r\n");
		}
		Throwable cause = t.getCause();
		if (cause != null) {
			appendCause(result, trace, cause, 1);
		}
		return result.toString();
	}

	/**
	 * Skips frames shared with the parent trace by comparing from the bottom: with 10 frames whose
	 * last 7 match, m stops at 2 and frames 0 to 2 print; if all match, none print. At most 51
	 * frames are printed per cause, and recursion stops after the fifth cause.
	 */
	private static void appendCause(StringBuilder sb, StackTraceElement[] parentTrace, Throwable t, int count) {
		StackTraceElement[] trace = t.getStackTrace();
		int m = trace.length - 1;
		int n = parentTrace.length - 1;
		while ((m >= 0 && n >= 0) && trace[m].equals(parentTrace[n])) {
			m--;
			n--;
		}
		int depth = m > 50 ? 50 : m;
		sb.append("Caused by : " + t + "\r\n");
		for (int i = 0; i <= depth; i++) {
			sb.append("\t" + trace[i] + "\r\n");
		}
		if (count >= 5) {
			return;
		}
		if (t.getCause() != null) {
			count++;
			appendCause(sb, trace, t.getCause(), count);
		}
	}

	/**
	 * Any pending message of the same type is removed first, so calling again restarts the delay
	 * instead of adding a second message.
	 */
	public static void sendDelayedMessage(int type, long delay) {
		Message msg = Message.obtain(AgentThread.getHandler(), type);
		Handler handler = AgentThread.getHandler();
		handler.removeMessages(type);
		handler.sendMessageDelayed(msg, delay);
	}
	/**
	 * Ignores a null argument and any failure thrown by close.
	 */
	static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (Throwable t) {
		}
	}

	/**
	 * Every preference above lives in one private file named after the SDK name.
	 */
	public static SharedPreferences getPrefs(Context ctx) {
		return ctx.getSharedPreferences(getSdkName(), Context.MODE_PRIVATE);
	}
}
