package com.elrinix.biubiu.media.video.utils;

import java.io.IOException;

import okhttp3.Call;

/**
 * Http请求帮助类(数据回调)
 */

public final class HttpReqHelper {

    // 数据回调
    public interface DataCallBack {

        /**
         * On failure it gets the Call and the IOException. On success it gets only a String.
         */
        void requestFailure(Call call, IOException e);

        void requestSuccess(String result);
    }

}
