/*
 * Runs Runnables on the main thread about 16 ms after post, through a Handler bound to the main
 * looper; only messages with what 1000 and a non-null object are run.
 */
package com.bratetra.other;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class UiPoster {
	private final static Handler uiHandler = new MessageHandler();
	/**
	 * Throws so that the class is only used through its static members.
	 */
	private UiPoster() {
		throw new UnsupportedOperationException();
	}
	public static void post(final Runnable r) {
		Message message = new Message();
		message.what = 1000;
		message.obj = r;
		// The delay is counted from the moment of posting, not from the next frame.
		uiHandler.sendMessageDelayed(message, 16L);
	}
	private static class MessageHandler extends Handler {
		MessageHandler() {
			super(Looper.getMainLooper());
		}
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1000: {
					if (null == msg.obj) {
						return;
					}
					((Runnable) msg.obj).run();
					break;
				}
				default: {
					break;
				}
			}
		}
	}
}
