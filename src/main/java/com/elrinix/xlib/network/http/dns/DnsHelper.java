/*
 * Declares an empty final class with no members.
 */
package com.elrinix.xlib.network.http.dns;

public final class DnsHelper {
}
