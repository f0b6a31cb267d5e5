package com.uc.lux.logserver;

import java.util.Map;

/**
 * Settings and services the log server backflow needs from the app.
 */
public interface ILuxLogserverConfig {
    /**
     * delay between two upload rounds, in milliseconds
     */
    long getAutoUploadPeriod();

    boolean isMainProcess();

    boolean isNetworkConnect();

    /**
     * upload url for the logs of one "ac" type
     */
    String getLogUrl(String type, Map<String, String> extraParams);

    ILogUploader getIUploader();
}
