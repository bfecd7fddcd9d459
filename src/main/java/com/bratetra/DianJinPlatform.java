/*
 * Static entry point that sets up shared configuration and services from the application context,
 * then exposes offer-wall, float-view, balance and consume calls. initialize must run first: it
 * stores sContext, which the float-view setters and destroy dereference. It also fills AppConfig
 * with the channel, screen value, app secret and public key, starts the package-change service,
 * sets storage paths, registers the download receiver and shows the float view. destroy undoes the
 * service, receiver and float-view steps and saves the download list. Balance and consume requests
 * are handed to SessionRequestHelper as task objects.
 */
package com.bratetra;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.bratetra.activity.lifeOfferAppActivity;
import com.bratetra.appdownload.DownloadReceiver;
import com.bratetra.broadcastreceiver.PackageChangedBroadcastReceiver;
import com.bratetra.listener.AppActivatedListener;
import com.bratetra.listener.OfferWallStateListener;
import com.bratetra.other.AmountRequestTask;
import com.bratetra.other.AppConfig;
import com.bratetra.other.BalanceRequestTask;
import com.bratetra.other.BitmapCache;
import com.bratetra.other.DianJinAgent;
import com.bratetra.other.DownloadHelper;
import com.bratetra.other.DownloadListDataManager;
import com.bratetra.other.FloatViewManager;
import com.bratetra.other.Logger;
import com.bratetra.other.SessionRequestHelper;
import com.bratetra.other.StoragePaths;
import com.bratetra.service.lifePackageChangedService;
import com.bratetra.webservice.WebServiceListener;

import java.io.File;

public class DianJinPlatform {
    public static final short APP_ACTIVATED_ERROR = 8;
    public static final short APP_ACTIVATED_SUCESS = 7;
    public static final int REQUEST_ALLAPP = 0;
    public static final int REQUEST_GAME = 2;
    public static final int REQUEST_SOFTWARE = 1;
    public static final int DIANJIN_ERROR = -1;
    public static final int DIANJIN_SUCCESS = 0;
    public static Context sContext;
    /**
     * Defaults to APPLICATION. Its ordinal is sent with every offer-wall intent.
     */
    private static DefaultAppType sDefaultAppType = DefaultAppType.APPLICATION;
    public static final int DIANJIN_ERROR_GET_BALANCE_FAILED = 5001;
    public static final int DIANJIN_ERROR_REQUES_CONSUNE = 6001;
    public static final int DIANJIN_ERROR_BALANCE_NO_ENOUGH = 6002;
    public static final int DIANJIN_ERROR_ACCOUNT_NO_EXIST = 6003;
    public static final int DIANJIN_ERROR_ORDER_SERIAL_REPEAT = 6004;
    public static final int DIANJIN_ERROR_BEYOND_LARGEST_AMOUNT = 6005;
    public static final int DIANJIN_RETURN_CONSUME_ID_NO_EXIST = 6006;
    public static final byte DIANJIN_OFFERWALL_START = 1;
    public static final byte DIANJIN_OFFERWALL_DESTROY = 0;

    public enum DefaultAppType {
        APPLICATION,
        GAME
    }

    public static void initialize(Context context, int screen, String appKeyString) {
        // Keeps the application context rather than the caller's, so the static field does not
        // hold an activity.
        sContext = context.getApplicationContext();
        DianJinAgent.init(sContext, appKeyString, "dianjin_sdk");

        Logger.log("initialize", "getFilesDir().getAbsolutePath()=" + sContext.getFilesDir().getParent());
        try {
            String channel = null;
            ApplicationInfo info = sContext.getPackageManager().getApplicationInfo(sContext.getPackageName(), PackageManager.GET_META_DATA);
            // getInt returns 0 when the key is absent, so a missing entry yields "0". That value
            // is non-empty and is still stored. Only an exception, such as null metaData, leaves
            // the channel unset.
            channel = String.valueOf(info.metaData.getInt("dianjin_channel"));
            Logger.log("channel", "channel=" + channel);

            if (! TextUtils.isEmpty(channel)) {
                AppConfig.getInstance().channel = channel;
            }
        } catch (Exception e) {
            // ignored: the channel simply stays unset
        }

        // The screen argument is stored in secretId as given.
        AppConfig.getInstance().secretId = screen;
        AppConfig.getInstance().appSecret = appKeyString;
        // A key saved under "key" in the "publickey" preferences file takes precedence, and the
        // built-in hex string is the fallback.
        SharedPreferences sharedPreferences = sContext.getSharedPreferences("publickey", Context.MODE_PRIVATE);
        String keyString = "B60D4628BF8F98B4E85FA949DEDC393DD155F9115B59D4910E37116F4AB426F51E686701BD8B1509453A8485C40962AF05E5EECF11854675210432CA1ABBC305";
        AppConfig.getInstance().publicKey = sharedPreferences.getString("key", keyString);

        sContext.startService(new Intent(sContext, lifePackageChangedService.class));
        StoragePaths.packageName = sContext.getPackageName();
        // The download list file lives in the parent of the app's files directory.
        StoragePaths.downloadListFilePath = sContext.getFilesDir().getParent() + File.separator + "favrite.nd";
        DownloadHelper.init();
        registerDownloadReceiver(sContext);
        // The float view is shown as part of initialization itself.
        FloatViewManager.getInstance(sContext).show();
    }

