/*
 * Mutable pair of strings, key and value, both null until set; the class does no checking of its
 * own.
 */
package com.bratetra.other;

/**
 * 注册到DownloadReceiver的View的tag：key为下载URL，value为所属者标记
 */
public class ParamBean {
	private String key;
	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
