/*
 * Runs one multi-file upload as a state machine on whichever thread calls run. It asks for an
 * upload address, then for a task token and per-chunk tokens for every file. It hands each file to
 * an UploadSlaver, which runs that file's chunks on the shared executor, and polls the slavers
 * until all have succeeded or one has failed, then posts a savefile request. Each step changes
 * state only through setState, and failed steps go to a handle*Error method that asks the retry
 * strategy whether to repeat the step or fail. stop flags the chunks and the loop from another
 * thread, and the end of the loop sets and notifies finished.
 */
package com.lanreza.rainbow.core;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.lanreza.rainbow.RainbowManager;
import com.lanreza.rainbow.bean.UploadChunkInfo;
import com.lanreza.rainbow.bean.UploadMasterInfo;
import com.lanreza.rainbow.bean.UploadSlaverInfo;
import com.lanreza.rainbow.network.OkHttpClientUtils;
import com.lanreza.rainbow.network.RainbowHttpException;
import com.lanreza.rainbow.network.RequestParams;
import com.lanreza.rainbow.strategy.ForwardingRetryStrategy;
import com.lanreza.rainbow.strategy.IRetryStrategy;
import com.lanreza.rainbow.util.LogUtils;
import com.lanreza.rainbow.util.MD5Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UploadMaster implements Runnable
{
    /**
     * Shared with listener callbacks and written along the way: uploadUrl, taskToken, per-file
     * metadata, speed, total time and retry totals all land here.
     */
    private UploadMasterInfo info;

    /**
     * Asked with a step name (get_upload_url, get_upload_task_token or save_file) and the
     * exception whether a failed step is repeated.
     */
    private IRetryStrategy retryStrategy;

    /**
     * One slaver per entry of info.uploadFiles, built on the first dispatch pass and cleared when
     * a save error asks for the files to be sent again; its monitor guards iteration in stop and
     * in progress aggregation.
     */
    private List<UploadSlaver> slavers;

    /**
     * Handed to every slaver, which runs each of its chunks on it.
     */
    private Executor executor;

    /**
     * Holds one of the STATE_* values below and is changed only through setState, which refuses
     * backward moves other than from save back to dispatch.
     */
    private int state = 0;

    /**
     * Set by stop and read at the top of each loop pass; it also serves as the monitor for that
     * check and set.
     */
    private final AtomicBoolean stopped;

    /**
     * Set once run leaves its loop; stop(true) waits on this object's monitor until it is set and
     * notified.
     */
    private final AtomicBoolean finished;

    /**
     * Text of the latest failure, passed to onUploadFailed; every dispatch pass resets it to the
     * concatenated messages of failed slavers.
     */
    private String errorMessage;

    OnUploadListener listener;

    /**
     * Copied into each slaver's maxConcurrency when slavers are built, so it must be set before
     * the first dispatch; zero or less leaves every chunk pending.
     */
    int concurrency;

    /**
     * Taken when run starts; every exit path adds the elapsed time to info.totalUploadTime and
     * derives the speed from it.
     */
    private long startTime;

    public UploadMaster(UploadMasterInfo info, Executor executor)
    {
        this.info = info;

        this.executor = executor;

        this.stopped = new AtomicBoolean(false);

        this.finished = new AtomicBoolean(false);

        this.retryStrategy = new ForwardingRetryStrategy();

        slavers = new ArrayList<>();
    }

    /**
     * Stops in two phases: first every currently running chunk of every slaver gets its stopped
     * flag set, then the master's own flag is set, which run notices at its next loop pass. With
     * syncStop true the caller blocks twice: on each flagged chunk's finished monitor until that
     * chunk ends, then on the master's finished monitor until run has left its loop.
     */
    public void stop(boolean syncStop)
    {
        // Collected so the waits happen after all slaver and chunk locks have been released.
        List<UploadChunk> flaggedChunks = new ArrayList<>();
        synchronized (slavers)
        {
            for (int i = 0; i < slavers.size(); i++)
            {
                //遍历slaver,停止分块任务
                UploadSlaver slaver = slavers.get(i);

                synchronized (slaver.runningChunks)
                {
                    for (Map.Entry entry : slaver.runningChunks.entrySet())
                    {
                        UploadChunk chunk = (UploadChunk) entry.getValue();

                        synchronized (chunk.stopped)
                        {
                            chunk.stopped.set(true);
                        }

                        flaggedChunks.add(chunk);
                    }
                }
            }
        }

        if (syncStop)
        {
            for (UploadChunk chunk : flaggedChunks)
            {
                synchronized (chunk.finished)
                {
                    // Checked under the monitor so a chunk that has already ended is not waited
                    // on; otherwise wait blocks until chunk.finished is notified.
                    if (!chunk.finished.get())
                    {
                        try
                        {
                            chunk.finished.wait();
                        } catch (InterruptedException e)
                        {
                            Log.e("Upload", Log.getStackTraceString(e));
                        }
                    }
                }
            }
        }
        //标记任务停止
        synchronized (stopped)
        {
            // Set only after the chunk waits, so in synchronous mode the loop records its final
            // counters after the running chunks have ended.
            stopped.set(true);
        }

        if (syncStop)
        {
            synchronized (finished)
            {
                // run sets and notifies finished inside the same block, so checking first avoids
                // waiting for a notification that has already happened.
                if (!finished.get())
                {
                    try
                    {
                        finished.wait();
                    } catch (InterruptedException e)
                    {
                        Log.e("Upload", Log.getStackTraceString(e));
                    }
                }
            }
        }
    }

    /**
     * Ignores the per-slaver numbers it receives and instead sums totalLength and uploadedLength
     * over every slaver, so the listener gets whole-upload figures; e.g. slavers at 400 of 1000
     * and 250 of 500 bytes report 650 of 1500. It is reached from a slaver's progress callback
     * while that slaver holds its chunkProgress lock.
     */
    private UploadSlaver.OnUploadSlaverListener slaverListener = new UploadSlaver.OnUploadSlaverListener()
    {
        @Override
        public void onProgress(long total, long transferred)
        {
            synchronized (UploadMaster.this.slavers)
            {
                long totalUploadFilesLen = 0l;
                long totalUploadedLen = 0l;
                for (UploadSlaver s : slavers)
                {
                    totalUploadFilesLen += s.totalLength;
                    totalUploadedLen += s.uploadedLength;
                }
                LogUtils.info("Upload", "onUploadChunkProgress, total:" + totalUploadFilesLen + ", progress:" + totalUploadedLen);

                if (listener != null)
                {
                    listener.onUploadProgress(info, totalUploadFilesLen, totalUploadedLen);

                }
            }

        }

    };

    /**
     * Either counts one internal retry and stays in STATE_REQUEST_UPLOAD_URL, so the loop repeats
     * the request, or ends the upload as failed.
     */
    private void handleUrlError(UploadException uploadException)
    {
        if (retryStrategy.shouldRetry("get_upload_url", uploadException))
        {
            info.internalRetryTimes = info.internalRetryTimes + 1;
            setState(STATE_REQUEST_UPLOAD_URL);
        }
        else
            setState(STATE_UPLOAD_FAILED);
    }

    /**
     * On an allowed retry, first repairs the per-file fields that the server error code points at,
     * then re-enters STATE_REQUEST_UPLOAD_TOKEN so the next pass sends the corrected detail; codes
     * without a case are retried unchanged.
     */
    private void handleTokenError(UploadException uploadException)
    {
        //服务器端返回 上传失败错误码,需要修改如下几个参数重新上传 filename filesize md5
        if (retryStrategy.shouldRetry("get_upload_task_token", uploadException))
        {
            info.internalRetryTimes = info.internalRetryTimes + 1;
            switch (uploadException.errorCode)
            {
                case 408:
                case 409:
                {
                    //重新上传 filename
                    for (Map.Entry<String, UploadSlaverInfo> entry : info.uploadFiles.entrySet())
                    {
                        UploadSlaverInfo uploadSlaverInfo = entry.getValue();
                        // Resets each name to the last path segment of filePath; only the field
                        // changes, not the uploadFiles key.
                        uploadSlaverInfo.fileName = new File(uploadSlaverInfo.filePath).getName();
                    }
                }

                break;
                case 410:
                case 411:
                {
                    //重新上传 chunknumber
                    for (Map.Entry<String, UploadSlaverInfo> entry : info.uploadFiles.entrySet())
                    {
                        UploadSlaverInfo uploadSlaverInfo = entry.getValue();
                        // Recomputed from the stored fileSize, not from the file on disk.
                        uploadSlaverInfo.chunkNumber = UploadTaskManager.getChunkCount(uploadSlaverInfo.fileSize);
                    }
                }
                break;

                case 412:
                case 413:
                {
                    //重新上传 filesize
                    for (Map.Entry<String, UploadSlaverInfo> entry : info.uploadFiles.entrySet())
                    {
                        UploadSlaverInfo uploadSlaverInfo = entry.getValue();
                        File file = new File(uploadSlaverInfo.filePath);
                        // Re-reads the current length from disk; File.length gives 0 for a file
                        // that no longer exists.
                        uploadSlaverInfo.fileSize = file.length();
                    }
                }

                break;

                case 414: {
                    for (Map.Entry<String, UploadSlaverInfo> entry : info.uploadFiles.entrySet())
                    {
                        UploadSlaverInfo uploadSlaverInfo = entry.getValue();
                        try
                        {
                            // A read failure is only logged and leaves the previous md5 in place.
                            uploadSlaverInfo.fileMd5 = MD5Utils.md5(new File(uploadSlaverInfo.filePath));
                        } catch (IOException e)
                        {
                            LogUtils.error("UploadMaster", "error "+e.getMessage());
                        }
                    }
                }
                break;
            }
            setState(STATE_REQUEST_UPLOAD_TOKEN);

        }
        else
            setState(STATE_UPLOAD_FAILED);
    }

    /**
     * When info already carries a task token, goes straight to dispatch without contacting the
     * server. Otherwise it posts method=getuploadtoken with a Base64 JSON detail of every file
     * plus the extra params, and on status 1 stores the task token and each file's list of chunk
     * tokens.
     */
    private void requestUploadToken()
    {
        if (!TextUtils.isEmpty(info.taskToken))
        {
            LogUtils.info("UploadMaster",  "upload token is not null:"+info.taskToken);
            setState(STATE_DISPATCH_CHUNKS);

            return;
        }

        RequestParams requestParams = new RequestParams();

        requestParams.addParam("method", "getuploadtoken");
        //添加文件信息到requestparam
        if (info.uploadFiles != null)
        {
            // One object per file with name, chunk_num, filesize and md5; a file whose JSON put
            // throws is logged and left out of the array.
            JSONArray array = new JSONArray();
            for (Map.Entry<String, UploadSlaverInfo> entry : info.uploadFiles.entrySet())
            {
                try
                {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("name", entry.getValue().fileName);
                    jsonObject.put("chunk_num", entry.getValue().chunkNumber);
                    jsonObject.put("filesize", entry.getValue().fileSize);
                    jsonObject.put("md5", entry.getValue().fileMd5);
                    array.put(jsonObject);
                } catch (JSONException e)
                {
                    LogUtils.error("UploadMaster", "get upload token with error param " + e.getMessage());
                }
            }
            // Base64.DEFAULT wraps long output into lines and ends it with a newline.
            requestParams.addParam("detail", Base64.encodeToString(array.toString().getBytes(), Base64.DEFAULT));
        }
        if (info.extRequestParam != null)
        {
            for (Map.Entry<String, String> entry : info.extRequestParam.entrySet())
            {
                requestParams.addParam(entry.getKey(), entry.getValue());
            }
        }

        JSONObject responseJson = null;

        String response = "";

        // Stays -1 if the request or the JSON parsing throws before a status is read; fromResponse
        // then receives it together with the HTTP code.
        int status = -1;

        try
        {
            response = OkHttpClientUtils.getInstance().postForm(info.uploadUrl, requestParams);
            LogUtils.info("UploadMaster", "get upload token response=" + response);
            responseJson = new JSONObject(response);
            status = responseJson.optInt("status");
            if (status == 1)
            {
                JSONObject dataJson = responseJson.optJSONObject("data");
                // With status 1 but no data object the state is left unchanged, so the next loop
                // pass sends the request again.
                if (dataJson != null)
                {
                    info.taskToken = dataJson.optString("task_token");

                    JSONArray array = dataJson.optJSONArray("detail");
                    if (array != null)
                    {
                        for (int i = 0; i < array.length(); i++)
                        {
                            JSONObject jsonObject = array.getJSONObject(i);
                            // Reply entries are matched to files by their uploadFiles key; names
                            // not found are ignored, and a missing token array yields an empty
                            // list.
                            UploadSlaverInfo uploadSlaverInfo = info.uploadFiles.get(jsonObject.optString("name"));
                            if (uploadSlaverInfo != null)
                            {
                                JSONArray chunkJsonArray = jsonObject.optJSONArray("upload_file_token");
                                List<String> chunkTokenList = new ArrayList<>();
                                if (chunkJsonArray != null)
                                {
                                    for (int j = 0; j < chunkJsonArray.length(); j++)
                                    {
                                        chunkTokenList.add(chunkJsonArray.optString(j));
                                    }
                                }
                                uploadSlaverInfo.uploadChunkToken = chunkTokenList;
                            }
                        }
                    }
                    // Reported only when a token is freshly obtained, not when an existing token
                    // skips the request.
                    if (listener != null)
                        listener.onUploadStart(info);
                    setState(STATE_DISPATCH_CHUNKS);
                }
            }
            else
            {
                errorMessage = "get upload token failed, return response=" + response;
                handleTokenError(UploadException.fromCode(status));
            }
        } catch (Exception e)
        {
            errorMessage = "get upload token failed, response=" + response + ", message=" + e.getMessage();
            LogUtils.error("UploadMaster", "get upload token error " + e.getMessage());
            int code = 0;
            // HTTP status taken from RainbowHttpException, otherwise 0.
            if (e instanceof RainbowHttpException)
                code = ((RainbowHttpException) e).statusCode;
            handleTokenError(UploadException.fromResponse(status, code, e));
        }
    }

    /**
     * 首次调用时为每个文件创建slaver并分配分块，之后检查各slaver的上传状态
     */
    private void dispatchSlavers()
    {
        //维护分配给每个slaver的分块，记录执行过程中的分片信息
        if (info.uploadFiles != null && this.slavers.size() == 0)
        {
            // First pass only: each file's slaver inherits the upload URL and extra params, cuts
            // its chunks and starts work before it is added to the list.
            Iterator<Map.Entry<String, UploadSlaverInfo>> iterator = info.uploadFiles.entrySet().iterator();
            while (iterator.hasNext())
            {
                Map.Entry<String, UploadSlaverInfo> entry = iterator.next();
                UploadSlaverInfo uploadSlaverInfo = entry.getValue();
                uploadSlaverInfo.extRequestParam = info.extRequestParam;

                uploadSlaverInfo.uploadUrl = info.uploadUrl;

                UploadSlaver slaver = new UploadSlaver(uploadSlaverInfo, executor);
                //设置同时执行的分块最大线程数
                slaver.maxConcurrency = concurrency;
                slaver.progressListener = slaverListener;

                if (slaver.state == UploadSlaver.STATE_UPLOADING || slaver.state == UploadSlaver.STATE_SUCCESS)
                {

                }
                else
                {
                    //创建slaver中的分块list
                    List<UploadChunkInfo> uploadChunks = slaver.createChunks();
                    // Each chunk is queued and then startNextChunk is called, so the first
                    // maxConcurrency chunks start at once and the rest wait for completion
                    // callbacks to pull them.
                    for (UploadChunkInfo chunkInfo : uploadChunks)
                    {
                        UploadChunk chunk = new UploadChunk(chunkInfo);

                        chunk.listener = slaver.chunkListener;

                        synchronized (slaver.pendingChunks)
                        {
                            slaver.pendingChunks.add(chunk);
                        }
                        synchronized (slaver.chunks)
                        {
                            slaver.chunks.add(chunk);
                        }
                        //下一个分块上传
                        slaver.startNextChunk();
                    }

                    slaver.transferredBytes = 0l;
                    slaver.retryCount = 0;
                    // Becomes this slaver's share of the progress denominator summed by
                    // slaverListener.
                    slaver.totalLength = slaver.info.fileSize;

                    slaver.setState(UploadSlaver.STATE_UPLOADING);
                }

                // Added under the list lock because stop and progress callbacks may iterate the
                // list from other threads at the same time.
                synchronized (this.slavers)
                {
                    this.slavers.add(slaver);
                }
            }
        }

        boolean isFailed = false;

        //遇到未结束的slaver时不判定失败
        boolean checkedAll = true;

        errorMessage = "";

        // A single unfinished slaver clears checkedAll, so failure is declared only when every
        // slaver has finished and at least one failed; e.g. with three slavers, two failed and one
        // still running, the upload keeps waiting.
        for (UploadSlaver slaver : this.slavers)
        {
            if (slaver.isFinished())
            {
                if (slaver.isFailed())
                {
                    isFailed = true;

                    errorMessage = errorMessage + slaver.errorMessage;
                }
            }
            else
            {
                checkedAll = false;

                break;
            }
        }

        // Three outcomes: all finished with a failure ends as failed; all finished successfully,
        // or no slavers at all, moves to save; otherwise the thread sleeps 300 ms and polls again
        // on the next loop pass, which is also where a stop request is noticed.
        if (isFailed && checkedAll)
        {
            setState(STATE_UPLOAD_FAILED);
        }
        else if (allSlaversDone())
            setState(STATE_SAVE_FILE);
        else
            SystemClock.sleep(300);
    }

    /**
     * True only when every slaver is finished and none failed; an empty list counts as done.
     */
    private boolean allSlaversDone()
    {
        boolean finished = true;

        boolean failed = false;

        for (UploadSlaver slaver : slavers)
        {
            if (slaver.isFinished())
            {
                if (slaver.isFailed())
                {
                    failed = true;

                    break;
                }
            }
            else
            {
                finished = false;

                break;
            }
        }

        if (failed)
        {
            return false;
        }
        else
        {
            return finished;
        }
    }

    /**
     * On an allowed retry, codes 300 to 302 fold the current slavers' retry counts into info, drop
     * the slavers and return to dispatch, which rebuilds and resends every chunk under the
     * existing task token; 302 first recomputes each file's md5. Any other code, 403 included,
     * stays in STATE_SAVE_FILE, so the save request is repeated on the next pass.
     */
    private void handleSaveError(UploadException uploadException)
    {
        if (retryStrategy.shouldRetry("save_file", uploadException))
        {
            info.internalRetryTimes = info.internalRetryTimes + 1;

            if (uploadException.errorCode == 300)
            {
                //并且总重试次数会继续添加当前文件执行过程中的重试次数
                info.internalRetryTimes = info.internalRetryTimes + getTotalRetryCount();

                // Cleared after their retries are added, so the final tally in run counts only
                // slavers built afterwards and nothing is counted twice.
                slavers.clear();

                setState(STATE_DISPATCH_CHUNKS);
            }
            else if (uploadException.errorCode == 301)
            {
                //并且总重试次数会继续添加当前文件执行过程中的重试次数
                info.internalRetryTimes = info.internalRetryTimes + getTotalRetryCount();

                slavers.clear();

                setState(STATE_DISPATCH_CHUNKS);
            }
            else if (uploadException.errorCode == 302)
            {
                //重新计算文件md5，并且总重试次数会继续添加当前文件执行过程中的重试次数

                for (Map.Entry<String, UploadSlaverInfo> entry : info.uploadFiles.entrySet())
                {
                    UploadSlaverInfo uploadSlaverInfo = entry.getValue();
                    try
                    {
                        // A failed read is only logged and the old md5 is kept.
                        uploadSlaverInfo.fileMd5 = MD5Utils.md5(new File(uploadSlaverInfo.filePath));
                    } catch (IOException e)
                    {
                        LogUtils.error("UploadMaster", "error "+e.getMessage());
                    }
                }
                info.internalRetryTimes = info.internalRetryTimes + getTotalRetryCount();

                slavers.clear();

                setState(STATE_DISPATCH_CHUNKS);
            }
            else if (uploadException.errorCode == 403)
            {
                setState(STATE_SAVE_FILE);
            }
            else
            {
                //其他类型没处理
                setState(STATE_SAVE_FILE);
            }
        }
        else
            setState(STATE_UPLOAD_FAILED);
    }

    /**
     * Posts method=savefile with the task token and extra params to the upload URL; status 1 ends
     * in success, and any other status or exception goes through handleSaveError.
     */
    private void saveFile()
    {
        RequestParams requestParams = new RequestParams();
        requestParams.addParam("method", "savefile");
        requestParams.addParam("task_token", info.taskToken);
        if (info.extRequestParam != null)
        {
            for (Map.Entry<String, String> entry : info.extRequestParam.entrySet())
            {
                requestParams.addParam(entry.getKey(), entry.getValue());
            }
        }

        JSONObject responseJson = null;

        String response = "";

        int status = -1;

        try
        {
            response = OkHttpClientUtils.getInstance().postForm(info.uploadUrl, requestParams);
            LogUtils.info("UploadMaster", "save file response=" + response);
            responseJson = new JSONObject(response);
            status = responseJson.optInt("status");
            if (status == 1)
            {
                setState(STATE_UPLOAD_SUCCESS);
            }
            else
            {
                errorMessage = "save file failed, response=" + response;

                handleSaveError(UploadException.fromCode(status));
            }
        } catch (Exception e)
        {
            response = "save file failed, response=" + response + ", message=" + e.getMessage();
            errorMessage = response;
            LogUtils.error("UploadMaster", "save file error " + e.getMessage());
            int code = 0;
            if (e instanceof RainbowHttpException)
                code = ((RainbowHttpException) e).statusCode;
            handleSaveError(UploadException.fromResponse(status, code, e));
        }
    }

    /**
     * Synchronized on the master like setState, so a read sees the latest write.
     */
    private synchronized int getState()
    {
        return this.state;
    }

    /**
     * Allows forward steps in STATE_* order, staying put, or SAVE back to DISPATCH: URL from NONE
     * or URL, TOKEN from URL or TOKEN, DISPATCH from TOKEN, DISPATCH or SAVE, SAVE from DISPATCH
     * or SAVE. FAILED and SUCCESS are always accepted and STATE_NONE never is. A refused change
     * leaves the state as it was, with no error.
     */
    private synchronized void setState(int newState)
    {
        LogUtils.info("UploadMaster", "pre-state:" + this.state + ", change to state:" + newState);
        // Reentrant call: getState takes the monitor this method already holds.
        int prevState = getState();

        switch (newState)
        {
            case STATE_NONE:
            {
                break;
            }
            case STATE_REQUEST_UPLOAD_URL:
            {
                if (prevState == STATE_NONE || prevState == STATE_REQUEST_UPLOAD_URL )
                    this.state = newState;
                break;
            }

            case STATE_REQUEST_UPLOAD_TOKEN:
            {
                if (prevState == STATE_REQUEST_UPLOAD_URL || prevState == STATE_REQUEST_UPLOAD_TOKEN)
                    this.state = newState;
                break;
            }

            case STATE_DISPATCH_CHUNKS:
            {
                if (prevState == STATE_DISPATCH_CHUNKS || prevState == STATE_REQUEST_UPLOAD_TOKEN || prevState == STATE_SAVE_FILE)
                    this.state = newState;
                break;
            }

            case STATE_SAVE_FILE:
            {
                if (prevState == STATE_DISPATCH_CHUNKS || prevState == STATE_SAVE_FILE)
                    this.state = newState;
                break;
            }

            case STATE_UPLOAD_FAILED:
            {
                this.state = newState;
                break;
            }

            case STATE_UPLOAD_SUCCESS:
            {
                this.state = newState;
                break;
            }
        }
    }

    /**
     * Sums the bytes that ended chunks reported to the current slavers; feeds the speed figure.
     */
    private long getTotalTransferred()
    {
        long totalTransferred = 0l;
        for (UploadSlaver slaver : slavers)
        {
            totalTransferred += slaver.transferredBytes;
        }
        return totalTransferred;
    }

    /**
     * Sums chunk-level retries per slaver; added to info on every exit and before slavers are
     * dropped for a resend.
     */
    private int getTotalRetryCount()
    {
        int totalRetry = 0;
        for (UploadSlaver slaver : slavers)
        {
            totalRetry += slaver.retryCount;
        }
        return totalRetry;
    }

    /**
     * Drives the whole upload on the calling thread: it checks the stop flag and runs the handler
     * for the current state, pass after pass, until success, failure or stop. Every exit records
     * speed, elapsed time and retries in info, calls the matching listener method and then sets
     * and notifies finished.
     */
    @Override
    public void run()
    {
        // Accepted by setState only from STATE_NONE or the URL state itself.
        setState(STATE_REQUEST_UPLOAD_URL);

        startTime = System.currentTimeMillis();

        for (boolean done = false; !done; )
        {
            // Checked only between steps, so a stop that arrives during a network request or the
            // 300 ms poll takes effect after that step returns.
            synchronized (stopped)
            {
                if (stopped.get())
                {
                    long endTime = System.currentTimeMillis();
                    long duration = endTime - startTime;
                    // Bytes per second: 5,000,000 bytes over 2,500 ms gives 5,000,000 * 1000 /
                    // 2,500 = 2,000,000; a zero duration skips the division and keeps the previous
                    // speed.
                    if (duration > 0)
                        info.uploadSpeed = getTotalTransferred() * 1000 / duration;
                    // Added, not replaced, so time accumulates across runs that share this info
                    // object.
                    info.totalUploadTime += duration;


                    info.internalRetryTimes += getTotalRetryCount();

                    if (listener != null)
                        listener.onUploadStopped(info);
                    break;
                }
            }

            switch (getState())
            {
                case STATE_NONE:
                    break;

                case STATE_REQUEST_UPLOAD_URL:
                {
                    RequestParams requestParams = new RequestParams();
                    if (info.extRequestParam != null)
                    {
                        for (Map.Entry<String, String> entry : info.extRequestParam.entrySet())
                        {
                            requestParams.addParam(entry.getKey(), entry.getValue());
                        }
                    }

                    JSONObject responseJson = null;

                    String response = "";

                    int status = -1;

                    try
                    {
                        // Posted to the value of RainbowManager's appKey, carrying only the extra
                        // params.
                        response = OkHttpClientUtils.getInstance().postForm(RainbowManager.getInstance().appKey, requestParams);

                        LogUtils.info("UploadMaster", "get upload url response=" + response);
                        responseJson = new JSONObject(response);
                        status = responseJson.optInt("status");
                        if (status == 1)
                        {
                            // The data string becomes the address used by the token, chunk and
                            // save requests.
                            info.uploadUrl = responseJson.optString("data");
                            setState(STATE_REQUEST_UPLOAD_TOKEN);
                        }
                        else
                        {
                            errorMessage = "get upload url failed, return response=" + response;

                            handleUrlError(UploadException.fromCode(status));
                        }

                    }
                    catch (Exception e)
                    {
                        this.errorMessage = "get upload url failed, response=" + response + ", message=" + e.getMessage();
                        LogUtils.error("UploadMaster", "get upload url error" + e.getMessage());
                        int code = 0;
                        if (e instanceof RainbowHttpException)
                            code = ((RainbowHttpException) e).statusCode;
                        handleUrlError(UploadException.fromResponse(status, code, e));
                    }
                    break;
                }

                case STATE_REQUEST_UPLOAD_TOKEN:
                    requestUploadToken();
                    break;

                case STATE_DISPATCH_CHUNKS:
                    dispatchSlavers();
                    break;

                case STATE_SAVE_FILE:
                    saveFile();
                    break;

                case STATE_UPLOAD_FAILED:
                {
                    // Same statistics as the stop and success paths; setting done then leaves the
                    // loop and reaches the finished notification.
                    long endTime = System.currentTimeMillis();
                    long duration = endTime - startTime;
                    if (duration > 0)
                        info.uploadSpeed = getTotalTransferred() * 1000 / duration;
                    info.totalUploadTime += duration;



                    info.internalRetryTimes += getTotalRetryCount();

                    if (listener != null)
                        listener.onUploadFailed(info, errorMessage);
                    done = true;
                    break;
                }

                case STATE_UPLOAD_SUCCESS:
                {
                    long endTime = System.currentTimeMillis();
                    long duration = endTime - startTime;
                    if (duration > 0)
                        info.uploadSpeed = getTotalTransferred() * 1000 / duration;
                    info.totalUploadTime += duration;



                    info.internalRetryTimes += getTotalRetryCount();

                    if (listener != null)
                        listener.onUploadSuccess(info);
                    done = true;
                    break;
                }
            }
        }

        // Reached on every exit, stop included, and wakes any stop(true) caller blocked on
        // finished.
        synchronized (finished)
        {
            finished.set(true);

            finished.notifyAll();
        }
    }


    private static final int STATE_NONE = 0;

    private static final int STATE_REQUEST_UPLOAD_URL = 1;

    private static final int STATE_REQUEST_UPLOAD_TOKEN = 2;

    private static final int STATE_DISPATCH_CHUNKS = 3;

    private static final int STATE_SAVE_FILE = 4;

    private static final int STATE_UPLOAD_FAILED = 5;

    private static final int STATE_UPLOAD_SUCCESS = 6;

    /**
     * onUploadProgress arrives through slaver progress callbacks raised by chunks, while the other
     * methods are called from run.
     */
    public interface OnUploadListener
    {
        void onUploadStart(UploadMasterInfo uploadMasterInfo);

        /**
         * Totals in bytes, summed over all slavers.
         */
        void onUploadProgress(UploadMasterInfo uploadMasterInfo, long totalBytes, long transferredBytes);

        void onUploadStopped(UploadMasterInfo uploadMasterInfo);

        void onUploadFailed(UploadMasterInfo uploadMasterInfo, String errMsg);

        void onUploadSuccess(UploadMasterInfo uploadMasterInfo);

    }
}
