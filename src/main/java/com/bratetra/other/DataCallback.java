package com.bratetra.other;

/**
 * Receives raw bytes, or null when nothing could be fetched.
 */
public interface DataCallback {
	/**
	 * data may be null; check it before reading.
	 */
	void onData(byte[] data);
}
