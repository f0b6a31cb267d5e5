package com.elrinix.xlib.log.core;

/**
 * A printer that formats messages and hands them to its output strategies.
 */
public interface IPrinter {

    IPrinter t(String tag);

    void d(Object object);

    void d(Object object, Throwable throwable);

    void e(Object object);

    void e(Object object, Throwable throwable);

    void w(Object object);

    void w(Object object, Throwable throwable);

    void i(Object object);

    void i(Object object, Throwable throwable);

    void v(Object object);

    void v(Object object, Throwable throwable);

    void json(String json);

    void xml(String xml);

    void addStrategy(ILogOutputStrategy strategy);

    void clearAllLogStrategy();

    void clearLogStrategy(ILogOutputStrategy strategy);
}
