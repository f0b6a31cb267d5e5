package com.elrinix.xlib.rocketreferrerdecoder;

final class QueryParamParser {
  static String getQueryParam(String url, String param) {
    if (null == url) {
      return null;
    }

    String query = url.substring(url.indexOf('?') + 1);

    String[] split1 = query.split("&");

    String[] split2;

    for (String element : split1) {
      split2 = element.split("=");
      if (split2.length == 2) {
        if (param.equalsIgnoreCase(split2[0])) {
          return split2[1];
        }
      }
    }
    return null;
  }
}
