/*
 * Background task that sends the check request built by RequestFactory and reports only completion
 * to its listener.
 */
package com.bratetra.other;

import com.bratetra.webservice.WebServiceListener;

public class CheckRequestTask extends BaseTask<Void> {

    public CheckRequestTask(WebServiceListener<Void> webServiceListener) {
        super(webServiceListener);
    }

    @Override
    protected void handleResponse(int requestId, BaseResponse response) {
        // The response contents are not read; the listener gets just the request id and a null
        // result.
        getListener().onResponse(requestId, null);

    }

    @Override
    public Object runInBackground(Object... params) {
        return RequestFactory.newCheckRequest();
    }
}
