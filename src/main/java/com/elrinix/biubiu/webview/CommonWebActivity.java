/*
 * Hosts a BiuWebView in a routed activity, chooses the page from the router's path extra and
 * styles the toolbar from the URL. onCreate builds the view and attaches a BiuJSBridge that uses
 * this activity as its IWebViewContainer, then resolves and loads the URL. URL changes reported
 * through ActivityWebCallback restyle the toolbar and can close the activity. Back navigation from
 * the toolbar, the hardware key and the bridge's system.back walks the web history before leaving.
 * destroyResource sets mWebView to null, and later callbacks check for that.
 */
package com.elrinix.biubiu.webview;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elrinix.biubiu.BaseFragmentActivity;
import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.http.ApiUrls;
import com.elrinix.biubiu.base.menu.ShareDialogLauncher;
import com.elrinix.biubiu.base.params.url.CommonParamsFacade;
import com.elrinix.biubiu.base.share.ShareEntity;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.common.util.net.URLUtil;
import com.uc.base.router.annotation.RouteHostNode;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

@RouteHostNode(host = "common_web")
public class CommonWebActivity extends BaseFragmentActivity implements IWebViewContainer {

    private static final String EXTRA_PATH = "path";
    private static final String DEBUG_URL = "http://jssdk-test.example/page/debug.html";
    private BiuWebView mWebView;
    private static final String DEFAULT_WEB_URL = "http://www.webapp.example/";

    /**
     * Maps route path names to URLs; "web_win" maps to the default page but is normally replaced
     * by router_refer_url in doDispatchRoute.
     */
    private HashMap<String, String> mRouteMap = new HashMap<>();

    public CommonWebActivity() {
        // ApiUrls.webHost is read here, once per activity instance.
        mRouteMap.put("web_win", DEFAULT_WEB_URL);
        mRouteMap.put("user_agree", ApiUrls.webHost + "/terms");
        mRouteMap.put("privacy_policy", ApiUrls.webHost + "/privacy");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up linearLayout and the toolbar, and
        // doDispatchRoute needs the mWebView that initView creates.
        setContentView(R.layout.activity_base_web);
        initView();
        doDispatchRoute();
    }


