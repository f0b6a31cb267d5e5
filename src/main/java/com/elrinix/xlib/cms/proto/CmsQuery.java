/*
 * Fetches named CMS resources from the config server and turns the JSON reply into CmsData entries
 * plus a delete list. fetchResources joins the codes, merges generator conditions, builds the
 * query URL with buildUrl and sends it through the configured HttpClient. parseResList and
 * parseDeleteList, also used by CmsAllQuery, do the parsing. Parsing is not pure: every resource
 * with an image pack is downloaded and unpacked synchronously before the method returns.
 * QueryResult carries the status code and parsed data back to the caller.
 */
package com.elrinix.xlib.cms.proto;

import android.text.TextUtils;

import com.elrinix.xlib.cms.CmsConditionGenerator;
import com.elrinix.xlib.cms.CmsData;
import com.elrinix.xlib.cms.CmsRemoteConfig;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CmsQuery {

    private static String urlEncode(String source) {
        // If utf-8 is reported as unsupported, the raw text is returned unencoded.
        String encoded = source;
        try {
            encoded = URLEncoder.encode(source, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encoded;
    }

    static String buildUrl(String url, Map<String, String> argsMap) {
        StringBuilder builder = new StringBuilder(url);
        int index = 0;
        for (Map.Entry<String, String> entry : argsMap.entrySet()) {
            // The first pair gets '?' and the rest get '&', in the map's iteration order; for
            // example {res_code=a,b} gives base?res_code=a%2Cb.
            if (index++ == 0) {
                builder.append('?');
            } else {
                builder.append('&');
            }
            builder.append(urlEncode(entry.getKey()) + "=" + urlEncode(entry.getValue()));
        }
        return builder.toString();
    }

    /**
     * 查询指定资源
     */
    public static QueryResult fetchResources(List<String> resList) throws IOException, JSONException {
        QueryResult result = new QueryResult();
        HttpClient httpClient = CmsRemoteConfig.getInstance().config.httpClient;

        StringBuilder resCodeListBuilder = new StringBuilder();
        // Codes are joined with commas and not escaped here; ["a","b"] becomes "a,b" and an empty
        // list becomes "".
        for (int i = 0; i < resList.size(); i++) {
            if (i != 0) {
                resCodeListBuilder.append(',');
            }
            resCodeListBuilder.append(resList.get(i));
        }

        Map<String, String> argsMap = new HashMap<>();
        argsMap.put("res_code", resCodeListBuilder.toString());

        List<CmsConditionGenerator> generators = CmsRemoteConfig.getInstance().config.generators;
        if (generators != null && generators.size() > 0) {
            for (CmsConditionGenerator g : generators) {
                Map<String, String> condition = g.generate();
                if (condition != null && condition.size() > 0) {
                    for (Map.Entry<String, String> pair : condition.entrySet()) {
                        // Generator conditions are added after res_code, so a generator returning
                        // that key replaces the requested codes.
                        argsMap.put(pair.getKey(), pair.getValue());
                    }
                }
            }
        }

        String baseApi = "http://config-server.example/json_cms";
        if (CmsRemoteConfig.getInstance().config.debug) {
            baseApi = "http://test-server.example/json_cms";
        }

        String url = buildUrl(baseApi, argsMap);
        HttpClient.Response resp = httpClient.get(url);
        result.httpCode = resp.code();
        // On any status other than 200, cmsDataMap and deleteList stay null.
        if (result.httpCode == HttpURLConnection.HTTP_OK) {
            JSONObject json = new JSONObject(resp.body());
            result.cmsDataMap = parseResList(json);
            result.deleteList = parseDeleteList(json);
        }
        return result;
    }

    static List<String> parseDeleteList(JSONObject json) throws JSONException {
        List<String> deleteList = new ArrayList<>();
        // A missing or empty delete_list yields an empty list, never null.
        JSONArray array = json.optJSONArray("delete_list");
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                deleteList.add(array.getString(i));
            }
        }
        return deleteList;
    }

    static Map<String, CmsData> parseResList(JSONObject json) throws JSONException {
        Map<String, CmsData> result = new HashMap<>();
        // Each key of res_list is a resource code; getJSONObject throws if its value is not an
        // object, which aborts the whole parse.
        JSONObject obj = json.optJSONObject("res_list");
        if (obj != null) {
            Iterator<String> iterator = obj.keys();
            // Current time in seconds, so end_time is compared as a Unix timestamp in seconds.
            long current = System.currentTimeMillis() / 1000;
            while (iterator.hasNext()) {
                String resCode = iterator.next();
                CmsData data = new CmsData();
                array:
                {
                    JSONArray array = obj.getJSONObject(resCode).optJSONArray("data");
                    // Breaking out of the labeled block still stores an empty CmsData for this
                    // code.
                    if (array == null || array.length() <= 0) {
                        break array;
                    }
                    // Only the first element of data is used.
                    JSONObject resource = array.getJSONObject(0);
                    data.type = CmsData.Type.fromCode(resource.optInt("data_type"));
                    data.endTime = resource.optLong("end_time");
                    // An end_time of 0 or less means no expiry. With end_time 1000 and current
                    // 2000, a TEMPORARY item is dropped by continue, so its code is absent from
                    // the result.
                    if (data.type == CmsData.Type.TEMPORARY
                            && data.endTime > 0 && current > data.endTime) {
                        // 临时资源，但是已经过期了
                        continue;
                    }
                    data.id = resource.optString("data_id");
                    data.startTime = resource.optLong("start_time");
                    data.sourceUrl = resource.optString("img_pack");
                    data.checksum = resource.optString("chk_sum");
                    data.items = resource.optJSONArray("items");
                    if (!TextUtils.isEmpty(data.sourceUrl)) {
                        // 只有存在 source 的才需要下载
                        try {
                            // A failed download is only logged, and the entry is still stored with
                            // its fields filled.
                            ImagePackDownloader.downloadPackage(data);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                result.put(resCode, data);
            }
        }
        return result;
    }

    public static class QueryResult {

        /**
         * These fields are written directly by CmsQuery and CmsAllQuery in this package.
         */
        protected int httpCode;

        protected Map<String, CmsData> cmsDataMap;

        protected List<String> deleteList;

        public final int getHttpCode() {
            return httpCode;
        }

        public final Map<String, CmsData> getCmsDataMap() {
            return cmsDataMap;
        }

        public final List<String> getDeleteList() {
            return deleteList;
        }

        private String cmsDataJson() {
            JSONObject obj = new JSONObject();
            if (cmsDataMap != null) {
                for (Map.Entry<String, CmsData> entry : cmsDataMap.entrySet()) {
                    try {
                        // Each value is the JSON text from toJsonString stored as a string, so it
                        // appears escaped inside the outer object; an entry that fails is left
                        // out.
                        obj.put(entry.getKey(), entry.getValue().toJsonString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return obj.toString();
        }

        private String deleteListJson() {
            JSONArray array = new JSONArray();
            if (deleteList != null) {
                for (String str : deleteList) {
                    array.put(str);
                }
            }
            return array.toString();
        }

        @Override
        public String toString() {
            return "Response{" +
                    "httpCode=" + httpCode +
                    ", cmsDataMap=" + cmsDataJson() +
                    ", deleteResCode=" + deleteListJson() +
                    '}';
        }
    }
}
