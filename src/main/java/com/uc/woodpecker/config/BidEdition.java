package com.uc.woodpecker.config;

/**
 * Woodpecker 的版本：决定使用哪个上传器以及反馈页面显示哪些字段
 */
public final class BidEdition {

    public enum EditionInfo {
        AONE_EDITION, COMMUNITY_EDITION, FEEDBACK_EDITION
    }

    private static EditionInfo edition = EditionInfo.FEEDBACK_EDITION;

    public static void setEdition(EditionInfo editionInfo) {
        if (editionInfo != null) {
            edition = editionInfo;
        }
    }

    public static EditionInfo getEdition() {
        return edition;
    }
}
