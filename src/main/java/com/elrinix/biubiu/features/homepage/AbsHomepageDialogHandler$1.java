package com.elrinix.biubiu.features.homepage;

import android.os.Handler;
import android.os.Message;

/**
 * Handles message 1. showAllowed turns false only when showDialog really showed a dialog, so a
 * failed attempt can be retried later.
 */
final class AbsHomepageDialogHandler$1 extends Handler {
    final AbsHomepageDialogHandler owner;

    AbsHomepageDialogHandler$1(AbsHomepageDialogHandler arg2) {
        super();
        this.owner = arg2;
    }

    @Override
    public void handleMessage(Message msg) {
        switch(msg.what) {
            case 1: {
                // Flags and canShow are checked first; showDialog is last because it creates and
                // shows the dialog.
                if ((((AbsHomepageDialogHandler)this.owner).enabled) && (((AbsHomepageDialogHandler)this.owner).showAllowed) && (this.owner.bitmap != null) && (this.owner.canShow()) && (AbsHomepageDialogHandler.showDialog(this.owner))) {
                    this.owner.showAllowed = false;
                }

                break;
            }
            default: {
                break;
            }
        }
    }
}
