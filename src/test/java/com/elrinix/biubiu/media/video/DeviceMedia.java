package com.elrinix.biubiu.media.video;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import org.mp4parser.IsoFile;
import org.mp4parser.boxes.iso14496.part12.MediaHeaderBox;
import org.mp4parser.boxes.iso14496.part12.MovieHeaderBox;
import org.mp4parser.boxes.iso14496.part12.TimeToSampleBox;
import org.mp4parser.boxes.iso14496.part12.TrackHeaderBox;
import org.mp4parser.tools.Path;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.channels.Channels;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The device's media as a test sets it up: MP4 files written with isoparser (the server stand-in's
 * one-frame clip, its duration stretched to the length asked for), what MediaMetadataRetriever
 * reports for them (Robolectric's retriever answers from what is registered), and the MediaStore
 * provider holding the videos the album lists.
 */
public final class DeviceMedia {
    private DeviceMedia() {
    }

    /** Writes dir/name: an MP4 of one 16x16 frame lasting seconds, and registers its metadata. */
    public static File mp4(File dir, String name, int seconds) throws Exception {
        dir.mkdirs();
        File source = new File(dir, name + ".src");
        try (InputStream in = new URL("http://video-cdn.example/v/vd1001.mp4").openStream();
             FileOutputStream out = new FileOutputStream(source)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        File file = new File(dir, name);
        IsoFile iso = new IsoFile(source);
        long ms = seconds * 1000L;
        MovieHeaderBox mvhd = Path.getPath(iso, "moov/mvhd");
        mvhd.setDuration(ms * mvhd.getTimescale() / 1000);
        TrackHeaderBox tkhd = Path.getPath(iso, "moov/trak/tkhd");
        tkhd.setDuration(ms * mvhd.getTimescale() / 1000);
        MediaHeaderBox mdhd = Path.getPath(iso, "moov/trak/mdia/mdhd");
        mdhd.setDuration(ms * mdhd.getTimescale() / 1000);
        TimeToSampleBox stts = Path.getPath(iso, "moov/trak/mdia/minf/stbl/stts");
        stts.setEntries(Collections.singletonList(new TimeToSampleBox.Entry(1, ms * mdhd.getTimescale() / 1000)));
        try (FileOutputStream out = new FileOutputStream(file)) {
            iso.getBox(Channels.newChannel(out));
        }
        iso.close();
        source.delete();
        register(file, ms, (int) tkhd.getWidth(), (int) tkhd.getHeight());
        return file;
    }

    /** What the platform's retriever reads from the file: duration (ms), width, height, rotation. */
    public static void register(File file, long durationMs, int width, int height) {
        String path = file.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(width));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(height));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
    }

    /**
     * The device's MediaStore provider, registered for the "media" authority. Rows go straight
     * into it: the platform resolver refuses apps writing the _data column.
     */
    public static Store mediaStore() {
        return Robolectric.buildContentProvider(Store.class).create("media").get();
    }

    /** Puts the file into the MediaStore as a video of durationMs, modified at modifiedSec. */
    public static void addVideo(Store store, File file, long durationMs, long modifiedSec) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        v.put(MediaStore.Video.Media.DATE_MODIFIED, modifiedSec);
        v.put(MediaStore.Video.Media.DURATION, durationMs);
        store.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
    }

    /** The MediaStore provider: rows inserted under a URI come back from a query on it. */
    public static class Store extends ContentProvider {
        private final List<Uri> uris = new ArrayList<>();
        private final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            for (int i = 0; i < rows.size(); i++) {
                if (uris.get(i).equals(uri)) {
                    Object[] row = new Object[projection.length];
                    for (int k = 0; k < projection.length; k++) {
                        row[k] = rows.get(i).get(projection[k]);
                    }
                    c.addRow(row);
                }
            }
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            uris.add(uri);
            rows.add(values);
            return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
