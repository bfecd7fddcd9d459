/*
 * Runs as a started service that holds one DownloadQueue, created in onCreate, and forwards
 * command intents to it. onStartCommand ignores any intent whose action is not actionName, then
 * dispatches on the integer type extra. The commands start queued downloads, pause all of them, or
 * add, delete, pause or resume the task named by the file_url extra. Commands that need a URL skip
 * an empty one, and adding skips a URL the queue already holds.
 */
package com.bratetra.appdownload;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.bratetra.other.DownloadQueue;
import com.bratetra.other.Logger;

public class lifeDownloadService extends Service {

    /**
     * Intents must carry this action; a null intent or any other action falls through to the
     * default return.
     */
    public static String actionName = "com.bratetra.appdownload.lifeDownloadService";

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d("lifeDownloadService", "lifeDownloadService is create..");
        // Built here because onCreate runs before any onStartCommand, so the switch below always
        // finds it set.
        downloadQueue = new DownloadQueue(this);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Returns no binder, so clients cannot bind to it and only start commands reach it.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.d("lifeDownloadService", "onStartCommand.");
        if (intent == null || !actionName.equals(intent.getAction())) {
            return super.onStartCommand(intent, flags, startId);
        }

        int type = intent.getIntExtra("type", -1);

        switch (type) {
            case 2: // 开始下载
                Logger.d("lifeDownloadService", "  --START DOWNLAODTASK--");
                downloadQueue.checkDownloads();
                break;

            case 7: // 停止全部下载
                Logger.d("lifeDownloadService", "  --STOP DOWNLAODTASK--");
                downloadQueue.pauseAll();
                break;

            case 4: {
                Logger.d("lifeDownloadService", "  --DELETE DOWNLAODTASK--");
                String apkUrl = intent.getStringExtra("file_url");
                if (!TextUtils.isEmpty(apkUrl)) {
                    downloadQueue.deleteTaskByUrl(apkUrl);
                }
            }
            break;

            case 6: {
                String apkUrl = intent.getStringExtra("file_url");
                Logger.d("lifeDownloadService", "  --ADD DOWNLAODTASK--" + "apkUrl=" + apkUrl);
                String apkName = intent.getStringExtra("file_name");
                // file_name may be absent and is then passed on as null. The hasTask check keeps
                // one queue entry per URL.
                if (!TextUtils.isEmpty(apkUrl) && !downloadQueue.hasTask(apkUrl)) {
                    downloadQueue.addTask(apkUrl, apkName);
                    Logger.d("lifeDownloadService", "!TextUtils.isEmpty(apkUrl) && !downloadQueue.hasTask(apkUrl)--" + "apkUrl=" + apkUrl);
                }
            }
            break;

            case 3: {
                Logger.d("lifeDownloadService", "  --PAUSE DOWNLAODTASK--");
                String apkUrl = intent.getStringExtra("file_url");
                if (!TextUtils.isEmpty(apkUrl)) {
                    downloadQueue.pauseTaskByUrl(apkUrl);
                }
            }
            break;

            case 5: {
                Logger.d("lifeDownloadService", "  --CONTINUE DOWNLAODTASK--");
                String apkUrl = intent.getStringExtra("file_url");
                if (!TextUtils.isEmpty(apkUrl)) {
                    downloadQueue.resumeTask(apkUrl);
                }
            }
            break;
        }
        // Every path, including unknown types, returns the superclass's default start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    private DownloadQueue downloadQueue;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
