/*
 * Holds back tasks while a session id is renewed. runOrQueue submits a task at once while
 * sessionReady is set, and otherwise queues it. sendWithSession reacts to a response with error
 * code 2 by clearing the flag, fetching a new session, resending the request and draining the
 * queue. Every path out of fetchSessionId leaves sessionReady set and drains the queue, so queued
 * tasks are sent even when renewal fails.
 */
package com.bratetra.other;

import android.content.Context;
import android.content.SharedPreferences;

import com.bratetra.DianJinPlatform;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SessionRequestHelper {
    // 待发送请求队列
    public static Queue<BaseTask> pendingRequests = new ConcurrentLinkedQueue<BaseTask>();

    /**
     * Volatile because runOrQueue reads it without taking the lock that fetchSessionId holds.
     */
    private static volatile boolean sessionReady = true;

    /**
     * Counts consecutive 1001 responses; it is reset on success and when retries run out.
     */
    private static int retryCount = 0;

    /**
     * 立即发送或者缓存到待发送请求队列
     */
    public static <T> void runOrQueue(BaseTask<T> task) {
        if (sessionReady)
            task.submitAnonymous();
        else {
            pendingRequests.add(task);
            // the session may have become ready (and the queue been sent) since the check above
            if (sessionReady)
                flushPendingRequests();
        }
    }

    /**
     * When renewal fails, sessionReady is still set again inside fetchSessionId, and the original
     * error response is returned.
     */
    public static BaseResponse sendWithSession(BaseHttpRequest request,BaseResponse response) {
            if (2 == response.getErrorCode()) {
                sessionReady = false;
                if (fetchSessionId()) {
                    response = reissueRequest(request,response);
                    sessionReady = true;
                    flushPendingRequests();
                }
            }

        return response;
    }

    /**
     * 获取sessionId
     * 
     */
    private static synchronized boolean fetchSessionId() {
        // A thread that waited for the lock while another renewed the session returns here without
        // sending another request.
        if (sessionReady)
            return true;

        // get new deviceID
        AppConfig.getInstance().deviceId = CryptoUtils.generateRandomHex();
        
        // Each attempt, retries included, runs with a freshly generated device id.
        BaseResponse sessionIdResponse = RequestFactory.newSessionRequest();
        Logger.info("SessionRequestHelper", "sessionIdResponse.getResponErrorCode()" + sessionIdResponse.getErrorCode());    
        switch (sessionIdResponse.getErrorCode())
        {
         case 0: 
             Logger.info("fetchSessionId finish!");
             retryCount = 0; 
             sessionReady = true;
             flushPendingRequests();
             return true;
         // Retries by recursion: six 1001 responses in a row raise retryCount to 5 over five
         // retries, and the sixth resets it and returns false.
         case 1001:
             //need retry 5 times  
             if(retryCount<5)
             {
                 retryCount++;
                 savePublicKey();
                 if (!fetchSessionId())
                     return false;
             }
             else
             {
                 retryCount = 0;
                 sessionReady = true;
                 flushPendingRequests();
                 Logger.warn("fetchSessionId fail 5 times! error:" + sessionIdResponse.getErrorCode());
                 return false;
             }
             break;
         // Any other code gives up at once but still releases the queue.
         default:
             sessionReady = true;
             flushPendingRequests();
             Logger.error("SessionRequestHelper", "requestSessionId errorCode=" + sessionIdResponse.getErrorCode());
             return false;
        }        
       return true;
    }
    
    private static void savePublicKey()
    {
        SharedPreferences prefs =DianJinPlatform.sContext.getSharedPreferences("publickey", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("key", AppConfig.getInstance().publicKey);
        editor.commit();
        Logger.info("savePublicKey Key=" + AppConfig.getInstance().publicKey);
    }

    /**
     * 发送缓存的request请求
     */
    private static void flushPendingRequests() {
        BaseTask request;
        // Polls until the queue is empty, so tasks added while it drains are sent too.
        while ((request = pendingRequests.poll()) != null) {
            request.submitAnonymous();
        }
    }

    /**
     * Resends the same request and parses the reply into the class of the failed response.
     */
    private static BaseResponse reissueRequest(BaseHttpRequest request,BaseResponse response) {
    	return HttpHelper.sendRequest(request, response.getClass());
    }
}
