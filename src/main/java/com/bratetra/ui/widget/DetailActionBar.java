/*
 * Action strip for an app's detail page that stacks two rows in one FrameLayout. One row holds a
 * single wide button for download, install or installed; the other holds a pause/continue button,
 * a progress bar with a percent label over it, and a cancel button. bindAppInfo stores the AppBean
 * and, by its install state, shows one row, hides the other, and sets button text, images and
 * progress. onClick then reads that AppBean to start, install, pause, resume or delete the
 * download, telling buttons apart by fixed view ids.
 */
package com.bratetra.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratetra.DianJinPlatform;
import com.bratetra.activity.DownloadBar;
import com.bratetra.other.AppBean;
import com.bratetra.other.BannerDrawables;
import com.bratetra.other.StoragePaths.AppStatus;
import com.bratetra.other.DensityUtils;
import com.bratetra.other.DownloadHelper;
import com.bratetra.other.DownloadStarter;
import com.bratetra.other.OfferWallTheme;
import com.bratetra.other.PackageUtil;

import java.util.HashMap;

public class DetailActionBar extends FrameLayout implements View.OnClickListener {

    private LinearLayout downloadRow;
    private LinearLayout controlRow;
    /**
     * Theme for the big button's backgrounds; the constructor replaces it with the theme of the
     * style it is given, if any.
     */
    private OfferWallTheme appDownloadStyle = BannerDrawables
                                                .getTheme(DianJinPlatform.OfferWallStyle.BLUE);
    /**
     * Button label for each install state, read by bindAppInfo; the full-width spaces inside the
     * labels spread the characters apart.
     */
    private HashMap<AppStatus, String> buttonTexts;
    /**
     * Passed to applyButtonStyle, and its ordinal picks the progress bar color.
     */
    private DianJinPlatform.OfferWallStyle offerStyle = DianJinPlatform.OfferWallStyle.ORANGE;
    private ImageButton pauseButton;
    private DetailProgressBar progressBar;
    private TextView percentText;
    private AppBean appInfo;
    private Button downloadButton;

    public DetailActionBar(Context context) {
        // With no style, the field defaults above are kept.
        this(context, null);
    }

    public DetailActionBar(Context context, DianJinPlatform.OfferWallStyle style) {
        super(context);

        initButtonTexts();

        // The style must be settled before initViews, because the big button and the progress bar
        // read appDownloadStyle and offerStyle while they are being created.
        if (style != null) {
            offerStyle = style;
            appDownloadStyle = BannerDrawables.getTheme(style);
        }
        initViews();
    }

    private void initButtonTexts() {
        buttonTexts = new HashMap<AppStatus, String>();
        buttonTexts.put(AppStatus.APP_CAN_UPDATE, "升　级");
        buttonTexts.put(AppStatus.APP_DOWNLOAD_PAUSE, "暂　停");
        buttonTexts.put(AppStatus.APP_DOWNLOADED_NOT_INSTALL, "安　装");
        buttonTexts.put(AppStatus.APP_DOWNLOADING, "下　载　中");
        buttonTexts.put(AppStatus.APP_INSTALLED, "已　安　装");
        buttonTexts.put(AppStatus.APP_NOT_INSTALLED, "下　载");
    }

    private void initViews() {
        // Both rows are added to the same FrameLayout and overlap; both stay visible until
        // bindAppInfo hides one.
        downloadRow = createDownloadRow();
        downloadButton = createDownloadButton();
        downloadRow.addView(downloadButton);
        addView(downloadRow);

        controlRow = createControlRow();
        pauseButton = createContinueButton();
        controlRow.addView(pauseButton);
        // Control row order, left to right: pause/continue button, progress area, cancel button.
        // The percent text sits on top of the bar in the same FrameLayout.
        FrameLayout progressContainer = createProgressContainer();
        progressBar = createProgressBar();
        progressContainer.addView(progressBar);
        percentText = createPercentText();
        progressContainer.addView(percentText);
        controlRow.addView(progressContainer);
        controlRow.addView(createCancelButton());
        addView(controlRow);

        // Light grey background behind whichever row is shown.
        setBackgroundColor(Color.rgb(0xf4, 0xf4, 0xf4));
    }

