/*
 * Key names "bid" and "sbid", kept as string constants.
 */
package com.elrinix.biubiu.base.setting;

public interface SettingKeys {
    String KEY_BID = "bid";
    String KEY_SBID = "sbid";
}
