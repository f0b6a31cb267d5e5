package com.lanreza.rainbow.bean;

import java.util.Map;

/**
 * 一个文件分块的上传信息，由 UploadSlaver.createChunks 生成
 */
public class UploadChunkInfo
{
    /**
     * 分块在文件中的起止偏移，end 不含
     */
    public long chunkStartOffset;
    public long chunkEndOffset;
    public long chunkFileSize;

    /**
     * 每次请求上传的字节数（512KB）
     */
    public long sliceSize = 524288L;

    /**
     * 服务器已确认的本分块字节数
     */
    public long uploadedLength;
    public long totalUploadTime;
    public long uploadSpeed;

    public String chunkMD5;
    public String filePath;
    public String mimeType;
    public String uploadUrl;
    public String uploadChunkToken;

    public Map<String, String> extRequestParam;

    public int internalRetryTimes;

    @Override
    public String toString()
    {
        return "UploadChunkInfo{offset=" + chunkStartOffset + "-" + chunkEndOffset + ", size=" + chunkFileSize
                + ", uploaded=" + uploadedLength + ", retry=" + internalRetryTimes + "}";
    }
}
