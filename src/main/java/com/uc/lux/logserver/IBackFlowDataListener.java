/*
 * Receives a loaded batch of stored log entries, or a failure message.
 */
package com.uc.lux.logserver;

import java.util.List;

public interface IBackFlowDataListener {

    public void onSuccess(List<LogEntry> list);

    public void onFail(String str);

}
