/*
 * Plain mutable holder for one banner's identifiers, display text, link and image address.
 */
package com.elrinix.biubiu.features.homepage.banner;

public final class BannerItem {
    public int itemId;
    public String title;
    public String jumpUrl;
    public String materialId;
    public String imageUrl;
}
