/*
 * Asks the server for every CMS resource changed since a given ETag, sending the tag plus all
 * generator conditions as query parameters. A 200 response yields a new ETag, the parsed resources
 * and the codes to delete. CmsQuery.parseResList downloads each resource's pack while parsing. Any
 * other status leaves those fields null.
 */
package com.elrinix.xlib.cms.proto;

import com.elrinix.xlib.cms.CmsConditionGenerator;
import com.elrinix.xlib.cms.CmsRemoteConfig;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询所有 CMS 资源
 */
public final class CmsAllQuery {

    public static final class AllQueryResult extends CmsQuery.QueryResult {

        /**
         * Set from the response ETag; a missing field becomes the four-character string "null".
         */
        public String etag;
    }

    // 查询所有资源版本
    public static AllQueryResult queryAll(String eTag) throws IOException, JSONException {
        AllQueryResult result = new AllQueryResult();
        HttpClient httpClient = CmsRemoteConfig.getInstance().config.httpClient;

        Map<String, String> conditionMap = new HashMap<>();
        // A null eTag also produces "cms_all:null", the same value sent after a response that had
        // no ETag.
        conditionMap.put("codes", "cms_all:" + eTag);

        List<CmsConditionGenerator> generators = CmsRemoteConfig.getInstance().config.generators;
        if (generators != null && generators.size() > 0) {
            for (CmsConditionGenerator g : generators) {
                Map<String, String> condition = g.generate();
                if (condition != null && condition.size() > 0) {
                    for (Map.Entry<String, String> pair : condition.entrySet()) {
                        // Generators run in list order and overwrite earlier keys, including
                        // "codes".
                        conditionMap.put(pair.getKey(), pair.getValue());
                    }
                }
            }
        }

        String baseApi = "http://config-server.example/json_all";
        // debug selects the test endpoint for this query.
        if (CmsRemoteConfig.getInstance().config.debug) {
            baseApi = "http://test-server.example/json_all";
        }

        String url = CmsQuery.buildUrl(baseApi, conditionMap);
        HttpClient.Response resp = httpClient.get(url);
        result.httpCode = resp.code();
        if (result.httpCode == HttpURLConnection.HTTP_OK) {
            JSONObject json = new JSONObject(resp.body());
            result.etag = json.optString("ETag", "null");
            result.cmsDataMap = CmsQuery.parseResList(json);
            result.deleteList = CmsQuery.parseDeleteList(json);
        }
        return result;
    }
}
