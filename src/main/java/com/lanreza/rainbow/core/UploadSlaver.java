/*
 * Uploads one file as byte-range chunks: createChunks cuts the file and gives each chunk one
 * server token, the master queues the chunks in pendingChunks, and startNextChunk moves them into
 * runningChunks and onto the executor with at most maxConcurrency in flight. Chunk callbacks free
 * a running slot, start the next pending chunk, merge per-chunk progress into uploadedLength and
 * set the slaver's state once all chunks have ended; UploadMaster polls that state through
 * isFinished and isFailed.
 */
package com.lanreza.rainbow.core;

import android.util.Log;

import com.lanreza.rainbow.bean.UploadChunkInfo;
import com.lanreza.rainbow.bean.UploadSlaverInfo;
import com.lanreza.rainbow.util.LogUtils;
import com.lanreza.rainbow.util.MD5Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Executor;

public final class UploadSlaver
{
    private Executor executor;

    final List<UploadChunk> chunks;

    /**
     * Keyed by chunk info; its size is the in-flight count checked against maxConcurrency, and
     * stop walks it to flag running chunks.
     */
    final Map<UploadChunkInfo, UploadChunk> runningChunks;

    /**
     * FIFO, so chunks start in the order the master queued them.
     */
    Queue<UploadChunk> pendingChunks;

    UploadSlaverInfo info;

    int state = 0;

    int maxConcurrency;

    long totalLength;//总大小

    /**
     * Latest byte count per chunk, overwritten by progress reports and set to the full chunk size
     * on success; uploadedLength is always recomputed as its sum.
     */
    Map<UploadChunkInfo, Long> chunkProgress;

    long uploadedLength;//总进度

    /**
     * Grows by the byte count each finished or failed chunk reports, separately from
     * uploadedLength, which tracks live progress.
     */
    long transferredBytes;

    OnUploadSlaverListener progressListener;

    /**
     * Sum of internalRetryTimes of chunks that have ended.
     */
    int retryCount;

    String errorMessage;

