package com.elrinix.biubiu.media.video.ui.video.bean;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's images or videos from MediaStore, newest first, and groups them by the
 * directory they are in. The first folder holds every item; the others follow in order of their
 * newest item. mediaType 1 loads images, 2 videos, anything else both. The query runs on a
 * background thread and the listener is called on the main thread.
 */
public final class LocalMediaLoader {

    public interface LocalMediaLoadListener {
        void loadComplete(List<LocalMediaFolder> folders);
    }

    private final Context context;
    private final int mediaType;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public LocalMediaLoader(Context context, int mediaType) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.mediaType = mediaType;
    }

    public void load(final LocalMediaLoadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<LocalMediaFolder> folders = loadFolders();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.loadComplete(folders);
                        }
                    }
                });
            }
        }, "LocalMediaLoader").start();
    }

    private List<LocalMediaFolder> loadFolders() {
        List<LocalMedia> medias = new ArrayList<>();
        if (mediaType != 2) {
            query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DATE_MODIFIED, null, 1, medias);
        }
        if (mediaType != 1) {
            query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media.DURATION, 2, medias);
        }
        // Newest first across both kinds.
        Collections.sort(medias, new Comparator<LocalMedia>() {
            @Override
            public int compare(LocalMedia a, LocalMedia b) {
                return a.lastUpdateAt == b.lastUpdateAt ? 0 : (a.lastUpdateAt > b.lastUpdateAt ? -1 : 1);
            }
        });

        List<LocalMediaFolder> folders = new ArrayList<>();
        if (medias.isEmpty()) {
            return folders;
        }
        LocalMediaFolder allFolder = new LocalMediaFolder();
        allFolder.type = mediaType;
        Map<String, LocalMediaFolder> byPath = new LinkedHashMap<>();
        for (LocalMedia media : medias) {
            addTo(allFolder, media);
            File parent = new File(media.sourcePath).getParentFile();
            String parentPath = parent != null ? parent.getAbsolutePath() : "";
            LocalMediaFolder folder = byPath.get(parentPath);
            if (folder == null) {
                folder = new LocalMediaFolder();
                folder.path = parentPath;
                folder.name = parent != null ? parent.getName() : "";
                folder.type = mediaType;
                byPath.put(parentPath, folder);
            }
            addTo(folder, media);
        }
        File first = new File(allFolder.firstImagePath).getParentFile();
        allFolder.name = first != null ? first.getName() : "";
        allFolder.path = first != null ? first.getAbsolutePath() : "";
        folders.add(allFolder);
        folders.addAll(byPath.values());
        return folders;
    }

    private static void addTo(LocalMediaFolder folder, LocalMedia media) {
        if (folder.firstImagePath == null) {
            folder.firstImagePath = media.sourcePath;
        }
        folder.images.add(media);
        folder.imageNum = folder.images.size();
    }

    private void query(Uri uri, String dataColumn, String dateColumn, String durationColumn, int type,
                       List<LocalMedia> out) {
        String[] projection = durationColumn != null
                ? new String[]{dataColumn, dateColumn, durationColumn}
                : new String[]{dataColumn, dateColumn};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, null, null, dateColumn + " DESC");
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path == null || path.length() == 0) {
                    continue;
                }
                long modified = cursor.getLong(1);
                long duration = durationColumn != null ? cursor.getLong(2) : 0;
                out.add(new LocalMedia(path, modified, duration, type));
            }
        } catch (RuntimeException e) {
            // A missing permission or provider leaves the list as it is.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
