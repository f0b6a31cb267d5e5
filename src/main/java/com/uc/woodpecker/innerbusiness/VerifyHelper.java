package com.uc.woodpecker.innerbusiness;

import com.uc.woodpecker.utils.NetworkVerifyHelper;

import javax.net.ssl.HttpsURLConnection;

/**
 * 内部用户校验：通过带证书校验的请求判断当前网络是否可访问内网
 */
public final class VerifyHelper {

    public interface PermissionCheckListener {
        void onCheckSuccess();

        void onCheckFail();
    }

    /**
     * 结果在请求线程回调
     */
    public static void checkPermission(final PermissionCheckListener listener) {
        NetworkVerifyHelper.requestPermissionVerify(new NetworkVerifyHelper.OnPermissionVerifyListener() {
            @Override
            public void onVerified(boolean permission, HttpsURLConnection connection) {
                if (listener == null) {
                    return;
                }
                if (permission) {
                    listener.onCheckSuccess();
                } else {
                    listener.onCheckFail();
                }
            }
        });
    }
}
