/*
 * Contract for float windows: show, update, and dismiss per activity or everywhere.
 */
package com.elrinix.biubiu.floatwindow.base;

import android.app.Activity;

public interface IFloatWindow {
    void dismiss(Activity activity);

    void dismissAll();

    void show(Activity activity);

    void update(Object obj);
}
