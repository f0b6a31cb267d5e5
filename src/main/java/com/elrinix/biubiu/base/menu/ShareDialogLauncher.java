/*
 * Builds and shows a ShareDialog for a non-null entity, with no click listener. ShareContent
 * therefore routes every tap through ShareController.
 */
package com.elrinix.biubiu.base.menu;

import android.content.Context;

import com.elrinix.biubiu.base.share.ShareEntity;

public final class ShareDialogLauncher {
    public static void showShareDialog(Context context, ShareEntity shareEntity) {
        if (shareEntity != null) {
            ShareDialog dialog = new ShareDialog(context);
            dialog.mShareContent.setShareData(shareEntity);
            dialog.mListener = null;
            dialog.mShareContent.setShareClickListener(dialog.mListener);
            dialog.show();
        }
    }
}
