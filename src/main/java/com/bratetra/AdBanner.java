/*
 * A banner view that, once attached to a window, registers using the configured app secret, turns
 * the returned bytes into an ad URL through the native JniUtils.b call, and then drives a hidden
 * web view through a Handler message loop. The handler messages set the order of work: setup,
 * load, reveal with a 30-second reload timer, and stop. Page-load callbacks feed back into this
 * loop and into the optional AdBannerListener. Window focus gates each reload, and detaching from
 * the window tears the shared state down.
 */
package com.bratetra;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.rensabex.JniUtils;
import com.bratetra.view.ad.AdWebView;
import com.bratetra.other.DataCallback;
import com.bratetra.other.DeviceUtils;
import com.bratetra.other.AppConfig;
import com.bratetra.other.Logger;
import com.bratetra.other.OperationCallback;
import com.bratetra.other.RegisterManager;
import com.bratetra.other.PageLoadListener;

public class AdBanner extends RelativeLayout {
    private AdBannerListener listener;
    private Handler messageHandler;
    private String adUrl;
    private AdWebView webView;
    private AnimationSet revealAnimation;
    /**
     * Consecutive page-load failures. A finished load resets it to 0, and once it reaches 10,
     * message 101 stops reloading.
     */
    private int failureCount = 0;
    /**
     * Mirrors the last onWindowFocusChanged value. It starts true so the first load is not blocked
     * before any focus event arrives.
     */
    private boolean windowFocused = true;
    /**
     * Set on every reload attempt that passes the failure limit, and cleared on focus loss. On
     * regaining focus a refresh is requested only if it is set again and a URL exists.
     */
    private boolean pendingRefresh = false;

    public void setAdListener(AdBannerListener listener) {
        this.listener = listener;
    }

    /**
     * The shorter display side becomes the width and the height is width*50/320, giving a 320:50
     * strip. For example, a 720x1280 display gives 720 by 112, since 36000/320 is truncated by
     * integer division.
     */
    protected ViewGroup.LayoutParams getParams() {
        Display display = DeviceUtils.getDisplay(getContext());
        int w = display.getWidth();
        int h = display.getHeight();
        if (w < h) {
            h = w;
        }
        return new ViewGroup.LayoutParams(h, (h * 50) / 320);
    }

    public AdBanner(Context context) {
        super(context);
        initLayout();
    }

    public AdBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    private void initLayout() {

        // The banner takes its fixed size at construction, before any ad is requested.
        setLayoutParams(getParams());
    }

    /**
     * Does nothing when no app secret is configured. The handler must exist before registering
     * because the callback posts message 100 to it.
     */
    private void requestAd() {
        if (!TextUtils.isEmpty(AppConfig.getInstance().appSecret)) {
            initMessageHandler();
            RegisterManager.getInstance().init(getContext(), AppConfig.getInstance().appSecret);
            RegisterManager.getInstance().register(new DataCallback() {
                @Override // com.bratetra.other.DataCallback
                public void onData(byte[] data) {
                    // The native call receives the registration data plus "1" and the device key
                    // as byte arrays. Its result, decoded with the platform default charset,
                    // becomes the ad URL.
                    byte[] packData = JniUtils.b(AdBanner.this.getContext(), data, "1".getBytes(), DeviceUtils.getDeviceKey(AdBanner.this.getContext()).getBytes());
                    if (packData != null) {
                        // A null handler means release has already run after detach, so the URL is
                        // dropped. An empty result is ignored too.
                        if (packData.length > 0 && AdBanner.this.messageHandler != null) {
                            AdBanner.this.adUrl = new String(packData);
                            AdBanner.this.messageHandler.sendEmptyMessage(100);
                        }
                    }
                }
            });
        }
    }

    /**
     * Runs only on message 100, so the web view exists only once an ad URL has arrived. It is
     * added at the same size as the banner.
     */
    private void attachWebView() {
        setBackgroundColor(Color.TRANSPARENT);
        this.webView = createWebView();
        addView(this.webView, getParams());
    }

