/*
 * Fetches the app config and stores the server's collection switches and wait times in PrefsStore,
 * under the same keys that CollectSwitches reads.
 */
package com.alvoro.attr.sdk.network;

import com.alvoro.attr.sdk.core.SdkState;
import com.alvoro.attr.sdk.util.PrefsStore;

import org.json.JSONObject;

/**
 * App配置请求部分(包括更新配置)
 */

public final class ConfigRequest extends BaseRequest {

    /**
     * 请求App配置
     *
     * @return 网络请求是否成功
     */
    public final boolean fetchConfig() {
        super.setPath("/api/attr/config/query");
        this.requestBody = SdkState.buildAppParams().toString();
        return super.execute();
    }

    @Override
    final boolean parseData(JSONObject data) {
        // Each switch defaults to true when its key is absent, matching the default
        // CollectSwitches uses.
        PrefsStore.Holder.getInstance().putBoolean("8844a0dc76f3fac68674600bcddbcb40",
                data.optBoolean("collect.gp.referer", true));

        PrefsStore.Holder.getInstance().putBoolean("c39d54cfe4a854093f7cafaa66b1d03a",
                data.optBoolean("collect.af", true));

        PrefsStore.Holder.getInstance().putBoolean("1fa239c52240601a1873c7e63091b0a9",
                data.optBoolean("collect.android_id", true));

        PrefsStore.Holder.getInstance().putBoolean("adcbd4f6c3fd866c6f2a1dd0c6b21206",
                data.optBoolean("collect.adid", true));

        PrefsStore.Holder.getInstance().putBoolean("cf596a17c1bf54e46b4b4ad6df1a0930",
                data.optBoolean("collect.imei", true));

        // Wait times arrive in seconds and are stored in milliseconds; the cast to long before
        // multiplying avoids int overflow, so 30 becomes 30000. A missing key gives 0, which is
        // stored and overrides the CollectSwitches default.
        PrefsStore.Holder.getInstance().putLong("35572e2b320ac948dba387fe81994e27",
                ((long) data.optInt("part_attribution.first_wait_time") * 1000));

        PrefsStore.Holder.getInstance().putLong("3b0a96b6a581333dfb41321c35b7615a",
                ((long) data.optInt("part_attribution.max_wait_time") * 1000));
        return true;
    }
}
