/*
 * Performs a plain GET with HttpURLConnection and wraps the status code and the open body stream
 * in a UrlResponse. UrlResponse reads the body lazily on the first body() call and caches it. The
 * stream is handed out unread, so a caller uses either body() or stream(), not both.
 */
package com.elrinix.xlib.cms;

import com.elrinix.xlib.cms.proto.HttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 使用 HttpUrlConnection 网络请求的 Client
 */
public final class UrlHttpClient implements HttpClient {

    @Override
    public final Response get(String url) throws IOException {
        UrlResponse response = new UrlResponse();
        URL u = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) u.openConnection();
        if (connection != null) {
            connection.setRequestMethod("GET");
            response.statusCode = connection.getResponseCode();
            // getInputStream throws IOException for error statuses such as 404, so get() throws
            // instead of returning a non-200 response.
            response.inputStream = connection.getInputStream();
        }
        return response;
    }

    public final class UrlResponse implements Response {

        int statusCode;

        InputStream inputStream;

        String bodyText;

        @Override
        public final int code() {
            return statusCode;
        }

        @Override
        public final String body() {
            if (statusCode == HttpURLConnection.HTTP_OK) {
                // Only the first successful call reads the stream and later calls return the
                // cached text; the stream is closed in finally either way.
                if (bodyText == null && inputStream != null) {
                    try {
                        // 按行读取整个 body，每行末尾补上换行符
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                        StringBuffer buffer = new StringBuffer();
                        String line;
                        while ((line = reader.readLine()) != null) {
                            // readLine drops line terminators, so every line ends with a single
                            // \n, including the last; a\r\nb becomes a\nb\n.
                            buffer.append(line + "\n");
                        }
                        bodyText = buffer.toString();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return bodyText;
        }

        @Override
        public final InputStream stream() {
            return inputStream;
        }
    }
}
