/*
 * Static builders that create each kind of platform request from the shared DianJinPlatform
 * context. Each one sets an act code and, in most cases, encryption method 2, then sends the
 * request through HttpHelper, which parses the reply into the given response class. Apart from the
 * session request, every builder then passes both the request and that first response to
 * SessionRequestHelper.sendWithSession and returns whatever it gives back. These methods block on
 * network calls, which is why CheckRequestTask calls them from runInBackground.
 */
package com.bratetra.other;

import com.bratetra.DianJinPlatform;

public class RequestFactory {


    public static BaseResponse newBalanceRequest() {
        final BalanceRequest request = new BalanceRequest(DianJinPlatform.sContext);
        request.setAct((short) 2005);
        request.setEncryptMethod((byte) 2);
        final BalanceResponse response = HttpHelper.sendRequest(request, BalanceResponse.class);
        // The balance reply is parsed as BalanceResponse but returned as the general BaseResponse
        // type.
        return SessionRequestHelper.sendWithSession(request, response);
    }


    public static BaseResponse newExchangeRequest(float amount) {
        final PaymentRequest request = new PaymentRequest(DianJinPlatform.sContext);
        request.setAct((short) 2006);
        request.setEncryptMethod((byte) 2);
        // The amount is sent as a float as passed, with no range check here.
        request.setAmount(amount);
        final BaseResponse response = HttpHelper.sendRequest(request, ActionResponse.class);
        return SessionRequestHelper.sendWithSession(request, response);
    }

    public static BaseResponse newSessionRequest() {
        final SessionIdRequest request = new SessionIdRequest(DianJinPlatform.sContext);
        request.setAct((short) 2001);
        // The session request sets no encryption method and is not wrapped by sendWithSession,
        // since its reply is what the other calls depend on.
        return HttpHelper.sendRequest(request, SessionResponseHandler.class);
    }

    public static BaseResponse newAppListRequest(int loadType, int page, int pageSize) {

        final AppListRequest request = new AppListRequest(DianJinPlatform.sContext);
        request.setAct((short) 2002);
        request.setEncryptMethod((byte) 2);
        // loadType, page and pageSize go through unchanged; AppListResponse parses the reply into
        // the ordered app list.
        request.setType(loadType);
        request.setPage(page);
        request.setPageSize(pageSize);

        final AppListResponse response = HttpHelper.sendRequest(request, AppListResponse.class);
        return SessionRequestHelper.sendWithSession(request, response);

    }


    public static BaseResponse newSignRequest() {
        final AppIdHttpRequest request = new AppIdHttpRequest(DianJinPlatform.sContext);

        request.setAct((short) 2003);
        request.setEncryptMethod((byte) 2);

        // The app id comes from the static OfferAppAdapter.lastDownloadAppId, so this sends
        // whichever id was last stored there, not one passed in.
        request.setAppId(OfferAppAdapter.lastDownloadAppId);
        final SignResponse response = HttpHelper.sendRequest(request, SignResponse.class);
        return SessionRequestHelper.sendWithSession(request, response);
    }

    public static BaseResponse newActivationRequest() {
        final AppRequest request = new AppRequest(DianJinPlatform.sContext);
        request.setAct((short) 2004);
        request.setEncryptMethod((byte) 2);

        // This uses the same shared lastDownloadAppId as the sign request, so both refer to the
        // same app if called one after the other.
        request.setAppId(OfferAppAdapter.lastDownloadAppId);

        final BaseResponse response = HttpHelper.sendRequest(request, BasicResponse.class);
        return SessionRequestHelper.sendWithSession(request, response);
    }


    public static BaseResponse newAppDetailRequest(int appId, int advId) {
        final AppDetailRequest request = new AppDetailRequest(DianJinPlatform.sContext);

        request.setAct((short) 2021);
        request.setEncryptMethod((byte) 2);
        request.setAppId(appId);
        // Both ids come from the caller, unlike the sign and activation requests.
        request.setAdvId(advId);

        final BaseResponse response = HttpHelper.sendRequest(request, AppDetailResponse.class);
        return SessionRequestHelper.sendWithSession(request, response);

    }

    public static BaseResponse newCheckRequest() {
        final InstalledAppListRequest request = new InstalledAppListRequest(DianJinPlatform.sContext);
        request.setAct((short) 2009);
        request.setEncryptMethod((byte) 2);

        // This is the request that CheckRequestTask runs.
        final CheckResponse response = HttpHelper.sendRequest(request, CheckResponse.class);
        return SessionRequestHelper.sendWithSession(request, response);
    }

    /**
     * Here the package name goes into the order number and the adv id into the type. No act or
     * encryption method is set here.
     */
    public static BaseResponse newMoreRewardRequest(int advId, String packageName) {
        final OrderRequest request = new OrderRequest(DianJinPlatform.sContext);
        request.setOrderNo(packageName);
        request.setType(advId);


        final BaseResponse response = HttpHelper.sendRequest(request, MoreRewardResponse.class);
        return SessionRequestHelper.sendWithSession(request, response);
    }
}
