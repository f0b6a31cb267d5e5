package com.uc.woodpecker.uploader;

import android.os.Bundle;
import android.os.Message;

import org.json.JSONObject;

/**
 * Uploader of the feedback edition. The server answers JSON with "status" (1 on success) and
 * "message"; success sends what 2 so the report screen closes.
 */
public final class FeedbackUploader extends AbstractUploader {

    public FeedbackUploader(AbstractUploader.IUploaderCallbacks callbacks) {
        super(callbacks);
    }

    protected final boolean handleResponse(final String resultStr) {
        try {
            JSONObject json = new JSONObject(resultStr);
            responseHolder.response.responseMessage = json.optString("message");
            if (json.optInt("status") == 1) {
                Message message = new Message();
                message.what = 2;
                callbacks.getHandler().sendMessage(message);
                return true;
            }
        } catch (Exception e) {
            responseHolder.response.responseMessage = resultStr;
        }
        return false;
    }

    protected final String getUploadUrl() {
        return "https://reports.example/feedback/create";
    }

    protected final void collectParams(String text, String report_email, Bundle windowParams) {
        super.collectParams(text, report_email, windowParams);
        params.add(new NameValuePair("description", text));
        // Screenshots are zipped on the caller's thread before the upload thread starts.
        compressFiles();
    }
}
