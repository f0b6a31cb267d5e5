/*
 * Static front end over one shared LogPrinter: each call first sets the tag for the current thread
 * with t and then logs at the matching level. Output reaches only the strategies registered
 * through addStrategy, so nothing is printed until at least one has been added.
 */
package com.elrinix.xlib.log;

import com.elrinix.xlib.log.printer.LogPrinter;
import com.elrinix.xlib.log.core.ILogOutputStrategy;
import com.elrinix.xlib.log.core.IPrinter;

public final class Logger {

    private static IPrinter printer = new LogPrinter();

    /**
     * add one customise strategy
     *
     * @param strategy
     */
    public static void addStrategy(ILogOutputStrategy strategy) {
        printer.addStrategy(strategy);
    }

    public static void debug(String tag, Object message) {
        printer.t(tag).d(message);
    }

    public static void info(String tag, Object message) {
        printer.t(tag).i(message);
    }

    public static void warn(String tag, Object message) {
        printer.t(tag).w(message);
    }

    public static void error(String tag, Object message) {
        printer.t(tag).e(message);
    }

    public static void error(String tag, Object message, Throwable throwable) {
        printer.t(tag).e(message, throwable);
    }

}
