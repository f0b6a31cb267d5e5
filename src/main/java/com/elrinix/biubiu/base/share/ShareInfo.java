package com.elrinix.biubiu.base.share;

import com.elrinix.biubiu.base.share.target.ShareTarget;
import com.elrinix.biubiu.base.share.target.ShareTargetFactory;

/**
 * The share targets as the panels and ShareController see them.
 */
public final class ShareInfo {

    /**
     * One share target: panel id (100 to 110), name (the ShareController entry), the app to send
     * to, the label and the icon.
     */
    public static final class ShareItemInfo {
        public int id;
        public String name;
        public String packageName;
        public String className;
        public String title;
        public int iconResId;
    }

    /**
     * Builds the item of a target name from ShareTargetFactory's table.
     */
    public static final class ShareInfoProvider {

        /**
         * Returns null for a name ShareTargetFactory does not know; names are case-sensitive.
         */
        public static ShareItemInfo getItemInfo(String name) {
            ShareTarget target = ShareTargetFactory.getShareTarget(name);
            if (target == null) {
                return null;
            }
            ShareItemInfo info = new ShareItemInfo();
            info.id = target.id;
            info.name = target.key;
            info.packageName = target.packageName;
            info.className = target.activityName;
            info.title = target.label;
            info.iconResId = target.iconResId;
            return info;
        }
    }
}
