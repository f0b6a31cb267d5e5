/*
 * Supplies the parse strategy: every call returns a new RocketVideoSourceParseStrategy, whatever
 * the request holds.
 */
package com.elrinix.biubiu.base.video;

import com.elrinix.biubiu.base.video.strategy.parse.IVideoSourceParseStrategy;
import com.elrinix.biubiu.base.video.strategy.parse.IVideoSourceParserProvider;

/**
 * 清晰度解析策略提供者
 */
public final class VideoSourceParserProvider implements IVideoSourceParserProvider {
    @Override
    public IVideoSourceParseStrategy get(VideoSourceRequest request) {
        return new RocketVideoSourceParseStrategy();
    }
}
