/*
 * Stand-in for the UC crash SDK (com.uc.crashsdk, not served): the version the crash reports carry.
 */
package com.uc.crashsdk.export;

public class VersionInfo {
    public String mVersion;
    public String mSubVersion;
    public String mBuildId;
}
