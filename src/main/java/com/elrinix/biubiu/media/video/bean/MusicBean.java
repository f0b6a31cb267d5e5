/*
 * Parcelable description of a music track, compared and hashed by musicId alone; writeToParcel and
 * the Parcel constructor must keep the same field order, because values are read back by position.
 */
package com.elrinix.biubiu.media.video.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class MusicBean implements Parcelable {
    public String musicId;
    public String title = "";
    public String artist = "";
    public String album = "";
    public long durationMs;
    public String filePath = "";
    public String coverUrl = "";
    public long addTime;
    public int bitrate;
    public long modifiedTime;
    public long updateTime;
    public boolean favorite = false;
    public boolean selected = false;
    /**
     * Defaults to 103; genreId, like updateTime, is not written to the parcel, so an unparceled
     * copy always carries 103 here and an updateTime of 0.
     */
    public int genreId = 103;

    public MusicBean() {

    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null) {
            return TextUtils.equals(((MusicBean) obj).musicId, musicId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.musicId.hashCode();
    }

    protected MusicBean(Parcel in) {
        musicId = in.readString();
        title = in.readString();
        artist = in.readString();
        album = in.readString();
        durationMs = in.readLong();
        filePath = in.readString();
        coverUrl = in.readString();
        addTime = in.readLong();
        bitrate = in.readInt();
        modifiedTime = in.readLong();
        // Each boolean travels as one byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        favorite = in.readByte() != 0;
        selected = in.readByte() == 0 ? false : true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(musicId);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeLong(durationMs);
        dest.writeString(filePath);
        dest.writeString(coverUrl);
        dest.writeLong(addTime);
        dest.writeInt(bitrate);
        dest.writeLong(modifiedTime);
        dest.writeByte((byte) (favorite ? 1 : 0));
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    public static final Creator<MusicBean> CREATOR = new Creator<MusicBean>() {
        @Override
        public MusicBean createFromParcel(Parcel in) {
            return new MusicBean(in);
        }

        @Override
        public MusicBean[] newArray(int size) {
            return new MusicBean[size];
        }
    };

}
