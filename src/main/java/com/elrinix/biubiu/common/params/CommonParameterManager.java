/*
 * Resolves request parameters by key through a process-wide singleton that the joiner and the
 * typed delegate getters both read. Lookup tries four sources in order and stops at the first
 * non-null value: an optional external provider, fixed keys in the switch, device-derived values,
 * then the map cache. Only null moves on to the next source, so an empty string from an earlier
 * step ends the search. For example, a logged-out user_id yields "" from the switch, and the
 * device lookup and cache are never consulted.
 */
package com.elrinix.biubiu.common.params;

import static com.elrinix.biubiu.common.params.ICommonParameterDelegate.*;

import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.base.BuildInfo;
import com.elrinix.biubiu.base.UuidHelper;
import com.elrinix.biubiu.base.login.AccountManager;
import com.elrinix.biubiu.base.utdid.UtdidHelper;
import com.elrinix.biubiu.base.util.ReferrerPrefs;
import com.elrinix.common.util.codec.Base64Wrapper;
import com.elrinix.common.util.device.DeviceCodes;
import com.elrinix.common.util.device.DeviceInfo;
import com.elrinix.common.util.device.DisplayUtil;
import com.elrinix.common.util.net.NetworkUtil;
import com.elrinix.common.util.net.URLUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public final class CommonParameterManager {

    /**
     * When set, this provider's non-null answers override every built-in value for the same key.
     */
    private IExternalCommonParams externalParams;
    /**
     * Consulted last, only for keys that no earlier source resolved.
     */
    private android.support.v4.util.ArrayMap<String, String> paramCache = new android.support.v4.util.ArrayMap<>();

    public interface IExternalCommonParams {
        String getParam(String key);
    }

    public static final class SingletonHolder {
        private static final CommonParameterManager INSTANCE = new CommonParameterManager();

        public static CommonParameterManager getInstance() {
            return INSTANCE;
        }
    }

    /**
     * The switch matches keys case-sensitively, while the device lookup that follows ignores case.
     * So "LA" misses the switch and still resolves to the locale language.
     */
    public String resolveParam(String key) {
        String value = null;

        value = externalParams != null ? externalParams.getParam(key) : null;
        // If the external provider is absent or returns null and the key is null, the switch on a
        // null String throws NullPointerException.
        if (value == null) {
            // start resolving param
            switch (key) {
                case APPPARAM_KEY_ENTRY: {
                    value = AppGlobals.getEntry();

                    break;
                }

                case APPPARAM_KEY_APP: {
                    value = "rockets_app";

                    break;
                }

                case APPPARAM_KEY_SESSION_ID: {
                    value = UuidHelper.getUuid();

                    break;
                }

                case APPPARAM_KEY_SET_LANG: {
                    value = "english";
                    break;
                }

                case APPPARAM_KEY_SFR: {
                    value = "";

                    break;
                }

                case PARAM_KEY_UC_PARAM_STR: {
                    value = "bibmbtchcpcudidneifrgijblalimininwntospfpiprpvsissstvewisvutdsna";

                    break;
                }

                case APPPARAM_KEY_USER_ID: {
                    value = AccountManager.getInstance().getAccountId();

                    // Falls back to empty rather than null, so the key is still emitted and the
                    // later fallbacks are skipped.
                    if (value == null) {
                        value = "";
                    }

                    break;
                }

                case APPPARAM_SERVICE_TICKET: {
                    String ticket = AccountManager.getInstance().getServerTicket();

                    // A present ticket is Base64-encoded before use. A missing one becomes empty,
                    // which ends the lookup.
                    value = ticket != null ? Base64Wrapper.encode(ticket) : "";

                    break;
                }

                case UCPARAM_KEY_VER: {
                    value = "1.14.0.39";

                    break;
                }

                case UCPARAM_KEY_SVER: {
                    value = BuildInfo.getVersionName();

                    break;
                }

                case UCPARAM_KEY_BID: {
                    value = BuildInfo.getBusinessId();

                    break;
                }

                case UCPARAM_KEY_BMODE: {
                    value = BuildInfo.getBuildMode();

                    break;
                }

                case UCPARAM_KEY_BT: {
                    value = BuildInfo.getBuildType();

                    break;
                }

                case UCPARAM_KEY_CHANNEL: {
                    // The referrer lookup is given the context and the build channel, and its
                    // result is URL-encoded. A null result from encoding becomes empty.
                    String ch = ReferrerPrefs.getReferrer(AppGlobals.getContext(),
                            BuildInfo.getChannel());
                    value = URLUtil.encode(ch);

                    if (value == null) {
                        value = "";
                    }

                    break;
                }

                case UCPARAM_KEY_CP: {
                    value = DeviceCodes.getCpParam(AppGlobals.getContext());

                    break;
                }

                case UCPARAM_KEY_DN: {
                    value = "";

                    break;
                }

                case UCPARAM_KEY_FRAME: {
                    value = "android";

                    break;
                }

                case UCPARAM_KEY_NA: {
                    value = DeviceCodes.getNaParam(AppGlobals.getContext());

                    break;
                }

                case UCPARAM_KEY_PF: {
                    value = "320";

                    break;
                }

                case UCPARAM_KEY_UTDID: {
                    value = UtdidHelper.getEncryptedUtdid(AppGlobals.getContext());

                    break;
                }

                // Keys not listed here stay null and fall through to the device lookup and then
                // the cache.
                default: {
                    value = null;

                    break;
                }
            }

        }

        // Also reached when a switch case produced null, for example when the entry value is null.
        if (value == null) {
            value = resolveDeviceInfoParam(key);
        }

        // The final fallback. A key that no source knows returns null.
        if (value == null) {
            value = paramCache.get(key);
        }

        return value;
    }

    /**
     * Matches device keys case-insensitively and returns null for an empty or null key or an
     * unknown key. The "ma" key resolves to the MAC address.
     */
    private String resolveDeviceInfoParam(String key) {
        String value = null;

        if (!TextUtils.isEmpty(key)) {
            // Each branch reads the device state at the moment of the call. Nothing is stored, so
            // repeated calls can return different values, for example after a network change.
            if (ICommonParameterDelegate.PARAM_KEY_ME.equalsIgnoreCase(key)) {
                value = DeviceInfo.getDeviceId();
            } else if (ICommonParameterDelegate.PARAM_KEY_MS.equalsIgnoreCase(key)) {
                value = DeviceInfo.getSubscriberId();
            } else if (ICommonParameterDelegate.PARAM_KEY_MI.equalsIgnoreCase(key)) {
                //product name
                value = urlEncode(Build.MODEL, "UTF-8");
            } else if (ICommonParameterDelegate.PARAM_KEY_OS.equalsIgnoreCase(key)) {
                //android build version
                value = Build.VERSION.SDK;
            } else if (ICommonParameterDelegate.PARAM_KEY_LA.equalsIgnoreCase(key)) {
                //la
                // locale  language
                value = Locale.getDefault().getLanguage();
            } else if (ICommonParameterDelegate.PARAM_KEY_SS.equalsIgnoreCase(key)) {
                //ss
                //screen size
                value = DisplayUtil.getScreenWidth() + "x" + DisplayUtil.getScreenHeight();
            } else if (ICommonParameterDelegate.PARAM_KEY_NT.equalsIgnoreCase(key)) {
                //network type
                value = String.valueOf(NetworkUtil.getNetworkType());
            } else if (ICommonParameterDelegate.PARAM_KEY_NW.equalsIgnoreCase(key)) {
                value = NetworkUtil.getNetworkTypeName();
            } else if (ICommonParameterDelegate.PARAM_KEY_DI.equalsIgnoreCase(key)) {
                value = DeviceInfo.getAndroidId();
            } else if (ICommonParameterDelegate.PARAM_KEY_ISP.equalsIgnoreCase(key)) {
                //运营商 operator
                value = NetworkUtil.getIspName();
            } else if (ICommonParameterDelegate.PARAM_KEY_SDK.equalsIgnoreCase(key)) {
                value = DeviceInfo.getMacAddress();
            }
        }

        return value;
    }

    /**
     * Returns null if the encoding name is not supported, which sends the model lookup on to the
     * cache. UTF-8 is always supported on the Java platform, so the model name is normally
     * encoded.
     */
    @Nullable
    private static String urlEncode(String s, String enc) {
        String encoded = null;
        try {
            encoded = URLEncoder.encode(s, enc);
        } catch (UnsupportedEncodingException e) {
            e.getMessage();
        }
        return encoded;
    }

    private CommonParameterManager() {

    }
}
