/*
 * Grades the device as low end from the CPU count and memory figures supplied by RuntimeUtils.
 */
package com.elrinix.biubiu.base.performance;

import com.elrinix.biubiu.base.util.RuntimeUtils;

/**
 * a class to define device level by hardware configuration.
 * devices with fewer than 4 cpus, or with maxMemory <= 96MB and availableMemory < 256MB,
 * are classified as low end.
 */
public final class DeviceLevel {
    /**
     * to determine whether the current device is a low end device
     * @return true if the device is low end, otherwise false
     */
    public static boolean isLowEnd(){
        int cpuNumber = RuntimeUtils.getCpuCount();
        long maxMemory = RuntimeUtils.getMaxMemory();
        long availableMemory = RuntimeUtils.getAvailableMemory();

        // The limits are compared as 96,000,000 and 256,000,000. For example, 8 CPUs with
        // maxMemory 64,000,000 and 200,000,000 available counts as low end. With maxMemory
        // 128,000,000 it does not.
        if (cpuNumber < 4 || (maxMemory <= 96 * 1000 * 1000 && availableMemory < 256 * 1000 * 1000)){
            return true;
        }
        return false;
    }
}
