/*
 * Empty final class with no members, so it offers nothing to call.
 */
package com.elrinix.biubiu.attribution;

public final class AttributionHelper {
}
