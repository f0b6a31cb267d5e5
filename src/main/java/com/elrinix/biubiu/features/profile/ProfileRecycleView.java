/*
 * A follow/follower list that is its own LifecycleOwner, moving its LifecycleRegistry as the view
 * is attached to or detached from the window. The row's touch handler calls onTouch. It records
 * the touched user id, then either asks the row's FollowButton to update, passing this view as the
 * callback, or opens that user's page through the router. The FollowButton reports back through
 * onClickFollowButton. That method uses the recorded id to find the matching status entity and
 * ResponseBean, updates the bean's followed state and follower count, rebinds the visible row, and
 * clears the id, so onTouch must come first.
 */
package com.elrinix.biubiu.features.profile;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.route.RocketsRouter;
import com.elrinix.biubiu.features.base.centre.follow.FollowStatus;
import com.elrinix.biubiu.features.base.centre.follow.FollowStatusEntity;
import com.elrinix.biubiu.features.profile.follow.FollowButton;
import com.elrinix.biubiu.features.profile.follow.service.ResponseBean;
import com.elrinix.biubiu.framework.widget.AutoLoadMoreRecycleView;
import com.elrinix.common.util.collection.CollectionUtil;
import com.elrinix.common.util.view.ViewHitUtil;
import com.elrinix.common.util.net.URLUtil;

import java.util.List;

/**
 * 在方法 onClickFollowButton 和 onTouch 中完成更新
 * Using the methods onClickFollowButton and onTouch to complete the update
 */
public class ProfileRecycleView extends AutoLoadMoreRecycleView implements LifecycleOwner, IFollowButtonOnClickListener, IViewHolderOnTouchListener {

    /**
     * 列表类型：followers 或 following
     * Show as one of followers or following
     */
    private String mFollowType;

    /**
     * Id of the user whose row was touched last. It is set by onTouch and read and cleared by
     * onClickFollowButton, so a follow result that arrives with no touch before it is ignored.
     */
    private String mOnClickItemId;
    /**
     * Backs getLifecycle; it only receives the events sent from the attach and detach callbacks.
     */
    private LifecycleRegistry mRegistry;

    public ProfileRecycleView(Context context) {
        this(context, null);
    }

