/*
 * Shows the rebiu list as a bottom panel in a full-screen window that closes when tapped outside
 * the panel. open hands the info bean and card to the activity through a static map keyed by item
 * id and routes a rebiu url that carries only that id. onCreate reads the id from the router
 * extra, removes the matching entry and passes both objects to RebiuLifecycleView, finishing at
 * once when either is missing. Pause, resume and finish also drive the current video through
 * VideoClientManager.
 */
package com.elrinix.biubiu.rebiu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.route.RocketsRouter;
import com.elrinix.biubiu.base.stat.StatReporter;
import com.elrinix.biubiu.features.base.card.datasource.CardEntity;
import com.elrinix.biubiu.features.base.card.video.VideoClientManager;
import com.elrinix.biubiu.framework.arch.BaseLifecycleActivity;
import com.elrinix.biubiu.framework.arch.event.IModuleEvent;
import com.elrinix.biubiu.rebiu.bean.RebiuInfoBean;
import com.elrinix.biubiu.ugc.UgcTaskManager;
import com.elrinix.common.util.device.DisplayUtil;
import com.elrinix.common.util.net.URLUtil;
import com.uc.base.router.annotation.RouteHostNode;

import java.util.HashMap;
import java.util.Map;

/**
 * Rebiu page
 */

@RouteHostNode(host = "rebiu")
public class RebiuListActivity extends BaseLifecycleActivity {

    /**
     * Used both as the url parameter name in open and as the bundle key read in initData.
     */
    private static final String ITEM_ID = "item_id";
    /**
     * In-memory handoff from open to onCreate; a second open with the same item id replaces the
     * earlier entry.
     */
    private static Map<String, RebiuHolder> mTempMap = new HashMap<>();
    private RebiuLifecycleView mLifeCycleView;
    private RebiuInfoBean mRebiuInfo;
    private CardEntity mCardEntity;

    /**
     * Opens rebiu page
     */
    public static void open(Context context, final String referUrl, final RebiuInfoBean rebiuInfo,
                            CardEntity cardEntity) {
        // Without an item id nothing is stored and nothing is opened.
        if (rebiuInfo == null || TextUtils.isEmpty(rebiuInfo.itemid)) {
            return;
        }

        putRebiuInfo(rebiuInfo, cardEntity);
        // Builds a rebiu url with item_id set to the id and opens it through the router, passing
        // referUrl along.
        RocketsRouter.openUrlIn(referUrl, URLUtil.buildUrl("rebiu", ITEM_ID, rebiuInfo.itemid),
            context, 0);
    }

    /**
     * Sets extra to memory map with item id
     */
    private static void putRebiuInfo(RebiuInfoBean rebiuInfo, CardEntity cardEntity) {
        if (rebiuInfo == null || TextUtils.isEmpty(rebiuInfo.itemid)) {
            return;
        }

        String itemId = rebiuInfo.itemid;
        RebiuHolder holder = new RebiuHolder();
        holder.rebiuInfo = rebiuInfo;
        holder.cardEntity = cardEntity;
        mTempMap.put(itemId, holder);
    }

    /**
     * Gets and removes extra from memory map with item id
     * @return RebiuHolder
     */
    private static RebiuHolder peek(String itemId) {
        // Removing on read means each stored holder serves one activity start; a second lookup
        // with the same id returns null.
        return mTempMap.remove(itemId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!DisplayUtil.isOreMr1OrLater()) {
            // 全屏全透明
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // setStatusBarColor exists from API 21, so older devices skip the transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // Order matters: the layout provides the root that initView needs, and loadData needs the
        // fields that initData sets.
        setContentView(R.layout.activity_rebiu);
        initView();
        initData();
        loadData();
    }

    private void initView() {
        mLifeCycleView = new RebiuLifecycleView(RebiuListActivity.this);
        mLifeCycleView.setOnCancelListener(new RebiuLifecycleView.OnCancelListener() {
            @Override
            public final void onClickCancel(View view) {
                finish();
                StatReporter.reportWithSpmClick("103",
                    "biu.rebiu.head.close", null, null);
            }
        });
        // The panel takes 85% of the screen height at the bottom, e.g. a 2000 px screen gives 1700
        // px; taps on the uncovered root area above finish the activity.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            (int) (DisplayUtil.getScreenHeight() * 0.85f));
        lp.gravity = Gravity.BOTTOM;

        FrameLayout layout = (FrameLayout) findViewById(R.id.root);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                finish();
            }
        });
        layout.addView(mLifeCycleView, lp);
    }

    private void initData() {
        Intent intent = getIntent();
        // The item id arrives in the router_extra bundle; a missing bundle or map entry leaves
        // both fields null.
        Bundle objBundle = intent.getBundleExtra("router_extra");
        if (objBundle != null) {
            String itemId = objBundle.getString(ITEM_ID);
            RebiuHolder holder = peek(itemId);
            if (holder != null) {
                mRebiuInfo = holder.rebiuInfo;
                mCardEntity = holder.cardEntity;
            }
        }
    }

    private void loadData() {
        // Both objects are required, so the page closes immediately when either is missing.
        if (mRebiuInfo == null || mCardEntity == null) {
            finish();
            return;
        }

        mLifeCycleView.loadData(mRebiuInfo, mCardEntity);
    }

    @Override
    protected Map<String, String> getPvStatParam() {
        return null;
    }

    @Override
    protected String getCurrentSpm() {
        return "biu.rebiu.0.0";
    }

    @Override
    protected String getEvct() {
        return null;
    }

    @Override
    protected boolean needStatPageVisit() {
        return false;
    }

    @Override
    public Class<? extends IModuleEvent>[] getModuleEventClazz() {
        return new Class[0];
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resumes the current video on return; onPause hides it, and dismisses it only when the
        // activity is finishing.
        VideoClientManager.getInstance().resumeCurrent();
    }

    @Override
    protected void onPause() {
        super.onPause();

        VideoClientManager.getInstance().hideCurrent();
        if (isFinishing()) {
            VideoClientManager.getInstance().dismissCurrent();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Completed UGC tasks are dropped when the page is destroyed.
        UgcTaskManager.getInstance().removeCompletedTasks();
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animation resources, so the page closes without a transition.
        overridePendingTransition(0, 0);
    }

    /**
     * Rebiu data structure
     *
     */
    static final class RebiuHolder {
        // card entity
        CardEntity cardEntity;
        // rebiu info
        RebiuInfoBean rebiuInfo;
    }
}
