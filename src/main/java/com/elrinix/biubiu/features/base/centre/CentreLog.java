/*
 * Writes debug log lines that describe centre data. logList copies a list into an array and hands
 * it to logData, which adds formatDataList's bracketed rendering of each item's id and last sync
 * time to the prefix. The message then goes to Logger.debug under the given tag.
 */
package com.elrinix.biubiu.features.base.centre;

import com.elrinix.biubiu.features.base.centre.base.ICentreData;
import com.elrinix.xlib.log.Logger;

import java.util.List;

public final class CentreLog {

    public static void logList(String tag, String prefix, List<? extends ICentreData> dataList) {
        // A null list stays a null array, so logData logs only the prefix.
        ICentreData[] dataArray = null;
        if (dataList != null) {
            dataArray = new ICentreData[dataList.size()];
            dataList.toArray(dataArray);
        }
        logData(tag, prefix, dataArray);
    }

    public static void logData(String tag, String prefix, ICentreData... dataList) {
        String msg = prefix;
        // Only the first element is checked. An array whose first item is null logs the bare
        // prefix, while a later null prints as NULL, e.g. [{id:a, syncTime:5} ,NULL].
        if (dataList != null && dataList.length > 0 && dataList[0] != null) {
            msg = prefix + ", dataList:" + formatDataList(dataList);
        }
        Logger.debug(tag, msg);
    }

    private static String formatDataList(ICentreData... dataArray) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        boolean first = true;
        for (ICentreData data : dataArray) {
            if (first) {
                first = false;
            } else {
                sb.append(" ,");
            }
            if (data == null) {
                sb.append("NULL");
            } else {
                sb.append("{id:").append(data.getId())
                        .append(", syncTime:").append(data.getLastSyncTime())
                        .append("}");
            }
        }
        sb.append("]");
        return sb.toString();
    }
}
