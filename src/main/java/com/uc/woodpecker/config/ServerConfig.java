package com.uc.woodpecker.config;

/**
 * Woodpecker 服务端地址
 */
public final class ServerConfig {

    /**
     * 更新配置地址，带查询串，调用方会再追加 "&ver="
     */
    public static String getConfigUrl() {
        return "https://reports.example/woodpecker/config?platform=android";
    }
}
