/*
 * Lazily builds a single holder of key/value properties read once from a bundled asset file, which
 * BuildInfo queries through getProperty. If no application context is set yet, or the asset is
 * missing or unreadable, the properties stay empty and every lookup returns null.
 */
package com.elrinix.biubiu.base;

import android.content.Context;

import com.elrinix.common.util.io.IoUtils;
import com.elrinix.xlib.log.Logger;

import java.io.InputStream;
import java.util.Properties;

/**
 * @ClassName: ConfigLoader
 */
public class ConfigLoader {
    private static final String TAG = ConfigLoader.class.getSimpleName();

    public static ConfigLoader instance = null;

    private Properties properties = null;

    private Context context;

    /**
     * Runs only on the first getInstance, so AppGlobals.setContext should come before it; a loader
     * built earlier keeps its empty properties for good.
     */
    private ConfigLoader() {
        properties = new Properties();
        InputStream is = null;
        context = AppGlobals.getContext();
        if (context != null) {
            try {
                is = context.getAssets().open("UCNewsApp/config.ini");
                if (is != null) {
                    properties.load(is);
                }
            } catch (Exception e) {
                Logger.error(TAG, "load UCNewsApp/config.ini fail, using default properties");
            } finally {
                IoUtils.close(is);
            }
        }
    }

    public static ConfigLoader getInstance() {
        if (instance == null) {
            synchronized (ConfigLoader.class) {
                instance = new ConfigLoader();
            }
        }
        return instance;
    }


    public final String getProperty(String key) {
        return properties.getProperty(key);
    }

}
