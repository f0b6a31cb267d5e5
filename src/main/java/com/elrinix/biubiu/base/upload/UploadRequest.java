/*
 * Holds one upload job: the file, its callback, the upload token, the part count and which part
 * numbers already succeeded. toJson and fromJson turn the id, path, token and finished parts into
 * a JSON string so UploadTaskManager can store and reload unfinished jobs.
 */
package com.elrinix.biubiu.base.upload;

import android.text.TextUtils;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UploadRequest {
    public String taskId;
    File file;
    Callback callback;
    String token;
    /**
     * One-based part numbers the server has accepted, added from part upload threads by
     * PartUploadTask.
     */
    Set<Integer> successParts = new HashSet<>();
    /**
     * toJson does not write this, so a request rebuilt by fromJson has one part.
     */
    int totalPart = 1;

    public UploadRequest(File file) {
        this.file = file;
        // Each construction advances the stored id counter, including inside fromJson before the
        // stored id replaces it.
        this.taskId = UploadTaskManager.nextId();
    }

    /**
     * Enqueueing is skipped while a task with the same taskId is still active.
     */
    public final void start(Callback callback) {
        this.callback = callback;
        UploadTaskManager.enqueue(this);
    }

    final String toJson() {
        String result = null;
        try {
            JSONObject json = new JSONObject();
            json.put("id", taskId);
            json.put("path", file.getPath());
            if (!TextUtils.isEmpty(token)) {json.put("token", token);}

            JSONArray parts = new JSONArray();
            for (int p : successParts) {
                parts.put(p);
            }
            json.put("parts", parts);

            result = json.toString();
        } catch (JSONException ignored) {}
        return result;
    }

    static UploadRequest fromJson(String json) {
        UploadRequest request = null;
        try {
            JSONObject jo = new JSONObject(json);
            request = new UploadRequest(new File(jo.getString("path")));
            request.taskId = jo.getString("id");
            // the token is only written when present
            request.token = jo.optString("token", null);

            JSONArray parts = jo.getJSONArray("parts");
            for (int i = 0; i < parts.length(); i++) {
                request.successParts.add(parts.getInt(i));
            }
        } catch (JSONException e) {
            // A missing path, id or parts key yields null, and loadPersisted then deletes that
            // stored entry.
            request = null;
        }
        return request;
    }

    /**
     * 回调
     */
    public interface Callback {
        /**
         * onStart and onFinish run on the task's worker thread, onProgress on the part upload
         * threads.
         */
        void onStart(UploadRequest request);

        void onProgress(UploadRequest request, long totalBytes, long uploadedBytes);

        void onFinish(UploadRequest request, Response response);
    }

    /**
     * 请求响应
     */
    public final static class Response {
        public enum Status {
            UNKNOWN,
            OK,
            IO_EXCEPTION,
            USER_INTERRUPTED_EXCEPTION,
            GET_TOKEN_FAILED,
            TOKEN_INVALID,
            SERVER_JSON_ERROR,
            SERVER_ERROR
        }
        /**
         * Stays UNKNOWN unless a step sets it; UploadTask treats anything but OK as a failure and
         * keeps the job stored.
         */
        public Status status = Status.UNKNOWN;
        String msg;
        public String videoId;

        Response() {}

        @Override
        public final String toString() {
            return "Response{" +
                    "status=" + status +
                    ", msg='" + msg + '\'' +
                    ", videoId='" + videoId + '\'' +
                    '}';
        }
    }

    @Override
    public final String toString() {
        return "UploadRequest{" +
                "id=" + taskId +
                ", file=" + file.getPath() +
                ", token=" + token +
                ", successParts=" + successParts.size() +
                ", totalPart=" + totalPart +
                '}';
    }
}
