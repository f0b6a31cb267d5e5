/*
 * Contract for adding shared query parameters to urls; CommonParamsFacade calls
 * generateCommonParams, generateUCParams and genAppCommonParams on it.
 */
package com.elrinix.biubiu.base.params.url;

import java.util.Map;

public interface IURLCommonParam {
    String generateAppParams(String url);

    String generateCommonParams(String url, boolean separate);

    String generateUCParams(String url, boolean separate);

    Map<String, String> getAppParamsMap();

    String genAppCommonParams(String url, String key);
}
