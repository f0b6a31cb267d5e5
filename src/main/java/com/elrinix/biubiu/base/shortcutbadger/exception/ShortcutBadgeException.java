package com.elrinix.biubiu.base.shortcutbadger.exception;

/**
 * Thrown when the badge count cannot be set on the current launcher.
 */
public class ShortcutBadgeException extends Exception {

    public ShortcutBadgeException(String message) {
        super(message);
    }

    public ShortcutBadgeException(String message, Exception cause) {
        super(message, cause);
    }
}