    private void initView() {
        // The callback holds this activity only weakly.
        mWebView = new BiuWebView(this, new ActivityWebCallback(this));
        // Passing this activity as the container lets the bridge's system.back reach back();
        // setJSBridge replaces the default nativeBridge interface.
        mWebView.setJSBridge(new BiuJSBridge(this, this));
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        linearLayout.addView(mWebView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        initActionBar();
    }

    private void initActionBar() {
        View toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.default_black));
        ImageView backIcon = (ImageView) toolbar.findViewById(R.id.toolbar_back);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClickEvent();
            }
        });
    }

    /**
     * Goes back in the web history when there is any; otherwise it leaves the activity the same
     * way as the system back button.
     */
    private void handleClickEvent() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            onBackPressed();
        }
    }

    /**
     * Resolution order: the mapped URL for the path, then router_refer_url (which always wins for
     * "web_win"), then DEFAULT_WEB_URL, and finally ApiUrls.webHost. For example, path
     * "user_agree" hides the toolbar and loads webHost + "/terms". An unknown path with no refer
     * URL loads DEFAULT_WEB_URL.
     */
    private void doDispatchRoute() {
        String realPath = null;
        Bundle options = getIntent().getBundleExtra("router_extra");
        if (options != null) {
            realPath = options.getString(EXTRA_PATH);
        }

        // 隐藏协议页面导航栏
        if (realPath != null && (realPath.equals("user_agree") || realPath.equals("privacy_policy"))) {
            View toolbar = findViewById(R.id.toolbar);
            toolbar.setVisibility(View.GONE);
        }

        // HashMap accepts a null key here and returns null, so a missing path simply leaves url
        // null.
        String url = mRouteMap.get(realPath);

        //默认窗口url经过extra传过来，优先级最高，如果有，直接使用
        if (realPath != null && realPath.equals("web_win") && options != null) {
            url = options.getString("router_refer_url");
        }

        //url为空做进一步容错,如果地址为空直接加载默认的web页
        if (StringUtil.isEmpty(url) && options != null) {
            //格式化后的url为空可以重新加载一次经过extra传过来源url；
            url = options.getString("router_refer_url");
            if (StringUtil.isEmpty(url)) {
                url = DEFAULT_WEB_URL;
            }
        }

        // The toolbar is styled from the URL before any common or UC parameters are added.
        handleToobar(url);

        //需要生成参数，走走添加参数的逻辑
        if (options != null && "true".equalsIgnoreCase(options.getString("need_generate_params"))) {
            url = CommonParamsFacade.addCommonParams(url);
        }

        //加上uc_param_str参数
        if (url != null && url.contains("uc_param_str")) {
            url = CommonParamsFacade.addUCParams(url, true);
            url = URLUtil.removeParam(url, "uc_param_str");
        }

        //为空的处理
        if (url == null || url.equals("")) {
            url = ApiUrls.webHost;
        }

        mWebView.loadUrl(url);
    }

    /**
     * Invoked through ActivityWebCallback each time the web view reports a URL load.
     */
    private void handleOverrideUrlLoading(String url) {
        if (!TextUtils.isEmpty(url)) {
            handleToobar(url);
        }
    }

    private void handleToobar(String url) {
        if (!TextUtils.isEmpty(url)) {
            // Only this one style value changes the toolbar; any other value leaves the current
            // styling as it is, including a style set by an earlier URL.
            String toolbar_style = URLUtil.getParam(url, "biu_actionbar_type");
            if ("actionbar_style_left_back_right_share".equalsIgnoreCase(toolbar_style)) {
                View toolbar = findViewById(R.id.toolbar);
                toolbar.setBackgroundColor(getResources().getColor(R.color.default_white));
                ImageView backIcon = (ImageView) toolbar.findViewById(R.id.toolbar_back);
                if (backIcon != null) {
                    backIcon.setImageResource(R.drawable.default_back);
                    backIcon.setColorFilter(getResources().getColor(R.color.default_black));
                    backIcon.setVisibility(View.VISIBLE);
                }

                ImageView shareIcon = (ImageView) toolbar.findViewById(R.id.toolbar_icon_right);
                if (shareIcon != null) {
                    shareIcon.setImageResource(R.drawable.share_default);
                    shareIcon.setColorFilter(getResources().getColor(R.color.default_black));
                    shareIcon.setVisibility(View.VISIBLE);
                    // The listener captures the URL of the page that set this style, so a share
                    // uses that address and its title parameter.
                    shareIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //用相关的分享数据填充ShareEntity
                            ShareEntity shareEntity = new ShareEntity();
                            //分享标题中填入url里title字段的内容
                            String title = URLUtil.getParam(url, "title");
                            // The URL's title parameter is inserted into the billboard_share_title
                            // string resource.
                            shareEntity.title = CommonWebActivity.this.getResources().getString(R.string.billboard_share_title, title);
                            shareEntity.param = URLUtil.getParamItems(url, "uc_param_str", "frvesvnach");
                            // The link shared is the page's own address.
                            shareEntity.url = url;
                            shareEntity.shareType = "all";
                            shareEntity.imageUrl = null;
                            shareEntity.desc = "";
                            //此分享的spm为biu.userlist.0.0
                            shareEntity.spm = "biu.userlist.0.0";
                            shareEntity.enabled = true;
                            //分享
                            ShareDialogLauncher.showShareDialog(CommonWebActivity.this, shareEntity);
                        }
                    });
                }
            }
        }
    }

    /**
     * The weak reference keeps the web view's callback from holding the activity reachable after
     * it is gone.
     */
    private static final class ActivityWebCallback implements BiuWebView.IWebActionCallback {
        private WeakReference<CommonWebActivity> activityRef;

        public ActivityWebCallback(CommonWebActivity webActivity) {
            this.activityRef = new WeakReference<>(webActivity);
        }

        @Override
        public final void onOverrideUrlLoadingCallback(String url, boolean close) {
            CommonWebActivity webActivity = activityRef.get();
            if (webActivity != null) {
                webActivity.handleOverrideUrlLoading(url);
                if (close) {
                    webActivity.destroyResource();
                    webActivity.finish();
                }
            }
        }

    }

    /**
     * The view is detached from the layout before it is destroyed, and nulling mWebView means a
     * repeated call skips the destroy step.
     */
    private void destroyResource() {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        linearLayout.removeAllViews();
        if (mWebView != null) {
            mWebView.onDestroy();
            mWebView = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mWebView != null) {
            mWebView.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    protected void onDestroy() {
        // Runs after super.onDestroy, and is harmless if ActivityWebCallback already destroyed the
        // web view.
        super.onDestroy();
        destroyResource();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed only when there is web history; otherwise the default handling
        // runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public String getCurrentSpm() {
        return "biu.";
    }

    @Override
    protected String getEvct() {
        return null;
    }

    @Override
    protected Map<String, String> getPvStatParam() {
        return null;
    }

    /**
     * This page reports no page-visit statistics, which is consistent with getEvct and
     * getPvStatParam returning null.
     */
    @Override
    protected boolean needStatPageVisit() {
        return false;
    }

    /**
     * Returns null after destroyResource has run.
     */
    @Override
    public WebView getWebView() {
        return mWebView;
    }

    @Override
    public void back() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            this.onBackPressed();
        }
    }
}
