/*
 * Hosts the video page for router host video: it creates a BaseVideoPageFragment, hands it the
 * router extras and supplies page-visit statistics. The item id read from the extras is kept for
 * getPvStatParam.
 */
package com.elrinix.biubiu.features.videopage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;

import com.elrinix.biubiu.BaseFragmentActivity;
import com.elrinix.biubiu.R;
import com.elrinix.biubiu.features.videopage.view.BaseVideoPageFragment;
import com.elrinix.common.util.device.DisplayUtil;
import com.uc.base.router.annotation.RouteHostNode;

import java.util.HashMap;
import java.util.Map;

@RouteHostNode(host = "video")
public class VideoPageActivity extends BaseFragmentActivity {
    private String mItemId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen is requested only when DisplayUtil.isOreMr1OrLater returns false.
        if (!DisplayUtil.isOreMr1OrLater()) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.app_activity_video_page);
        Fragment fragment = new BaseVideoPageFragment();
        // Without the router_extra bundle the fragment gets no arguments and mItemId stays null,
        // so the stats map then carries a null item_id.
        Bundle bundle = getIntent().getBundleExtra("router_extra");
        if (bundle != null) {
            mItemId = bundle.getString("vid");
            // Adds this activity's spm to the same bundle before it becomes the fragment's
            // arguments.
            bundle.putString("activity_spm", getCurrentSpm());
            fragment.setArguments(bundle);
        }
        // replace swaps out whatever fl_content holds, including a fragment restored from saved
        // state.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, fragment).commit();
    }

    @Override
    public String getCurrentSpm() {
        return "biu.play.0.0";
    }

    @Override
    protected boolean needStatPageVisit() {
        return true;
    }

    @Override
    protected String getEvct() {
        return "103";
    }

    @Override
    protected Map<String, String> getPvStatParam() {
        Map<String, String> params = new HashMap<>();
        params.put("item_id", mItemId);
        return params;
    }

    /**
     * Only the back view is handled, and it closes the page; other ids are ignored.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_video_page_back:
                finish();
                break;
        }
    }
}
