/*
 * Mutable holder for two strings; both public fields are set only by the constructor, with no null
 * checks.
 */
package com.elrinix.biubiu.features.homepage.content.tab_biu;

public final class StringPair {

    public String first;
    public String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
