/*
 * Parses the app list reply into a count and a list of AppBean objects, with apps not yet
 * installed placed ahead of installed ones. parseBody reads the top-level fields, saves the
 * offer-wall logo into shared preferences, then fills each bean through fillAppInfo. fillAppInfo
 * also overwrites the shared BalanceStore money unit and name.
 */
package com.bratetra.other;

import com.bratetra.DianJinPlatform;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * app列表数据结构
 */
public class AppListResponse extends BaseResponse {
    private int count;
    private List<AppBean> apps = new ArrayList<>();

    public int getCount() {
        return count;
    }

    public List<AppBean> getApps() {
        return apps;
    }

    /**
     * If "count" is missing, getInt throws and apps stays empty; a reply with code 0 then reports
     * -1, so it is not taken for an empty list. A reply without "list" has no apps.
     */
    @Override
    void parseBody(String body) {
        try {
            final JSONObject json = new JSONObject(body);
            count = json.getInt("count");

            // optInt gives 0 when list_type is missing, and then neither branch below sets a sort
            // value.
            final int listMode = json.optInt("list_type");//列表类型，1或2
            final String logo = json.optString("dianjin_offer_wall_logo");//   请求列表中的logo   String

            // The logo is saved and committed before the list is read, so it stays stored even if
            // a later element fails to parse. A missing key saves an empty string.
            PrefsHelper.getInstance(DianJinPlatform.sContext, FloatViewManager.floatViewKey)
                    .putString(FloatViewManager.floatViewKey, logo);
            PrefsHelper.getInstance(DianJinPlatform.sContext, FloatViewManager.floatViewKey)
                    .commit();

            final List<AppBean> uninstalledApps = new ArrayList<>();
            final List<AppBean> installedApps = new ArrayList<>();//已安装应用
            final JSONArray jsonArray = json.optJSONArray("list");
            // A missing or non-array "list" counts as zero elements, so the loop is skipped.
            final int length = jsonArray == null ? 0 : jsonArray.length();
            for (int i = 0; i < length; i++) {
                final AppBean appBean = new AppBean();
                // getJSONObject throws if an element is not an object; since apps is only filled
                // after the loop, the catch then leaves apps empty.
                final JSONObject appInJson = jsonArray.getJSONObject(i);
                fillAppInfo(appBean, appInJson);


                // For example, list_type 2 gives every app sort 1; any value other than 1 or 2
                // leaves sort as it was.
                if (listMode == 1) {
                    appBean.setSort(0);

                } else if (listMode == 2) {
                    appBean.setSort(1);
                }

                // The apps are split by whether the package is present on the device, and each
                // group keeps the server's order.
                if (!PackageUtil.isInstalled(DianJinPlatform.sContext, appBean.getPackageName())) {
                    uninstalledApps.add(appBean);
                } else {
                    installedApps.add(appBean);
                }

            }
            // 未安装的排在前面
            apps.addAll(uninstalledApps);
            // For example, a server order of A (installed), B, C (installed) becomes B, A, C.
            apps.addAll(installedApps);


            Logger.log("parseData finish");
        } catch (JSONException e) {
            e.printStackTrace();
            if (0 == getErrorCode()) {
                setErrorCode(-1);
            }
        }
    }


    /**
     * Every key is read with an opt method, so a missing field gives a default (0, an empty string
     * or NaN) instead of an exception.
     */
    private void fillAppInfo(AppBean appBean, final JSONObject json) {
        // 设置广告信息
        appBean.setId(json.optInt("app_id"));
        appBean.setPackageName(json.optString("app_key"));
        // optString returns an empty string for a missing key, so trim always has a value to work
        // on.
        appBean.setName(json.optString("app_name").trim());
        appBean.setVersion(json.optString("app_version"));
        appBean.setUpdateTime(json.optString("app_time"));

        appBean.setDesc(json.optString("app_desc"));
        appBean.setDetail(json.optString("app_detail"));

        appBean.setDownloadUrl(json.optString("app_package"));
        appBean.setIconUrl(json.optString("app_icon"));
        appBean.setSize(json.optInt("app_size"));

        appBean.setMoneyName(json.optString("dev_money_name"));
        appBean.setMoneyUnit(json.optString("dev_money_unit"));
        appBean.setOperate(json.optString("operate"));//操作
        // When app_money is missing, optDouble returns NaN, and the money becomes NaN.
        final float money = (float) json.optDouble("app_money");//奖励
        appBean.setMoney(money);
        // 设置app的分数
        final int grade = json.optInt("app_grade");
        appBean.setGrade(grade);
        // Registration is marked as needed only when adv_is_more equals 2.
        appBean.setIsNeedRegister(json.optInt("adv_is_more") == 2);
        appBean.setAdvId(json.optInt("adv_id"));
        appBean.setActiveTime(json.optLong("active_time"));
        appBean.setEarnedDesc(json.optString("award_desc"));

        // This runs for each app, so after the loop BalanceStore holds the unit and name of the
        // last app in the list.
        BalanceStore.getInstance().moneyUnit = appBean.getMoneyUnit();

        BalanceStore.getInstance().moneyName = appBean.getMoneyName();

        Logger.log("assignAppInfoFromJson", "appName=" + appBean.getName());

    }
}
