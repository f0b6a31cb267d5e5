/*
 * Runs in one of two modes chosen by intent extras. With show_no_space_dialog it bumps the stored
 * space-check count and shows the callback's no-space dialog, and dismissing that dialog kills the
 * process. With check_no_space it finishes at once. Three seconds later it relaunches itself in
 * dialog mode if this app's task is on top, or kills the process otherwise.
 */
package com.alibaba.android.multidex;

import android.app.ActivityManager;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

public class LoadDexesDialogActivity extends Activity {

	/**
	 * Holds the application context so the delayed runnable can still start an activity after this
	 * one has finished.
	 */
	static Context appContext;
	private static Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean checkNoSpace;
	boolean showNoSpaceDialog;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = getApplication();
		checkNoSpace = getIntent().getBooleanExtra("check_no_space", false);
		showNoSpaceDialog = getIntent().getBooleanExtra("show_no_space_dialog", false);
		if (showNoSpaceDialog)
			mainHandler.post(new Runnable() {
				public final void run() {
					// getAndIncrementSpaceCheckCount returns the count before incrementing it.
					// installDexWithLock stores -1 when an install fails while space is low, so a
					// negative value marks that case.
					if (MultiDexManager.getAndIncrementSpaceCheckCount(LoadDexesDialogActivity.this, false) < 0
							|| MultiDexManager.getFreeSpaceMb() < (long) MultiDexManager.callback
									.getMinRomSizeWhenRelease() || showNoSpaceDialog) {
						MultiDexManager.getAndIncrementSpaceCheckCount(LoadDexesDialogActivity.this, true);
						(MultiDexManager.callback.showNoROMSpaceDialog(LoadDexesDialogActivity.this))
								.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {

									public final void onDismiss(DialogInterface dialog) {
										if (showNoSpaceDialog)
											android.os.Process.killProcess(android.os.Process.myPid());
									}
								});
					}
				}
			});
		else if (checkNoSpace) {
			// Finishes first; the relaunch below is started from the stored application context
			// rather than from this activity.
			finish();
			mainHandler.postDelayed(new Runnable() {
				public final void run() {
					Context context = appContext;
					boolean foreground = false;
					List list;
					Intent intent;
					// Only reopen the dialog if this app is still in the foreground
					list = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
					// getRunningTasks(1) yields at most the top task; an empty list leaves
					// foreground false, which leads to the process being killed.
					if (!list.isEmpty())
						if (((ActivityManager.RunningTaskInfo) list.get(0)).topActivity.getPackageName().equals(
								context.getPackageName()))
							foreground = true;
					Log.wtf("", (new StringBuilder("isForground ")).append(foreground).toString());
					if (foreground) {
						intent = new Intent(appContext, LoadDexesDialogActivity.class);
						// Required when starting an activity from a non-activity context.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("show_no_space_dialog", true);
						appContext.startActivity(intent);
					} else {
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}
			}, 3000L);
		}
	}
}