    private LinearLayout createDownloadRow() {
        LinearLayout result = new LinearLayout(getContext());
        result.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams layoutParams = new LayoutParams(
                                                     LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        result.setLayoutParams(layoutParams);
        result.setGravity(Gravity.CENTER_VERTICAL);
        return result;
    }

    private ImageButton createContinueButton() {
        ImageButton result = new ImageButton(getContext());
        // Each state drawable in this class is built from a _click image followed by its plain
        // counterpart.
        result.setBackgroundDrawable(BannerDrawables.createStateDrawable(
                getContext(),
                "dianjin_download_continue_click.png",
                "dianjin_download_continue.png"));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                DensityUtils.dipToPx(getContext(), 34.0F),
                DensityUtils.dipToPx(getContext(), 34.0F));
        result.setLayoutParams(layoutParams);
        // Id 10106 routes clicks to the pause/resume branch of onClick.
        result.setId(10106);
        result.setClickable(true);
        result.setOnClickListener(this);
        return result;
    }

    private ImageButton createCancelButton() {
        ImageButton result = new ImageButton(getContext());
        result.setBackgroundDrawable(BannerDrawables.createStateDrawable(
                getContext(),
                "dianjin_cancel_download_click.png",
                "dianjin_cancel_download.png"));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                DensityUtils.dipToPx(getContext(), 34.0F),
                DensityUtils.dipToPx(getContext(), 34.0F));
        result.setLayoutParams(layoutParams);
        // Id 10107 routes clicks to the cancel branch of onClick.
        result.setId(10107);
        result.setClickable(true);
        result.setOnClickListener(this);
        return result;
    }

    public void setProgress(float progress) {
        // Updates the bar and the label together; the label truncates, so 45.8 shows as 45% while
        // the bar gets the full value.
        progressBar.setProgress(progress);
        percentText
                .setText(String.valueOf((int) progress).concat("%"));
    }

    public void bindAppInfo(AppBean appInfo) {
        this.appInfo = appInfo;
        // Can update, not installed and downloaded-not-installed pass true to applyButtonStyle,
        // installed passes false, and paused and downloading show the control row instead of the
        // big button.
        switch (appInfo.getAppInstallState()) {
        case APP_CAN_UPDATE:
        case APP_NOT_INSTALLED:
        case APP_DOWNLOADED_NOT_INSTALL:
            downloadRow.setVisibility(View.VISIBLE);
            // Label comes from buttonTexts for the state, so not installed shows the download
            // label and downloaded-not-installed shows the install label.
            downloadButton.setText(buttonTexts.get(appInfo
                    .getAppInstallState()));
            controlRow.setVisibility(View.GONE);
            BannerDrawables.applyButtonStyle(getContext(), downloadButton,
                    offerStyle, true);
            break;
        case APP_INSTALLED:
            downloadRow.setVisibility(View.VISIBLE);
            downloadButton.setText(buttonTexts.get(appInfo
                    .getAppInstallState()));
            controlRow.setVisibility(View.GONE);
            BannerDrawables.applyButtonStyle(getContext(), downloadButton,
                    offerStyle, false);
            break;
        case APP_DOWNLOAD_PAUSE:
            downloadRow.setVisibility(View.GONE);
            controlRow.setVisibility(View.VISIBLE);
            percentText.setText(String.valueOf((int) appInfo
                    .getProgress()).concat("%"));
            // Paused shows the continue images and downloading (below) shows the pause images, so
            // the icon offers the opposite of the current state.
            pauseButton.setBackgroundDrawable(BannerDrawables.createStateDrawable(
                    getContext(), "dianjin_download_continue_click.png",
                    "dianjin_download_continue.png"));
            progressBar.setProgress(appInfo.getProgress());
            break;
        case APP_DOWNLOADING:
            downloadRow.setVisibility(View.GONE);
            controlRow.setVisibility(View.VISIBLE);
            progressBar.setProgress(appInfo.getProgress());
            pauseButton.setBackgroundDrawable(BannerDrawables.createStateDrawable(
                    getContext(), "dianjin_download_pause_click.png",
                    "dianjin_download_pause.png"));
            percentText.setText(String.valueOf((int) appInfo
                    .getProgress()).concat("%"));
            break;
        // A state not listed leaves both rows and all labels as they were.
        default:
            break;
        }
    }


    private Button createDownloadButton() {
        Button result = new Button(getContext());
        // Id 10105 routes clicks to the download/install branch of onClick.
        result.setId(10105);
        result.setOnClickListener(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                DensityUtils.dipToPx(getContext(), 34.0F));
        // The big button spans the row minus 30 dp on each side and is 34 dp tall.
        layoutParams.leftMargin = DensityUtils.dipToPx(getContext(), 30.0F);
        layoutParams.rightMargin = DensityUtils.dipToPx(getContext(), 30.0F);
        result.setLayoutParams(layoutParams);
        result.setTextColor(Color.WHITE);
        result.setGravity(Gravity.CENTER);
        result.setTextSize(16);
        result.setText("下　载");
        // Pressed, normal and disabled backgrounds all come from the theme chosen in the
        // constructor.
        BannerDrawables.setButtonBackgrounds(getContext(), result,
                appDownloadStyle.getBigButtonClickBackground(),
                appDownloadStyle.getBigButtonBackground(),
                appDownloadStyle.getBigButtonDisabledBackground());
        return result;
    }

    private LinearLayout createControlRow() {
        LinearLayout result = new LinearLayout(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        result.setLayoutParams(layoutParams);
        result.setOrientation(LinearLayout.HORIZONTAL);
        result.setGravity(Gravity.CENTER_VERTICAL);
        return result;
    }

    private FrameLayout createProgressContainer() {
        FrameLayout result = new FrameLayout(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        int margin = DensityUtils.dipToPx(getContext(), 5.0F);
        layoutParams.setMargins(margin, margin, margin, margin);
        // Weight 1 lets this area take the width left over between the two 34 dp buttons in the
        // control row.
        layoutParams.weight = 1;
        layoutParams.leftMargin = DensityUtils.dipToPx(getContext(), 5.0F);
        layoutParams.rightMargin = layoutParams.leftMargin;
        result.setLayoutParams(layoutParams);
        return result;
    }

    private DetailProgressBar createProgressBar() {
        // The bar color is the ProgressColor at the same ordinal as offerStyle, so the pairing
        // depends on both enums declaring their constants in matching order.
        DetailProgressBar result = new DetailProgressBar(
                getContext(),
                DownloadBar.ProgressColor.values()[offerStyle
                        .ordinal()]);
        result.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        return result;
    }

    private TextView createPercentText() {
        TextView result = new TextView(getContext());
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = DensityUtils.dipToPx(getContext(), 8.0F);
        layoutParams.bottomMargin = layoutParams.topMargin;
        // Centered in the FrameLayout so the percentage sits over the middle of the bar.
        layoutParams.gravity = Gravity.CENTER;
        result.setLayoutParams(layoutParams);
        result.setTextColor(Color.parseColor("#333333"));
        result.setTextSize(16);
        return result;
    }

    @Override
    public void onClick(View v) {
        // Every branch reads appInfo, so bindAppInfo must have run before any button is tapped.
        switch (v.getId()) {
        case 10105:
            // A finished download is installed from what getDownloadUrl returns; any other state,
            // including installed and can-update, starts a download.
            if (appInfo.getAppInstallState() == AppStatus.APP_DOWNLOADED_NOT_INSTALL) {
                PackageUtil.installApk(getContext(),
                        appInfo.getDownloadUrl());
            } else {
                DownloadStarter.startDownload(getContext(), appInfo);
            }
            break;
        case 10106:
            // In the paused state this button resumes; in any other state it pauses the download
            // (lifeDownloadService takes command 3 as pause).
            if (appInfo.getAppInstallState() == AppStatus.APP_DOWNLOAD_PAUSE) {
                DownloadStarter.resumeDownload(getContext(),
                        appInfo);
            } else {
                DownloadHelper.sendPauseTask(getContext(),
                        appInfo.getDownloadUrl());
            }
            break;
        // The cancel button deletes the task and its file (lifeDownloadService takes command 4 as
        // delete).
        case 10107:
            // Unlike 10106, this branch does not check the install state.
            DownloadHelper.sendDeleteTask(getContext(),
                    appInfo.getDownloadUrl());
            break;
        default:
            break;
        }
    }

}
