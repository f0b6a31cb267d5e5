package com.uc.woodpecker.update;

final class UpdateManager$2 implements Runnable {

    final UpdateManager manager;
    final UpdateInfo info;

    UpdateManager$2(UpdateManager uManager, UpdateInfo uInfo) {
        this.manager = uManager;
        this.info = uInfo;
    }

    public final void run() {
        // listener must be set through setListener before this runs, or this throws
        // NullPointerException.
        UpdateManager.listener.onUpdate(this.info);
    }
}
