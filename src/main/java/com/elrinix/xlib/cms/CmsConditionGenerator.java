/*
 * Produces a map of string conditions; every ConfigBuilder starts with a default one.
 */
package com.elrinix.xlib.cms;

import java.util.Map;

public interface CmsConditionGenerator {
    Map<String, String> generate();
}
