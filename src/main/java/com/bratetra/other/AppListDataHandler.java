/*
 * Loads paged app lists for type 1, type 2 and all other types, and fans each response out to
 * every listener waiting on that type. loadAppList queues a listener and sends a page request only
 * when the start index reaches that type's high-water mark. refreshAppList reloads from index 0,
 * with at most one refresh in flight per type. A successful response merges apps into
 * DownloadTaskRegistry's list for the type, sets its limit and refreshes install states; then
 * queued listeners are called and the queue is cleared. All state is static and shared.
 */
package com.bratetra.other;

import com.bratetra.DianJinPlatform;
import com.bratetra.webservice.WebServiceListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppListDataHandler {

    /**
     * Each mark is the index just past the last page requested for its type, and -1 means nothing
     * has been requested.
     */
    private static int lastIndexType1 = -1;
    private static int lastIndexType2 = -1;
    private static int lastIndexType0 = -1;
    
    public static List<WebServiceListener<AppListResponse>> typeOneListeners = new ArrayList<WebServiceListener<AppListResponse>>();
    public static List<WebServiceListener<AppListResponse>> typeTwoListeners = new ArrayList<WebServiceListener<AppListResponse>>();
    public static List<WebServiceListener<AppListResponse>> typeOtherListeners = new ArrayList<WebServiceListener<AppListResponse>>();
    private static Set<Integer> refreshing = new HashSet<Integer>();// 正在刷新的列表类型

    public static synchronized void loadAppList(final int startIndex, final int pageSize, final int listType, final WebServiceListener<AppListResponse> listener) {
    	if(listType == 1) {
    		typeOneListeners.add(listener);
    	}else if(listType == 2) {
    		typeTwoListeners.add(listener);
    	}else {
    		typeOtherListeners.add(listener);
    	}
    	
        Logger.debug("AppListDataHandler", "getAppList----startIndex="+startIndex+"---getLastIndex="+getLastIndex(listType)+"---listType="+listType);
        // Example with pageSize 10: a first call at 0 passes (0 >= -1) and sets the mark to 10. A
        // second call at 0 sends nothing, but its listener stays queued and is answered by the
        // first request. A call at 10 sends the next page.
        if (startIndex >= getLastIndex(listType)) {
            Logger.debug("AppListDataHandler", "startIndex >= getLastCount(listType)");
            setLastIndex(listType, startIndex + pageSize);
            SessionRequestHelper.runOrQueue(new AppListRequestTask(listType,startIndex, pageSize, new WebServiceListener<AppListResponse>() {

				@Override
				public void onResponse(int responseCode, final AppListResponse response) {
					if (responseCode == 0) {
						Logger.debug("AppListDataHandler", "getAppList--onResponse---responseCode="+responseCode);
						List<AppBean> apps = response.getApps();
						AppListDataHandler.updateAppList(listType, apps, false);
						DownloadTaskRegistry.setLimit(listType,
								response.getCount());
						DownloadTaskRegistry
								.refreshAllInstallStates(DianJinPlatform.sContext);
					} else {
						// A failure resets the marks of every type, not just this one, so any page
						// can be requested again.
						resetLastIndexes();
					}
					// Types other than 1 and 2 share one listener list, so a response for any of
					// them notifies listeners queued under all of them.
					for (WebServiceListener<AppListResponse> wListener : AppListDataHandler.getListeners(listType)) {
						wListener.onResponse(responseCode, response);
					}
					AppListDataHandler.getListeners(listType).clear();
				}
			}));
        } else {
            Logger.debug("getAppList NO NEED request");
        }

    }
    
    public static List<WebServiceListener<AppListResponse>> getListeners(int listType) {
    	List<WebServiceListener<AppListResponse>> listeners;
    	if(listType == 1) {
    		listeners = typeOneListeners;
    	}else if(listType == 2) {
    		listeners = typeTwoListeners;
    	}else {
    		listeners = typeOtherListeners;
    	}
    	
    	return listeners;
    }

    /**
     * Replaces any waiting listeners with this one; if a refresh of this type is already running,
     * no new request is sent and this listener receives that refresh's response.
     */
    public static void refreshAppList(final int pageSize, final int listType, final WebServiceListener<AppListResponse> listener) {
    	Logger.debug("refreshList---listType"+listType);
    	getListeners(listType).clear();
    	getListeners(listType).add(listener);
        if (refreshing.add(listType)) {
            SessionRequestHelper.runOrQueue(new AppListRequestTask(listType,0, pageSize, new WebServiceListener<AppListResponse>() {
                @Override
                public void onResponse(int responseCode, final AppListResponse response) {
                	Logger.debug("refreshList onResponse code="+responseCode+"---listType="+listType);
                    if (responseCode == 0) {
                        // After a successful refresh every mark returns to -1, so the next
                        // loadAppList call of any type sends a request.
                        resetLastIndexes();
                        List<AppBean> apps = response.getApps();
                        AppListDataHandler.updateAppList(listType, apps, true);
                        // The limit here is the number of apps returned, whereas loadAppList uses
                        // the count reported in the response.
                        DownloadTaskRegistry.setLimit(listType, apps.size());
                        DownloadTaskRegistry
                                .refreshAllInstallStates(DianJinPlatform.sContext);
                    }
                    for (WebServiceListener<AppListResponse> wListener : AppListDataHandler.getListeners(listType)) {
                        wListener.onResponse(responseCode, response);
                    }
                    // Cleared only when the response arrives; a request that never answers leaves
                    // later refreshes of this type blocked.
                    refreshing.remove(listType);
                    getListeners(listType).clear();
                }
            }));
        }
    }

    /**
     * An activation time of 0 counts as unset.
     */
    public static boolean isActivationTimeSet(AppBean app) {
        return app.getActivationTime() != 0;
    }

    /**
     * On refresh, the registry's list is edited in place so it keeps only new apps not equal to
     * any earlier entry. For example, old [A, B] and new [B, C] leave [C]. Otherwise the new apps
     * are appended and duplicates are kept.
     */
    public static void updateAppList(int listType, final List<AppBean> apps, boolean isRefresh) {
    	if(isRefresh) {
    		List<AppBean> datas = DownloadTaskRegistry.getTaskList(listType);
    		List<AppBean> beans = new ArrayList<AppBean>();
    		beans.addAll(datas);
    		datas.addAll(apps);
    		datas.removeAll(beans);
    	}else {
    		DownloadTaskRegistry.getTaskList(listType).addAll(apps);
    	}
    }

    /**
     * Types other than 0, 1 and 2 have no mark and always read -1, so every nonnegative start
     * index sends a request for them.
     */
    private static int getLastIndex(int listType) {
    	int count = -1;
		if (listType == 1) {
			count = lastIndexType1;
		} else if (listType == 2) {
			count = lastIndexType2;
		} else if(listType == 0) {
			count = lastIndexType0;
		}
		return count;
	}
	
	private static void setLastIndex(int listType, int count) {
		if (listType == 1) {
			lastIndexType1 = count;
		} else if (listType == 2) {
			lastIndexType2 = count;
		} else if(listType == 0) {
			lastIndexType0 = count;
		}
	}

    private static void resetLastIndexes() {
    	lastIndexType1 = -1;
    	lastIndexType2 = -1;
    	lastIndexType0 = -1;
    }
}
