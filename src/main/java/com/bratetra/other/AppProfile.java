/*
 * Serializes app information as a fixed array of eight values in field order.
 */
package com.bratetra.other;

import java.io.IOException;

/** 应用信息，由 DianJinAgent.buildAppInfo() 填写 */
public class AppProfile implements StreamHandler {
	public String packageName = "";
	public String versionName = "";
	public int versionCode = 0;
	public long initTime = 0L;
	public String sdkVersion = "";
	public String channel = "";
	public String appName = "";
	public String buildId = "";

	@Override
	public void handle(DataWriter writer) throws IOException {
		// The header count must equal the number of writes below (8); adding a field means
		// changing both.
		writer.writeArrayHeader(8);
		writer.writeString(packageName);
		writer.writeString(versionName);
		writer.writeInt(versionCode);
		writer.writeLong(initTime);
		writer.writeString(sdkVersion);
		writer.writeString(channel);
		writer.writeString(appName);
		writer.writeString(buildId);
	}
}
