/*
 * Sends one file to a URL as a multipart/form-data POST and turns the reply into an integer
 * status. The static method writes a hand-built part header, streams the file body, writes the
 * closing boundary, then reads the whole response before looking at the HTTP code. The connection
 * and both streams are released in the finally block whatever the outcome.
 */
package com.rallevo.uploader.net;

import android.text.TextUtils;

import com.uc.sdk.ulog.LogInternal;
import com.rallevo.uploader.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public final class UrlConnectionFetcher {
    /**
     * Returns the JSON "code" field on HTTP 200, the HTTP status for other non-empty replies, and
     * -1 for an empty body or any Throwable, which is only logged.
     */
    public static int upload(File doFile, String url) {
        DataOutputStream dos = null;
        BufferedInputStream fis = null;
        HttpURLConnection conn = null;
        try {
            // Connecting may take up to 10 000 ms and each read up to 60 000 ms; exceeding either
            // throws, so the call returns -1.
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(60 * 1000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            String BOUNDARY = "----------izQ290kHh6g3Yn2IeyJCoc";
            conn.setRequestProperty("Content-Type",
                    "multipart/form-data;boundary=" + BOUNDARY);
            String name = doFile.getName();
            conn.setRequestProperty("Content-Disposition",
                    "form-data; name=\"file\"; filename=" + name);

            // The part preamble is the boundary line with two leading dashes, then the part
            // headers, then an empty line (CRLF CRLF), after which the raw file bytes follow
            // unencoded.
            StringBuffer sb = new StringBuffer(320);
            sb.append("--" + BOUNDARY).append("\r\n").
                    append("Content-Disposition: form-data; ")
                    .append("name=\"file\";")
                    .append("filename=\"" + name + "\"")
                    .append("\r\n")
                    .append("Content-Type: application/octet-stream")
                    .append("\r\n\r\n");

            dos = new DataOutputStream(conn.getOutputStream());

            dos.writeBytes(sb.toString());
            fis = new BufferedInputStream(new FileInputStream(doFile));
            byte[] buffer = new byte[16 * 1024];
            int count;
            while ((count = fis.read(buffer)) != -1) {
                dos.write(buffer, 0, count);
            }
            // The CRLF ends the file data, and the two trailing dashes after the boundary mark the
            // last part.
            sb = new StringBuffer();
            sb.append("\r\n").append("--" + BOUNDARY).append("--")
                    .append("\r\n");
            dos.write(sb.toString().getBytes());
            dos.flush();
            dos.close();
            // The body is read before the status is checked; for 4xx and 5xx statuses
            // HttpURLConnection throws from getInputStream, so those replies end in the catch and
            // yield -1.
            String resultString = FileUtils.readStream(conn.getInputStream());
            if (!TextUtils.isEmpty(resultString)) {
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    JSONObject result = new JSONObject(resultString);
                    return result.getInt("code");
                } else {
                    return conn.getResponseCode();
                }
            }
        } catch (Throwable throwable) {
            LogInternal.printErrStackTrace("ULog.UrlConnectionFetcher", throwable, "upload file error");
        } finally {
            FileUtils.disconnect(conn);
            FileUtils.closeQuietly(fis);
            FileUtils.closeQuietly(dos);
        }
        return -1;
    }
}
