/*
 * Declares the parameter key names and the typed getters that read them. The key strings are
 * exactly what the manager's switch and device lookup match, and what appears before "=" in
 * fragments built by the joiner. Renaming a value changes both the lookup and the emitted query
 * key.
 */
package com.elrinix.biubiu.common.params;

public interface ICommonParameterDelegate {
    // app info params
    String UCPARAM_KEY_UTDID = "ut";
    String UCPARAM_KEY_UCID = "ucid";
    String UCPARAM_KEY_CHANNEL = "ch";
    String UCPARAM_KEY_VER = "ve";
    String UCPARAM_KEY_APPNAME_PUBLIC = "appname";
    String UCPARAM_KEY_FRAME = "fr";
    String UCPARAM_KEY_ADID = "adid";
    String UCPARAM_KEY_CP = "cp";
    String UCPARAM_KEY_MT = "mt";
    String UCPARAM_KEY_PF = "pf";
    String UCPARAM_KEY_SVER = "sv";
    String UCPARAM_KEY_BID = "bi";
    String UCPARAM_KEY_BMODE = "bm";
    String UCPARAM_KEY_DN = "dn";
    String UCPARAM_KEY_NA = "na";
    String UCPARAM_KEY_BT = "bt";

    // device info params
    String PARAM_KEY_ME = "me";
    String PARAM_KEY_MS = "ms";
    String PARAM_KEY_MI = "mi";
    String PARAM_KEY_OS = "os";
    String PARAM_KEY_LA = "la";
    String PARAM_KEY_SS = "ss";
    String PARAM_KEY_NT = "nt";
    String PARAM_KEY_NW = "nw";
    String PARAM_KEY_DI = "di";

    // PARAM_KEY_MAC_ADDRESS and PARAM_KEY_SDK share the key "ma"
    String PARAM_KEY_MAC_ADDRESS = "ma";
    String PARAM_KEY_ISP = "isp";
    /**
     * Because this equals PARAM_KEY_MAC_ADDRESS, both constants resolve to the same device value.
     */
    String PARAM_KEY_SDK = "ma";

    // app params
    String APPPARAM_KEY_USER_ID = "user_id";
    String APPPARAM_KEY_APP = "app";
    String APPPARAM_KEY_ENTRY = "entry";
    String APPPARAM_KEY_SESSION_ID = "session_id";
    String APPPARAM_KEY_SET_LANG = "lang";
    String APPPARAM_KEY_SFR = "sfr";
    String PARAM_KEY_UC_PARAM_STR = "uc_param_str";
    String APPPARAM_SERVICE_TICKET = "service_ticket";

    /**
     * Neither the manager's switch nor its device lookup matches these keys, so they resolve only
     * through the external provider or the cache.
     */
    String PARAM_KEY_LB = "lb";
    String PARAM_KEY_GP = "gp";

    /**
     * Each typed getter converts the manager's value. The shown delegate returns -1 for the int
     * and long getters and false for the boolean getter when the value is absent or cannot be
     * converted.
     */
    String getCommonParameterString(String key);

    int getCommonParameterInt(String key);

    boolean getCommonParameterBoolean(String key);

    long getCommonParameterLong(String key);

    Object getCommonParameterObject(String key);
}
