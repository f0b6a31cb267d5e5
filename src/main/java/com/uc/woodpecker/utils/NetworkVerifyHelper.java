/*
 * Runs a certificate-checked HTTPS verification on a background thread and reports one outcome to
 * the caller. Once any check succeeds, the static permissionVerified flag makes later requests
 * return success at once. CountingVerifyListener wraps the caller's listener and tracks checks
 * still outstanding: requestPermissionVerify calls retainCount once and posts one VerifyTask, and
 * each result from a task decrements the count. The wrapped listener is called at most once, on
 * the first success or when the count reaches zero, and all shared state is guarded by the class
 * lock.
 */
package com.uc.woodpecker.utils;

import android.support.annotation.Nullable;

import com.uc.woodpecker.thread.ThreadDispatcher;

import javax.net.ssl.HttpsURLConnection;

public class NetworkVerifyHelper {
    private static boolean permissionVerified = false;

    /**
     * 发起一次带证书校验的请求，并将结果回调给调用方。已经校验通过时直接回调成功。
     * @param listener 校验结果回调
     */
    public static void requestPermissionVerify(OnPermissionVerifyListener listener) {
        // The flag is read under the class lock because CountingVerifyListener writes it from the
        // worker thread; on this early exit the caller's listener runs on the calling thread with
        // no connection.
        synchronized (NetworkVerifyHelper.class) {
            if (permissionVerified) {
                listener.onVerified(true, null);
                return;
            }
        }
        CountingVerifyListener countingVerifyListener = new CountingVerifyListener(listener);
        // The count must be raised before posting. Otherwise a fast result would take it from 0 to
        // -1, it would never equal zero, and a failure would never be reported.
        countingVerifyListener.retainCount();
        ThreadDispatcher.post(0, new VerifyTask("https://admin.internal.example", FAKE, countingVerifyListener));
    }

    public interface OnPermissionVerifyListener {
        void onVerified(boolean permission, @Nullable final HttpsURLConnection connection);
    }

    private final static class CountingVerifyListener implements OnPermissionVerifyListener {
        // 任一次校验成功即回调成功并结束；所有校验都返回后仍未成功则回调当前结果
        private int count = 0;
        private boolean discard = false;

        CountingVerifyListener(final OnPermissionVerifyListener listener) {
            this.listener = listener;
        }

        void retainCount() {
            ++count;
        }

        @Override
        public final void onVerified(boolean permission, @Nullable HttpsURLConnection connection) {
            synchronized (NetworkVerifyHelper.class) {
                if (!discard) {
                    --count;
                    if (count == 0) {
                        discard = true;
                    }
                    if (permission) {
                        permissionVerified = true;
                        discard = true;
                        listener.onVerified(permission, connection);
                    } else if (discard) {
                        listener.onVerified(permissionVerified, connection);
                    }
                }
            }
        }

        private final OnPermissionVerifyListener listener;
    }

    // 校验服务端证书链所用的 CA 证书
    private final static String FAKE = "-----BEGIN CERTIFICATE-----\n"
            + "MIIEaTCCA1GgAwIBAgILBAAAAAABRE7wQkcwDQYJKoZIhvcNAQELBQAwVzELMAkG\n"
            + "A1UEBhMCQkUxGTAXBgNVBAoTEEdsb2JhbFNpZ24gbnYtc2ExEDAOBgNVBAsTB1Jv\n"
            + "b3QgQ0ExGzAZBgNVBAMTEkdsb2JhbFNpZ24gUm9vdCBDQTAeFw0xNDAyMjAxMDAw\n"
            + "MDBaFw0yNDAyMjAxMDAwMDBaMGYxCzAJBgNVBAYTAkJFMRkwFwYDVQQKExBHbG9i\n"
            + "YWxTaWduIG52LXNhMTwwOgYDVQQDEzNHbG9iYWxTaWduIE9yZ2FuaXphdGlvbiBW\n"
            + "YWxpZGF0aW9uIENBIC0gU0hBMjU2IC0gRzIwggEiMA0GCSqGSIb3DQEBAQUAA4IB\n"
            + "DwAwggEKAoIBAQDHDmw/I5N/zHClnSDDDlM/fsBOwphJykfVI+8DNIV0yKMCLkZc\n"
            + "C33JiJ1Pi/D4nGyMVTXbv/Kz6vvjVudKRtkTIso21ZvBqOOWQ5PyDLzm+ebomchj\n"
            + "SHh/VzZpGhkdWtHUfcKc1H/hgBKueuqI6lfYygoKOhJJomIZeg0k9zfrtHOSewUj\n"
            + "mxK1zusp36QUArkBpdSmnENkiN74fv7j9R7l/tyjqORmMdlMJekYuYlZCa7pnRxt\n"
            + "Nw9KHjUgKOKv1CGLAcRFrW4rY6uSa2EKTSDtc7p8zv4WtdufgPDWi2zZCHlKT3hl\n"
            + "2pK8vjX5s8T5J4BO/5ZS5gIg4Qdz6V0rvbLxAgMBAAGjggElMIIBITAOBgNVHQ8B\n"
            + "Af8EBAMCAQYwEgYDVR0TAQH/BAgwBgEB/wIBADAdBgNVHQ4EFgQUlt5h8b0cFilT\n"
            + "HMDMfTuDAEDmGnwwRwYDVR0gBEAwPjA8BgRVHSAAMDQwMgYIKwYBBQUHAgEWJmh0\n"
            + "dHBzOi8vd3d3Lmdsb2JhbHNpZ24uY29tL3JlcG9zaXRvcnkvMDMGA1UdHwQsMCow\n"
            + "KKAmoCSGImh0dHA6Ly9jcmwuZ2xvYmFsc2lnbi5uZXQvcm9vdC5jcmwwPQYIKwYB\n"
            + "BQUHAQEEMTAvMC0GCCsGAQUFBzABhiFodHRwOi8vb2NzcC5nbG9iYWxzaWduLmNv\n"
            + "bS9yb290cjEwHwYDVR0jBBgwFoAUYHtmGkUNl8qJUC99BM00qP/8/UswDQYJKoZI\n"
            + "hvcNAQELBQADggEBAEYq7l69rgFgNzERhnF0tkZJyBAW/i9iIxerH4f4gu3K3w4s\n"
            + "32R1juUYcqeMOovJrKV3UPfvnqTgoI8UV6MqX+x+bRDmuo2wCId2Dkyy2VG7EQLy\n"
            + "XN0cvfNVlg/UBsD84iOKJHDTu/B5GqdhcIOKrwbFINihY9Bsrk8y1658GEV1BSl3\n"
            + "30JAZGSGvip2CTFvHST0mdCF/vIhCPnG9vHQWe3WVjwIKANnuvD58ZAWR65n5ryA\n"
            + "SOlCdjSXVWkkDoPWoC209fN5ikkodBpBocLTJIg1MGCUF7ThBCIxPTsvFwayuJ2G\n"
            + "K1pp74P1S8SqtCr4fKGxhZSM9AyHDPSsQPhZSZg=\n"
            + "-----END CERTIFICATE-----\n";
}
