/*
 * Uploads an issue report. The base parameters are extended with the description and the finder's
 * email, then the compressed files are zipped. Any response containing "true" counts as success
 * and sends message 2 to the handler.
 */
package com.uc.woodpecker.uploader;

import android.os.Bundle;
import android.os.Message;

public final class IssueUploader extends AbstractUploader {

    public IssueUploader(AbstractUploader.IUploaderCallbacks callbacks) {
        super(callbacks);
    }

    protected final boolean handleResponse(final String resultStr) {
        // This is a substring test, so message 2 goes out before the base class sends its final
        // message.
        if (resultStr.contains("true")) {
            Message message = new Message();
            message.what = 2;
            callbacks.getHandler().sendMessage(message);
            return true;
        }

        return false;
    }

    protected final String getUploadUrl() {
        return "https://reports.example/issue/create" ;
    }

    protected final void collectParams(String text, String report_email, Bundle windowParams) {
        super.collectParams(text, report_email, windowParams);
        params.add(new NameValuePair("description", text + "."));
        params.add(new NameValuePair("finder_email", report_email));
        compressFiles();
    }
}
