/*
 * Singleton that fetches registration data through RemoteRequest and hands it to every
 * DataCallback that asked for it. init stores the context and key once. register either answers
 * from the cache or queues the callback and starts a Handler-driven loop. Each failed fetch
 * schedules another after 30 s, until 10 failures are counted or stopRetry is set. On success the
 * data is cached and sent to all queued callbacks, and the queue is then cleared. init must
 * succeed before register, or the fetch receives a null context and key.
 */
package com.bratetra.other;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.LinkedList;

public class RegisterManager {
    private Context context = null;
    private String appKey = null;
    private byte[] registeredData = null;
    private Handler handler = null;
    private int retryCount = 0;
    /**
     * Static and shared. Setting it true ends the loop at its next message; register sets it back
     * to false.
     */
    public static boolean stopRetry = false;

    private LinkedList<DataCallback> callbacks = new LinkedList<>();
    private static RegisterManager instance;

    public static RegisterManager getInstance() {

        if (instance == null) {
            synchronized (RegisterManager.class) {
                if (instance == null) {
                    instance = new RegisterManager();
                }
            }
        }

        return instance;
    }

    private RegisterManager() {
    }

    public void init(Context context, String appKey) {
        // Only the first init that passes the checks takes effect, since appKey is then set. If
        // the permission check fails, nothing is stored, so a later init can try again.
        if (context != null && appKey != null && this.appKey == null) {
            if (!PermissionChecker.checkPermissions(context)) {
                return;
            }

            this.context = context;
            this.appKey = appKey;
            this.callbacks.clear();
        }
    }

    /**
     * If data is already cached, the callback gets it right away. Otherwise it is queued, and a
     * fetch loop starts, with a fresh count of failures, unless one is already running.
     */
    public void register(DataCallback callback) {
        stopRetry = false;
        if (this.registeredData != null) {
            // The cached data is delivered at once, on the caller's thread.
            callback.onData(this.registeredData);
        } else {
            this.callbacks.add(callback);
            // A non-null handler means a loop is already running, so the new callback only joins
            // the queue.
            if (this.handler == null) {
                this.retryCount = 0;
                // new Handler() binds to the current thread's Looper, so register must be called
                // on a thread that has one.
                this.handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // retryCount counts consecutive failures. Starting at 0, fetches 1 to 10
                        // each fail and add one, and the message after the tenth failure finds 10
                        // and ends the loop, so there are 10 fetches at most.
                        if (!RegisterManager.stopRetry && RegisterManager.this.retryCount < 10) {
                            DataCallback callback = RegisterManager.this.createCallback();
                            RemoteRequest.fetchAsync(RegisterManager.this.context, RegisterManager.this.appKey, callback);
                        } else {
                            // The loop ends here; the next register() starts a new one.
                            RegisterManager.this.handler = null;
                        }
                    }
                };
                this.handler.sendEmptyMessage(0);
            }
        }
    }

    private DataCallback createCallback() {
        return new DataCallback() {
            @Override
            public void onData(byte[] data) {
                if (data != null && data.length > 0) {
                    // The handler is left set after success; later register calls take the cached
                    // branch and never reach it.
                    RegisterManager.this.retryCount = 0;

                    RegisterManager.this.registeredData = data;
                    RegisterManager.this.notifyCallbacks(data);
                } else {
                    Logger.error("test", "注册失败");
                    ++RegisterManager.this.retryCount;
                    // The next attempt comes 30000 ms later, through the same handler.
                    RegisterManager.this.handler.sendEmptyMessageDelayed(0, 30000L);

                }

            }
        };
    }

    private void notifyCallbacks(byte[] data) {
        for (DataCallback callback : this.callbacks) {
            callback.onData(data);
        }

        // Clearing the queue means each queued callback gets the data only once.
        this.callbacks.clear();
    }
}
