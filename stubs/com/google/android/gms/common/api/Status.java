/*
 * Stand-in for Google Play services (play-services-basement 16): the status of an API call.
 * Codes as in CommonStatusCodes / GoogleSignInStatusCodes: 0 success, 12501 sign-in cancelled.
 */
package com.google.android.gms.common.api;

public final class Status implements Result {

    public static final Status RESULT_SUCCESS = new Status(0);

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode <= 0;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public Status getStatus() {
        return this;
    }
}
