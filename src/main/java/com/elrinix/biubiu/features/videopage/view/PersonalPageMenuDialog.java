/*
 * Bottom menu for a personal page with back-home, edit-profile, freelancer and cancel entries. The
 * constructor wires every entry to onClick and sets what is visible: freelancer follows a remote
 * CMS setting, and edit-profile shows only on the current account's own page. Home and edit clicks
 * go to actionCallback as action codes, and the freelancer click opens a URL itself. Every click,
 * cancel included, then dismisses the dialog.
 */
package com.elrinix.biubiu.features.videopage.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.RelativeLayout;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.login.AccountManager;
import com.elrinix.biubiu.base.params.url.CommonParamsFacade;
import com.elrinix.biubiu.base.route.RocketsRouter;
import com.elrinix.biubiu.base.uisupport.DialogFromBottom;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.xlib.cms.CmsRemoteConfig;

/**
 * 个人页面更多动作菜单
 */
public final class PersonalPageMenuDialog extends DialogFromBottom implements View.OnClickListener {

    /**
     * Optional receiver of ACTION_HOME and ACTION_EDIT; clicks still dismiss the menu when it is
     * null.
     */
    public IMenuActionCallback actionCallback;

    private RelativeLayout backHomeContainer;
    private RelativeLayout editProfileContainer;
    private RelativeLayout freelancerContainer;
    private View cancelView;
    private Context context;
    private PageInfo pageInfo;

    public PersonalPageMenuDialog(@NonNull Context context, PageInfo pageInfo) {
        super(context);
        this.context = context;

        setContentView(R.layout.app_personal_page_menu);
        backHomeContainer = findViewById(R.id.rl_back_home_container);
        editProfileContainer = findViewById(R.id.rl_edit_profile_container);
        freelancerContainer = findViewById(R.id.rl_freelancer_container);
        cancelView = findViewById(R.id.tv_cancle_menu);

        backHomeContainer.setOnClickListener(this);
        editProfileContainer.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        freelancerContainer.setOnClickListener(this);

        // 是否开启freelancer CMS判断
        String freelancerUrl = CmsRemoteConfig.getInstance().getResult("freelancer_page").getValue("url");
        // url为Noempty且为close时，关闭freelancer显示
        if (StringUtil.isNotEmpty(freelancerUrl) && freelancerUrl.equals("close")) {
            freelancerContainer.setVisibility(View.GONE);
        } else {
            freelancerContainer.setVisibility(View.VISIBLE);
        }

        this.pageInfo = pageInfo;
        // pageInfo must be non-null here, since its userId is read directly.
        if (AccountManager.getInstance().isCurrentAccount(pageInfo.userId)) {
            editProfileContainer.setVisibility(View.VISIBLE);
        } else {
            editProfileContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backHomeContainer) {
            if (actionCallback != null) {
                actionCallback.onAction(IMenuActionCallback.ACTION_HOME);
            }
        } else if (v == editProfileContainer) {
            if (actionCallback != null) {
                actionCallback.onAction(IMenuActionCallback.ACTION_EDIT);
            }
        } else if (v == freelancerContainer) {
            String freelancerUrl = CmsRemoteConfig.getInstance().getResult("freelancer_page").getValue("url");
            // The URL is read again at click time. When it is empty or "close", a fixed default
            // address opens instead, and common params are added either way.
            RocketsRouter.tryOpenUrl(CommonParamsFacade.addCommonParams(!StringUtil.isNotEmpty(freelancerUrl) || freelancerUrl.equals("close") ? "http://m.app.example/freelancer" : freelancerUrl),
                    null, "");
        }
        // Every entry reaches this line, so cancel needs no branch of its own.
        dismiss();
    }

    /**
     * 个人页面信息描述类
     */
    public static final class PageInfo {
        public String userId;
    }

    public interface IMenuActionCallback {

        int ACTION_EDIT = 0;
        int ACTION_HOME = 1;

        void onAction(int action);
    }
}
