/*
 * IOException carrying an HTTP status code for non-2xx responses; statusCode stays 0 when built
 * with no arguments or from another exception.
 */
package com.lanreza.rainbow.network;

import java.io.IOException;

public class RainbowHttpException extends IOException {
    public int statusCode;

    public RainbowHttpException() {
    }

    public RainbowHttpException(final Throwable cause) {
        super(cause.toString(), cause);
    }

    public RainbowHttpException(int statusCode,
                                String message) {
        super(message);
        this.statusCode = statusCode;
    }
}
