/*
 * Shows the callback's welcome view on a screen that swallows every touch and the Home, Back and
 * Menu keys while dexes load. It ends in one of three ways. An exit broadcast kills the process. A
 * low-space dialog schedules finish eight seconds after it is dismissed. A fallback finish fires
 * after twenty seconds in every case.
 */
package com.alibaba.android.multidex;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class LoadDexesActivity extends Activity {
	/**
	 * Unregisters itself, finishes the screen, then kills the current process; an unregister
	 * failure is only logged, so the kill still happens.
	 */
	final class ExitBroadcastReceiver extends BroadcastReceiver {

		public ExitBroadcastReceiver() {
		}

		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.UCMobile.multidex.exit")) {
				if (exitReceiver != null)
					try {
						unregisterReceiver(exitReceiver);
					} catch (Exception e) {
						e.printStackTrace();
					}
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}
	}

	/**
	 * Static and bound to the main looper, so runnables posted here still run after the activity
	 * has finished.
	 */
	static Handler mainHandler = new Handler(Looper.getMainLooper());
	private BroadcastReceiver exitReceiver;

	public LoadDexesActivity() {
		exitReceiver = null;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_MENU:
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		exitReceiver = new ExitBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.UCMobile.multidex.exit");
		registerReceiver(exitReceiver, intentFilter);
		setContentView(MultiDexManager.callback.getWelcomeView(this));
		mainHandler.post(new Runnable() {

			public final void run() {
				// getFreeSpaceMb returns -1 when the storage statistics fail, which counts as too
				// little space here.
				if (MultiDexManager.getFreeSpaceMb() < MultiDexManager.callback.getMinRomSizeWhenRelease())
					MultiDexManager.callback.showNoROMSpaceDialog(LoadDexesActivity.this).setOnDismissListener(
							new android.content.DialogInterface.OnDismissListener() {

								public final void onDismiss(DialogInterface dialog) {
									Runnable runnable = new Runnable() {
										public final void run() {
											finish();
										}
									};
									mainHandler.postDelayed(runnable, 8000L);
								}
							});
			}
		});
		// Closes the welcome screen after 20 seconds even if no exit broadcast has arrived.
		mainHandler.postDelayed(new Runnable() {
			public final void run() {
				finish();
			}
		}, 20000L);
	}

	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
}
