/*
 * Offers a one-call way to report a play: report builds an InteractIncrPlayRequest from its
 * arguments and calls execute on it at once, keeping no reference to it.
 */
package com.elrinix.biubiu.features.base.centre.interact.request;

import com.elrinix.biubiu.features.base.centre.base.request.IBizResponseCallback;

/**
 * Report video play request to interact
 */
public final class InteractReportPlayRequest {

    public static void report(String itemId,
                              String itemUserId,
                              String recoId,
                              String displayType,
                              int sequenceVv,
                              IBizResponseCallback<String> callback) {
        new InteractIncrPlayRequest(itemId, itemUserId, recoId, displayType, sequenceVv, callback)
            .execute();
    }
}
