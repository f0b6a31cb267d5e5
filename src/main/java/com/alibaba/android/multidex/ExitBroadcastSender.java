/*
 * Sends the exit broadcast at most once per raised flag: run clears MultiDexManager.exitPending
 * before broadcasting, so later runs do nothing until the flag is set again.
 */
package com.alibaba.android.multidex;

import android.content.Context;
import android.content.Intent;

public final class ExitBroadcastSender implements Runnable {

	final Context context;

	public ExitBroadcastSender(Context context) {
		this.context = context;
	}

	public final void run() {
		if (MultiDexManager.exitPending) {
			MultiDexManager.exitPending = false;
			Intent intent = new Intent();
			intent.setAction("com.UCMobile.multidex.exit");
			context.sendBroadcast(intent);
		}
	}
}
