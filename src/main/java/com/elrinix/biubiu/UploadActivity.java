/*
 * A test screen for uploads. Upload starts an UploadRequest for a fixed file on external storage
 * and remembers its task id, Stop cancels the task with that id, and the callback only logs start,
 * progress and finish. onCreate also writes a small file at that path if none exists, then logs
 * each persisted request. Page statistics are turned off for this screen.
 */
package com.elrinix.biubiu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrinix.biubiu.base.upload.UploadRequest;
import com.elrinix.biubiu.base.upload.UploadTaskManager;
import com.elrinix.xlib.log.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

public class UploadActivity extends BaseFragmentActivity {

    private final String logTag = "UploadTest";
    /**
     * Built from the external storage root when the activity object is created.
     */
    private final String testFilePath = Environment.getExternalStorageDirectory() + "/upload_test.mp4";
    File testFile = new File(testFilePath);

    /**
     * Null until Upload is tapped; each tap replaces it, so Stop cancels only the most recent
     * request.
     */
    String requestId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before the buttons are built, so the click handler always finds it set.
        uploadCallback = new UploadRequest.Callback() {

            @Override
            public void onStart(UploadRequest request) {
                Logger.info(logTag, "onStart:" + request);
            }

            @Override
            public void onFinish(UploadRequest request, UploadRequest.Response result) {
                Logger.info(logTag, "onFinish:" + request + " --> " + result);
            }

            @Override
            public void onProgress(UploadRequest request, long totalAmount, long completedAmount) {
                Logger.info(logTag, "onProgress:" + request + " --> " + completedAmount + "/" + totalAmount);
            }
        };


        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView textView = new TextView(this);
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 600));

        Button upload = new Button(this);
        upload.setText("Upload");
        upload.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new request for the same file, and earlier requests keep
                // running.
                UploadRequest request = new UploadRequest(testFile);
                requestId = request.taskId;
                request.start(uploadCallback);
            }
        });


        Button cancel = new Button(this);
        cancel.setText("Stop");
        cancel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping Stop before Upload passes a null id.
                UploadTaskManager.cancel(requestId);
            }
        });

        layout.addView(textView);
        layout.addView(upload);
        layout.addView(cancel);
        setContentView(layout);

        // 准备测试文件
        if (!testFile.exists()) {
            Logger.info(logTag, "file exists");
            FileOutputStream stream = null;
            try {
                stream = new FileOutputStream(testFile);
                stream.write("12skjdflasjdf".getBytes());
                stream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Logger.info(logTag, "createFile completed");
        // Logs each request that UploadTaskManager.loadPersisted returns.
        for (UploadRequest request : UploadTaskManager.loadPersisted()) {
            Logger.info(logTag, request);
        }
    }

    /**
     * getEvct, getPvStatParam and getCurrentSpm return null, and needStatPageVisit returns false,
     * so this page supplies no statistics values.
     */
    @Override
    protected String getEvct() {
        return null;
    }

    @Override
    protected Map<String, String> getPvStatParam() {
        return null;
    }

    @Override
    public String getCurrentSpm() {
        return null;
    }

    @Override
    protected boolean needStatPageVisit() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Declared after its use but set in onCreate, before any click can read it.
     */
    UploadRequest.Callback uploadCallback;
}
