/*
 * Notified with the drawer's new state each time it changes.
 */
package com.elrinix.biubiu.features.homepage;

public interface IDrawerListener {
    void onDrawerStateChange(boolean open);
}
