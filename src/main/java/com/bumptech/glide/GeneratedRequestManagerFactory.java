package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.elrinix.xlib.image.loader.glide.api.AppRequestManager;

/**
 * What Glide's annotation processor would generate next to GeneratedAppGlideModuleImpl: request
 * managers are the app's AppRequestManager.
 */
final class GeneratedRequestManagerFactory implements RequestManagerRetriever.RequestManagerFactory {
    @Override
    public RequestManager build(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode,
            Context context) {
        return new AppRequestManager(glide, lifecycle, treeNode, context);
    }
}
