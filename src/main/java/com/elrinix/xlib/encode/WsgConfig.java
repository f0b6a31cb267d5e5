package com.elrinix.xlib.encode;

/**
 * Security guard settings: appKey / appSecret are the ids (numeric, short-sized) of the static
 * keys used for {@link WsgEncodeManager.Type#Internal} / {@link WsgEncodeManager.Type#External};
 * sceneId is the auth code of the security image holding them.
 */
public final class WsgConfig {
    public String sceneId;
    public String appKey;
    public String appSecret;
}
