/*
 * Plain mutable holder for one share destination: numeric id, lookup key, display label, icon
 * resource, and the app package and activity to target.
 */
package com.elrinix.biubiu.base.share.target;

public final class ShareTarget {

    public int id;
    public String key;
    public String label;

    public int iconResId;

    public String packageName;
    public String activityName;

    public ShareTarget() {
    }
}
