/*
 * Coordinates installing the app's secondary dexes across processes, together with the handling of
 * low storage around it. installDexWithLock holds an exclusive file lock in the data dir and
 * decides whether to force a reinstall from a stored ID and a marker file. It then calls
 * DexInstaller, and on failure asks the callback to free ROM and retries. State shared between
 * processes lives in the multidex_info preferences and in marker files in the data dir. The static
 * callback must be assigned before any method that uses it runs, since it is dereferenced without
 * a null check.
 */
package com.alibaba.android.multidex;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.alibaba.android.newsharedpreferences.SharedPreferencesManager;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.List;

public final class MultiDexManager {
	/**
	 * Host-supplied hooks: the ID that keys reinstalls, the welcome and no-space UI, the release
	 * threshold compared against getFreeSpaceMb, and ROM release.
	 */
	public static interface MultiDexCallback {
		public abstract String getID(Context context);

		public abstract View getWelcomeView(Context context);

		public abstract int getMinRomSizeWhenRelease();

		public abstract int getMinRomSizeWhenShowNoSpaceTips();

		public abstract Dialog showNoROMSpaceDialog(Context context);

		public abstract void releaseROM(boolean releaseAll);

		public abstract boolean shouldInstallDex();

		public abstract void onFirstOrReplaceInstall();
	}

	public static class ArtVmChecker {
		public static final boolean hasArt;
		private static final String tag = ArtVmChecker.class.getSimpleName();

		/**
		 * True only for a whole-string match of major.minor with an optional patch, where the
		 * version is above 2.0. For example, 2.1.0 parses to 2 and 1, giving true, while 2.0 and
		 * 1.6.0 give false. Null or non-matching input gives false.
		 */
		private static boolean isArtVm(String vmVersion) {
			boolean hasArt = false;
			if (vmVersion != null) {
				java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("(\\d+)\\.(\\d+)(\\.\\d+)?").matcher(
						vmVersion);
				if (matcher.matches())
					try {
						int vmMajorVersion = Integer.parseInt(matcher.group(1));
						int vmMinorVersion = Integer.parseInt(matcher.group(2));
						if (vmMajorVersion > 2 || vmMajorVersion == 2 && vmMinorVersion > 0)
							hasArt = true;
						else
							hasArt = false;
					} catch (NumberFormatException e) {
						hasArt = false;
					}
			}
			StringBuilder builder = new StringBuilder();
			builder.append("VM with version ").append(vmVersion);
			if (hasArt)
				vmVersion = " has ART support";
			else
				vmVersion = " does not have ART support";
			builder.append(vmVersion);
			Log.i(tag, builder.toString());
			return hasArt;
		}

		static {
			hasArt = isArtVm(System.getProperty("java.vm.version"));
		}

		private ArtVmChecker() {
		}
	}

	public static MultiDexCallback callback;
	/**
	 * Consumed by ExitBroadcastSender, which clears it before sending the exit broadcast, so each
	 * raise yields one broadcast.
	 */
	public static boolean exitPending;

