/*
 * Builds the intent a file chooser launches: an openable GET_CONTENT request whose MIME type comes
 * from the stored accept type, or any type when none was given. The owner and the extension are
 * kept as fields but play no part in building the intent.
 */
package com.uc.webview.export.internal.android;

import android.content.Intent;
import android.os.Build;

import com.uc.webview.export.WebChromeClient;
import com.uc.webview.export.internal.utility.StringUtils;

final class FileChooserIntent extends WebChromeClient.FileChooserParams {

    FileChooserIntent(WebViewProvider target, String type,
            String extension) {
        acceptType = type;
        fallbackType = extension;
        owner = target;
    }

    @Override
    public final Intent createIntent() {
        Intent intent;
        intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        // setTypeAndNormalize exists from API 16 and lowercases the type, so Image/PNG becomes
        // image/png. Older releases set the type as given.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            intent.setTypeAndNormalize(getMimeTypes()[0]);
        } else {
            intent.setType(getMimeTypes()[0]);
        }

        return intent;
    }

    // Falls back to any type when no accept type was given.
    private String[] getMimeTypes() {
        String[] result;
        if (StringUtils.isEmpty(acceptType)) {
            result = new String[] {"*/*"};
        } else {
            result = new String[] {acceptType};
        }

        return result;
    }

    final WebViewProvider owner;
    final String acceptType;
    final String fallbackType;
}
