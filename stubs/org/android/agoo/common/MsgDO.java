/*
 * Stand-in for the Taobao agoo push SDK (org.android.agoo, not served): a message record (MsgDO)
 * with its id, extra data, source and status ("8" clicked, "9" dismissed).
 */
package org.android.agoo.common;

public class MsgDO {
    public String messageId;
    public String extData;
    public String messageSource;
    public String msgStatus;
}
