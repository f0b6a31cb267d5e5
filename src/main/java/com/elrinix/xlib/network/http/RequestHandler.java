package com.elrinix.xlib.network.http;

/**
 * Per-client request handler slot; each request keeps the one of the client that built it.
 */
public final class RequestHandler {
}
