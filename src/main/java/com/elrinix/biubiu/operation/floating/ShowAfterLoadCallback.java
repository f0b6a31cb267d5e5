/*
 * Runs after LoadOperationAction and shows the bubble only if a screen is attached and the loaded
 * operation passes shouldShow; errors are ignored.
 */
package com.elrinix.biubiu.operation.floating;

import com.elrinix.sigma.base.asytool.SimpleObserver;

final class ShowAfterLoadCallback extends SimpleObserver {
    final FloatingOperation floatingOperation;

    ShowAfterLoadCallback(FloatingOperation floatingOperation) {
        this.floatingOperation = floatingOperation;
    }

    @Override
    public final void onError(Throwable th) {
    }

    @Override
    public final void onResult(Object obj) {
        if (this.floatingOperation.active && this.floatingOperation.shouldShow()) {
            // showBubble returns at once on a null anchor, covering a released or collected view.
            this.floatingOperation.showBubble(this.floatingOperation.anchorRef != null ? this.floatingOperation.anchorRef.get() : null);
        }
    }
}
