package com.elrinix.biubiu.features.videopage;

import com.elrinix.biubiu.features.base.card.bean.TopicBean;
import com.elrinix.common.util.collection.Predicate;

/**
 * The same filter as in findChallengeTopic, but it matches contentType 103 instead of 102.
 */
public final class VideoPageHelper$2 implements Predicate {
    @Override
    public final boolean evaluate(Object object) {
        TopicBean current = (TopicBean) object;
        return current != null && current.itemType == 624 && current.contentType == 103;
    }
}
