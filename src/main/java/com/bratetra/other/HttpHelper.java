/*
 * Sends one request object as an HTTP POST to a fixed endpoint and fills a new instance of the
 * given response class. No network, a non-200 status or an IOException each set error code -1 on
 * the response instead of throwing.
 */
package com.bratetra.other;

import com.bratetra.DianJinPlatform;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;

/**
 * 封装HTTP请求发送
 */
public class HttpHelper {

	private static final String url = "http://api.example/index.php/server2";
	private static final String TAG = "HttpConnection";

	/**
	 * Synchronized on the class, so only one request is in flight at a time across all callers.
	 */
	public static synchronized <T extends BaseResponse> T sendRequest(
			BaseHttpRequest request, Class<T> responseClazz) {

		HttpRequestRetryHandler requestRetryHandler = null;
		HttpPost httpUriRequest = null;
		HttpClientWrapper httpClientWrapper = null;

		int exceptionRetryCount = 0;
		boolean willContinue = true;

		T response = null;
		try {
			// Requires responseClazz to have an accessible no-argument constructor.
			response = responseClazz.newInstance();
		} catch (InstantiationException e1) {
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		}
		

		// Checks connectivity with the platform's static context, not with a context taken from
		// the request.
		if (NetworkUtils.isNetworkAvailable(DianJinPlatform.sContext)) {
			httpUriRequest = new HttpPost(url);
			httpClientWrapper = HttpClientWrapper.getInstance();
			requestRetryHandler = httpClientWrapper.getHttpRequestRetryHandler();
		} else {
			response.setErrorCode(-1);
			willContinue = false;
		}

		while (willContinue) {
			// Cleared at the top of each pass and never set again, so the body runs exactly once,
			// even after an IOException.
			willContinue = false;
			try {

				// The entity and headers are taken from the request object; a null entity sends
				// the POST with no body.
				HttpEntity entity =request.getEntity();
				if(null!=entity){
				httpUriRequest.setEntity(entity);
				}

				if (null != request.getHeaders()) {
					for (Header header : request.getHeaders()) {
						httpUriRequest.setHeader(header);
					}
				}

				HttpResponse httpResponse = httpClientWrapper
						.execute(httpUriRequest);
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				if (statusCode == HttpStatus.SC_OK) {

					// Only a 200 response body is handed to parseResponse; any other status just
					// sets the error code.
					response.parseResponse(EntityUtils.toByteArray(httpResponse
							.getEntity()));

				} else {
					response.setErrorCode(-1);
					Logger.error(TAG, "server error: statusCode=" + statusCode);
				}

			} catch (IOException e) {
				Logger.error(TAG, "IOException occured");
				exceptionRetryCount++;
				requestRetryHandler.retryRequest(e,
						exceptionRetryCount, httpClientWrapper.getHttpContext());
				// After an IOException the response carries error code -1.
				response.setErrorCode(-1);
			} finally {

				// Runs after both success and failure: it aborts the POST and releases the client
				// wrapper.
				if (null != httpUriRequest) {
					httpUriRequest.abort();
				}
				if (null != httpClientWrapper) {
					httpClientWrapper.release();
				}
			}
		}

		return response;
	}
}
