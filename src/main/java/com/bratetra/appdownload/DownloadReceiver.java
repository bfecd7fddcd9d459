/*
 * Receives download broadcasts and turns them into changes to shared download state, then
 * refreshes the views registered with it. handleIntent checks the action and dispatches on the
 * integer type extra to one handler per event. The handlers update the AppBean for the apk URL,
 * the not-finished counter in DownloadListDataManager, and the static DownloadStarter.downloading
 * and DownloadHelper.pendingDownloadUrl fields. Each registered view carries a ParamBean tag whose
 * key is an apk URL and whose value is a group tag. notifyViewsChanged refreshes views by their
 * type, while progress ticks reach only progress views whose key matches. The handlers use the
 * context saved by the latest onReceive.
 */
package com.bratetra.appdownload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratetra.activity.BannerView;
import com.bratetra.activity.DownloadBar;
import com.bratetra.other.AppBean;
import com.bratetra.other.DownloadHelper;
import com.bratetra.other.DownloadListDataManager;
import com.bratetra.other.DownloadStarter;
import com.bratetra.other.DownloadTaskRegistry;
import com.bratetra.other.Logger;
import com.bratetra.other.PackageUtil;
import com.bratetra.other.ParamBean;
import com.bratetra.other.StoragePaths.AppStatus;
import com.bratetra.ui.widget.CustomProgressBar;
import com.bratetra.ui.widget.DetailActionBar;
import com.bratetra.ui.widget.ShowMenuLayout;
import com.bratetra.ui.widget.progressbutton.ProgressButton;
import com.bratetra.ui.widget.xlist.XListView;

import java.util.ArrayList;

public class DownloadReceiver extends BroadcastReceiver {
    /**
     * Set by onReceive. The Toast, install and refresh calls in the handlers use it, so they
     * depend on a broadcast having been received first.
     */
    private Context context;
    public static String actionName = "com.bratetra.appdownload.DownloadHandleRecevier";
    /**
     * The constructor is private, so other classes obtain the instance through getInstance, which
     * creates it on first use.
     */
    private static DownloadReceiver instance;
    /**
     * registerView replaces each entry's tag with a ParamBean, and the loops below cast it back.
     * The tag must therefore stay a ParamBean while the view is registered.
     */
    private ArrayList<View> observedViews = new ArrayList<View>();

    public static synchronized DownloadReceiver getInstance() {
        if (instance == null) {
            instance = new DownloadReceiver();
        }
        return instance;
    }

