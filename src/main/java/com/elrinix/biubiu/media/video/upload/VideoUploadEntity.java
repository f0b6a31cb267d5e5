/*
 * Plain mutable record for one video upload, with public fields and no behaviour beyond toString.
 * It holds the local side (source path, md5, name, cover bitmap, cover path, name and md5, size
 * and duration), upload bookkeeping (upload id, state, retry counts, total time, speed, error
 * reason) and the server's description (vid, url, poster, counters, uploader and sharing data). No
 * field has a default, so unset fields stay null or zero.
 */
package com.elrinix.biubiu.media.video.upload;

import android.graphics.Bitmap;

/**
 * 上传视频实体信息
 */
public final class VideoUploadEntity {

    /**
     * toString prints these four under snake_case labels, together with the counters, poster size,
     * uploader and share fields below.
     */
    public String uploaderUid;    // 用户的uid
    public String vid;            // 视频的vid
    public String poster;         // 视频的封面图片
    public String url;            // 视频的服务器地址

    public int uploadId;           // 上传时分配的id
    public String coverImagePath;  // 上传封面的本地地址
    public String coverImageName;  // 上传封面名称
    public String coverImageMd5;   // 上传封面md5
    public String originPath;      // 视频原始路径
    public String name;            // 视频的名称
    public String md5;             // 视频的md5值
    public int state;              // 视频的状态信息
    public int internalRetryTimes; // 内部重试次数
    public int taskRetryTimes;     // 任务重试次数
    public long totalUploadTime;   // 总的上传时间
    public float uploadSpeed;      // 视频上传的上传速度
    /**
     * VideoUploadUtils has no members, so this field can only hold an instance of it or null.
     */
    public VideoUploadUtils errorReason; // 上传错误原因

    public String durationValue;  // 视频的总时长字符串
    public Bitmap coverImage;     // 视频封面的Bitmap
    public int originWidth;       // 视频原始宽度
    public int originHeight;      // 视频原始高度
    public long duration;         // 视频的总的时长

    public int coverWidth;        // 封面图片的宽度
    public int coverHeight;       // 封面图片的高度
    public String title;          // 视频的标题

    public int viewNum;           // 视频的阅读数
    public int shareNum;          // 视频的分享数
    public int posterWidth;       // 封面的宽度
    public int posterHeight;      // 封面的高度
    public int commentNum;        // 视频的评论数
    public int likeNum;           // 视频的点赞数

    public String uploaderName;   // 上传作者名称
    public String uploaderPoster; // 上传作者头像
    public String shareUrl;       // 视频的分享url
    public String shareMsg;       // 视频的分享描述

    /**
     * Prints every field, with uploadId under the label id; coverImage shows the Bitmap's own
     * toString, not its pixels.
     */
    @Override
    public final String toString() {
        return "VideoUploadEntity{"
            + "id=" + uploadId
            + ", durationValue='" + durationValue + '\''
            + ", coverImage=" + coverImage
            + ", coverImagePath='" + coverImagePath + '\''
            + ", coverImageName='" + coverImageName + '\''
            + ", coverImageMd5='" + coverImageMd5 + '\''
            + ", originPath='" + originPath + '\''
            + ", originWidth=" + originWidth
            + ", originHeight=" + originHeight
            + ", name='" + name + '\''
            + ", duration=" + duration
            + ", md5='" + md5 + '\''
            + ", state=" + state
            + ", internalRetryTimes=" + internalRetryTimes
            + ", taskRetryTimes=" + taskRetryTimes
            + ", totalUploadTime=" + totalUploadTime
            + ", uploadSpeed=" + uploadSpeed
            + ", errorReason=" + errorReason
            + ", vid='" + vid + '\''
            + ", coverWidth=" + coverWidth
            + ", coverHeight=" + coverHeight
            + ", title='" + title + '\''

            + ", view_num=" + viewNum
            + ", share_num=" + shareNum
            + ", comment_num=" + commentNum
            + ", like_num=" + likeNum
            + ", uploader_uid='" + uploaderUid + '\''
            + ", poster='" + poster + '\''
            + ", url='" + url + '\''
            + ", poster_width=" + posterWidth
            + ", poster_height=" + posterHeight

            + ", uploader_name='" + uploaderName + '\''
            + ", uploader_poster='" + uploaderPoster + '\''
            + ", share_url='" + shareUrl + '\''
            + ", share_msg='" + shareMsg + '\''
            + '}';
    }
}
