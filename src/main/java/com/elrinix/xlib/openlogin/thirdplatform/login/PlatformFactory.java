/*
 * Maps a PlatformInfo type to a new command processor: 0 gives a FacebookCommandProcessor, 1 a
 * GoogleLoginPlatform, and any other type null. Each call builds a fresh processor, which for
 * Google means a fresh, connecting GoogleApiClient.
 */
package com.elrinix.xlib.openlogin.thirdplatform.login;

import android.content.Context;

import com.elrinix.xlib.openlogin.interf.INeedInfo;
import com.elrinix.xlib.openlogin.thirdplatform.config.PlatformInfo;

public final class PlatformFactory {
    public static BaseCommandProcessor create(PlatformInfo info, Context context, INeedInfo needInfo) {
        BaseCommandProcessor baseCommandProcessor = null;
        if (info.type == 0) {
            baseCommandProcessor = new FacebookCommandProcessor(info, context, needInfo);
        }
        return info.type == 1 ? new GoogleLoginPlatform(info, context, needInfo) : baseCommandProcessor;
    }
}
