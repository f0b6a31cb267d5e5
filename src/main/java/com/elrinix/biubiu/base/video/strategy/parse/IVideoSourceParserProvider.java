/*
 * Picks the parse strategy for a request; VideoSourceParseManager reports an error when this
 * returns null.
 */
package com.elrinix.biubiu.base.video.strategy.parse;

import com.elrinix.biubiu.base.video.VideoSourceRequest;

/**
 * 根据请求返回合适的解析策略
 */
public interface IVideoSourceParserProvider {
    IVideoSourceParseStrategy get(VideoSourceRequest videoSourceRequest);
}
