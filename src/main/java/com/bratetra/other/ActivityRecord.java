/*
 * Holds one activity visit (name, start time, duration and referrer) and writes it through a
 * DataWriter as a four-element array. byteSize predicts how many bytes handle writes.
 */
package com.bratetra.other;

import java.io.IOException;

public class ActivityRecord implements StreamHandler  {

	/** Activity名称 */
	public String name = "";
	/** 开始时间 */
	public long start = 0L;
	/** 持续时间 */
	public int duration = 0;
	/** 来源 */
	public String refer = "";

	/**
	 * Sums the same five items that handle writes, in the same order, counting the array header as
	 * sizeOfInt(4). A field added to handle must be added here too, or the predicted size will
	 * differ from what is written.
	 */
	public int byteSize() {
		int vol = 0;
		vol += DataWriter.sizeOfInt(4);
		vol += DataWriter.sizeOfString(name);
		vol += DataWriter.sizeOfLong(start);
		vol += DataWriter.sizeOfInt(duration);
		vol += DataWriter.sizeOfString(refer);
		return vol;
	}

	@Override
	public void handle(DataWriter writer) throws IOException{
		writer.writeArrayHeader(4);
		writer.writeString(name);
		writer.writeLong(start);
		writer.writeInt(duration);
		writer.writeString(refer);
	}
	
	@Override
	public String toString() {
		// Produces a multi-line dump: a header line, then each field indented sixteen spaces as
		// name--<value>, with every line ending in CRLF.
		StringBuilder sb = new StringBuilder();
		sb.append("Activity").append("=@")
				.append(getClass().getName()).append("\r\n");
		sb.append("    ").append("    ").append("    ").append("    ").append("name")
				.append("--<").append(name).append(">\r\n");
		sb.append("    ").append("    ").append("    ").append("    ").append("start")
				.append("--<").append(start).append(">\r\n");
		sb.append("    ").append("    ").append("    ").append("    ").append("duration")
				.append("--<").append(duration).append(">\r\n");
		sb.append("    ").append("    ").append("    ").append("    ").append("refer")
				.append("--<").append(refer).append(">\r\n");
		return sb.toString();
	}
}
