/*
 * Stand-in for the Taobao ACCS push SDK (com.taobao.accs, not served): the connection settings of
 * one ACCS client, made with the Builder.
 */
package com.taobao.accs;

public class AccsClientConfig {

    final String appKey;
    final String appSecret;
    final String tag;
    final int configEnv;
    final boolean keepAlive;
    final boolean disableChannel;
    final String inappHost;
    final int inappPubKey;
    final String channelHost;
    final int channelPubKey;

    private AccsClientConfig(Builder builder) {
        appKey = builder.appKey;
        appSecret = builder.appSecret;
        tag = builder.tag;
        configEnv = builder.configEnv;
        keepAlive = builder.keepAlive;
        disableChannel = builder.disableChannel;
        inappHost = builder.inappHost;
        inappPubKey = builder.inappPubKey;
        channelHost = builder.channelHost;
        channelPubKey = builder.channelPubKey;
    }

    public static class Builder {
        private String appKey;
        private String appSecret;
        private String tag;
        private int configEnv;
        private boolean keepAlive;
        private boolean disableChannel;
        private String inappHost;
        private int inappPubKey;
        private String channelHost;
        private int channelPubKey;

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setAppSecret(String appSecret) {
            this.appSecret = appSecret;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setConfigEnv(int configEnv) {
            this.configEnv = configEnv;
            return this;
        }

        public Builder setKeepAlive(boolean keepAlive) {
            this.keepAlive = keepAlive;
            return this;
        }

        public Builder setDisableChannel(boolean disableChannel) {
            this.disableChannel = disableChannel;
            return this;
        }

        public Builder setInappHost(String inappHost) {
            this.inappHost = inappHost;
            return this;
        }

        public Builder setInappPubKey(int inappPubKey) {
            this.inappPubKey = inappPubKey;
            return this;
        }

        public Builder setChannelHost(String channelHost) {
            this.channelHost = channelHost;
            return this;
        }

        public Builder setChannelPubKey(int channelPubKey) {
            this.channelPubKey = channelPubKey;
            return this;
        }

        /**
         * An app key is required, as in the SDK.
         */
        public AccsClientConfig build() throws AccsException {
            if (appKey == null || appKey.length() == 0) {
                throw new AccsException("appkey null");
            }
            return new AccsClientConfig(this);
        }
    }
}
