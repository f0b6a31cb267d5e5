/*
 * Runtime assertions that do nothing unless the public enabled flag is true. Every check ends in
 * die, which passes the message to an installed IAssert handler if one exists. Otherwise it logs
 * the message and the current stack trace at error level and kills the current process.
 */
package com.elrinix.common.util.other;

import android.os.Looper;
import android.util.Log;

import com.elrinix.common.util.text.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public final class AssertUtil
{

    /**
     * False by default, which turns every check into a no-op.
     */
    public static boolean enabled;

    /**
     * While this is null, a failed check logs the failure and ends the process instead of calling
     * back.
     */
    private static IAssert assertHandler;

    public interface IAssert
    {
        void assertDie(String msg);
    }

    public static final void check(boolean valid, Object message)
    {
        if (!valid)
        {
            // A null message reaches die as null and is turned into an empty string there.
            if (message != null)
            {
                die(message.toString());
            } else
            {
                die(null);
            }
        }
    }

    public static void checkNotNull(Object obj, String errorMsg)
    {
        check(obj != null, errorMsg);
    }

    public static void assertTrue(boolean valid, String message)
    {
        check(valid, message);
    }

    public static void fail(String msg)
    {
        check(false, msg);
    }

    public static void assertNotOnMainThread() {
        // Fails with no message when called on the thread whose looper is the main looper.
        check(!isOnMainThread(), null);
    }

    public static boolean isOnMainThread() {
        return android.os.Looper.getMainLooper() == android.os.Looper.myLooper();
    }

    public static boolean isMainThread() {
        return isOnMainThread();
    }

    public static void checkNotEmpty(String text)
    {
        check(StringUtil.isNotEmpty(text), null);
    }

    private static void die(String msg)
    {
        if (enabled)
        {
            if (msg == null)
            {
                msg = "";
            }

            if (assertHandler != null)
            {
                assertHandler.assertDie(msg);
            } else
            {
                // The prefix records the message length; for example, "abc" gives msglen = 3.
                msg = "com.elrinix.common.util.other.UCAssert: msglen = " + msg.length() + ", Caused by:" + msg;

                StackTraceElement[] elements = Thread.currentThread().getStackTrace();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                PrintStream pw = new PrintStream(baos);

                pw.println(msg);
                Log.println(Log.ERROR, "gzm_DEBUG_UCAssert", "\n");
                // Each message line gets its own log call, then each stack frame gets one, with
                // the whole block framed by blank entries.
                for (String line : msg.split("\n"))
                {
                    Log.println(Log.ERROR, "gzm_DEBUG_UCAssert", line);
                }
                for (int i = 0; i < elements.length; ++i)
                {
                    Log.println(Log.ERROR, "gzm_DEBUG_UCAssert", "\tat " + elements[i].toString());
                }
                Log.println(Log.ERROR, "gzm_DEBUG_UCAssert", "\n");
                pw.close();

                int pid = android.os.Process.myPid();
                android.os.Process.killProcess(pid);
            }
        }
    }
}
