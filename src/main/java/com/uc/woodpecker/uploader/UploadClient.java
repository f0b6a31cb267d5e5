package com.uc.woodpecker.uploader;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends one bug report as a multipart/form-data POST: every param as a form field, then each zip
 * file and each raw file as a file part. The result map holds "responseCode" (the HTTP status) and
 * "responseResult" (the body); it is empty when the request could not be made.
 */
public final class UploadClient {
    private static final String TAG = "UploadClient";

    private static OkHttpClient client;

    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    public static HashMap<String, String> uploadHttp(String url, ArrayList<NameValuePair> params,
                                                     ArrayList<String> zipFiles, ArrayList<String> rawFiles) {
        return upload(url, params, zipFiles, rawFiles);
    }

    /**
     * okhttp checks the server certificate with the system trust store.
     */
    public static HashMap<String, String> uploadHttps(String url, ArrayList<NameValuePair> params,
                                                      ArrayList<String> zipFiles, ArrayList<String> rawFiles) {
        return upload(url, params, zipFiles, rawFiles);
    }

    private static HashMap<String, String> upload(String url, ArrayList<NameValuePair> params,
                                                  ArrayList<String> zipFiles, ArrayList<String> rawFiles) {
        HashMap<String, String> result = new HashMap<String, String>();
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (NameValuePair pair : params) {
                if (pair.getName() != null) {
                    body.addFormDataPart(pair.getName(), pair.getValue() != null ? pair.getValue() : "");
                }
            }
        }
        addFiles(body, "zipfile", MediaType.parse("application/zip"), zipFiles);
        addFiles(body, "file", MediaType.parse("application/octet-stream"), rawFiles);
        // A multipart body needs at least one part.
        body.addFormDataPart("timestamp", String.valueOf(System.currentTimeMillis()));

        Response response = null;
        try {
            Request request = new Request.Builder().url(url).post(body.build()).build();
            response = getClient().newCall(request).execute();
            result.put("responseCode", String.valueOf(response.code()));
            result.put("responseResult", response.body() != null ? response.body().string() : "");
        } catch (Exception e) {
            Log.e(TAG, "upload failed: " + e);
        } finally {
            if (response != null) {
                response.close();
            }
        }
        return result;
    }

    /**
     * Missing files are skipped.
     */
    private static void addFiles(MultipartBody.Builder body, String field, MediaType type, ArrayList<String> paths) {
        if (paths == null) {
            return;
        }
        for (String path : paths) {
            File file = new File(path);
            if (file.isFile()) {
                body.addFormDataPart(field, file.getName(), RequestBody.create(type, file));
            }
        }
    }
}