    public ProfileRecycleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProfileRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mRegistry = new LifecycleRegistry(this);
        mOnClickItemId = null;
    }

    @Override
    @NonNull
    public Lifecycle getLifecycle() {
        return mRegistry;
    }

    @Override
    @CallSuper
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // ON_CREATE is sent on every attach, but ON_START only if the view is visible at that
        // moment; later visibility changes send no events here.
        mRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        if (getVisibility() == View.VISIBLE) {
            mRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
        }
    }

    @CallSuper
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Moves the registry to DESTROYED, so LiveData observers bound to this view are removed
        // when it leaves the window.
        mRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
    }

    @Override
    public void onClickFollowButton(List<FollowStatusEntity> followStatusEntityList) {
        // Needs a wrapping adapter, a touched id and at least one status entity; otherwise neither
        // the data nor the row is touched.
        if (null == mAdapter || TextUtils.isEmpty(mOnClickItemId) || CollectionUtil.isCollectionEmpty(followStatusEntityList)) {
            return;
        }

        // mAdapter wraps the real adapter, and only a FollowListAdapter's beans are updated.
        RecyclerView.Adapter baseAdapter = mAdapter.wrappedAdapter;
        if (null != baseAdapter && FollowListAdapter.class.isInstance(baseAdapter)) {
            final FollowListAdapter followListAdapter = (FollowListAdapter) baseAdapter;
            final String contentId = mOnClickItemId;
            final List<ResponseBean> dataSet = followListAdapter.beans;

            if (!CollectionUtil.isCollectionEmpty(followStatusEntityList) && !TextUtils.isEmpty(
                contentId)) {

                // step3: 获取当前VEntity，并更新ResponseBean
                // step3: Get current VEntity and update ResponseBean
                List<FollowStatusEntity> vEntityList =
                    CollectionUtil.filter(followStatusEntityList, new FollowStatusIdPredicate(followListAdapter, contentId));
                // Both lists are filtered by predicates built from the same id, and only the first
                // match of each is used below.
                List<ResponseBean> beanList = CollectionUtil.filter(dataSet, new ResponseBeanUserIdPredicate(followListAdapter, contentId));
                if (!CollectionUtil.isCollectionEmpty(vEntityList) && !CollectionUtil.isCollectionEmpty(beanList)) {

                    FollowStatusEntity entity = vEntityList.get(0);
                    ResponseBean bean = beanList.get(0);
                    // The ids are compared ignoring case, the same way getViewHolderPositon
                    // matches rows.
                    if (null != bean && null != entity && entity.getId().equalsIgnoreCase(bean.user_id)) {

                        FollowStatus followedType = entity.getStatus();
                        // With followerCount 10, FOLLOWED gives 11 and any other status gives 9;
                        // with a count of 0 and an unfollow, -1 is not stored and the count stays
                        // 0.
                        int number = bean.followerCount;
                        if (followedType == FollowStatus.FOLLOWED) { // 已关注
                            number += 1;
                        } else { // 没关注
                            number -= 1;
                        }

                        // The followed flag always takes the new status value, even when the count
                        // is left unchanged.
                        bean.followed = followedType.value;
                        if (number >= 0) {
                            bean.followerCount = number;
                        }
                    }
                }
            }
        }

        // step2: 得到index索引并刷新渲染View
        // step2: Get the index and refresh the rendered view
        int index = getViewHolderPositon(mOnClickItemId);
        // Cleared before rebinding, so each later result needs a new touch to target a row.
        mOnClickItemId = null;
        if (index >= 0) {
            // The holder is null when the row is off screen; then nothing is rebound here and the
            // updated bean is shown the next time the row is bound.
            RecyclerView.ViewHolder holder = findViewHolderForAdapterPosition(index);
            if (null != holder) {
                mAdapter.onBindViewHolder(holder, index);
            }
        }
    }

    public void setFollowType(String followType) {
        this.mFollowType = followType;
    }

    /**
     * The index starts at -1 and goes up before each compare, so a match on the first bean returns
     * 0; -1 comes back when the adapter is not a FollowListAdapter or has no beans.
     */
    private int getViewHolderPositon(String userId) {
        int index = -1;
        RecyclerView.Adapter adapter = mAdapter.wrappedAdapter;
        if (null == adapter || !FollowListAdapter.class.isInstance(adapter)) {
            return index;
        }

        final FollowListAdapter followListAdapter = (FollowListAdapter) adapter;
        final List<ResponseBean> dataSet = followListAdapter.beans;
        if (CollectionUtil.isCollectionEmpty(dataSet)) {
            return index;
        }

        for (ResponseBean bean : dataSet) {
            index += 1;
            if (userId.equalsIgnoreCase(bean.user_id)) {
                return index;
            }
        }

        return index;
    }

    @Override
    public void onTouch(View v, float beforeX, float beforeY, float afterX, float afterY, String userId) {
        if (null != v) {
            // The id is stored even if the touch hits none of the three areas.
            mOnClickItemId = userId;
            ImageView headIcon = (ImageView) v.findViewById(R.id.follow_head_icon);
            FollowButton followButton = (FollowButton) v.findViewById(R.id.follow_button);
            LinearLayout linearLayout = (LinearLayout) v.findViewById(R.id.follow_info);

            // A tap counts only if both the down point and the up point lie inside the button; for
            // example, a press that starts on the button and ends outside it does nothing.
            if (ViewHitUtil.isTouchInView(followButton, beforeX, beforeY) && ViewHitUtil.isTouchInView(followButton, afterX, afterY)) {
                // Passing this makes the button's result come back through onClickFollowButton.
                followButton.onClickUpdate(this); // 单击Button
            }

            // Because && binds tighter than ||, a tap fully inside either the head icon or the
            // info area opens the profile.
            if (ViewHitUtil.isTouchInView(headIcon, beforeX, beforeY) && ViewHitUtil.isTouchInView(headIcon, afterX, afterY)
                || ViewHitUtil.isTouchInView(linearLayout, beforeX, beforeY)
                && ViewHitUtil.isTouchInView(linearLayout, afterX, afterY)) {
                String positonUrl = URLUtil.buildUrl("user", "uid", mOnClickItemId); // 单击头像或文字区域，打开个人主页
                // Appends the row position, for example "_3" for the fourth bean, to the spm used
                // as the route source.
                String offset = "_" + getViewHolderPositon(mOnClickItemId);
                // following 和 followers 区分
                if ("followers".equalsIgnoreCase(mFollowType)) {
                    RocketsRouter.openUrlFrom("biu.followers.list.list" + offset, positonUrl);
                } else {
                    RocketsRouter.openUrlFrom("biu.following.list.list" + offset, positonUrl);
                }
            }
        }
    }
}
