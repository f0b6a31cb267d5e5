/*
 * Builds a query-string fragment of &key=value pairs, resolving each field through the shared
 * parameter manager.
 */
package com.elrinix.biubiu.common.params;

import java.util.List;

public final class CommonParamJoiner {
    public static String buildQueryString(List<String> requiredFields) {
        StringBuilder spliceBuilder = new StringBuilder();
        for (String field : requiredFields) {
            // A field that has already been appended is skipped, so duplicates appear once. For
            // example, [ve, fr, ve] gives &ve=…&fr=android. Null values become empty, and an empty
            // list gives "".
            if (
                //query in builder if not exists append
            spliceBuilder.indexOf("&" + field + "=")
                    < 0) {
                final String value = CommonParameterManager.SingletonHolder
                        .getInstance()
                        .resolveParam(field);

                spliceBuilder.append(new StringBuilder("&").append(field)
                        .append("=").append(value == null ? "" : value).toString());
            }
        }
        return spliceBuilder.toString();
    }
}
