/*
 * Pages a remote audio list over HTTP with OkHttp and publishes each outcome as a MusicListResult
 * on the results LiveData. loadMusics sends page, num and start as query parameters. The response
 * callback parses the JSON data array into MaterialEntity objects, advances the counters and posts
 * the result. The singleton's page and start counters are shared state that MusicListViewModel
 * resets before a refresh, and the refresh flag passed in is copied into every result so observers
 * can tell a reload from an appended page.
 */
package com.elrinix.biubiu.media.video.music;

import android.arch.lifecycle.MutableLiveData;

import com.alibaba.fastjson.JSON;
import com.elrinix.biubiu.media.video.bean.MaterialEntity;
import com.elrinix.common.util.text.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public final class MusicListFetcher {

    /**
     * The base query already carries parameters, so loadMusics appends its paging values with &.
     */
    private static final String MUSIC_LIST_URL = "https://music-api.example/api/v1/audioList?ucid=&asdk=24&entry=app&iflow_login=0&sver=beta&service_ticket=&ma=Op231O3dNP0pMkDB9g9IxIC8FhhLHmqz2kyjmmNaZGA4fQ%3D%3D&at1=A&at6=B&lang=english&adid=Op3z5%2B6yTW%2BQ985q1gRldNBJccEP2WXVFRG56TqiNKNqBkeJYr8d2OR5ZYt4lrYSg3k%3D&entry2=&set_lang=english&at4=B&bl=HONOR&isp=Op3zlrgzfACfsKI3LRqwk%2FMR&appname=YOUR_APP_NAME&app=YOUR_APP_ID&at3=A&at2=B&entry1=desk&uc_param_str=dnvebichfrmintcpwidsudsvnwpflameefmtdi&ct_lang=english&at5=B&ver=2.0.5.1062&dn=&ve=2.0.5.1062&bi=352&ch=&fr=android&mi=KNT-AL20&nt=2&pc=Op3YZAi6qx6ki9WI7vH33%2Fq2&wi=&ut=Op23Qv0WvBkWgosoQz7fBy3sOt7jTPPLC2JJr2vUv9l5Tg%3D%3D&ud=&sv=beta&nw=WIFI&pf=178&la=en-us&me=Op3%2FAH42rYD1SlGotk6IkRlW&efhi=uvYLvlhZ4xiremi5uY0E%2FQ2OGdOPBndc92hdhOgjm9JAU32%2BEorpSZ1fo6osbyB8k8p%2F7%2BU7kLj8kjD8NCdHoA%3DA&mt=nkkLY2fkaDZSFa3cZIWsJCV2G1chyVmH&di=ea020db66eefc79a";

    static final class Instance {
        public static MusicListFetcher instance = new MusicListFetcher();
    }

    /**
     * page counts requests that got a non-empty body. start is the 1-based offset of the next item
     * and moves by pageSize only after a successful parse: 1, 16, 31 with a pageSize of 15.
     */
    int page;
    int pageSize = 15;
    int start = 1;

    MutableLiveData<MusicListResult> results = new MutableLiveData<MusicListResult
            >() {
        @Override
        protected void onActive() {
            super.onActive();
        }

        @Override
        protected void onInactive() {
            super.onInactive();
        }
    };

    private MusicListFetcher() {
    }

    final void loadMusics(final boolean refresh) {
        OkHttpClient client = new OkHttpClient();
        // Keeps the offset 1-based even if a caller set it to 0 or less.
        if (start <= 0) {
            start = 1;
        }
        Request request = new Request.Builder().method("GET", null)
                .url(MUSIC_LIST_URL + "&page=" + page + "&num=" + pageSize + "&start=" + start).build();
        // enqueue runs the request on OkHttp's background threads, so both callbacks use postValue
        // rather than setValue.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                final MusicListResult result = new MusicListResult();
                result.refresh = refresh;
                result.success = false;
                result.errorMessage = e.getMessage();
                // musics stays null on a network failure.
                results.postValue(result);
            }

            @Override
            public void onResponse(Call call, Response httpResponse) throws IOException {
                String response = null;
                if (httpResponse != null)
                    response = httpResponse.body().string();
                final MusicListResult result = new MusicListResult();
                List<MaterialEntity> updateList = new ArrayList<>();
                result.refresh = refresh;
                if (StringUtil.isEmpty(response)) {
                    result.errorMessage = "null response";
                    result.success = false;
                } else {

                    try {
                        JSONObject responseJson = new JSONObject(response);
                        // Only the data field is read. A missing field or a malformed array lands
                        // in the catch, which gives an empty list and success false.
                        updateList = JSON.parseArray(responseJson.getString("data"),
                                MaterialEntity.class);
                        result.success = true;
                        if (start <= 0) {
                            start = 1;
                        }
                        start += pageSize;
                    } catch (JSONException | com.alibaba.fastjson.JSONException e1) {
                        e1.printStackTrace();
                        result.errorMessage = "error response";
                        result.success = false;
                    }
                    // page advances after any non-empty body, parsed or not, while start moves
                    // only on success.
                    page++;
                    result.musics = updateList;
                }
                results.postValue(result);
            }
        });
    }
}
