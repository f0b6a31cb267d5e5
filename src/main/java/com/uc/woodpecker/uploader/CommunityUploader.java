package com.uc.woodpecker.uploader;

import android.os.Bundle;
import android.os.Message;

import org.json.JSONObject;

/**
 * Uploader of the community edition: the report becomes a post. The server answers JSON with
 * "status" (1 on success), "message" and, in "data", the post's "url"; success sends what 3 with
 * that url so the report screen can offer to open it.
 */
public final class CommunityUploader extends AbstractUploader {

    public CommunityUploader(AbstractUploader.IUploaderCallbacks callbacks) {
        super(callbacks);
    }

    protected final boolean handleResponse(final String resultStr) {
        try {
            JSONObject json = new JSONObject(resultStr);
            responseHolder.response.responseMessage = json.optString("message");
            if (json.optInt("status") == 1) {
                JSONObject data = json.optJSONObject("data");
                Message message = new Message();
                message.what = 3;
                message.obj = data != null ? data.optString("url") : "";
                callbacks.getHandler().sendMessage(message);
                return true;
            }
        } catch (Exception e) {
            responseHolder.response.responseMessage = resultStr;
        }
        return false;
    }

    protected final String getUploadUrl() {
        return "https://reports.example/community/post";
    }

    protected final void collectParams(String text, String report_email, Bundle windowParams) {
        super.collectParams(text, report_email, windowParams);
        params.add(new NameValuePair("description", text));
        compressFiles();
    }
}
