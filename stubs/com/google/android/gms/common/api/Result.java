/*
 * Stand-in for Google Play services (play-services-basement 16, sign-in service client; not
 * rebuilt here): the result of an API call.
 */
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