    UploadChunk.OnUploadChunkListener chunkListener = new UploadChunk.OnUploadChunkListener()
    {
        // Frees the slot and starts the next pending chunk before anything else, so the queue
        // keeps moving. If every chunk is in state 3 the slaver becomes STATE_SUCCESS; if instead
        // all are finished but some are not in state 3, it becomes STATE_FAILED.
        @Override
        public void onUploadChunkSuccess(UploadChunkInfo uploadChunkInfo, long transferredBytes)
        {
            synchronized (UploadSlaver.this.runningChunks)
            {
                UploadSlaver.this.runningChunks.remove(uploadChunkInfo);
            }

            UploadSlaver.this.startNextChunk();

            //判断当前所有chunks结束
            if (allChunksStopped())
            {
                //所有chunk已停止,修改UploadSlaver状态
                UploadSlaver.this.setState(STATE_SUCCESS);
            }
            else if (allChunksFinished())
            {
                //所有chunk已完成停止,修改UploadSlaver状态
                UploadSlaver.this.setState(STATE_FAILED);
            }

            UploadSlaver.this.transferredBytes += transferredBytes;
            //重试次数
            UploadSlaver.this.retryCount += uploadChunkInfo.internalRetryTimes;

            synchronized (chunkProgress)
            {
                // Pins this chunk's progress to its full size, so a partial last report still
                // counts fully: 700 of 1000 reported becomes 1000.
                UploadSlaver.this.chunkProgress.put(uploadChunkInfo, uploadChunkInfo.chunkFileSize);
                UploadSlaver.this.uploadedLength = 0;
                //计算当前的slaver上传进度
                Iterator<Map.Entry<UploadChunkInfo, Long>> iterator = chunkProgress.entrySet().iterator();
                while (iterator.hasNext())
                {
                    Map.Entry<UploadChunkInfo, Long> entry = iterator.next();
                    UploadSlaver.this.uploadedLength += entry.getValue();
                }
            }

            LogUtils.info("Upload", "onUploadChunkSuccess, chunkInfo:"+ uploadChunkInfo+", uploadedLength:"+transferredBytes);
        }

        // Rebuilds errorMessage from every chunk's message, not only the failing one. The other
        // chunks keep running, and the slaver turns STATE_FAILED only once all chunks are
        // finished.
        @Override
        public void onUploadChunkFailed(UploadChunkInfo uploadChunkInfo, long transferredBytes)
        {
            synchronized (chunks)
            {
                errorMessage = "";
                Iterator<UploadChunk> iterator = chunks.iterator();
                while (iterator.hasNext())
                {
                    UploadChunk uploadChunk = iterator.next();

                    errorMessage = errorMessage + uploadChunk.errorMessage;
                }
            }

            synchronized (runningChunks)
            {
                UploadSlaver.this.runningChunks.remove(uploadChunkInfo);
            }

            UploadSlaver.this.startNextChunk();

            if (UploadSlaver.this.allChunksFinished())
                UploadSlaver.this.setState(UploadSlaver.STATE_FAILED);
            UploadSlaver.this.transferredBytes += transferredBytes;
            UploadSlaver.this.retryCount += uploadChunkInfo.internalRetryTimes;

            LogUtils.info("Upload", "onUploadChunkFailed, chunkInfo:"+uploadChunkInfo+", uploadedLength:"+transferredBytes);
        }

        @Override
        public void onUploadChunkStop(UploadChunkInfo uploadChunkInfo)
        {
            LogUtils.info("Upload", "onUploadChunkStop, chunkInfo:"+uploadChunkInfo);
            // STATE_STOPPED counts as neither finished nor failed in the master's checks.
            UploadSlaver.this.setState(STATE_STOPPED);
        }

        @Override
        public void onUploadChunkProgress(UploadChunkInfo uploadChunkInfo, long totalUploadedLen, long uploadedLen)
        {
            // Running chunks call this concurrently; the lock keeps the per-chunk map and its sum
            // consistent, e.g. chunks at 300 and 150 bytes give uploadedLength 450. The master's
            // listener is called while this lock is held.
            synchronized (chunkProgress)
            {
                //更新多个线程同时上传的分块的进度
                UploadSlaver.this.chunkProgress.put(uploadChunkInfo, uploadedLen);

                UploadSlaver.this.uploadedLength = 0l;

                Iterator<Map.Entry<UploadChunkInfo, Long>> iterator = chunkProgress.entrySet().iterator();
                //计算总进度
                while (iterator.hasNext())
                {
                    Map.Entry<UploadChunkInfo, Long> entry = iterator.next();
                    UploadSlaver.this.uploadedLength += entry.getValue();
                }

                if (progressListener != null)
                {
                    progressListener.onProgress(UploadSlaver.this.totalLength, UploadSlaver.this.uploadedLength);
                }
            }
        }

    };

    public UploadSlaver(UploadSlaverInfo info, Executor store)
    {
        this.info = info;

        this.executor = store;
        //分配到每一个slaver存储的所有分块
        this.chunks = new ArrayList<>();
        //正在执行的分块
        this.runningChunks = new HashMap<>();
        //等待上传的分块
        this.pendingChunks = new LinkedList<>();
        //记录分块进度
        this.chunkProgress = new HashMap<>();
    }

    public synchronized boolean isFailed()
    {
        return this.state == STATE_FAILED;
    }

    public synchronized boolean isFinished()
    {
        return (this.state == STATE_FAILED) || (this.state == STATE_SUCCESS);
    }

