/*
 * Parcelable pairing of a caption with its video, identified by id: equals and hashCode use id
 * alone, and the parcel carries id, title, the keyword-effect flag and captionType in a fixed
 * order.
 */
package com.elrinix.biubiu.media.video.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 帖子视频新编辑页视频与字幕的结合实体
 */
public class VideoCaptionEntity implements Parcelable {

    /**
     * 启用关键词简单特效
     */
    public boolean enableKeywordEffect;

    /**
     * 显示标题
     */
    public String title;

    /**
     * 字幕id
     */
    public String id;

    /**
     * 字幕类型
     */
    public String captionType;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor: id, title, a 1 or 0 byte for
        // enableKeywordEffect, then captionType.
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeByte((byte) (this.enableKeywordEffect ? 1 : 0));
        dest.writeString(this.captionType);
    }

    public static final Creator<VideoCaptionEntity> CREATOR = new Creator<VideoCaptionEntity>() {
        @Override
        public VideoCaptionEntity createFromParcel(Parcel source) {
            return new VideoCaptionEntity(source);
        }

        @Override
        public VideoCaptionEntity[] newArray(int size) {
            return new VideoCaptionEntity[size];
        }
    };

    public VideoCaptionEntity() {
        // A fresh entity has the keyword effect on and every string field null.
        enableKeywordEffect = true;
        title = null;
        id = null;
        captionType = null;
    }

    public VideoCaptionEntity(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.enableKeywordEffect = in.readByte() != 0;
        this.captionType = in.readString();
    }

    @Override
    public String toString() {
        return "VideoCaptionEntity{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", enableKeywordEffect=" + enableKeywordEffect +
                ", captionType='" + captionType + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        // Requires the other object's id to be non-null, so an entity with a null id equals
        // nothing, not even itself; subclass instances also pass the instanceof test.
        return o instanceof VideoCaptionEntity && ((VideoCaptionEntity) o).id != null
                && ((VideoCaptionEntity) o).id.equals(this.id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

}
