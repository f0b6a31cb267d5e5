/*
 * Reporting contract that takes an action code plus any number of extras.
 */
package com.garbeto.media.facade.platform;

public interface IReportor {

    public static final String LF_REPORT_CODE = "garbeto_sdk";

    public void sendAction(String pActionCode, Object... pExtras);
}
