/*
 * Paged app-list request: type, page and page_size are added to the parameters BaseHttpRequest
 * builds. Fields left unset go out as 0.
 */
package com.bratetra.other;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class AppListRequest extends BaseHttpRequest {
	private int type;
	private int page;
	private int pageSize;

	public AppListRequest(Context context) {
		super(context);
	}

	@Override
	protected void addParams(JSONObject params) throws JSONException {
		params.put("type", type);
		params.put("page", page);
		params.put("page_size", pageSize);
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
}
