/*
 * Callbacks for banner load results, with optional no-op hooks for screen present and dismiss.
 */
package com.bratetra;

public abstract class AdBannerListener {
    public abstract void onReceiveFailed();

    public abstract void onReceiveSucceed();

    public void onPresentScreen() {
    }

    public void onDismissScreen() {
    }
}