    private void initRevealAnimation() {
        this.revealAnimation = new AnimationSet(true);
        // Scales from half size to 110% around the view centre while fading from half to full
        // opacity, both over one second.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 1.1f, 0.5f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1000);
        scaleAnimation.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.accelerate_interpolator));
        AlphaAnimation alpha = new AlphaAnimation(0.5f, 1.0f);
        alpha.setDuration(1000);
        this.revealAnimation.addAnimation(scaleAnimation);
        this.revealAnimation.addAnimation(alpha);
    }

    private AdWebView createWebView() {
        AdWebView adWebView = new AdWebView(getContext(), createWebViewListener(), createScreenListener());
        // Kept hidden until message 102 reveals a finished page.
        adWebView.setVisibility(View.INVISIBLE);
        return adWebView;
    }

    // 100: ad url received, 101: reload, 102: show loaded ad, 103: stop
    private void initMessageHandler() {
        // Created from onAttachedToWindow with the no-argument constructor, so it runs on the UI
        // thread. Every web-view change made through these messages therefore happens there.
        this.messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 100:
                        AdBanner.this.attachWebView();
                        AdBanner.this.initRevealAnimation();
                        // After setup, the first load starts immediately by chaining into message
                        // 101.
                        AdBanner.this.messageHandler.sendEmptyMessage(101);
                        break;
                    case 101:
                        // With 10 or more consecutive failures, reload requests are ignored.
                        if (AdBanner.this.failureCount < 10) {
                            AdBanner.this.pendingRefresh = true;
                            if (AdBanner.this.webView != null) {
                                AdBanner.this.webView.setVisibility(View.INVISIBLE);
                            }
                            if (AdBanner.this.messageHandler != null) {
                                // Cancels any queued reload or reveal so that only the load
                                // started here can lead to a reveal. Without this, a delayed 101
                                // from an earlier cycle could start a second, overlapping load.
                                AdBanner.this.messageHandler.removeMessages(101);
                                AdBanner.this.messageHandler.removeMessages(102);
                            }
                            // Loads only while the window has focus and a URL is known. Otherwise
                            // it sends 103, and pendingRefresh stays true so that regaining focus
                            // can resume the cycle.
                            if (AdBanner.this.windowFocused && AdBanner.this.adUrl != null) {
                                if (AdBanner.this.webView != null) {
                                    // Clears the previous page and layout so the hidden view does
                                    // not keep the old ad while the new one loads.
                                    AdBanner.this.webView.clearView();
                                    AdBanner.this.webView.freeMemory();
                                    AdBanner.this.webView.forceLayout();
                                    AdBanner.this.webView.invalidate();
                                    AdBanner.this.webView.loadUrl(AdBanner.this.adUrl);
                                }
                                break;
                            }
                            AdBanner.this.stopRefresh();
                        }
                        break;
                    case 102:
                        // Reveals the page with the scale-and-fade animation and schedules the
                        // next reload 30 seconds later, so the ad rotates while the window stays
                        // focused.
                        AdBanner.this.webView.setVisibility(View.VISIBLE);
                        AdBanner.this.webView.startAnimation(AdBanner.this.revealAnimation);
                        AdBanner.this.messageHandler.sendEmptyMessageDelayed(101, 30000);
                        break;
                    case 103:
                        // Hides the web view and cancels queued reloads and reveals. The cycle
                        // then stays stopped until another 101 is sent.
                        if (AdBanner.this.webView != null) {
                            AdBanner.this.webView.stopLoading();
                            AdBanner.this.webView.setVisibility(View.INVISIBLE);
                        }
                        if (AdBanner.this.messageHandler != null) {
                            AdBanner.this.messageHandler.removeMessages(101);
                            AdBanner.this.messageHandler.removeMessages(102);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Used only when focus returns with a blocked reload pending.
     */
    private void requestRefresh() {
        if (this.messageHandler != null) {
            this.messageHandler.sendEmptyMessage(101);
        }
    }

    private void stopRefresh() {
        if (this.messageHandler != null) {
            this.messageHandler.sendEmptyMessage(103);
        }
    }

    /**
     * A failure adds to the 10-failure limit and retries after 30 seconds. A success resets the
     * count and posts 102 to reveal the page. Both do nothing, including not notifying the
     * listener, once release has cleared the handler.
     */
    private PageLoadListener createWebViewListener() {
        return new PageLoadListener() {
            @Override // com.bratetra.other.PageLoadListener
            public void onFailed(String code) {
                Logger.logError(code);
                if (AdBanner.this.messageHandler != null) {
                    if (AdBanner.this.listener != null) {
                        AdBanner.this.listener.onReceiveFailed();
                    }
                    // Incremented before scheduling so the retry's 101 sees the new count. For
                    // example, on the tenth failure the count becomes 10 and that retry is
                    // dropped.
                    AdBanner.this.failureCount++;
                    AdBanner.this.messageHandler.sendEmptyMessageDelayed(101, 30000);
                }
            }

            @Override // com.bratetra.other.PageLoadListener
            public void onFinished() {
                if (AdBanner.this.messageHandler != null) {
                    if (AdBanner.this.listener != null) {
                        AdBanner.this.listener.onReceiveSucceed();
                    }
                    AdBanner.this.failureCount = 0;

                    AdBanner.this.messageHandler.sendEmptyMessage(102);
                }
            }
        };
    }

    /**
     * Forwards the web view's present and dismiss events to the listener, when one is set.
     */
    private OperationCallback createScreenListener() {
        return new OperationCallback() {
            @Override // com.bratetra.other.OperationCallback
            public void onPresent() {
                if (AdBanner.this.listener != null) {
                    AdBanner.this.listener.onPresentScreen();
                }
            }

            @Override // com.bratetra.other.OperationCallback
            public void onDismiss() {
                if (AdBanner.this.listener != null) {
                    AdBanner.this.listener.onDismissScreen();
                }
            }
        };
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A banner that is created but never added to a window never registers or loads anything.
        requestAd();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cleanup runs before the superclass detach, so queued messages are gone by the time the
        // view leaves the window.
        release();
        super.onDetachedFromWindow();
    }


    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        this.windowFocused = hasWindowFocus;
        // On regaining focus, a reload is requested immediately only if one was blocked while
        // unfocused. Message 101 sets pendingRefresh again after the focus loss cleared it.
        // Otherwise any already scheduled reload is left to run.
        if (this.windowFocused) {
            if (this.adUrl != null && this.pendingRefresh) {
                requestRefresh();
                return;
            }
            return;
        }
        this.pendingRefresh = false;
    }

    /**
     * Removes queued messages and the handler first, so no pending 101 or 102 runs after detach.
     * The null handler also makes later load callbacks return without effect. stopRetry is a
     * static flag on RegisterManager, so setting it is not limited to this banner.
     */
    private void release() {
        if (this.adUrl != null) {
            this.adUrl = null;
        }
        if (this.messageHandler != null) {
            this.messageHandler.removeCallbacksAndMessages(null);
            this.messageHandler = null;
        }
        if (this.webView != null) {
            this.webView = null;
        }
        if (this.revealAnimation != null) {
            this.revealAnimation = null;
        }
        RegisterManager.stopRetry = true;
    }
}
