package com.alibaba.android.multidex;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.alibaba.android.newsharedpreferences.SharedPreferencesManager;

import dalvik.system.DexFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Extracts classes2.dex, classes3.dex, ... from the apk into the data dir, loads them and adds
 * them to the app's class loader. Callers hold the Dex.lock file lock.
 */
final class DexInstaller {

	private static final String DEX_DIR = "secondary-dexes";
	private static final String OPT_DIR = "secondary-dexes-opt";

	private DexInstaller() {
	}

	/**
	 * With force set, the extracted and optimized files are deleted and extracted again. On
	 * success the current ID is stored as check_seq and the installing flag is cleared.
	 */
	static void install(Context context, boolean force) throws Exception {
		ApplicationInfo applicationInfo = context.getApplicationInfo();
		File dexDir = new File(applicationInfo.dataDir, DEX_DIR);
		File optDir = new File(applicationInfo.dataDir, OPT_DIR);
		if (force) {
			MultiDexManager.deleteRecursively(dexDir);
			MultiDexManager.deleteRecursively(optDir);
		}
		if (!dexDir.isDirectory() && !dexDir.mkdirs())
			throw new IOException("cannot create " + dexDir);
		if (!optDir.isDirectory() && !optDir.mkdirs())
			throw new IOException("cannot create " + optDir);

		List<File> dexFiles = extract(new File(applicationInfo.sourceDir), dexDir);
		List<DexFile> loaded = new ArrayList<>();
		for (File dexFile : dexFiles) {
			File optFile = new File(optDir, dexFile.getName());
			loaded.add(DexFile.loadDex(dexFile.getPath(), optFile.getPath(), 0));
		}
		if (!loaded.isEmpty())
			MultiDexInstaller.install(context.getClassLoader(), loaded, optDir);
		Log.i("MultiDex", "installed " + loaded.size() + " secondary dexes, force=" + force);

		SharedPreferences.Editor editor = SharedPreferencesManager.getSharedPreferences(context, "multidex_info")
				.edit();
		editor.putString("check_seq", MultiDexManager.callback.getID(context));
		editor.commit();
		MultiDexManager.setDexInstalling(context, false);
	}

	/**
	 * A file already extracted with the entry's size is kept.
	 */
	private static List<File> extract(File apk, File dexDir) throws IOException {
		List<File> result = new ArrayList<>();
		ZipFile zipFile = new ZipFile(apk);
		try {
			for (int i = 2;; i++) {
				ZipEntry entry = zipFile.getEntry("classes" + i + ".dex");
				if (entry == null)
					break;
				File out = new File(dexDir, "classes" + i + ".dex");
				if (!out.isFile() || out.length() != entry.getSize()) {
					File tmp = new File(dexDir, out.getName() + ".tmp");
					InputStream in = zipFile.getInputStream(entry);
					FileOutputStream os = new FileOutputStream(tmp);
					try {
						byte[] buffer = new byte[16384];
						int n;
						while ((n = in.read(buffer)) != -1)
							os.write(buffer, 0, n);
					} finally {
						in.close();
						os.close();
					}
					if (!tmp.renameTo(out))
						throw new IOException("cannot rename " + tmp + " to " + out);
				}
				result.add(out);
			}
		} finally {
			zipFile.close();
		}
		return result;
	}
}
