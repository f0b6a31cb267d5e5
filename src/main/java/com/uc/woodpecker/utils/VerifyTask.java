package com.uc.woodpecker.utils;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * One HTTPS request to url that trusts only the given PEM CA certificate. A 200 answer means the
 * permission is granted; any other answer or error reports false. The listener is called once, on
 * the thread running this task.
 */
public final class VerifyTask implements Runnable {
    private final String url;
    private final String pemCert;
    private final NetworkVerifyHelper.OnPermissionVerifyListener listener;

    public VerifyTask(String url, String pemCert, NetworkVerifyHelper.OnPermissionVerifyListener listener) {
        this.url = url;
        this.pemCert = pemCert;
        this.listener = listener;
    }

    @Override
    public void run() {
        HttpsURLConnection connection = null;
        boolean permission = false;
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            Certificate ca = factory.generateCertificate(new ByteArrayInputStream(pemCert.getBytes("US-ASCII")));
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tmf.getTrustManagers(), null);

            connection = (HttpsURLConnection) new URL(url).openConnection();
            connection.setSSLSocketFactory(sslContext.getSocketFactory());
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            permission = connection.getResponseCode() == HttpsURLConnection.HTTP_OK;
        } catch (Exception e) {
            ErrorReporter.reportThrowable(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (listener != null) {
            listener.onVerified(permission, connection);
        }
    }
}