    private DownloadReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        handleIntent(context, intent);
    }

    /**
     * A view that is already registered keeps its first tag. Otherwise its tag is overwritten with
     * a ParamBean that holds the key (left unset when empty) and the group tag. A null view
     * throws.
     */
    public void registerView(View view, String key, String tag) {
        if (null != view) {
            if (!observedViews.contains(view)) {
                ParamBean bean = new ParamBean();
                if (!TextUtils.isEmpty(key)) {
                    bean.setKey(key);
                }
                bean.setValue(tag);
                view.setTag(bean);
                observedViews.add(view);
            }
            Logger.d("registerView", "mObseverViews.size()" + observedViews.size());
        } else {
            throw new NullPointerException("view is " + view);
        }
    }

    public void unregisterViewsByTag(String tag) {
        ArrayList<View> removeViews = new ArrayList<View>();
        for (View view : observedViews) {
            String viewTag = ((ParamBean) view.getTag()).getValue();
            // A view whose group value is null is removed by every call, whatever tag is passed.
            if (viewTag == null || viewTag.equals(tag)) {
                removeViews.add(view);
            }
        }
        // Removal happens after the loop, because removing from the list inside the for-each would
        // throw ConcurrentModificationException.
        observedViews.removeAll(removeViews);
    }

    private void notifyViewsChanged() {
        for (View view : observedViews) {
            // ExpandableListView is a ListView subclass, so it has to be checked before the
            // ListView branch.
            if (view instanceof ExpandableListView) {
                BaseExpandableListAdapter adapter = (BaseExpandableListAdapter) ((ExpandableListView) view).getExpandableListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                continue;
            }
            if (view instanceof ListView) {
                // Pull-to-refresh is turned off while DownloadStarter.downloading is set.
                if (view instanceof XListView) {
                    ((XListView) view).setPullRefreshEnable(!DownloadStarter.downloading);
                }
                ListAdapter adapter = ((ListView) view).getAdapter();
                if (adapter != null) {
                    // HeaderViewListAdapter wraps the list's own adapter, so the refresh goes to
                    // the wrapped one. Either way, the adapter must be a BaseAdapter for the cast
                    // to work.
                    if (adapter instanceof HeaderViewListAdapter) {
                        ((BaseAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter()).notifyDataSetChanged();
                    } else {
                        ((BaseAdapter) adapter).notifyDataSetChanged();
                    }
                }
                continue;
            }
            // 下载Bar
            if (view instanceof DetailActionBar) {
                // Install states are refreshed before the lookup so the bar is bound to the
                // current status; the view's key is the apk URL.
                DownloadTaskRegistry.refreshAllInstallStates(context);
                AppBean appBean = DownloadTaskRegistry.findByUrl(((ParamBean) view.getTag()).getKey());
                if (appBean != null) {
                    ((DetailActionBar) view).bindAppInfo(appBean);
                }
                continue;
            }
            if (view instanceof BannerView) {
                BannerView adView = (BannerView) view;
                DownloadTaskRegistry.refreshAllInstallStates(context);
                AppBean bean = DownloadTaskRegistry.findByUrl(((ParamBean) view.getTag()).getKey());
                if (null != bean) {
                    adView.setupDownloadInfo(bean);
                }
                continue;
            }
            // 通知正在下载的数量
            if (view instanceof TextView) {
                // Works as a count badge: hidden when no download is unfinished, otherwise it
                // shows the count.
                if (DownloadListDataManager.getInstance().downloadNotFinishAppNum == 0) {
                    view.setVisibility(View.GONE);
                } else {
                    view.setVisibility(View.VISIBLE);
                    ((TextView) view).setText(String.valueOf(DownloadListDataManager.getInstance().downloadNotFinishAppNum));
                }
                continue;
            }
            if (view instanceof ShowMenuLayout) {
                if (DownloadListDataManager.getInstance().downloadNotFinishAppNum == 0) {
                    ((ShowMenuLayout) view).hideBadge();
                } else {
                    ((ShowMenuLayout) view).showBadge();
                    ((ShowMenuLayout) view).setText(String.valueOf(DownloadListDataManager.getInstance().downloadNotFinishAppNum));
                }
            }
        }
    }

    public void unregisterView(View view) {
        // The view's ParamBean tag is left in place.
        observedViews.remove(view);
    }

    /**
     * Lighter than notifyViewsChanged: it touches only progress widgets whose key equals the URL
     * and refreshes no adapter.
     */
    private void updateProgress(String apkUrl, float progress) {
        for (View view : observedViews) {
            // Every registered view needs a key here, since equals is called on it.
            String key = ((ParamBean) view.getTag()).getKey();
            if ((view instanceof DownloadBar) && key.equals(apkUrl)) {
                ((DownloadBar) view).setProgress(progress);
                continue;
            }
            if ((view instanceof CustomProgressBar) && key.equals(apkUrl)) {
                ((CustomProgressBar) view).setProgress(progress);
                continue;
            }
            if ((view instanceof DetailActionBar) && key.equals(apkUrl)) {
                ((DetailActionBar) view).setProgress(progress);
                continue;
            }
            if ((view instanceof ProgressButton) && key.equals(apkUrl)) {
                ((ProgressButton) view).setProgress(progress);
                continue;
            }
        }
    }

    public void onTaskAdded(String apkUrl, boolean isWaiting) {
        Logger.d("DownloadReceiver", "DownloadReceiver.onTaskAdded called.");
        DownloadHelper.pendingDownloadUrl = apkUrl;
        AppBean bean = DownloadTaskRegistry.findByUrl(apkUrl);
        // The not-finished counter below grows for every added task, including waiting ones and
        // ones with no bean. Only a known task that is not waiting is marked downloading and added
        // to the download list.
        if (bean == null || isWaiting) {
            Logger.e("DownloadReceiver", "bean is null while onTaskAdded called." + "And the url is:" + apkUrl);
        } else {
            bean.setAppInstallState(AppStatus.APP_DOWNLOADING);
            DownloadStarter.downloading = true;
            DownloadListDataManager.getInstance().addDownloadBean(bean);
        }
        DownloadListDataManager.getInstance().downloadNotFinishAppNum++;
        this.notifyViewsChanged();
    }

    public void onTaskFinished(String apkUrl, long fileSize) {
        // Cleared to an empty string rather than null, so the equals call in onTaskDelete can
        // still run on it afterwards.
        DownloadHelper.pendingDownloadUrl = "";
        AppBean bean = DownloadListDataManager.getInstance().getDownloadBeanByUrl(apkUrl);
        // The state check turns a repeated finish broadcast into a no-op, so the counter is
        // decremented and the installer launched once per download.
        if (bean != null && bean.getAppInstallState() != AppStatus.APP_DOWNLOADED_NOT_INSTALL) {
            bean.setAppInstallState(AppStatus.APP_DOWNLOADED_NOT_INSTALL);
            bean.setProgress(100);
            DownloadListDataManager.getInstance().save();
            DownloadStarter.downloading = false;
            DownloadListDataManager.getInstance().downloadNotFinishAppNum--;
            this.notifyViewsChanged();
            PackageUtil.installApk(context, apkUrl);
        }

    }

    /**
     * progress must parse as a float; a null or non-numeric extra makes parseFloat throw.
     */
    public void onTaskProgress(String apkUrl, String progress) {
        DownloadHelper.pendingDownloadUrl = apkUrl;
        AppBean bean = DownloadListDataManager.getInstance().getDownloadBeanByUrl(apkUrl);
        // The stored bean keeps the latest progress even when no view is registered for the URL.
        if (bean != null) {
            bean.setProgress(Float.parseFloat(progress));
        }
        updateProgress(apkUrl, Float.parseFloat(progress));
    }

    public void onTaskPaused(String apkUrl, String progress) {
        DownloadStarter.downloading = false;
        DownloadHelper.pendingDownloadUrl = "";
        Logger.d("isDownLoading", "onTaskPause方法中被设为false   真实值为" + DownloadStarter.downloading);
        AppBean bean = DownloadListDataManager.getInstance().getDownloadBeanByUrl(apkUrl);
        if (bean != null) {
            bean.setAppInstallState(AppStatus.APP_DOWNLOAD_PAUSE);
            bean.setProgress(Float.parseFloat(progress));
        }
        // The paused state and progress are saved, and install states refreshed, before the views
        // redraw.
        DownloadListDataManager.getInstance().save();
        DownloadTaskRegistry.refreshAllInstallStates(context);
        this.notifyViewsChanged();
    }

    public void onTaskResumed(String apkUrl, boolean isWaiting) {
        // The global flag and URL are set even when the URL has no bean.
        DownloadStarter.downloading = true;
        DownloadHelper.pendingDownloadUrl = apkUrl;
        AppBean bean = DownloadListDataManager.getInstance().getDownloadBeanByUrl(apkUrl);
        if (bean != null) {
            bean.setAppInstallState(AppStatus.APP_DOWNLOADING);
            DownloadTaskRegistry.refreshAllInstallStates(context);
        }
        this.notifyViewsChanged();
    }

    public void onTaskError(String apkUrl, int errorCode) {
        // 1: 存储空间已满
        if (errorCode == 1) {
            Toast.makeText(context, "存储空间容量已满", Toast.LENGTH_SHORT).show();
        }
    }

    public void onTaskDelete(String apkUrl) {
        AppBean bean = DownloadListDataManager.getInstance().getDownloadBeanByUrl(apkUrl);
        if (bean != null) {
            bean.setAppInstallState(AppStatus.APP_NOT_INSTALLED);
            bean.setProgress(0);
            DownloadListDataManager.getInstance().removeDownloadBean(bean);
            DownloadListDataManager.getInstance().save();
        }
        // Only deleting the URL recorded as pending clears the global flag; deleting another URL
        // leaves the flag as it is.
        if (DownloadHelper.pendingDownloadUrl.equals(apkUrl)) {
            DownloadStarter.downloading = false;
            Logger.d("isDownLoading", "onTaskDelete方法中被设为false   真实值为" + DownloadStarter.downloading);
        }
        DownloadTaskRegistry.refreshAllInstallStates(context);
        // Decremented for every delete broadcast, whether or not a bean was found.
        DownloadListDataManager.getInstance().downloadNotFinishAppNum--;
        this.notifyViewsChanged();
    }

    /**
     * Reached through error code 4. It follows the same steps as onTaskFinished but has no state
     * guard, so each such broadcast decrements the counter and starts the installer.
     */
    public void onTaskCompletedNotInstalled(String apkUrl) {
        DownloadStarter.downloading = false;
        DownloadHelper.pendingDownloadUrl = "";
        AppBean bean = DownloadListDataManager.getInstance().getDownloadBeanByUrl(apkUrl);
        if (bean != null) {
            bean.setAppInstallState(AppStatus.APP_DOWNLOADED_NOT_INSTALL);
            bean.setProgress(100);
        }
        DownloadListDataManager.getInstance().downloadNotFinishAppNum--;
        DownloadListDataManager.getInstance().save();
        PackageUtil.installApk(context, apkUrl);
        this.notifyViewsChanged();
    }

    private void handleIntent(Context context, Intent intent) {
        if (intent == null || !intent.getAction().equals(actionName)) {
            // 不是自己的intent，那么不处理
            return;
        }
        String apkUrl = intent.getStringExtra("file_url");
        // Every event is keyed by the apk URL, so an intent without one is dropped.
        if (TextUtils.isEmpty(apkUrl)) {
            Logger.e("DownloadReceiver", "url is null while hanldeIntent.");
            return;
        }
        // A missing type defaults to -1 and, like any code without a case, does nothing. Codes 3,
        // 4, 5 and 6 mean the same events as the commands in lifeDownloadService.
        int type = intent.getIntExtra("type", -1);
        switch (type) {
            case 0: // 进度改变
                onTaskProgress(apkUrl, intent.getStringExtra("progress_progress"));
                break;
            case 1: // 完成下载
                onTaskFinished(apkUrl, intent.getLongExtra("file_size", 0));
                break;
            case 6: // 下载任务被添加
                onTaskAdded(apkUrl, intent.getBooleanExtra("is_waiting", false));
                break;
            case 3: // 下载暂停
                onTaskPaused(apkUrl, intent.getStringExtra("progress_progress"));
                break;
            case 5: {// 继续下载
                boolean isWaiting = intent.getBooleanExtra("is_waiting", false);
                onTaskResumed(apkUrl, isWaiting);
                break;
            }
            case 4: // 下载任务被删除
                onTaskDelete(apkUrl);
                break;
            case 99: // 错误
                // A missing error code defaults to 3, which reaches onTaskError and shows nothing.
                // Code 4 is handled as a download that completed but was not installed.
                int errorCode = intent.getIntExtra("error_code", 3);
                if (errorCode == 4) {
                    onTaskCompletedNotInstalled(apkUrl);
                } else {
                    onTaskError(apkUrl, errorCode);
                }
                Logger.e("DownloadReceiver", "Types is ERROR CODE is:" + errorCode);
                break;
        }
    }
}
