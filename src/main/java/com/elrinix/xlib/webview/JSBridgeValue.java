/*
 * Constants shared by the bridge: status codes are sent as numbers and message types as ordinals.
 */
package com.elrinix.xlib.webview;

public final class JSBridgeValue {
    public enum StatusCode {
        OK(200),
        NOT_FOUND(404),
        REQUEST_TIMEOUT(408),
        INTERNAL_ERROR(500),
        NO_IN_WEBVIEW(501);

        public int code;

        StatusCode(int c) {
            this.code = c;
        }
    }

    public enum ShareType {
        ALL("all"),
        FACEBOOK("Facebook"),
        WHATSAPP("Whatsapp"),
        INSTAGRAM("Instagram");

        private String value;

        ShareType(String value) {
            this.value = value;
        }
    }

    /**
     * The ordinals are sent to the page (ACK is 0 through RESPONSE at 3), so reordering these
     * values changes what the page receives.
     */
    public enum MsgType {
        ACK,
        PUSH,
        REQUEST,
        RESPONSE
    }
}
