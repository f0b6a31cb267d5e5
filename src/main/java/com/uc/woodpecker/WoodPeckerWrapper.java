package com.uc.woodpecker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.uc.woodpecker.config.BidEdition;
import com.uc.woodpecker.view.BugsreportActivity;

import java.util.Map;

/**
 * Entry point for the host app, over BugsReportController. With an Activity context the floating
 * bird is created as usual. With another context there is no bird, and startWoodpecker opens the
 * report screen in a new task.
 */
public final class WoodPeckerWrapper {

    private static final WoodPeckerWrapper instance = new WoodPeckerWrapper();

    private Context context;

    private WoodPeckerWrapper() {
    }

    public static WoodPeckerWrapper getWoodPeckerWrapperInstance() {
        return instance;
    }

    /**
     * @param edition index of BidEdition.EditionInfo: 0 A-one, 1 community, 2 feedback
     * @param show    whether the floating bird is shown at once
     */
    public void initWoodPecker(Context context, Map<String, String> params,
                               BugsReportController.IWoodpeckerEvent event, int edition, boolean show) {
        this.context = context;
        BugsReportController controller = BugsReportController.getInstance();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                controller.setUploadParam(entry.getKey(), entry.getValue());
            }
        }
        BidEdition.EditionInfo[] editions = BidEdition.EditionInfo.values();
        BidEdition.EditionInfo editionInfo = edition >= 0 && edition < editions.length
                ? editions[edition] : BidEdition.EditionInfo.FEEDBACK_EDITION;
        // Without an Activity, initBird only reports onCreateFailed; the edition is then set here.
        controller.initBird(context, event, show, editionInfo);
        if (!(context instanceof Activity)) {
            BidEdition.setEdition(editionInfo);
        }
    }

    /**
     * @param screenshot take a screenshot of the current window first (Activity context only)
     */
    public void startWoodpecker(boolean screenshot) {
        if (context instanceof Activity) {
            BugsReportController.getInstance().startWoodpeckerOutsite(screenshot);
        } else if (context != null) {
            Intent intent = new Intent(context, BugsreportActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public void removeWoodPecker() {
        BugsReportController.getInstance().removeBird();
        context = null;
    }
}
