/*
 * Sends one synchronous GET to the aggregation API base joined with the home BIU tab path, and
 * discards the response.
 */
package com.elrinix.biubiu;

import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.base.http.ApiUrls;
import com.elrinix.biubiu.features.base.card.CardDataSourceType;
import com.elrinix.xlib.network.http.HttpClient2;
import com.elrinix.xlib.network.http.request.GetRequest;

final class BizPreloadTask implements Runnable {

    @Override
    public void run() {
        try {
            final String url = new StringBuilder(ApiUrls.aggregationApiBase)
                    .append(CardDataSourceType.HOME_TAB_BIU.path).toString();
            // Uses a 10 s connect timeout and a 5 s read timeout; any Throwable, timeouts
            // included, is swallowed.
            new GetRequest.Builder(HttpClient2.with(AppGlobals.getContext())).setUrl(url).setConnectTimeout(10000).setReadTimeout(5000).build().executeSync();
        } catch (Throwable ignore) {
        }
    }
}
