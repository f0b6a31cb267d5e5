/*
 * Formats log calls and passes them on to registered output strategies. t stores a tag in a
 * ThreadLocal, so the tag reaches the next level call on the same thread without being passed
 * along, and log removes it after reading, making each tag good for a single message. The level
 * methods turn their argument into text with ObjectFormatter, while json and xml pretty-print
 * their input and log it at debug level. log then appends any stack trace, replaces empty text
 * with a placeholder, and offers the message to each strategy, in the order they were added, whose
 * isLoggable accepts it.
 */
package com.elrinix.xlib.log.printer;

import android.text.TextUtils;
import android.util.Log;

import com.elrinix.xlib.log.core.ILogOutputStrategy;
import com.elrinix.xlib.log.core.IPrinter;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LogPrinter implements IPrinter {
    /**
     * Per-thread storage keeps one thread's tag from being picked up by a message logged on
     * another thread.
     */
    private final ThreadLocal<String> tag     = new ThreadLocal<>();
    private final List<ILogOutputStrategy>      strategies = new ArrayList<>();

    @Override
    public final IPrinter t(String tag) {
        // A null tag keeps any unused earlier tag: t("A") followed by t(null).d(x) logs x under
        // "A".
        if (tag != null) {
            this.tag.set(tag);
        }
        return this;
    }

    @Override
    public final void d(Object object) {
        d(object, null);
    }

    @Override
    public final void d(Object object, Throwable throwable) {
        log(Log.DEBUG, ObjectFormatter.format(object), throwable);
    }

    @Override
    public final void e(Object object) {
        e(object, null);
    }

    @Override
    public final void e(Object object, Throwable throwable) {
        log(Log.ERROR, ObjectFormatter.format(object), throwable);
    }

    @Override
    public final void w(Object object) {
        w(object, null);
    }

    @Override
    public final void w(Object object, Throwable throwable) {
        log(Log.WARN, ObjectFormatter.format(object), throwable);
    }

    @Override
    public final void i(Object object) {
        i(object, null);
    }

    @Override
    public final void i(Object object, Throwable throwable) {
        log(Log.INFO, ObjectFormatter.format(object), throwable);
    }

    @Override
    public final void v(Object object) {
        v(object, null);
    }

    @Override
    public final void v(Object object, Throwable throwable) {
        log(Log.VERBOSE, ObjectFormatter.format(object), throwable);
    }

    @Override
    public final void json(String json) {
        if (TextUtils.isEmpty(json)) {
            d("Empty/Null json content");
            return;
        }
        try {
            json = json.trim();
            // Input is trimmed before the check, so leading spaces are allowed; toString(2)
            // indents nesting by two spaces, and input starting with anything other than { or [ is
            // logged as "Invalid Json" at error level.
            if (json.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(json);
                d(jsonObject.toString(2));
                return;
            }
            if (json.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(json);
                d(jsonArray.toString(2));
                return;
            }
            e("Invalid Json");
        } catch (JSONException e) {
            e("Invalid Json");
        }
    }

    @Override
    public final void xml(String xml) {
        if (TextUtils.isEmpty(xml)) {
            d("Empty/Null xml content");
            return;
        }
        try {
            StreamSource source = new StreamSource(new StringReader(xml));
            StreamResult result = new StreamResult(new StringWriter());
            TransformerFactory factory = TransformerFactory.newInstance();
            try {
                // keep the parser from fetching external DTDs and stylesheets
                factory.setAttribute("http://javax.xml.XMLConstants/property/accessExternalDTD", "");
                factory.setAttribute("http://javax.xml.XMLConstants/property/accessExternalStylesheet", "");
            } catch (IllegalArgumentException ignored) {
                // attributes not supported by this implementation
            }
            Transformer transformer = factory.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // This Apache output property sets the indent width to two spaces; transformers that
            // do not know it ignore it.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            transformer.transform(source, result);
            String xmlString = result.getWriter().toString();
            // Inserts a newline after the first '>', which is normally the end of the XML
            // declaration, so "<?xml ...?><a>" becomes "<?xml ...?>\n<a>".
            xmlString = xmlString.replaceFirst(">", ">\n");
            d(xmlString);
        } catch (TransformerException e) {
            // Only TransformerException is caught here; other runtime exceptions from the
            // transformer propagate to the caller.
            e("Invalid xml");
        }
    }

    @Override
    public final void addStrategy(ILogOutputStrategy strategy) {
        // Duplicates are allowed: a strategy added twice prints each message twice, and
        // clearLogStrategy removes only one occurrence.
        strategies.add(strategy);
    }

    @Override
    public final void clearAllLogStrategy() {
        strategies.clear();
    }

    @Override
    public final void clearLogStrategy(ILogOutputStrategy strategy) {
        strategies.remove(strategy);
    }


    /**
     * Synchronized so that messages from different threads reach the strategies one whole message
     * at a time.
     */
    private synchronized void log(int level, String message, Throwable throwable) {
        String tag = this.tag.get();
        if (tag != null) {
            // Clearing the tag means a later call without t logs with a null tag, which
            // LogcatStrategy replaces with its default tag.
            this.tag.remove();
        }
        // For example, message "boom" with an exception becomes "boom : " followed by the stack
        // trace.
        if (throwable != null && message != null) {
            message += " : " + Log.getStackTraceString(throwable);
        }
        // ObjectFormatter returns the text "null" for a null argument, so this branch is reached
        // only when an object's toString returns null.
        if (throwable != null && message == null) {
            message = Log.getStackTraceString(throwable);
        }
        if (TextUtils.isEmpty(message)) {
            message = "Empty/NULL log message";
        }

        for (ILogOutputStrategy logOutputStrategy : strategies) {
            // Null entries in the list are skipped instead of throwing.
            if (logOutputStrategy != null && logOutputStrategy.isLoggable(level, tag, message)) {
                logOutputStrategy.log(level, tag, message);
            }
        }

    }

}
