/*
 * Composite download button: a round progress ring with a centred image button over it, and a
 * caption below. setStates records the app state and progress, chooses the background and the
 * state icon, and calls setProgress, which updates the ring and caption. The six state icons live
 * in a static array shared by every instance, loaded per style and dropped when the style changes
 * or any instance detaches; setStates reloads them when missing. Clicks on the inner image button
 * are passed to the listener from setOnClickListener with this ProgressButton as the view.
 */
package com.bratetra.ui.widget.progressbutton;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratetra.DianJinPlatform;
import com.bratetra.other.AppBean;
import com.bratetra.other.BannerDrawables;
import com.bratetra.other.DensityUtils;
import com.bratetra.other.Logger;
import com.bratetra.other.StoragePaths.AppStatus;

import java.util.HashMap;
import java.util.Map;

public class ProgressButton extends FrameLayout {
    // 需要一个风格的值
    private static DianJinPlatform.OfferWallStyle style = DianJinPlatform.OfferWallStyle.ORANGE;

    private AppBean appBean;

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Kept so the inner image button's click handler can forward to it; the listener is also
        // set on the frame itself.
        clickListener = l;
        super.setOnClickListener(l);
    }

    public void setAppBean(AppBean appBean) {
        this.appBean = appBean;
    }

    public AppBean getAppBean() {
        return appBean;

    }

    private String logTag = "ProgressButton";
    private ProgressImageButton imageButton;
    private TextView textView;
    private RoundProgressView progressView;

    private OnClickListener clickListener;

    private AppStatus state;
    private float progress;
    
    /**
     * Indexed by AppStatus ordinal and shared by all instances.
     */
    private static Bitmap[] buttonBitmaps = null;


    private Map<AppStatus, String> stateTexts;

    private void initStateTexts() {
        stateTexts = new HashMap<AppStatus, String>();
        stateTexts.put(AppStatus.APP_NOT_INSTALLED, "下载"); // 未安装
        stateTexts.put(AppStatus.APP_DOWNLOADING, "下载中"); // 下载中
        stateTexts.put(AppStatus.APP_DOWNLOAD_PAUSE, "继续"); // 下载暂停
        stateTexts.put(AppStatus.APP_DOWNLOADED_NOT_INSTALL, "安装"); // 下载完成未安装
        stateTexts.put(AppStatus.APP_CAN_UPDATE, "升级"); // 可以更新
        stateTexts.put(AppStatus.APP_INSTALLED, "已安装"); // 已安装
    }

    public ProgressButton(Context context, DianJinPlatform.OfferWallStyle style) {
        super(context);
        // A different non-null style drops the cached icons so initBitmaps loads that style's set;
        // a null style keeps the current one.
        if (style != null && ProgressButton.style != style) {
            ProgressButton.style = style;
            recycleBitmaps();
        }
        initBitmaps();
        initStateTexts();

        // Creates progressView, imageButton and textView, which setProgress and setStates use, so
        // those methods only work once construction has finished.
        setupViews();
    }

    public void setProgress(float progress) {
    	Logger.debug("setprogress","progress="+progress +"---mState="+state );
        // Only downloading and paused states keep the value; any other state resets the ring to 0,
        // so INSTALLED with 80 draws an empty ring.
        if (state == AppStatus.APP_DOWNLOADING
                || state == AppStatus.APP_DOWNLOAD_PAUSE) {
        	 this.progress = progress;
             progressView.setProgress(progress);
        }else{
        	this.progress = 0;
        	progressView.setProgress(0);
        }
       
        // getText calls state.toString(), so setStates must have set a state before setProgress is
        // called.
        textView.setText(getText());
    }

    /**
     * 设置状态
     */
    public void setStates(AppStatus state, float progress) {
        this.state = state;
        this.progress = progress;
        // The stored progress is passed back through setProgress so it is re-filtered against the
        // new state.
        setProgress(this.progress);
        imageButton.setEnabled(true);
        // Every state except installed gets the normal/pressed selector; installed gets the
        // disabled background.
        if (state != AppStatus.APP_INSTALLED) {
            imageButton.setBackgroundDrawable("progress_but_normal.png",
                    "progress_but_sel.png");
        } else {
            imageButton.setBackgroundDrawable("progress_button_disable_bg.png");
        }
        
        Logger.debug("setStates", "state="+state);
        // Another instance's detach can null the shared array, so the icons are reloaded here
        // before use.
        if (buttonBitmaps == null || buttonBitmaps[0] == null) {
        	Logger.error("setStates", "mButtonState == null || mButtonState[0] == null");
            buttonBitmaps = null;
            initBitmaps();
        }
        // The icon index is the state's ordinal, so it must be below 6, the array length.
        imageButton.setImageBitmap(buttonBitmaps[this.state.ordinal()]);
    }

    @Override
    protected void onDetachedFromWindow() {
        Logger.debug(logTag, "onDetachedFromWindow");
        recycleBitmaps();
        super.onDetachedFromWindow();
    }

    private String getText() {
    	Logger.info("getText", "mState".concat(state.toString()));
        if (state == AppStatus.APP_DOWNLOADING) {
            // Downloading shows the progress truncated to a whole percent: 42.9 gives "42%"; every
            // other state takes its text from stateTexts, and a state missing from the map gives
            // null.
            return ((int) progress) + "%";
        }else {
        	return stateTexts.get(state);
        	
        }
        
        
    }

    private void initBitmaps() {
        Logger.debug(logTag, "initStateBitMap");
        
        if (buttonBitmaps == null) {
        	Logger.debug(logTag, "mButtonState == null");
            // Six icons, each file name built from the style's format string with the index as its
            // argument.
            buttonBitmaps = new Bitmap[6];
            for (int i = 0; i < buttonBitmaps.length; i++) {
                String formatStr = BannerDrawables.getStyleConfig(style).getProgressStateFormat();
                
                String format = String.format(formatStr,
                        String.valueOf(i));
                buttonBitmaps[i] = BannerDrawables.loadBitmap(getContext(), format);
            }
        }
         
    }
    
    /**
     * Called on a style change and on detach; it ends with the shared array set to null, so the
     * next initBitmaps or setStates loads it again.
     */
    private void recycleBitmaps() {
        Logger.debug(logTag, "recycleBitMap");
        if (buttonBitmaps != null) {
        	Logger.debug(logTag, "recycleBitMap mButtonState != null");
        	buttonBitmaps = new Bitmap[6];
        	for (int i = 0; i < buttonBitmaps.length; i++) {
        		if (buttonBitmaps[i] != null)
        			buttonBitmaps[i].recycle();
        	}
        	buttonBitmaps = null;
        }        
    }

    private void setupViews() {
        // Vertical container: the ring and button frame on top, the caption below.
        LinearLayout layout = createContainer();
        layout.addView(createProgressLayout());
        textView = createTextView();
        layout.addView(textView);
        addView(layout, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    private LinearLayout createContainer() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }

    private FrameLayout createProgressLayout() {
        FrameLayout layout = new FrameLayout(getContext());
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        progressView = createRoundProgressView();
        imageButton = createImageButton();
        // The ring is added first, so the image button is drawn over it.
        layout.addView(progressView);
        layout.addView(imageButton);
        return layout;
    }

    private RoundProgressView createRoundProgressView() {
        RoundProgressView view = new RoundProgressView(getContext(), style);
        // The ring is 35dp square, one dp larger than the 34dp button.
        view.setLayoutParams(new LayoutParams(DensityUtils.dipToPx(
                getContext(), 35), DensityUtils.dipToPx(getContext(),
                35)));
        view.setId(10109);
        return view;
    }

    private ProgressImageButton createImageButton() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                DensityUtils.dipToPx(getContext(), 34),
                DensityUtils.dipToPx(getContext(), 34));
        layoutParams.gravity = Gravity.CENTER;

        FrameLayout.LayoutParams imgLayoutParams = new FrameLayout.LayoutParams(
                DensityUtils.dipToPx(getContext(), 20),
                DensityUtils.dipToPx(getContext(), 20));
        // The 34dp button is centred in its frame, and the 20dp inner image is centred in the
        // button.
        imgLayoutParams.gravity = Gravity.CENTER;

        ProgressImageButton button = new ProgressImageButton(getContext(),
                imgLayoutParams);
        button.setLayoutParams(layoutParams);
        button.setBackgroundDrawable("progress_but_normal.png",
                "progress_but_sel.png");
        button.setId(10108);
        // Forwards with ProgressButton.this, so the listener sees the outer view (and can reach
        // its AppBean) rather than the inner button.
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(ProgressButton.this);
                }
            }
        });
        return button;
    }

    private TextView createTextView() {
        TextView view = new TextView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        view.setLayoutParams(params);
        view.setTextColor(Color.parseColor("#666666"));
        view.setTextSize(12);
        view.setId(10110);
        return view;
    }
}
