/*
 * Sends banner statistics through StatReporter. Exposures go out at most once per material id,
 * tracked in a static list that nothing here clears, while clicks are reported on every call. Null
 * items and empty material ids are ignored by both.
 */
package com.elrinix.biubiu.features.homepage.banner;

import com.elrinix.biubiu.base.stat.StatReporter;
import com.elrinix.common.util.text.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BannerStatistics {
    /**
     * Material ids already reported as exposed, searched linearly on each exposure.
     */
    private static List<String> exposedMaterialIds = new ArrayList<>();

    public static void logExposure(BannerItem bannerEntity) {
        if (bannerEntity == null) {
            return;
        }

        String materialId = bannerEntity.materialId;
        if (!StringUtil.isEmpty(materialId) && !exposedMaterialIds.contains(materialId)) {
            Map<String, String> pairAndKeys = new HashMap<>();
            pairAndKeys.put("material_id", materialId);
            StatReporter.reportWithSpmPlay("102", "biu.banner.0.0", null, pairAndKeys);
            exposedMaterialIds.add(materialId);
        }
    }

    public static void logClick(BannerItem bannerEntity) {
        if (bannerEntity == null) {
            return;
        }

        String materialId = bannerEntity.materialId;
        if (!StringUtil.isEmpty(materialId)) {
            Map<String, String> pairAndKeys = new HashMap<>();
            pairAndKeys.put("material_id", materialId);
            // The click also carries "biu.home.tab2.banner", the same tag the page passes to the
            // router when opening the link.
            StatReporter.reportWithSpm("102", "biu.banner.0.0", "biu.home.tab2.banner", pairAndKeys);
        }
    }
}
