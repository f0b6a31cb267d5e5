/*
 * Writes log messages to Android logcat, cutting long messages into pieces of at most 4000 bytes
 * and printing each non-empty line with its own Log.println call. Whether anything prints depends
 * only on the enabled flag given to the constructor.
 */
package com.elrinix.xlib.log.printer;

import android.text.TextUtils;
import android.util.Log;

import com.elrinix.xlib.log.core.ILogOutputStrategy;

public final class LogcatStrategy implements ILogOutputStrategy {

    private int methodCount;
    private int methodOffset;
    private boolean enabled;

    public LogcatStrategy(Config config, boolean enabled) {
        this.methodCount = config.methodCount;
        this.methodOffset = config.methodOffset;
        this.enabled = enabled;
    }


    public static Config newConfig() {
        return new Config();
    }

    @Override
    public final boolean isLoggable(int level, String tag, String message) {
        return enabled;
    }

    @Override
    public final void log(int priority, String tag, String message) {
        // Example: a 9000-byte message is printed as pieces starting at bytes 0, 4000 and 8000, of
        // sizes 4000, 4000 and 1000.
        byte[] bytes = message.getBytes();
        int length = bytes.length;
        if (length <= Config.CHUNK_SIZE) {
            printChunk(priority, tag, message);
            return;
        }
        for (int i = 0; i < length; i += Config.CHUNK_SIZE) {
            int count = Math.min(length - i, Config.CHUNK_SIZE);
            //create a new String with system's default charset (which is UTF-8 for Android)
            printChunk(priority, tag, new String(bytes, i, count));
        }
    }

    private static void printChunk(int priority, String tag, String chunk) {
        // Blank lines are dropped, and a null tag is replaced with DEFAULT_LOGCAT_TAG.
        String[] lines = chunk.split(System.getProperty("line.separator"));
        for (String line : lines) {
            if (!TextUtils.isEmpty(line)) {
                if (tag == null) {
                    tag = Config.DEFAULT_LOGCAT_TAG;
                }
                Log.println(priority, tag, line);
            }
        }
    }

    public static final class Config {

        /** Max bytes passed to a single logcat call. */
        private static final int CHUNK_SIZE              = 4000;

        public int methodCount = 2;
        public int methodOffset = 1;

        /** Tag used when a log has none. */
        public static final String DEFAULT_LOGCAT_TAG      = "NO_TAG";

        /**
         * The private constructor leaves newConfig as the only way for outside code to create a
         * Config.
         */
        private Config() {
        }


    }
}
