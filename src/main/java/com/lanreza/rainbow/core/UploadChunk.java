/*
 * Uploads one chunk of a file, the byte range starting at chunkStartOffset, as a loop of HTTP
 * requests driven by a small state machine. run() starts in state 1, which asks the server how
 * much of the chunk it already holds. State 2 then sends the next slice through uploadChunk(), and
 * the reply leads to another slice, back to state 1, to success (3) or to failure (4). Both error
 * handlers let the retry strategy choose between asking again and failing. The optional listener
 * hears of progress, success, failure and stop, and the finished flag is raised when run()
 * returns.
 */
package com.lanreza.rainbow.core;

import com.lanreza.rainbow.bean.UploadChunkInfo;
import com.lanreza.rainbow.network.OkHttpClientUtils;
import com.lanreza.rainbow.network.RainbowHttpException;
import com.lanreza.rainbow.network.RequestParams;
import com.lanreza.rainbow.strategy.DelegatingRetryStrategy;
import com.lanreza.rainbow.strategy.IRetryStrategy;
import com.lanreza.rainbow.util.LogUtils;
import com.lanreza.rainbow.util.MD5Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public final class UploadChunk implements Runnable {
    /**
     * uploadedLength here is a byte count within the chunk, not the whole file; uploadedLen on
     * success or failure counts only the bytes added during this run.
     */
    public interface OnUploadChunkListener {
        void onUploadChunkProgress(UploadChunkInfo info, long chunkFileSize, long uploadedLength);

        void onUploadChunkSuccess(UploadChunkInfo info, long uploadedLen);

        void onUploadChunkFailed(UploadChunkInfo info, long uploadedLen);

        void onUploadChunkStop(UploadChunkInfo info);
    }

    private int state;//0 init,1 get info,2 upload,3 success, 4 failed.

    /**
     * Each request type uses its own key, so getchunkinfo and upload failures can be retried under
     * different rules.
     */
    private IRetryStrategy retryStrategy;
    private long startTime;//本次任务开始的时间
    private long startBytes;//本次任务开始时已上传的字节数
    /**
     * Overwritten on each failed request, so it holds the latest error text.
     */
    String errorMessage;
    UploadChunkInfo info;
    /**
     * Set and notified on its own monitor when run() leaves its loop, so another thread can wait
     * on it.
     */
    final AtomicBoolean finished;

    /**
     * Read under its own monitor at the top of each loop pass, so a stop takes effect between
     * requests, not during one.
     */
    final AtomicBoolean stopped;

    /**
     * May be null; every callback is guarded by a null check.
     */
    OnUploadChunkListener listener;

    public UploadChunk(UploadChunkInfo info) {
        this.info = info;
        this.retryStrategy = new DelegatingRetryStrategy();
        stopped = new AtomicBoolean(false);
        finished = new AtomicBoolean(false);
    }

    /**
     * When the strategy allows a retry, the retry count grows and the loop goes back to state 1 to
     * ask again; for code 421 the MD5 of the range
     * chunkStartOffset..chunkStartOffset+chunkFileSize is recomputed first, and an MD5 error is
     * only logged. A refused retry moves the chunk to state 4.
     */
    private void handleInfoError(UploadException exception) {
        if (retryStrategy.shouldRetry("key_get_chunk_info", exception)) {
            info.internalRetryTimes++;
            if (exception.errorCode == 404) {
                //重新获取分片信息
            } else if (exception.errorCode == 417) {
                //重新获取分片信息
            } else if (exception.errorCode == 421) {
                //重新计算分片md5
                try {
                    File originalFile = new File(info.filePath);
                    info.chunkMD5 = MD5Utils.md5Range(originalFile, info.chunkStartOffset, info.chunkFileSize);
                } catch (IOException e) {
                    LogUtils.e("Upload", "get chunk md5 error " + e.getMessage());
                }
            }
            setState(1);
        } else {
            setState(4);
        }
    }

    /**
     * Same rule as handleInfoError for a failed upload: every allowed retry returns to state 1, so
     * the server's current offset is fetched before sending again.
     */
    private void handleUploadError(UploadException exception) {
        if (retryStrategy.shouldRetry("key_upload_file_chunk", exception)) {
            info.internalRetryTimes++;
            if (exception.errorCode == 419 || exception.errorCode == 420) {
                //重新获取分片信息
            } else if (exception.errorCode == 421) {
                //重新计算分片md5
                try {
                    File originalFile = new File(info.filePath);
                    info.chunkMD5 = MD5Utils.md5Range(originalFile, info.chunkStartOffset, info.chunkFileSize);
                } catch (IOException e) {
                    LogUtils.e("Upload", "get chunk md5 error " + e.getMessage());
                }
            }
            setState(1);
        } else {
            setState(4);
        }
    }

    /**
     * Sends one slice starting at the offset the server last confirmed and chooses the next state
     * from the reply.
     */
    private void uploadChunk() {
        // The slice is capped by the bytes still missing: sliceSize 1,048,576, chunkFileSize
        // 3,000,000 and uploadedLength 2,500,000 send only 500,000 bytes.
        long chunkRemainingLength = info.sliceSize;//此次上传的分片字节数
        if (chunkRemainingLength > info.chunkFileSize - info.uploadedLength) {
            chunkRemainingLength = info.chunkFileSize - info.uploadedLength;
        }

        RequestParams params = new RequestParams();
        params.addParam("method", "uploadfilechunk");
        params.addParam("upload_file_token", info.uploadChunkToken);
        params.addParam("chunk_filesize", info.chunkFileSize);
        params.addParam("chunk_md5", info.chunkMD5);
        params.addParam("offset", info.uploadedLength);
        params.addParam("length", chunkRemainingLength);
        if (info.extRequestParam != null) {
            for (Map.Entry<String, String> entry : info.extRequestParam.entrySet()) {
                params.addParam(entry.getKey(), entry.getValue());
            }
        }
        // The two skips place the stream at file position chunkStartOffset + uploadedLength; with
        // 10,000,000 and 2,500,000, reading starts at byte 12,500,000, the first byte the server
        // lacks.
        InputStream fileInputStream;
        try {
            fileInputStream = new FileInputStream(new File(info.filePath));
            if (info.chunkStartOffset > 0) {
                fileInputStream.skip(info.chunkStartOffset);
            }

            if (info.uploadedLength > 0) {
                fileInputStream.skip(info.uploadedLength);
            }
        } catch (Exception e){
            errorMessage = "upload file chunk failed, message=" + e.getMessage();
            LogUtils.e("UploadChunk", "upload chunk error " + e.getMessage());
            handleUploadError(UploadException.fromThrowable(e));
            return;
        }
        params.setStream("data", info.filePath, fileInputStream, chunkRemainingLength, info.mimeType);

        String response = "";
        int errorCode = -1;
        try {
            response = OkHttpClientUtils.getInstance().uploadWithProgress(info.uploadUrl, params, new OkHttpClientUtils.OnProgressHttpListener() {
                @Override
                public void onProgress(long total, long uploaded) {
                    if (listener != null) {
                        listener.onUploadChunkProgress(info, info.chunkFileSize,
                                info.uploadedLength + uploaded);
                    }
                }

                @Override
                public boolean onResponse(String response) {
                    return false;
                }

                @Override
                public void onFailure(RainbowHttpException e) {

                }
            });
            LogUtils.i("UploadChunk", "upload chunk response=" + response);
            JSONObject jsonObject = new JSONObject(response);
            // status 1 means the slice was accepted, and have_upload_size is the server's new
            // offset within the chunk.
            errorCode = jsonObject.optInt("status");
            if (errorCode == 1) {
                JSONObject data = jsonObject.optJSONObject("data");
                info.uploadedLength = data.optLong("have_upload_size");
                int checkMd5 = data.optInt("check_md5");
                // Fewer bytes than the chunk size: stay in state 2 and send the next slice.
                if (info.uploadedLength < info.chunkFileSize) {
                    setState(2);
                    return;
                } else {
                    //uploaded all
                    if (checkMd5 == 1) {
                        //already success
                        setState(3);
                        return;
                    } else {
                        try {
                            File originalFile = new File(info.filePath);
                            info.chunkMD5 = MD5Utils.md5Range(originalFile, info.chunkStartOffset, info.chunkFileSize);
                        } catch (Exception ignored) {

                        }
                    }
                }
            }
            // Any status other than 1 also ends up here. It goes through the retry strategy, which
            // chooses state 1 to re-query the chunk info or state 4 to fail.
            errorMessage = "upload chunk failed, response=" + response;
            if (errorCode != 1) {
                handleUploadError(UploadException.fromCode(errorCode));
            } else {
                setState(1);
            }
        } catch (Exception e) {
            errorMessage = "upload file chunk failed, response=" + response + ", message=" + e.getMessage();
            int subCode = 0;
            if (e instanceof RainbowHttpException) {
                subCode = ((RainbowHttpException) e).statusCode;
            }
            LogUtils.e("UploadChunk", "error " + e.getMessage());
            handleUploadError(UploadException.fromResponse(errorCode, subCode, e));
        }
    }

    /**
     * True in state 3 or 4, the two states that end run().
     */
    public synchronized boolean isFinished() {
        return state == 4 || state == 3;
    }

    public synchronized int getState() {
        return state;
    }

    /**
     * State 1 is refused once the chunk is in state 3, state 2 is accepted only from 1 or 2, 3 and
     * 4 are always accepted, and 0 or unknown values are ignored; a refused change only logs.
     */
    private synchronized void setState(int state) {
        LogUtils.i("UploadChunk", "pre-state:" + this.state + ", change to state:" + state);
        switch (state) {
            case 0:
                break;
            case 1:
                if (this.state == 0
                        || this.state == 1
                        || this.state == 2
                        || this.state == 4) {
                    this.state = state;
                }
                break;
            case 2:
                if (this.state == 1
                        || this.state == 2) {
                    this.state = state;
                }
                break;
            case 3:
                this.state = state;
                break;
            case 4:
                this.state = state;
                break;
            default:
                break;
        }
    }

    @Override
    public void run() {
        // start new upload session
        setState(1);
        // Speed and the reported byte counts cover only this run, not bytes sent in earlier runs.
        startTime = System.currentTimeMillis();
        startBytes = info.uploadedLength;
        boolean failed = false;
        while (!failed) {
            synchronized (stopped) {
                if (stopped.get()) {
                    //取消上传
                    long time = System.currentTimeMillis() - startTime;
                    if (time > 0) {
                        info.uploadSpeed = ((info.uploadedLength - startBytes) * 1000) / time;
                    }
                    info.totalUploadTime += time;

                    if (listener != null) {
                        listener.onUploadChunkStop(info);
                    }
                    break;
                }
            }
            switch (getState()) {
                case 1:
                    RequestParams params = new RequestParams();
                    params.addParam("method", "getchunkinfo");
                    params.addParam("upload_file_token", info.uploadChunkToken);
                    params.addParam("chunk_filesize", info.chunkFileSize);
                    params.addParam("chunk_md5", info.chunkMD5);
                    if (info.extRequestParam != null) {
                        for (Map.Entry<String, String> entry : info.extRequestParam.entrySet()) {
                            params.addParam(entry.getKey(), entry.getValue());
                        }
                    }
                    String response = "";
                    int errorCode = -1;
                    int subCode = 0;
                    try {
                        response = OkHttpClientUtils.getInstance().postForm(info.uploadUrl, params);
                        LogUtils.i("UploadChunk", "get chunk info response=" + response);
                        JSONObject jsonObject = new JSONObject(response);
                        errorCode = jsonObject.optInt("status");
                        int checkMd5 = 0;
                        // Status 1 gives the stored length and MD5 flag; status 0 means nothing
                        // stored, so sending starts at offset 0; any other status goes to
                        // handleInfoError, and continue begins the next pass without the checks
                        // below.
                        if (errorCode == 1) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            info.uploadedLength = data.optLong("have_upload_size");
                            checkMd5 = data.optInt("check_md5");
                        } else {
                            if (errorCode != 0) {
                                handleInfoError(UploadException.fromCode(errorCode));
                                continue;
                            } else {
                                info.uploadedLength = 0;
                            }
                        }
                        if (info.uploadedLength < info.chunkFileSize) {
                            setState(2);
                        } else {
                            //uploadedLength >= chunkFileSize
                            if (checkMd5 == 1) {
                                //already success
                                setState(3);
                            } else {
                                // All bytes are present but check_md5 is not 1: the offset goes
                                // back to 0 and the MD5 is recomputed, so the whole chunk is sent
                                // again.
                                info.uploadedLength = 0;
                                try {
                                    //重新计算分片md5
                                    File originalFile = new File(info.filePath);
                                    info.chunkMD5 = MD5Utils.md5Range(originalFile, info.chunkStartOffset, info.chunkFileSize);
                                } catch (Exception ignored) {

                                }
                                setState(2);
                            }
                        }
                    } catch (Exception e) {
                        errorMessage = "get chunk info failed, response= " + response + ", message=" + e.getMessage();
                        LogUtils.e("UploadChunk", "get chunk info error " + e.getMessage());
                        if (e instanceof RainbowHttpException) {
                            subCode = ((RainbowHttpException) e).statusCode;
                        }
                        handleInfoError(UploadException.fromResponse(errorCode, subCode, e));
                    }
                    break;
                case 2:
                    uploadChunk();
                    break;
                case 3:
                    failed = true;
                    long time1 = System.currentTimeMillis() - startTime;
                    if (time1 > 0) {
                        info.uploadSpeed = ((info.uploadedLength - startBytes) * 1000) / time1;
                    }
                    info.totalUploadTime += time1;
                    if (listener != null) {
                        listener.onUploadChunkSuccess(info, info.uploadedLength - startBytes);
                    }
                    break;
                case 4:
                    failed = true;
                    long time2 = System.currentTimeMillis() - startTime;
                    if (time2 > 0) {
                        info.uploadSpeed = ((info.uploadedLength - startBytes) * 1000) / time2;
                    }
                    info.totalUploadTime += time2;
                    if (listener != null) {
                        // uploadedLen is only what this run added, e.g. 0 when the first request
                        // fails after an earlier run sent 2,000,000 bytes.
                        listener.onUploadChunkFailed(info, info.uploadedLength - startBytes);
                    }
                    break;
                case 0:
                default:
                    break;
            }
        }

        // Raised after every listener callback, so a thread waiting on finished wakes only when
        // the run is over.
        synchronized (finished) {
            finished.set(true);
            finished.notifyAll();
        }
    }
}
