/*
 * Stand-in for the Taobao agoo push SDK (org.android.agoo, not served), under the scrambled name
 * the app uses: a message record (MsgDO in the SDK) with a = message id, b = extra data,
 * e = source, l = status ("8" clicked, "9" dismissed).
 */
package org.android.agoo.common;

public class b {
    public String a;
    public String b;
    public String e;
    public String l;
}
