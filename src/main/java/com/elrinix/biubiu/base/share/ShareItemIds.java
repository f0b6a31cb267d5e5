/*
 * Target names that getShareItems walks, in display order.
 */
package com.elrinix.biubiu.base.share;

public final class ShareItemIds {
    public static final String[] IDS = new String[] {"Whatsapp", "Instagram", "Facebook", "Twitter", "CopyLink", "More"};
}
