/*
 * Maps a share-type key to a freshly built ShareTarget, filling id, icon, key, label and, for
 * app-backed targets, the package to send to. Each call creates a new object, so a caller may
 * change its result without affecting others. Matching is an exact, case-sensitive string compare
 * run in branch order. An unknown or null key falls through every branch and yields null.
 */
package com.elrinix.biubiu.base.share.target;

import com.elrinix.biubiu.R;

public final class ShareTargetFactory {
    /**
     * A null type matches nothing, because each test calls equals on the literal rather than on
     * type.
     */
    public static ShareTarget getShareTarget(final String type) {
        ShareTarget shareTarget = null;

        // Facebook
        if ("Facebook".equals(type)) {
            shareTarget = new ShareTarget();
            shareTarget.id = 100;
            shareTarget.iconResId = R.drawable.share_facebook;
            shareTarget.key = "Facebook";
            shareTarget.label = "Facebook";
            shareTarget.packageName = "com.facebook.katana";
            // activityName is set in this branch alone; every other target leaves it null.
            shareTarget.activityName = "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias";
        }
        // Whatsapp
        else if ("Whatsapp".equals(type)) {
            shareTarget = new ShareTarget();
            shareTarget.id = 101;
            shareTarget.iconResId = R.drawable.share_whatsapp;
            shareTarget.key = "Whatsapp";
            shareTarget.label = "Whatsapp";
            shareTarget.packageName = "com.whatsapp";
        }
        // Twitter
        else if ("Twitter".equals(type)) {
            shareTarget = new ShareTarget();
            shareTarget.id = 102;
            shareTarget.iconResId = R.drawable.share_twitter;
            shareTarget.key = "Twitter";
            shareTarget.label = "Twitter";
            shareTarget.packageName = "com.twitter.android";
        }
        // Instagram
        else if ("Instagram".equals(type)) {
            shareTarget = new ShareTarget();
            // id numbers do not follow branch order: Instagram takes 109, above
            // UCNewsForward's 108.
            shareTarget.id = 109;
            shareTarget.iconResId = R.drawable.share_instagram;
            shareTarget.key = "Instagram";
            shareTarget.label = "Instagram";
            shareTarget.packageName = "com.instagram.android";
        }
        // Hike
        else if ("Hike".equals(type)) {
            shareTarget = new ShareTarget();
            shareTarget.id = 103;
            // Hike, Email, Line, BBM and UCNewsForward take iconResId from R.id; the
            // rest use a drawable.
            shareTarget.iconResId = R.id.iflow_hike;
            shareTarget.key = "Hike";
            shareTarget.label = "Hike";
            shareTarget.packageName = "com.bsb.hike";
        }
        // Email
        else if ("Email".equals(type)) {
            // This target, like the More, UCNewsForward and CopyLink entries, sets no packageName,
            // so it stays null.
            shareTarget = new ShareTarget();
            shareTarget.id = 104;
            shareTarget.iconResId = R.id.iflow_email;
            shareTarget.key = "Email";
            shareTarget.label = "Email";
        }
        // Line
        else if ("Line".equals(type)) {
            shareTarget = new ShareTarget();
            shareTarget.id = 105;
            shareTarget.iconResId = R.id.iflow_line;
            shareTarget.key = "Line";
            shareTarget.label = "Line";
            shareTarget.packageName = "jp.naver.line.android";
        }
        // BBM
        else if ("BBM".equals(type)) {
            shareTarget = new ShareTarget();
            shareTarget.id = 106;
            shareTarget.iconResId = R.id.iflow_bbm;
            shareTarget.key = "BBM";
            shareTarget.label = "BBM";
            shareTarget.packageName = "com.bbm";
        }
        // More
        else if ("More".equals(type)) {
            shareTarget = new ShareTarget();
            shareTarget.id = 107;
            shareTarget.iconResId = R.drawable.more_share;
            shareTarget.key = "More";
            shareTarget.label = "More";
        }
        // UCNewsForward
        else if ("UCNewsForward".equals(type)) {
            shareTarget = new ShareTarget();
            shareTarget.id = 108;
            shareTarget.iconResId = R.id.iflow_share_local;
            shareTarget.key = "UCNewsForward";
            // The only target whose label differs from its key.
            shareTarget.label = "Forward";
        }

        // CopyLink
        else if ("CopyLink".equals(type)) {
            shareTarget = new ShareTarget();
            // Across the eleven targets the ids cover 100 to 110 with no gaps or repeats.
            shareTarget.id = 110;
            shareTarget.iconResId = R.drawable.share_copy_link;
            shareTarget.key = "CopyLink";
            shareTarget.label = "CopyLink";
        }
        // Null here means the key matched no branch.
        return shareTarget;
    }
}
