/*
 * Runs a background request for one page of an app list, built by RequestFactory from type, start
 * index and page size. The parsed response is cast to AppListResponse and handed to the listener
 * unless cancelled is set.
 */
package com.bratetra.other;

import com.bratetra.webservice.WebServiceListener;

public class AppListRequestTask extends
		BaseTask<AppListResponse> {

	private boolean cancelled;
	private int startIndex;
	private int pageSize;
	private int listType;

    public AppListRequestTask(int listType,int startIndex, int pageSize,
                                   WebServiceListener<AppListResponse> listener) {
        super(listener);
        this.listType = listType;
        this.startIndex = startIndex;
        this.pageSize = pageSize;
        cancelled = false;
    }

	@Override
	protected void handleResponse(int responseCode,
			BaseResponse responseHandler) {
		if (!cancelled) {
			getListener().onResponse(responseCode,
					(AppListResponse) responseHandler);
		}
	}

    @Override
    public Object runInBackground(Object... params) {
    	Logger.debug("AppListRequestTask", "AppListRequestTask="+this.startIndex+"----mPageSize="+this.pageSize);
        return RequestFactory.newAppListRequest(listType,startIndex, pageSize);
    }
}
