package com.elrinix.biubiu.features.topic;

import com.elrinix.common.util.text.StringUtil;
import com.elrinix.xlib.network.http.callback.BodyResponseCallback;

/**
 * Bound to one loader: a successful parse goes into that loader's cache and is passed to its
 * callback.
 */
final class TopicDetailLoader$1 extends BodyResponseCallback {
    final TopicDetailLoader loader;
    
    TopicDetailLoader$1(final TopicDetailLoader loader) {
        super();
        this.loader = loader;
    }
    
    @Override
    public final void onSuccess(final Object o, final int n) {
        final TopicDetailInfo detail = TopicDetailLoader.parseDetail((String)o);
        if (detail != null) {
            // A detail without an id is still delivered but never cached, because the cache is
            // keyed by id.
            if (StringUtil.isNotEmpty(detail.id)) {
                this.loader.detailCache.put(detail.id, detail);
            }
            if (this.loader.callback != null) {
                // The first argument is false on success and on failure; only a null detail marks
                // the failure.
                this.loader.callback.onLoadFinish(false, detail);
            }
            return;
        }
        // Routing through onFail gives the callback onLoadFinish(false, null).
        this.onFail(new Exception("data is null"));
    }
    
    @Override
    public final void onFail(final Exception ex) {
        if (this.loader.callback != null) {
            this.loader.callback.onLoadFinish(false, null);
        }
    }
}
