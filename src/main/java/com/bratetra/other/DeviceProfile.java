/*
 * Holds one snapshot of device facts and serialises it as a single 21-element MessagePack array.
 * The public fields are filled elsewhere, and handle() writes them to a DataWriter in a fixed
 * positional order.
 */
package com.bratetra.other;

import java.io.IOException;

/** 设备信息，由 DianJinAgent.buildDeviceInfo() 填写 */
public class DeviceProfile implements StreamHandler {
	/**
	 * String fields start as "" so that an unfilled field is encoded as an empty string instead of
	 * nil.
	 */
	public String model = "";
	public String osSdkVersion = "";
	public String screenResolution = "";
	public String cpuAbi = "";
	public String carrier = "";
	public String country = "";
	public String deviceId = "";
	public String language = "";
	/** 时区（小时） */
	public int timezone = 0;
	public String osVersion = "";
	/** 0 = wifi */
	public int connectionType = 0;
	public String imei = "";
	public String macAddress = "";
	public String androidId = "";
	public String cpuInfo = "";
	public String memoryInfo = "";
	public String storageInfo = "";
	public String simSerial = "";
	public String networkType = "";
	public int signalLevel = 0;
	public int simState = 0;

	@Override
	public void handle(DataWriter writer) throws IOException {
		// The header count must equal the number of writes below (21). The order of writes is the
		// wire layout, so a new field must be added in both places and in the position the reader
		// expects.
		writer.writeArrayHeader(21);
		writer.writeString(model);
		writer.writeString(osSdkVersion);
		writer.writeString(screenResolution);
		writer.writeString(cpuAbi);
		writer.writeString(carrier);
		writer.writeString(country);
		writer.writeString(deviceId);
		writer.writeString(language);
		writer.writeInt(timezone);
		writer.writeString(osVersion);
		writer.writeInt(connectionType);
		writer.writeString(imei);
		writer.writeString(macAddress);
		writer.writeString(androidId);
		writer.writeString(cpuInfo);
		writer.writeString(memoryInfo);
		writer.writeString(storageInfo);
		writer.writeString(simSerial);
		writer.writeString(networkType);
		writer.writeInt(signalLevel);
		writer.writeInt(simState);
	}
}
