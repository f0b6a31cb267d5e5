/*
 * Runs the locked dex install, passing whether the check file exists, then deletes that file so
 * its presence forces a reinstall only once.
 */
package com.alibaba.android.multidex;

import android.content.Context;

import java.io.File;

public final class ReinstallRunnable implements Runnable {

	final Context context;

	public ReinstallRunnable(Context context) {
		this.context = context;
	}

	public final void run() {
		MultiDexManager.installDexWithLock(context, MultiDexManager.hasCheckFile(context));
		File dataFile;
		dataFile = new File((new StringBuilder()).append(context.getApplicationInfo().dataDir)
				.append(File.separatorChar).append("multidex_check.mc").toString());
		if (dataFile.exists())
			try {
				dataFile.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
}
