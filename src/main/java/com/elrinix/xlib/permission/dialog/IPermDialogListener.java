package com.elrinix.xlib.permission.dialog;

/**
 * Given to a permission dialog; the dialog reports each user action through it.
 */
public interface IPermDialogListener {

    void onEventDispatch(DialogEvent event);

    enum DialogEvent {
        MAIN_BTN_CLICK, EXIT_BTN_CLICK, BACK_KEY_PRESS, NEVER_ASK_BTN_CLICK
    }
}
