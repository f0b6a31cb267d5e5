package com.elrinix.stubserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;


import org.json.JSONObject;

/**
 * Lets the app's https hosts (reports.example, attr.example, ...) reach the server stand-in. It is the
 * JVM's HTTPS proxy (https.proxyHost/https.proxyPort): it answers CONNECT, ends TLS with the
 * stand-in's own certificate (tls.json, issued to those hosts) and passes the plain requests on to
 * StubServer, which tells them apart by their Host header. The JVM's default trust store
 * (javax.net.ssl.trustStore, the default SSLContext and HttpsURLConnection's socket factory) is made
 * to trust that certificate, so HttpsURLConnection and OkHttp check it as usual.
 */
final class TlsTunnel {
    private static TlsTunnel current;

    private final ServerSocket socket;
    private final SSLContext context;
    private final KeyStore keys;
    private final char[] password;
    private final int target;

    private TlsTunnel(int target) throws Exception {
        JSONObject tls = new JSONObject(read(TlsTunnel.class.getResourceAsStream("/com/elrinix/stubserver/tls.json")));
        password = tls.getString("password").toCharArray();
        keys = KeyStore.getInstance("PKCS12");
        keys.load(new ByteArrayInputStream(java.util.Base64.getDecoder().decode(tls.getString("pkcs12"))), password);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        this.target = target;
        socket = new ServerSocket();
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                accept();
            }
        }, "stub-tls");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /**
     * Starts the tunnel to the server's port (closing one started earlier) and sets the https proxy
     * and trust properties, keeping their old values in saved so that StubServer.stop gives them
     * back.
     */
    static synchronized void start(StubServer server, Map<String, String> saved) {
        try {
            if (current != null) {
                current.socket.close();
            }
            current = new TlsTunnel(server.port());
            set(saved, "https.proxyHost", "127.0.0.1");
            set(saved, "https.proxyPort", String.valueOf(current.socket.getLocalPort()));
            current.trust(saved);
        } catch (Exception e) {
            throw new IllegalStateException("stub tls tunnel could not start", e);
        }
    }

    private static void set(Map<String, String> saved, String key, String value) {
        if (!saved.containsKey(key)) {
            saved.put(key, System.getProperty(key));
        }
        System.setProperty(key, value);
    }

    /** A trust store holding only the stand-in's certificate becomes the JVM default. */
    private void trust(Map<String, String> saved) throws Exception {
        Certificate cert = keys.getCertificate(keys.aliases().nextElement());
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("stub-server", cert);
        File file = File.createTempFile("stub-trust", ".p12");
        file.deleteOnExit();
        OutputStream out = new FileOutputStream(file);
        try {
            trusted.store(out, password);
        } finally {
            out.close();
        }
        set(saved, "javax.net.ssl.trustStore", file.getAbsolutePath());
        set(saved, "javax.net.ssl.trustStorePassword", new String(password));
        set(saved, "javax.net.ssl.trustStoreType", "PKCS12");
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, tmf.getTrustManagers(), null);
        SSLContext.setDefault(client);
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
    }

    private void accept() {
        while (!socket.isClosed()) {
            final Socket client;
            try {
                client = socket.accept();
            } catch (IOException e) {
                return;
            }
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    tunnel(client);
                }
            }, "stub-tls-conn");
            t.setDaemon(true);
            t.start();
        }
    }

    /** CONNECT host:port, 200, TLS handshake, then the bytes both ways between client and server. */
    private void tunnel(Socket client) {
        try {
            InputStream in = client.getInputStream();
            String head = readHead(in);
            if (!head.startsWith("CONNECT ")) {
                client.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n"
                        .getBytes(StandardCharsets.US_ASCII));
                client.close();
                return;
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            client.getOutputStream().flush();
            SSLSocket tls = (SSLSocket) context.getSocketFactory().createSocket(client, null, client.getPort(), true);
            tls.setUseClientMode(false);
            tls.startHandshake();
            Socket plain = new Socket(InetAddress.getLoopbackAddress(), target);
            pump(plain.getInputStream(), tls.getOutputStream(), tls, plain);
            pump(tls.getInputStream(), plain.getOutputStream(), tls, plain);
        } catch (IOException e) {
            try {
                client.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    private static void pump(final InputStream from, final OutputStream to, final Socket a, final Socket b) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[8192];
                try {
                    for (int n; (n = from.read(buf)) > 0; ) {
                        to.write(buf, 0, n);
                        to.flush();
                    }
                } catch (IOException e) {
                    // one side closed
                } finally {
                    try {
                        a.close();
                        b.close();
                    } catch (IOException ignored) {
                        // already closed
                    }
                }
            }
        }, "stub-tls-pump");
        t.setDaemon(true);
        t.start();
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int state = 0;
        for (int c; state < 4 && (c = in.read()) >= 0; ) {
            head.write(c);
            state = (c == '\r' && (state == 0 || state == 2)) || (c == '\n' && (state == 1 || state == 3)) ? state + 1 : 0;
        }
        return new String(head.toByteArray(), StandardCharsets.US_ASCII);
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