	/**
	 * A reinstall is forced when the stored checkString differs from the callback ID or when the
	 * check file exists. Errors in the main path are logged by the outer catch rather than thrown.
	 */
	public static void installDexWithLock(Context context, boolean hasCheckFile) {
		FileChannel lockChannel;
		FileLock fileLock;
		RandomAccessFile lockAccess;
		boolean needReinstall;
		lockChannel = null;
		fileLock = null;
		lockAccess = null;
		// The file lock serializes dex installation between processes
		try {
			File lockFile;
			lockFile = new File(context.getApplicationInfo().dataDir, "Dex.lock");
			if (!lockFile.exists())
				lockFile.createNewFile();
			lockAccess = new RandomAccessFile(lockFile, "rw");
			lockChannel = lockAccess.getChannel();
			// lock() blocks until no other process holds this lock, so a second process waits for
			// the first install to complete.
			fileLock = lockChannel.lock();
			try {
				// checkAndUpdateCheckString is the left operand, so it always runs and stores the
				// new ID even when the check file alone forces the reinstall.
				if (!checkAndUpdateCheckString(context) && !hasCheckFile)
					needReinstall = false;
				else
					needReinstall = true;
				if (needReinstall) {
					// A forced reinstall resets the space-check count to 0. If free space is below
					// the release threshold, it also asks the callback for a partial ROM release
					// before installing.
					setSpaceCheckCount(context, 0);
					if (getFreeSpaceMb() < (long) callback.getMinRomSizeWhenRelease()) {
						Log.wtf("", "multidex release rom false");
						callback.releaseROM(false);
					}
				}
				DexInstaller.install(context, needReinstall);
			} catch (Throwable t) {
				t.printStackTrace();
				// On failure with low space, the count is set to -1, which
				// LoadDexesDialogActivity's negative-count check picks up. The callback then
				// releases all it can before a forced retry.
				if (getFreeSpaceMb() < (long) callback.getMinRomSizeWhenRelease()) {
					Log.wtf("", "multidex release rom true");
					setSpaceCheckCount(context, -1);
					callback.releaseROM(true);
				}
				Log.wtf("MultiDex", "reinstall beacause of catch some exceptions!");
				try {
					DexInstaller.install(context, true);
				} catch (Throwable e) {
					e.printStackTrace();
					if (getFreeSpaceMb() < (long) callback.getMinRomSizeWhenRelease()) {
						String packageName = context.getPackageName();
						String processName = getProcessName(context, android.os.Process.myPid());
						// If the retry also fails while space is low, any process other than the
						// ':dexwelcome' one is killed; a null process name skips the kill.
						if (processName != null && !processName.equals((new StringBuilder()).append(packageName)
								.append(":dexwelcome").toString())) {
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					}
				}
			}
			String checkSeq = SharedPreferencesManager.getSharedPreferences(context, "multidex_info").getString(
					"check_seq", "");
			// After installing, the check_seq stored in multidex_info must equal the current ID;
			// otherwise a forced install runs once more, and a failure there is only logged.
			if (!callback.getID(context).equals(checkSeq)) {
				Log.wtf("MultiDex", "reinstall beacause of check seq failed!");
				DexInstaller.install(context, true);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			// Releases the lock before closing the channel and the file; failures while closing
			// are logged only.
			if (fileLock != null)
				try {
					fileLock.release();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			if (lockChannel != null)
				closeQuietly(lockChannel);
			if (lockAccess != null)
				closeQuietly(lockAccess);
		}
	}

	/**
	 * Returns true and commits the new ID only when it differs from the stored value, so a second
	 * call with the same ID returns false.
	 */
	public static boolean checkAndUpdateCheckString(Context context) {
		boolean needReinstall = false;
		SharedPreferences preferences = SharedPreferencesManager.getSharedPreferences(context, "multidex_info");
		String checkString = preferences.getString("checkString", "");
		String checkID = callback.getID(context);
		if (checkString == null || !checkString.equals(checkID)) {
			needReinstall = true;
			android.content.SharedPreferences.Editor editor = preferences.edit();
			editor.putString("checkString", checkID);
			editor.commit();
		}
		return needReinstall;
	}

	/**
	 * Looks the pid up among running app processes, then falls back to /proc/<pid>/cmdline, then
	 * to the application's process name or package name. The default is "unknown", so the
	 * fallbacks are reached only when the matching entry's name is null or empty.
	 */
	public static String getProcessName(Context context, int pid) {
		List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
		String processName = "unknown";
		if (runningAppProcesses != null) {
			for (int i = 0; i < runningAppProcesses.size(); i++) {
				ActivityManager.RunningAppProcessInfo info = runningAppProcesses.get(i);
				if (info != null && info.pid == pid) {
					processName = info.processName;
					break;
				}
			}
		}
		// Fall back to the process command line
		if (TextUtils.isEmpty(processName)) {
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + pid + "/cmdline"),
						"iso-8859-1"));
				processName = reader.readLine();
			} catch (Throwable t) {
			} finally {
				try {
					reader.close();
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}
		if (TextUtils.isEmpty(processName)) {
			ApplicationInfo applicationInfo = context.getApplicationInfo();
			if (applicationInfo != null) {
				if (TextUtils.isEmpty(applicationInfo.processName)) {
					processName = context.getPackageName();
				} else
					processName = applicationInfo.processName;
			}
		}
		return processName;
	}

	/**
	 * Its presence alone forces a reinstall in installDexWithLock; ReinstallRunnable deletes it
	 * afterwards.
	 */
	public static boolean hasCheckFile(Context context) {
		File checkFile;
		checkFile = new File((new StringBuilder()).append(context.getApplicationInfo().dataDir)
				.append(File.separatorChar).append("multidex_check.mc").toString());
		return checkFile.exists();
	}

	/**
	 * True when the installed package's versionCode or lastUpdateTime differs from the pair
	 * stored in "multidex_info", i.e. on the first start after an install or an update. The new
	 * pair is stored and the installing flag is raised, so the main process waits for the
	 * welcome process to install the dexes.
	 */
	public static boolean isFirstOrReplaceInstall(Context context) {
		long versionCode;
		long lastUpdateTime;
		try {
			android.content.pm.PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
			lastUpdateTime = packageInfo.lastUpdateTime;
		} catch (Throwable t) {
			t.printStackTrace();
			return false;
		}
		SharedPreferences preferences = SharedPreferencesManager.getSharedPreferences(context, "multidex_info");
		if (preferences.getLong("version_code", -1L) == versionCode
				&& preferences.getLong("last_update_time", -1L) == lastUpdateTime)
			return false;
		android.content.SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("version_code", versionCode);
		editor.putLong("last_update_time", lastUpdateTime);
		editor.commit();
		setDexInstalling(context, true);
		return true;
	}

	/**
	 * The installing flag is a file in the data dir, so the main process sees what the
	 * dexwelcome process does.
	 */
	public static boolean isDexInstalling(Context context) {
		return new File(context.getApplicationInfo().dataDir, "multidex_installing.flag").exists();
	}

	/**
	 * createNewFile does nothing when the flag already exists, and deleting a missing flag raises
	 * no error, so either call can be repeated.
	 */
	public static void setDexInstalling(Context context, boolean installing) {
		File flagFile = new File(context.getApplicationInfo().dataDir, "multidex_installing.flag");
		try {
			if (installing)
				flagFile.createNewFile();
			else
				flagFile.delete();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void closeQuietly(Closeable closeable) {
		try {
			closeable.close();
		} catch (IOException e) {
			Log.w("MultiDex", "Failed to close resource", e);
		}
	}

	/**
	 * Multiplies available blocks by block size and divides by 1 MiB: 25600 blocks of 4096 bytes
	 * give 104857600 bytes, so 100. Returns -1 if StatFs fails, which is below any non-negative
	 * threshold.
	 */
	public static long getFreeSpaceMb() {
		long freeSpace = -1L;
		try {
			StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
			freeSpace = ((long) stat.getAvailableBlocks() * (long) stat.getBlockSize()) / 0x100000L;
			Log.wtf("", new StringBuilder("free space ").append(freeSpace).append(" ").append(stat.getAvailableBlocks())
					.append(" ").append(stat.getBlockSize()).toString());
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
		return freeSpace;
	}

	/**
	 * Returns the stored count as it was before any increment; the default is 0.
	 */
	static int getAndIncrementSpaceCheckCount(Context context, boolean increaseCount) {
		SharedPreferences preferences = SharedPreferencesManager.getSharedPreferences(context, "multidex_info");
		int checkSpaceCount = preferences.getInt("check_space_count", 0);
		if (increaseCount) {
			android.content.SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("check_space_count", checkSpaceCount + 1);
			editor.commit();
		}
		return checkSpaceCount;
	}

	private static void setSpaceCheckCount(Context context, int checkSpaceCount) {
		android.content.SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferences(context,
				"multidex_info").edit();
		editor.putInt("check_space_count", checkSpaceCount);
		editor.commit();
	}

	/**
	 * Deletes children first because File.delete fails on a non-empty directory. The result
	 * reports only the top-level delete, and any thrown error gives false.
	 */
	public static boolean deleteRecursively(File file) {
		boolean deleteResult;
		String fileNames[];
		deleteResult = false;
		try {
			if (file.isDirectory()) {
				fileNames = file.list();
				if (fileNames != null) {
					for (int i = 0; i < fileNames.length; i++)
						deleteRecursively(new File(file, fileNames[i]));

				}
			}
			deleteResult = file.delete();
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
		return deleteResult;
	}
}
