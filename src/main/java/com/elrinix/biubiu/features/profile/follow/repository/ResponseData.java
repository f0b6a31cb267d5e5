package com.elrinix.biubiu.features.profile.follow.repository;

import com.elrinix.biubiu.features.profile.follow.service.ResponseBean;
import com.elrinix.biubiu.request.core.BaseResponseBean;

import java.util.List;

/**
 * One page of a follower or following list.
 */
public class ResponseData extends BaseResponseBean {
    public List<ResponseBean> data;

    public List<ResponseBean> getData() {
        return data;
    }
}
