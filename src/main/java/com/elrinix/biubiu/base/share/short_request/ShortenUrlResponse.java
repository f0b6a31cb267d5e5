package com.elrinix.biubiu.base.share.short_request;

/**
 * Response of shorten url
 */
public final class ShortenUrlResponse {

    public String longUrl;
    public String shortUrl;

    /**
     * Package-private; copied from the entry's success flag, false when absent.
     */
    boolean success;
}
