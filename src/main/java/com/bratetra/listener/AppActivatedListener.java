/*
 * Receives an app activation's result code and its reward amount.
 */
package com.bratetra.listener;

/**
 * 应用激活结果监听器
 */
public interface AppActivatedListener {
	void onAppActivatedResponse(int code, Float value);
}
