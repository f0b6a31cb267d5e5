package com.lanreza.rainbow.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * 一个上传任务：一个或多个文件，跨进程传递（Parcelable）并以 JSON 保存到磁盘
 */
public class UploadMasterInfo implements Parcelable
{
    /**
     * 由 UploadTaskManager.addUploadTask 分配，<=0 表示新任务
     */
    public int taskId;

    /**
     * 0 新建，2 上传中，3 成功，4 失败，5 已停止
     */
    public int state;

    public Map<String, String> extRequestParam;

    /**
     * 文件名（与服务器返回的 name 对应）到文件信息
     */
    public Map<String, UploadSlaverInfo> uploadFiles;

    public long fileSize;

    public int internalRetryTimes;

    public int taskRetryTimes;

    public String taskToken;

    public String uploadUrl;

    public long totalUploadTime;

    public long uploadSpeed;

    public UploadMasterInfo()
    {
    }

    protected UploadMasterInfo(Parcel in)
    {
        taskId = in.readInt();
        state = in.readInt();
        extRequestParam = UploadSlaverInfo.readStringMap(in);
        int size = in.readInt();
        if (size >= 0)
        {
            uploadFiles = new HashMap<String, UploadSlaverInfo>(size);
            for (int i = 0; i < size; i++)
            {
                String key = in.readString();
                uploadFiles.put(key, in.readInt() == 0 ? null : UploadSlaverInfo.CREATOR.createFromParcel(in));
            }
        }
        fileSize = in.readLong();
        internalRetryTimes = in.readInt();
        taskRetryTimes = in.readInt();
        taskToken = in.readString();
        uploadUrl = in.readString();
        totalUploadTime = in.readLong();
        uploadSpeed = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(taskId);
        dest.writeInt(state);
        UploadSlaverInfo.writeStringMap(dest, extRequestParam);
        if (uploadFiles == null)
        {
            dest.writeInt(-1);
        }
        else
        {
            dest.writeInt(uploadFiles.size());
            for (Map.Entry<String, UploadSlaverInfo> entry : uploadFiles.entrySet())
            {
                dest.writeString(entry.getKey());
                if (entry.getValue() == null)
                {
                    dest.writeInt(0);
                }
                else
                {
                    dest.writeInt(1);
                    entry.getValue().writeToParcel(dest, flags);
                }
            }
        }
        dest.writeLong(fileSize);
        dest.writeInt(internalRetryTimes);
        dest.writeInt(taskRetryTimes);
        dest.writeString(taskToken);
        dest.writeString(uploadUrl);
        dest.writeLong(totalUploadTime);
        dest.writeLong(uploadSpeed);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Creator<UploadMasterInfo> CREATOR = new Creator<UploadMasterInfo>()
    {
        @Override
        public UploadMasterInfo createFromParcel(Parcel in)
        {
            return new UploadMasterInfo(in);
        }

        @Override
        public UploadMasterInfo[] newArray(int size)
        {
            return new UploadMasterInfo[size];
        }
    };

    @Override
    public String toString()
    {
        return "UploadMasterInfo{taskId=" + taskId + ", state=" + state + ", files=" + uploadFiles
                + ", retry=" + taskRetryTimes + "}";
    }
}
