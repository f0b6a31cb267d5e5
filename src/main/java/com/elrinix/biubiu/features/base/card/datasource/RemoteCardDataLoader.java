/*
 * Fetches one page of cards from the server for a source type and target id and wraps the outcome
 * in an Either: a CardListResult on success, a Failure otherwise. loadData builds the URL from the
 * type's base and path plus paging parameters. It sends a JSON-body request for the home biu tab
 * and a GET for every other type, executes it synchronously, and parses the items with the
 * CardEntityConverter made in the constructor. buildFilterJson supplies that body, and Meta
 * describes the part of the response that decides whether another page exists.
 */
package com.elrinix.biubiu.features.base.card.datasource;

import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.base.http.ApiUrls;
import com.elrinix.biubiu.base.params.url.CommonParamsFacade;
import com.elrinix.biubiu.features.base.card.CardDataSourceType;
import com.elrinix.biubiu.features.base.card.CardEntityConverter;
import com.elrinix.biubiu.features.base.centre.interact.InteractPlayManager;
import com.elrinix.biubiu.framework.arch.failure.ClientFailure;
import com.elrinix.biubiu.framework.arch.failure.Failure;
import com.elrinix.biubiu.framework.arch.failure.ServerFailure;
import com.elrinix.biubiu.framework.arch.data.Either;
import com.elrinix.biubiu.request.core.INoneProguard;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.common.util.collection.CollectionUtil;
import com.elrinix.common.util.net.URLUtil;
import com.elrinix.xlib.json.JsonUtils;
import com.elrinix.xlib.log.Logger;
import com.elrinix.xlib.network.http.HttpClient2;
import com.elrinix.xlib.network.http.request.BaseRequest;
import com.elrinix.xlib.network.http.request.GetRequest;
import com.elrinix.xlib.network.http.request.HttpRequest;
import com.elrinix.xlib.network.http.request.RequestBuilder;
import com.elrinix.xlib.network.http.result.ResultHolder;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class RemoteCardDataLoader implements ICardDataLoader {
    private static final String personalCardUrl = ApiUrls.userApiBase;
    private static final String homeCardUrl = ApiUrls.aggregationApiBase;

    private String targetId;
    private CardDataSourceType sourceType;
    private int pageSize;

    private CardEntityConverter cardParser;

    RemoteCardDataLoader(
            CardDataSourceType sourceType,
            String targetId,
            int pageSize) {
        this.sourceType = sourceType;
        this.targetId = targetId;
        this.pageSize = pageSize;

        // The converter is fixed to the "eng" language for the lifetime of this loader.
        cardParser = new CardEntityConverter(sourceType, targetId, "eng");
    }

    @Override
    public final Either<Failure, CardListResult> loadData(
            Aspect aspect,
            String refMark,
            HashMap<String, String> refKeyValues) {
        // PERSONAL_DETAILS uses the user API base and every other type the aggregation base; the
        // type's path is appended in both cases.
        StringBuilder urlBuffer = new StringBuilder(sourceType == CardDataSourceType.PERSONAL_DETAILS ? personalCardUrl : homeCardUrl)
                .append(sourceType.path);

        String url = URLUtil.addParam(urlBuffer.toString(), "method", aspect.direction);
        url = URLUtil.addParam(url, "size", String.valueOf(pageSize));
        // refMark is sent as the paging cursor and aspect.direction as the method parameter; with
        // pageSize 20 the size parameter is the string "20".
        url = URLUtil.addParam(url, "cursor", refMark);

        // The same targetId goes out as query_user_id for personal details and as itemId for every
        // other type.
        url = sourceType == CardDataSourceType.PERSONAL_DETAILS ? URLUtil.addParam(url, "query_user_id", targetId) : URLUtil.addParam(url, "itemId", targetId);
        url = CommonParamsFacade.addCommonParams(url);


        RequestBuilder builder = null;
        // Only the home biu tab sends a JSON body naming item ids to filter; all other types use a
        // plain GET with no body.
        if (sourceType == CardDataSourceType.HOME_TAB_BIU) {
            HttpRequest.HttpRequestBuilder httpRequestBuilder =
                    new HttpRequest.HttpRequestBuilder(HttpClient2.with(AppGlobals.getContext()));
            httpRequestBuilder.body = buildFilterJson();
            builder = httpRequestBuilder.setContentType("application/json");
        } else {
            builder = new GetRequest.Builder(HttpClient2.with(AppGlobals.getContext()));
        }

        // One retry, a 45000 ms (45 s) connect timeout and caching enabled; refKeyValues are added
        // as extra query parameters on top of those already in url.
        BaseRequest request = builder.setUrl(url).setRetryCount(1).setConnectTimeout(45000)
                .enableCache()
                .addQueryParams(refKeyValues)
                .build();

        Either<Failure, CardListResult> either = null;
        Logger.debug("CardDataSource", "loadData, url:" + url);
        try {
            // executeSync waits for the response on the calling thread, so loadData returns only
            // after the request finishes or fails.
            ResultHolder resultHolder = request.executeSync();
            if (200 == resultHolder.code) {
                List<CardEntity> list = null;
                JSONObject json = JsonUtils.parseJsonObject((String) resultHolder.data);
                String data = json.optString("data");
                String recoId = json.optString("recoId");
                // The data field is a JSON string parsed again; when that parse gives null, list
                // stays null and the call still succeeds with a null list.
                JSONObject dataJson = JsonUtils.parseJsonObject(data);
                if (dataJson != null) {
                    String items = dataJson.optString("items");
                    list = cardParser.convertJson(CardDataType.REMOTE, items);
                }

                if (!CollectionUtil.isCollectionEmpty(list)) {
                    // The top-level recoId is copied onto every parsed card so each keeps the id
                    // of the response it came from.
                    for (CardEntity entity : list) {
                        entity.setRecoId(recoId);
                    }
                }

                String metaStr = json.optString("meta");
                Meta meta = JsonUtils.fromJson(metaStr, Meta.class);
                // More pages exist only when meta.option.type equals 1; a missing meta, a missing
                // option or any other type means the last page.
                boolean hasMore = meta != null && meta.option != null && meta.option.type == 1;


                CardListResult cardListResult = new CardListResult(list, hasMore);
                either = Either.ofRight(cardListResult);
            } else {
                // Any status other than 200 becomes a ServerFailure carrying the server's code and
                // message.
                either = Either.ofLeft(new ServerFailure(resultHolder.code, resultHolder.message));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Exceptions from the request or from parsing are turned into a ClientFailure with the
            // exception message instead of propagating.
            either = Either.ofLeft(new ClientFailure(ex.getMessage()));
        }
        return either;
    }

    /**
     * Builds a body of the form {"filters": ids} from the ids the interact play manager joins; a
     * null or empty id string is sent as "", and if the JSON can't be built the body is an empty
     * string.
     */
    private static String buildFilterJson() {
        String ids = InteractPlayManager.getInstance().joinItemIds();

        if (StringUtil.isEmpty(ids)) {
            ids = "";
        }

        String filterJson = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("filters", ids);
            filterJson = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return filterJson;
    }

    /**
     * Fields are public so JsonUtils.fromJson can fill them from the meta string; only option.type
     * is read.
     */
    public static class Meta implements INoneProguard {
        public Option option;

        public static final class Option {
            public int type;
        }
    }
}
