/*
 * Holds one video to merge (a path, a title, start and end times and a crop Rect) and supports
 * Java serialization and deep copies.
 */
package com.elrinix.biubiu.media.video.ui.merge;

import android.graphics.Rect;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class VideoMergeInfo implements Serializable, Cloneable {
    public long endTime;
    public Rect cropRect;
    public String title;
    public String videoPath;
    public long startTime;

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public String toString() {
        return "VideoMergeInfo{videoPath='" + this.videoPath + '\'' + '}';
    }

    /**
     * android.graphics.Rect is not Serializable, so cropRect is nulled while default fields are
     * written and restored in finally even if writing fails. It is then appended as four ints,
     * only when present.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        Rect rect = this.cropRect;
        this.cropRect = null;
        try {
            out.defaultWriteObject();
        } finally {
            this.cropRect = rect;
        }
        if (rect != null) {
            out.writeInt(rect.left);
            out.writeInt(rect.top);
            out.writeInt(rect.right);
            out.writeInt(rect.bottom);
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // The four ints exist only if a Rect was written; when there are none, reading them hits
        // EOFException and cropRect stays null.
        in.defaultReadObject();
        try {
            this.cropRect = new Rect(in.readInt(), in.readInt(), in.readInt(), in.readInt());
        } catch (EOFException e) {
        }
    }

    /**
     * super.clone copies fields shallowly, then the Rect is replaced with a new one so the copy
     * and the original never share it.
     */
    public final VideoMergeInfo copy() {
        VideoMergeInfo videoMergeInfo = null;
        try {
            videoMergeInfo = (VideoMergeInfo) super.clone();
        } catch (CloneNotSupportedException e) {
        }
        if (!(videoMergeInfo == null || this.cropRect == null)) {
            videoMergeInfo.cropRect = new Rect(this.cropRect.left, this.cropRect.top, this.cropRect.right, this.cropRect.bottom);
        }
        return videoMergeInfo;
    }
}
