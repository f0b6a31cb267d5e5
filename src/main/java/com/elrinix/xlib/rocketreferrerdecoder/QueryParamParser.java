/*
 * Extracts one parameter value from a URL or a bare query string.
 */
package com.elrinix.xlib.rocketreferrerdecoder;

final class QueryParamParser {
  static String getQueryParam(String url, String param) {
    if (null == url) {
      return null;
    }

    // Without a '?', indexOf gives -1, so the whole string is scanned as the query.
    String query = url.substring(url.indexOf('?') + 1);

    String[] pairs = query.split("&");

    String[] keyValue;

    for (String element : pairs) {
      keyValue = element.split("=");
      // Pairs like "a=b=c" or "a=" are skipped; the first key that matches, ignoring case, wins.
      if (keyValue.length == 2) {
        if (param.equalsIgnoreCase(keyValue[0])) {
          return keyValue[1];
        }
      }
    }
    return null;
  }
}
