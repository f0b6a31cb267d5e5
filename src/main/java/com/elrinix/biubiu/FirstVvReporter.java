/*
 * Sends the "102" click event with sequence_vv=1 only on the first reportOnce call in the process;
 * the static flag turns every later call into a no-op.
 */
package com.elrinix.biubiu;

import com.elrinix.biubiu.base.stat.StatReporter;

import java.util.HashMap;

public final class FirstVvReporter {
    private static boolean reported = false;

    public static void reportOnce(String spm) {
        if (!reported) {
            HashMap<String, String> extra = new HashMap<>();
            extra.put("sequence_vv", "1");
            StatReporter.reportWithSpmClick("102", spm, null, extra);
            reported = true;
        }
    }
}
