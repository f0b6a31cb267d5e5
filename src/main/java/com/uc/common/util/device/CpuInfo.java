package com.uc.common.util.device;

import java.io.File;
import java.util.regex.Pattern;

public final class CpuInfo {
    private static int coreCount;

    public CpuInfo() {
        super();
    }

    /**
     * The larger of the cpuN entries under /sys/devices/system/cpu (offline cores included) and
     * the processors the runtime reports; at least 1. Computed once.
     */
    public static int getCoreCount() {
        if(CpuInfo.coreCount > 0) {
            return CpuInfo.coreCount;
        }
        int count = Runtime.getRuntime().availableProcessors();
        try {
            String[] names = new File("/sys/devices/system/cpu/").list();
            if(names != null) {
                Pattern pattern = Pattern.compile("cpu[0-9]+");
                int sysCount = 0;
                for(String name : names) {
                    if(pattern.matcher(name).matches()) {
                        ++sysCount;
                    }
                }
                count = Math.max(count, sysCount);
            }
        }
        catch(Throwable ignored) {
        }
        CpuInfo.coreCount = Math.max(count, 1);
        return CpuInfo.coreCount;
    }
}
