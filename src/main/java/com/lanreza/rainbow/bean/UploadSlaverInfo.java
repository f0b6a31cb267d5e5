package com.lanreza.rainbow.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 任务中的一个文件
 */
public class UploadSlaverInfo implements Parcelable
{
    /**
     * 分块个数，见 UploadTaskManager.getChunkCount
     */
    public int chunkNumber;

    public Map<String, String> extRequestParam;

    public String fileMd5;
    public String fileName;
    public String filePath;
    public String mimeType;
    public String uploadUrl;

    public long fileSize;

    /**
     * 服务器为每个分块返回的上传 token，按分块顺序
     */
    public List<String> uploadChunkToken;

    public UploadSlaverInfo()
    {
    }

    protected UploadSlaverInfo(Parcel in)
    {
        chunkNumber = in.readInt();
        extRequestParam = readStringMap(in);
        fileMd5 = in.readString();
        fileName = in.readString();
        filePath = in.readString();
        mimeType = in.readString();
        uploadUrl = in.readString();
        fileSize = in.readLong();
        uploadChunkToken = in.readInt() < 0 ? null : new ArrayList<String>();
        if (uploadChunkToken != null)
        {
            in.readStringList(uploadChunkToken);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(chunkNumber);
        writeStringMap(dest, extRequestParam);
        dest.writeString(fileMd5);
        dest.writeString(fileName);
        dest.writeString(filePath);
        dest.writeString(mimeType);
        dest.writeString(uploadUrl);
        dest.writeLong(fileSize);
        dest.writeInt(uploadChunkToken == null ? -1 : 1);
        if (uploadChunkToken != null)
        {
            dest.writeStringList(uploadChunkToken);
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * null 写为 -1
     */
    static void writeStringMap(Parcel dest, Map<String, String> map)
    {
        if (map == null)
        {
            dest.writeInt(-1);
            return;
        }
        dest.writeInt(map.size());
        for (Map.Entry<String, String> entry : map.entrySet())
        {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    static Map<String, String> readStringMap(Parcel in)
    {
        int size = in.readInt();
        if (size < 0)
        {
            return null;
        }
        Map<String, String> map = new HashMap<String, String>(size);
        for (int i = 0; i < size; i++)
        {
            map.put(in.readString(), in.readString());
        }
        return map;
    }

    public static final Creator<UploadSlaverInfo> CREATOR = new Creator<UploadSlaverInfo>()
    {
        @Override
        public UploadSlaverInfo createFromParcel(Parcel in)
        {
            return new UploadSlaverInfo(in);
        }

        @Override
        public UploadSlaverInfo[] newArray(int size)
        {
            return new UploadSlaverInfo[size];
        }
    };

    @Override
    public String toString()
    {
        return "UploadSlaverInfo{fileName=" + fileName + ", filePath=" + filePath + ", fileSize=" + fileSize
                + ", chunkNumber=" + chunkNumber + "}";
    }
}
