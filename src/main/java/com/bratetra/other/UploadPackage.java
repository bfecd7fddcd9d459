/*
 * Writes one upload as nested arrays through DataWriter. The top array has four elements: app,
 * device, the session array and the error array. Each Session writes seven elements, with its
 * pages and events as nested arrays, and each ErrorRecord writes two. Every header count must
 * match the writes that follow it, so adding a field means raising its count as well.
 */
package com.bratetra.other;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** 一次上传的统计报文：应用信息、设备信息、会话（含页面和事件）、错误 */
public class UploadPackage implements StreamHandler {
	public AppProfile app;
	public DeviceProfile device;
	public List<Session> sessions = new ArrayList<>();
	public List<ErrorRecord> errors = new ArrayList<>();

	@Override
	public void handle(DataWriter writer) throws IOException {
		writer.writeArrayHeader(4);
		writer.write(app);
		writer.write(device);
		writer.writeArrayHeader(sessions.size());
		for (Session s : sessions) {
			writer.write(s);
		}
		writer.writeArrayHeader(errors.size());
		for (ErrorRecord e : errors) {
			writer.write(e);
		}
	}

	/** 会话：id、开始时间、距上次会话开始的间隔、网络(1/-1)、时长(秒)，及其页面和事件 */
	public static class Session implements StreamHandler {
		/**
		 * The defaults of an empty string and 0 keep every element writable even when a value was
		 * never set.
		 */
		public String id = "";
		public long start = 0L;
		public long sinceLast = 0L;
		public int net = 0;
		public int duration = 0;
		public List<ActivityRecord> pages = new ArrayList<>();
		public List<AppEvent> events = new ArrayList<>();

		@Override
		public void handle(DataWriter writer) throws IOException {
			// 7 counts the five scalars plus the pages and events arrays.
			writer.writeArrayHeader(7);
			writer.writeString(id);
			writer.writeLong(start);
			writer.writeLong(sinceLast);
			writer.writeInt(net);
			writer.writeInt(duration);
			writer.writeArrayHeader(pages.size());
			for (ActivityRecord page : pages) {
				writer.write(page);
			}
			writer.writeArrayHeader(events.size());
			for (AppEvent event : events) {
				writer.write(event);
			}
		}
	}

	/** 错误（崩溃）：时间、堆栈 */
	public static class ErrorRecord implements StreamHandler {
		public long time = 0L;
		public String stack = "";

		@Override
		public void handle(DataWriter writer) throws IOException {
			writer.writeArrayHeader(2);
			writer.writeLong(time);
			writer.writeString(stack);
		}
	}
}