    public static void setFloatViewOfferWallStyle(OfferWallStyle style) {
        FloatViewManager.getInstance(sContext).setOfferWallStyle(style);
    }

    public static void setFloatViewInitialPosition(int x, int y) {
        FloatViewManager.getInstance(sContext).updatePosition(x, y);
    }

    public static void showDianJinFloatView(Context context) {
        // Only changes the auto-show setting. It passes the given context, not sContext, to
        // getInstance.
        FloatViewManager.getInstance(context).setAutoShowEnabled(true);

    }

    public static void hideDianJinFloatView(Context context) {
        FloatViewManager.getInstance(context).setAutoShowEnabled(false);
    }

    public static void setAppActivatedListener(AppActivatedListener appActivatedListener) {
        PackageChangedBroadcastReceiver.setActivatedListener(appActivatedListener);
    }

    /**
     * Must follow initialize, because it uses sContext and undoes the service, receiver
     * registration and float view set up there. Pending downloads are paused before the download
     * list is saved.
     */
    public static void destroy() {
        sContext.stopService(new Intent(sContext, lifePackageChangedService.class));
        BitmapCache.getInstance().clear();

        DownloadHelper.pausePendingDownload(sContext);
        DownloadListDataManager.getInstance().save();
        sContext.unregisterReceiver(DownloadReceiver.getInstance());
        FloatViewManager.getInstance(sContext).release();
    }

    public static void setDefaultAppType(DefaultAppType defaultAppType) {
        sDefaultAppType = defaultAppType;
    }

    /**
     * Uses the ORANGE style by default.
     */
    public static void showOfferWall(Context context, Oriention oriention) {
        showOfferWall(context, oriention, OfferWallStyle.ORANGE);
    }

    public static void showOfferWall(Context context, Oriention oriention, OfferWallStyle style) {
        Intent intent = new Intent(context, lifeOfferAppActivity.class);
        // Enum values travel as ordinals, so the receiving activity must map them back using the
        // same declared order. Reordering an enum changes what it reads.
        intent.putExtra("oriention", oriention.ordinal());
        intent.putExtra("style", style.ordinal());
        intent.putExtra("defaultAppType", sDefaultAppType.ordinal());
        // NEW_TASK allows starting the activity from a non-activity context such as the stored
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void setOfferWallStateListener(OfferWallStateListener offerWallStateListener) {
        lifeOfferAppActivity.setOfferWallStateListener(offerWallStateListener);
    }


    /**
     * The context argument is unused. The balance task goes to SessionRequestHelper.runOrQueue,
     * and the result arrives through the listener as a Float.
     */
    public static void getBalance(Context context, WebServiceListener<Float> webServiceListener) {
        SessionRequestHelper.runOrQueue(new BalanceRequestTask(webServiceListener));
    }

    /**
     * f is the amount given to AmountRequestTask. The listener receives an Integer result.
     */
    public static void consume(Context context, float f, WebServiceListener<Integer> webServiceListener) {
        SessionRequestHelper.runOrQueue(new AmountRequestTask(f, webServiceListener));
    }

    /**
     * Registers the single DownloadReceiver instance for its action. destroy unregisters that same
     * instance.
     */
    private static void registerDownloadReceiver(Context context) {
        IntentFilter downloadFilter = new IntentFilter();
        downloadFilter.addAction(DownloadReceiver.actionName);
        context.registerReceiver(DownloadReceiver.getInstance(), downloadFilter);
    }

    public enum Oriention {
        LANDSCAPE,
        PORTRAIT,
        SENSOR
    }

    public enum OfferWallStyle {
        BLUE, BROWN, PINK, ORANGE
    }
}
