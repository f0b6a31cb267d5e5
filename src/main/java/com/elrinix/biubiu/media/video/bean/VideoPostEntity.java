/*
 * Parcelable record of a source video for posting: path, pixel size, duration, a display text for
 * the duration, an optional cover Bitmap and a background music id. The Parcel constructor reads
 * the fields back in exactly the order writeToParcel writes them.
 */
package com.elrinix.biubiu.media.video.bean;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class VideoPostEntity implements Parcelable {

    public String originPath;
    public int originWidth;
    public int originHeight;
    public long duration;
    /**
     * durationText and coverBitmap are package-private, so only code in this package can set them
     * directly.
     */
    String durationText;
    Bitmap coverBitmap;  // video cover picture
    public String bgMusicId;

    public VideoPostEntity() {}

    protected VideoPostEntity(Parcel in) {
        this.originPath = in.readString();
        this.originWidth = in.readInt();
        this.originHeight = in.readInt();
        this.duration = in.readLong();
        this.durationText = in.readString();
        // readParcelable returns null when writeParcelable was given a null cover, so a post
        // without a cover survives the round trip.
        this.coverBitmap = in.readParcelable(Bitmap.class.getClassLoader());
        this.bgMusicId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(originPath);
        dest.writeInt(originWidth);
        dest.writeInt(originHeight);
        dest.writeLong(duration);
        dest.writeString(durationText);
        // The whole Bitmap goes into the parcel, so a large cover makes the parcel correspondingly
        // large.
        dest.writeParcelable(coverBitmap, flags);
        dest.writeString(bgMusicId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("VideoPostEntity{");
        builder.append("originPath=");
        builder.append('\'');
        builder.append(originPath);
        builder.append('\'');
        builder.append(", originWidth=");
        builder.append(originWidth);
        builder.append(", originHeight=");
        builder.append(originHeight);
        builder.append(", duration=");
        builder.append(duration);
        // durationText is printed under the label durationValue.
        builder.append(", durationValue=");
        builder.append('\'');
        builder.append(durationText);
        builder.append('\'');
        builder.append(", coverBitmap=");
        builder.append(coverBitmap);
        builder.append('\'');
        builder.append(", bgMusicId=");
        builder.append(bgMusicId);
        builder.append('}');
        return builder.toString();
    }

    public static final Creator<VideoPostEntity> CREATOR = new Creator<VideoPostEntity>() {
        @Override public VideoPostEntity createFromParcel(Parcel in) {
            return new VideoPostEntity(in);
        }

        @Override public VideoPostEntity[] newArray(int size) {
            return new VideoPostEntity[size];
        }
    };

}
