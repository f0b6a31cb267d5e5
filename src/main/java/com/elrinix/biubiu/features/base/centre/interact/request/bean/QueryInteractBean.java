/*
 * Holds the query sent by the interactData fetch: a list of item wrappers, a vote count and a vote
 * id, on top of the fields BaseInteractBean holds. setItems turns plain id strings into
 * BeanItemData objects. The vote id starts as "like_by_emoji" unless setVoteId replaces it.
 */
package com.elrinix.biubiu.features.base.centre.interact.request.bean;

import com.elrinix.biubiu.features.base.card.bean.BaseInteractBean;
import com.elrinix.biubiu.request.core.INoneProguard;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.common.util.collection.CollectionUtil;
import com.elrinix.common.util.other.AssertUtil;

import java.util.ArrayList;
import java.util.List;

public class QueryInteractBean extends BaseInteractBean implements INoneProguard {

    /***********************************************************
     * Field
     ***********************************************************/

    private List<BeanItemData> items;

    private long voteCount;

    private String voteId;

    /***********************************************************
     * Constructor
     ***********************************************************/

    public QueryInteractBean() {
        voteId = "like_by_emoji";
    }

    /***********************************************************
     * Method
     ***********************************************************/

    public void setItems(List<String> itemIdList) {
        // An empty or null list leaves items null rather than empty. Otherwise each id becomes one
        // BeanItemData in the same order, and each empty id is reported through AssertUtil.fail.
        if (!CollectionUtil.isCollectionEmpty(itemIdList)) {
            items = new ArrayList<>();
            for (String itemId : itemIdList) {
                if (StringUtil.isEmpty(itemId)) {
                    AssertUtil.fail("itemId is empty");
                }
                items.add(new BeanItemData(itemId));
            }
        }
    }

    public void setVoteCount(long voteCount) {
        this.voteCount = voteCount;
    }

    /**
     * The stored value is returned through correctCount from BaseInteractBean rather than
     * directly.
     */
    public long getVoteCount() {
        return correctCount(voteCount);
    }

    public void setVoteId(String voteId) {
        this.voteId = voteId;
    }

    public String getVoteId() {
        return voteId;
    }

    /***********************************************************
     * Inner Class
     ***********************************************************/

    public static class BeanItemData implements INoneProguard {
        private String itemId;

        public BeanItemData(String itemId) {
            this.itemId = itemId;
        }
    }
}
