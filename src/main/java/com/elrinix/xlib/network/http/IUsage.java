package com.elrinix.xlib.network.http;

import java.util.Map;

/**
 * Receives one metrics map per event (HTTP call, DNS lookup).
 */
public interface IUsage {
    void log(Map<String, String> values);
}
