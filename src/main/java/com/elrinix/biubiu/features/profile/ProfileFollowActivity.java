/*
 * Screen showing either the following list or the followers list for a uid taken from router
 * extras. onCreate reads the list type and uid, then titles the toolbar from the type. Next it
 * hosts a ProfileFollowFragment in the content frame and registers itself as that fragment's list
 * data listener. When the fragment reports an empty list or a network error, the activity swaps a
 * tip page or an error page into the same frame. Stats hooks report a page id chosen by list type
 * and whether the uid matches the signed-in account.
 */
package com.elrinix.biubiu.features.profile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinix.biubiu.BaseFragmentActivity;
import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.login.AccountManager;
import com.elrinix.biubiu.features.profile.follow.IListDataListener;
import com.elrinix.common.util.text.StringUtil;
import com.uc.base.router.annotation.RouteHostNode;

import java.util.HashMap;
import java.util.Map;

/**
 * 关注 / 粉丝列表页面
 */

@RouteHostNode(host = "profile_follow")
public class ProfileFollowActivity extends BaseFragmentActivity implements IListDataListener {

    /**
     * These values are matched case-insensitively against the list_type extra. FOLLOWS selects the
     * followers list.
     */
    public static final String FOLLOWS = "followers";
    public static final String FOLLOWING = "following";
    public static final String LIST_TYPE = "list_type";
    private String mListType;
    private String mItemId;
    private boolean mIsHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_follow);
        setupListType();
        setupToolBar();
        setupFragmentView();
    }

    @Override
    public String getCurrentSpm() {
        // Any list type other than following, including null, is reported as the followers page.
        return FOLLOWING.equalsIgnoreCase(mListType) ? "biu.following.0.0" : "biu.followers.0.0";
    }

    @Override
    protected String getEvct() {
        return "105";
    }

    @Override
    protected Map<String, String> getPvStatParam() {
        Map<String, String> pvStatParamMap = new HashMap<>();
        pvStatParamMap.put("item_id", mItemId);
        // admin when the viewed uid equals the signed-in account id, guest otherwise.
        pvStatParamMap.put("state", mIsHost ? "admin" : "guest");
        return pvStatParamMap;
    }

    @Override
    protected boolean needStatPageVisit() {
        return true;
    }

    private void setupListType() {
        // Extras arrive in a nested bundle under router_extra. If that bundle is missing, the list
        // type and uid stay null.
        Bundle bundle = this.getIntent().getBundleExtra("router_extra");
        if (bundle != null) {
            mListType = bundle.getString(LIST_TYPE);
            mItemId = bundle.getString("uid");
        }
        // This must come after the extras are read, since it compares the uid just loaded with the
        // signed-in account.
        mIsHost = StringUtil.isEqual(mItemId, AccountManager.getInstance().getAccountId());
    }

    private void setupToolBar() {
        ImageView left = (ImageView) this.findViewById(R.id.title_bar_left);
        left.setImageDrawable(getResources().getDrawable(R.drawable.default_back));
        left.setColorFilter(getResources().getColor(R.color.constant_gray));

        TextView center = (TextView) this.findViewById(R.id.title_bar_center);
        center.setTextColor(getResources().getColor(R.color.constant_gray));

        // 默认为 setting
        center.setText(R.string.title_setting);
        // A null or unrecognised list type keeps the setting title.
        if (FOLLOWING.equalsIgnoreCase(mListType)) {
            center.setText(R.string.title_following);
        } else if (FOLLOWS.equalsIgnoreCase(mListType)) {
            center.setText(R.string.title_followers);
        }
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void setupFragmentView() {
        Fragment contentFragment = getSupportFragmentManager().findFragmentById(R.id.profile_follow_contentFrame);
        // On recreation the fragment manager restores whatever fragment is already in the frame,
        // so a new list fragment is added only when the frame is empty.
        if (contentFragment == null) {
            contentFragment = ProfileFollowFragment.newInstance();
            Bundle bundle = new Bundle();
            bundle.putString(ProfileFollowFragment.FOLLOW_TYPE, mListType);
            bundle.putString("uid", mItemId);
            contentFragment.setArguments(bundle);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.profile_follow_contentFrame, contentFragment);
            transaction.commit();
        }
        // After a replace, the frame may hold the empty or error page instead, and then no
        // listener is attached. The listener lives in a plain field, so it is set again on every
        // creation.
        if (contentFragment instanceof ProfileFollowFragment) {
            ((ProfileFollowFragment) contentFragment).setListDataListener(this);
        }
    }

    @Override
    public void onListDataEmpty() {
        ProfileListDataEmpty profileListDataEmpty = ProfileListDataEmpty.newInstance();
        // Only the following type gets the no-following tip. Every other type, including null,
        // gets the no-follower tip.
        String tips = FOLLOWING.equalsIgnoreCase(mListType) ? getString(R.string.tips_no_following) : getString(R.string.tips_no_follower);
        profileListDataEmpty.setTipsText(tips);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace discards the fragment currently in the frame, whether the list or an earlier tip
        // page.
        transaction.replace(R.id.profile_follow_contentFrame, profileListDataEmpty);
        transaction.commit();
    }

    @Override
    public void onNetworkError() {
        // Like the empty case, this swaps the error page into the same frame in place of the
        // current fragment.
        ProfileNetworkError profileListDataEmpty = ProfileNetworkError.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.profile_follow_contentFrame, profileListDataEmpty);
        transaction.commit();
    }
}
