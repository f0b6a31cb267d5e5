/*
 * Appends shared parameters to URL query strings. generateCommonParams runs two steps in order.
 * First, generateAppParams adds each key of APP_PARAM_KEYS that the URL lacks, with a value from
 * getCommonParamValue. Second, generateUCParams reads the two-letter codes listed under
 * uc_param_str and appends the query text built from them. getAppParamsMap and genAppCommonParams
 * use the same lookup, which reads the delegate held by the CommonParamsContainer singleton, so
 * that delegate must be installed before any call yields non-empty values.
 */
package com.elrinix.biubiu.common.params.url;

import android.text.TextUtils;

import com.elrinix.biubiu.base.params.url.IURLCommonParam;
import com.elrinix.biubiu.common.params.CommonParamsContainer;
import com.elrinix.biubiu.common.params.CommonParamJoiner;
import com.elrinix.biubiu.common.params.ICommonParameterDelegate;
import com.elrinix.common.util.net.URLUtil;
import com.elrinix.common.util.other.AssertUtil;
import com.elrinix.common.util.text.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class UrlCommonParams implements IURLCommonParam {

    /**
     * Keys appended by generateAppParams and returned by getAppParamsMap; the last element also
     * decides where generateAppParams stops adding '&' separators.
     */
    public static final String[] APP_PARAM_KEYS = {"app", "uc_param_str", "lang", "sfr",
        "session_id", "user_id", "service_ticket", "entry"};

    @Override
    public String generateCommonParams(String targetUrl, boolean appendUCParam) {
        String result = targetUrl;
        if (!StringUtil.isBlank(result)) {
            try {
                result = generateAppParams(result);
                result = generateUCParams(result, appendUCParam);
            } catch (Exception e) {
                e.printStackTrace();
                return result;
            }
        }
        return result;
    }

    @Override
    public String generateUCParams(String targetUrl, boolean appendUCParam) {
        // A URL that already contains "&ve=" is returned as given, which also skips the
        // uc_param_str expansion.
        if (targetUrl != null && targetUrl.contains("&ve=")) {
            return targetUrl;
        }

        String uc = "";
        if (!TextUtils.isEmpty(targetUrl)) {
            int ucStart = targetUrl.indexOf("uc_param_str=");
            if (ucStart >= 0) {
                String urlParas = targetUrl.substring(ucStart);
                ArrayList<String> paramKeys = null;
                if (!StringUtil.isBlank(urlParas)) {
                    int keyStart = urlParas.indexOf("uc_param_str");
                    if (keyStart >= 0) {
                        // the value starts after "uc_param_str" and the following '='
                        String keys = urlParas.substring(keyStart + 12 + 1);
                        // Worked example: for "...?uc_param_str=dnfr&lang=en" the text after '='
                        // is "dnfr&lang=en", which is cut at the first '&' to "dnfr" and split
                        // into "dn" and "fr".
                        if (keys.indexOf("&") > 0) {
                            keys = keys.substring(0, keys.indexOf("&"));
                        }
                        // An odd-length value such as "dnf" leaves paramKeys null, so nothing is
                        // appended and the URL is returned unchanged.
                        int length = keys.length();
                        // the value is a sequence of two-letter keys
                        if (length % 2 == 0) {
                            paramKeys = new ArrayList<>();
                            for (int i = 0; i < length / 2; i++) {
                                paramKeys.add(keys.substring(i * 2, i * 2 + 2));
                            }
                        }
                    }
                }
                if (paramKeys == null || paramKeys.size() == 0) {
                    uc = "";
                } else {
                    // The built text is concatenated straight onto the URL with no separator added
                    // here, so any separator has to be part of what buildQueryString returns.
                    uc = CommonParamJoiner.buildQueryString(paramKeys);
                    if (StringUtil.isBlank(uc)) {
                        uc = "";
                    }
                }
                if (!StringUtil.isEmpty(uc)) {
                    targetUrl = targetUrl + uc;
                }
            }
        }
        return targetUrl;
    }

    @Override
    public String generateAppParams(String targetUrl) {
        String[] appParamKeys = APP_PARAM_KEYS;
        StringBuilder sb = new StringBuilder();
        StringBuilder targetSb = new StringBuilder(targetUrl);
        if (!(targetUrl.contains("?") || targetUrl.contains("="))) {
            targetSb.append("?");
        } else {
            targetSb.append("&");
        }
        sb.append(targetSb);
        for (String key : appParamKeys) {
            boolean needAppend = false;
            String andKeyIndex = "&" + key + "=";
            String queryKeyIndex = "?" + key + "=";
            if (!targetUrl.contains(andKeyIndex) && !targetUrl.contains(queryKeyIndex)) {
                needAppend = true;
            }
            if (needAppend) {
                sb.append(key).append('=').append(getCommonParamValue(key));
                if (!appParamKeys[appParamKeys.length - 1].equals(key)) {
                    sb.append('&');
                }
            }
        }
        return sb.toString();
    }

    @Override
    public Map<String, String> getAppParamsMap() {
        Map<String, String> map = new HashMap<>();
        for (String key : APP_PARAM_KEYS) {
            String value = getCommonParamValue(key);
            map.put(key, value);
        }
        return map;
    }

    @Override
    public String genAppCommonParams(String url, String commonParams) {
        if (!StringUtil.isEmpty(url) && !StringUtil.isEmpty(commonParams)) {
            url = URLUtil.addParam(url, commonParams, getCommonParamValue(commonParams));
        }
        return url;
    }

    /**
     * Asks the delegate for a raw object. Integer, Long, Boolean and String values become trimmed
     * text, so Boolean.TRUE gives "true". A missing delegate, a null value or any other type
     * yields "" after the assertion calls.
     */
    private static String getCommonParamValue(String key) {
        Object object = null;
        ICommonParameterDelegate delegate = CommonParamsContainer.getInstance().delegate;
        if (delegate != null) {
            object = delegate.getCommonParameterObject(key);
        }
        AssertUtil.checkNotNull(object, "ArkCommonParameter:the value is empty for key:" + key);
        String value = "";
        if (object instanceof Integer || object instanceof Long || object instanceof Boolean
            || object instanceof String) {
            value = String.valueOf(object).trim();
        } else {
            AssertUtil.checkNotNull(object, "getAppParamsByKey:the value is empty for key:" + key);
        }
        return value;
    }

}
