/*
 * Runs the statistics work on one named HandlerThread. getHandler starts the thread on first use
 * and binds a Handler to its looper, which passes every message to DianJinAgent.handleMessage.
 * upload packs app info, device info and the stored sessions and errors into one UploadPackage and
 * sends it. Stored records are purged only after a successful send.
 */
package com.bratetra.other;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/**
 * 统计线程：自带 Looper，消息交给 DianJinAgent.handleMessage 处理；upload() 发送本地记录。
 */
public final class AgentThread extends HandlerThread {
	private static final AgentThread instance = new AgentThread();
	private static Handler handler;

	private AgentThread() {
		super("DianJinAgent");
	}

	public static AgentThread getInstance() {
		return instance;
	}

	/**
	 * synchronized with the null check, so the thread is started only once; a second start() on a
	 * Thread throws IllegalThreadStateException. getLooper waits until the started thread has
	 * prepared its looper.
	 */
	public static synchronized Handler getHandler() {
		if (handler == null) {
			instance.start();
			handler = new Handler(instance.getLooper()) {
				@Override
				public void handleMessage(Message msg) {
					DianJinAgent.handleMessage(msg);
				}
			};
		}
		return handler;
	}

	/** 发送报文：应用、设备信息及本地记录；成功后删除已发送的记录 */
	void upload() {
		Context ctx = DianJinAgent.getAppContext();
		if (ctx == null) {
			return;
		}
		try {
			EventStore.open(ctx);
			UploadPackage pkg = new UploadPackage();
			pkg.app = DianJinAgent.buildAppInfo();
			pkg.device = DianJinAgent.buildDeviceInfo();
			pkg.sessions = EventStore.getSessions();
			pkg.errors = EventStore.getErrors();
			// On a false result or an exception the records stay in EventStore and go out with the
			// next upload.
			if (StatsHttpClient.sendPackage(pkg)) {
				EventStore.purge();
				DianJinAgent.setSendTime(ctx, System.currentTimeMillis());
			}
		} catch (Exception e) {
			LogBuffer.log("upload failed", e.toString());
		} finally {
			EventStore.close();
		}
	}
}
