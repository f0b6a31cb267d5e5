/*
 * Reads the "function_config" intent extra and copies its values into protected settings that the
 * subclass uses to build its grid. It also answers permission request 1 by calling the overridable
 * loadVideos hook. Request 2 only gets a denial toast.
 */
package com.elrinix.biubiu.media.video;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.elrinix.biubiu.media.video.ui.video.bean.FunctionConfig;

public class VideoGridBaseActivity extends LFVideoBaseActivity {
    /**
     * This value is replaced in onCreate by the intent extra, which leaves null when the extra is
     * absent.
     */
    protected FunctionConfig functionConfig = new FunctionConfig();
    protected boolean showCamera = true;// 是否显示拍照按钮
    protected int mediaType = 0;//选择照片的类型
    protected int maxSelectNum = 0;// 最大图片选择数量
    protected int spanCount = 3;// grid列数
    protected int selectionMode = 1;// 多选 or 单选
    protected boolean enablePreview = false;// 是否可预览
    protected boolean enableCrop = true;//图片是否需要裁剪
    protected int checkboxSelector = 0;// checkbox样式
    protected boolean isUgcPublish;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        functionConfig = (FunctionConfig) getIntent().getSerializableExtra("function_config");
        if (functionConfig != null) {
            mediaType = functionConfig.selectMode;
            showCamera = functionConfig.enableCompress;
            enablePreview = functionConfig.enablePreview;
            selectionMode = functionConfig.minSelectNum;
            maxSelectNum = functionConfig.maxSelectNum;
            enableCrop = functionConfig.enableCrop;
            spanCount = functionConfig.spanCount;
            checkboxSelector = functionConfig.checkboxSelectorRes;
            // When isUgcPublish is true, the configured checkbox drawable is replaced by the
            // publish-specific selector.
            if (isUgcPublish) {
                checkboxSelector = R.drawable.lf_ugc_publish_checkbox_num_selector;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A request with empty grantResults is treated as a denial for code 1, and is ignored for
        // code 2.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadVideos();
                } else {
                    showToast("读取内存卡权限已被拒绝");
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    showToast("拍照权限已被拒绝");
                }
                break;
        }
    }

    /**
     * A no-op here; subclasses override it to start loading media.
     */
    protected void loadVideos() {
    }

    /**
     * This method is private, so the subclass's own showToast does not replace it.
     */
    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