    //开始下一分片
    void startNextChunk()
    {
        // Starts at most one chunk per call; the chunk enters runningChunks before execute, so a
        // concurrent call sees the slot as taken, and a maxConcurrency of zero or less never
        // starts anything.
        UploadChunk chunk = null;
        synchronized (runningChunks)
        {
            if (runningChunks.size() >= maxConcurrency)
                return;
            synchronized (pendingChunks)
            {
                chunk = pendingChunks.poll();
            }
            if (chunk == null)
                return;
            runningChunks.put(chunk.info, chunk);
        }
        // Called outside the lock, so runningChunks is not held while the executor accepts the
        // task.
        this.executor.execute(chunk);
    }

    /**
     * Splits fileSize into chunkNumber ranges of fileSize / chunkNumber bytes, with the last chunk
     * taking the remainder: 10 bytes in 3 chunks gives offsets 0, 3, 6 and sizes 3, 3, 4. Chunk i
     * uses uploadChunkToken.get(i), so the token list must hold at least chunkNumber entries. A
     * chunkNumber of 0 or less returns an empty list.
     */
    List<UploadChunkInfo> createChunks()
    {
        List<UploadChunkInfo> chunkInfoList = new ArrayList<>();

        if (info.chunkNumber > 0)
        {
            //按照分块数量分块 每个分块上传token

            //分块大小
            long batchFileSize = info.fileSize / info.chunkNumber;

            long chunkStartOffset = 0;
            for (int i = 0; i < info.chunkNumber; i++)
            {
                UploadChunkInfo chunkInfo = new UploadChunkInfo();

                chunkInfo.uploadUrl = info.uploadUrl;

                chunkInfo.uploadChunkToken = info.uploadChunkToken.get(i);

                chunkInfo.mimeType = info.mimeType;

                chunkInfo.filePath = info.filePath;

                chunkInfo.chunkStartOffset = chunkStartOffset;

                if (i == info.chunkNumber - 1)
                    chunkInfo.chunkFileSize = info.fileSize - chunkInfo.chunkStartOffset;
                else
                    chunkInfo.chunkFileSize = batchFileSize;

                // Exclusive end: start plus size.
                chunkInfo.chunkEndOffset = (chunkStartOffset + chunkInfo.chunkFileSize);
                try
                {
                    // A failing md5 read is only logged and leaves chunkMD5 unset.
                    chunkInfo.chunkMD5 = MD5Utils.md5Range(new File(info.filePath), chunkStartOffset,
                            chunkInfo.chunkFileSize);
                }
                catch (IOException e)
                {
                    LogUtils.info("Upload","get chunk md5 error="+e.getMessage());
                }
                chunkInfo.extRequestParam = info.extRequestParam;

                chunkStartOffset = chunkStartOffset + chunkInfo.chunkFileSize;

                chunkInfoList.add(chunkInfo);
            }
        }

        return chunkInfoList;
    }

    /**
     * Unlike the master's setState, any value is accepted, including a move out of SUCCESS or
     * FAILED.
     */
    synchronized void setState(int state)
    {
        Log.i("Upload", "changeState:" + state);
        this.state = state;
    }

    /**
     * True for an empty chunk list.
     */
    boolean allChunksFinished()
    {
        synchronized (this.chunks)
        {
            for (UploadChunk chunk : chunks)
                if (!chunk.isFinished())
                    return false;
        }

        return true;
    }

    /**
     * False for an empty list, so a slaver with no chunks never counts as all in state 3.
     */
    boolean allChunksStopped()
    {
        synchronized (this.chunks)
        {
            if (chunks.isEmpty())
                return false;
            for (UploadChunk chunk : chunks)
                if (chunk.getState() != 3)
                    return false;
        }
        return true;
    }

    /**
     * Only SUCCESS and FAILED count as finished for the master, and only FAILED as failed.
     */
    static final int STATE_UPLOADING = 1;
    static final int STATE_STOPPED = 3;
    static final int STATE_SUCCESS = 4;
    static final int STATE_FAILED = 5;

    /**
     * Implemented by UploadMaster to sum progress across all slavers.
     */
    public static abstract interface OnUploadSlaverListener
    {
        public abstract void onProgress(long totalLength, long uploadedLength);
    }
}
