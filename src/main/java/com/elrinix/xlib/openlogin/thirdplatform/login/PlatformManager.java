/*
 * Keeps one process-wide manager that routes a platform id and command id to a login processor,
 * caching only the most recently used processor. A processor for another platform is built from
 * the PlatformList entry whose type equals the requested id, and it replaces the cached one.
 */
package com.elrinix.xlib.openlogin.thirdplatform.login;

import android.content.Context;

import com.elrinix.xlib.openlogin.interf.ICommandCallBack;
import com.elrinix.xlib.openlogin.interf.INeedInfo;
import com.elrinix.xlib.openlogin.thirdplatform.config.PlatformInfo;
import com.elrinix.xlib.openlogin.thirdplatform.config.PlatformList;

import java.util.Iterator;

public final class PlatformManager {
    /**
     * Singleton instance. Later getInstance calls replace needInfo, but a processor already
     * created keeps the needInfo it was built with.
     */
    private static PlatformManager instance;
    private INeedInfo needInfo;
    public BaseCommandProcessor platform;
    private PlatformList platformList;

    private PlatformManager(INeedInfo iNeedInfo) {
        this.needInfo = iNeedInfo;
    }

    public static PlatformManager getInstance(INeedInfo iNeedInfo) {
        if (instance == null) {
            instance = new PlatformManager(iNeedInfo);
        } else {
            instance.needInfo = iNeedInfo;
        }
        return instance;
    }

    /**
     * Returns the processor's result, or null when context is null, no entry has that type, or no
     * processor is made. Example: platformId 1 with nothing cached finds the Google entry, creates
     * and caches a GoogleLoginPlatform, and passes cmdId to it.
     */
    public final Object dispatchCommand(Context context, int platformId, int cmdId, ICommandCallBack callback) {
        BaseCommandProcessor baseCommandProcessor = null;
        if (context != null) {
            // Reuse needs getPlatformId() to equal platformId. Switching between platforms drops
            // the old processor and builds a new one each time.
            if (this.platform != null && this.platform.getPlatformId() == platformId) {
                baseCommandProcessor = this.platform;
            } else {
                if (this.platformList == null) {
                    this.platformList = new PlatformList();
                }
                PlatformInfo platform = null;
                if (this.platformList.platforms != null) {
                    Iterator<PlatformInfo> it = this.platformList.platforms.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        PlatformInfo next = it.next();
                        // The requested platform id is compared with each entry's type, and the
                        // first match is used.
                        if (next.type == platformId) {
                            platform = next;
                            break;
                        }
                    }
                }
                if (platform != null) {
                    // A new processor is created only when the matching entry has enabled false,
                    // as the built-in entries have. For an entry with enabled true, no processor
                    // is used.
                    if (!platform.enabled) {
                        this.platform = PlatformFactory.create(platform, context, this.needInfo);
                        baseCommandProcessor = this.platform;
                    }
                }
            }
        }
        if (baseCommandProcessor != null) {
            // extra is passed as null, so a command that needs an extra value, like the Google
            // processor's 20, does not take its branch here.
            return baseCommandProcessor.processCommand(context, cmdId, null, callback);
        }
        return null;
    }
}
