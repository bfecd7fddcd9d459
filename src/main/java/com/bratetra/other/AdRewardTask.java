/*
 * Fetches the more-rewards list of one offer. runInBackground builds the request from the adv id
 * and package name, and handleResponse hands the reply to the listener as a MoreRewardResponse.
 */
package com.bratetra.other;

import com.bratetra.webservice.WebServiceListener;

/**
 * Loads the more-rewards list of an offer.
 */
public class AdRewardTask extends BaseTask<MoreRewardResponse> {
	private int advId;
	private String packageName;

	public AdRewardTask(int advId, String packageName, WebServiceListener<MoreRewardResponse> listener) {
		super(listener);
		this.advId = advId;
		this.packageName = packageName;
	}

	@Override
	public Object runInBackground(Object... params) {
		return RequestFactory.newMoreRewardRequest(advId, packageName);
	}

	@Override
	protected void handleResponse(int code, BaseResponse response) {
		// A null reply reaches the listener as null, since casting null does not throw.
		getListener().onResponse(code, (MoreRewardResponse) response);
	}
}
