/*
 * Supplies the open-login library, through INeedInfo, with device and app details, server endpoint
 * URLs, platform credentials and the current account's id and ticket. Account values are read from
 * the AccountManager singleton on every call, so they always reflect the current session.
 */
package com.elrinix.biubiu.base.login.info;

import android.content.SharedPreferences;
import android.os.Build;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.http.ApiUrls;
import com.elrinix.biubiu.base.login.AccountManager;
import com.elrinix.biubiu.base.params.url.CommonParamsFacade;
import com.elrinix.biubiu.base.utdid.UtdidHelper;
import com.elrinix.common.util.device.DeviceInfo;
import com.elrinix.common.util.net.NetworkUtil;
import com.elrinix.common.util.os.AppContext;
import com.elrinix.xlib.openlogin.interf.INeedInfo;

import org.json.JSONException;
import org.json.JSONObject;

public final class ClientInfoProvider implements INeedInfo {

    @Override
    public final JSONObject getClientInfo() {
        // A JSONException stops filling at the failing key; fields put before it are kept, and the
        // partial object is returned.
        JSONObject info = new JSONObject();
        try {
            info.put("ip", DeviceInfo.getIpAddress());
            info.put("imei", DeviceInfo.getDeviceId());
            info.put("imsi", DeviceInfo.getSubscriberId());
            info.put("machine", Build.MODEL);
            info.put("app_name", "demo_app");
            info.put("os", "Android");
            info.put("mac", DeviceInfo.getMacAddress());
            info.put("net_type", NetworkUtil.getNetType());
            info.put("utdid", UtdidHelper.getUtdid(AppContext.getContext()));
            info.put("version", "1.0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    @Override
    public String getFbLoginAppId(boolean isDebugMode) {
        return null;
    }

    @Override
    public String getLogoutUrl() {
        return ApiUrls.logoutUrl;
    }

    @Override
    public String getLoginUrl() {
        // The login URL passes true to addCommonParams, the status-check URL uses the one-argument
        // form, and the logout URL is returned without common parameters.
        return CommonParamsFacade.addCommonParams(ApiUrls.loginUrl, true);
    }

    @Override
    public String getCheckLoginStatusUrl() {
        return CommonParamsFacade.addCommonParams(ApiUrls.verifyTicketUrl);
    }

    @Override
    public String getFbAuthPermissions() {
        return "public_profile";
    }

    @Override
    public String getGoogleServerClientId() {
        return AppContext.getContext().getString(R.string.server_client_id);
    }

    @Override
    public void openLoginWebPage(int platformId) {
    }

    @Override
    public String getCurrentAccountId() {
        return AccountManager.getInstance().getAccountId();
    }

    @Override
    public String getCurrentServerTicket() {
        return AccountManager.getInstance().getServerTicket();
    }

    @Override
    public SharedPreferences getSharedPreferences(String name) {
        return com.alibaba.android.newsharedpreferences.SharedPreferencesManager.getSharedPreferences(AppContext.getContext(), name);
    }
}
