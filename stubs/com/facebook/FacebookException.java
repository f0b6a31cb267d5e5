/*
 * Stand-in for the Facebook Android SDK 4.38 (facebook-core): the SDK's runtime exception.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
