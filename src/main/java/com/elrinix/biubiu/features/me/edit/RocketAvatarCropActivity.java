/*
 * Crops an image passed in as a "image_uri" string and returns a compressed file path as
 * "save_uri" with RESULT_OK, for EditProfileActivity under request code 200. onCreate decodes the
 * source into the crop view and picks an output file in the external cache dir. On confirm, the
 * clipped bitmap is written there as JPEG, and ImageCompressor then shrinks that file. The path
 * the compressor reports becomes the result, and the activity finishes. Back sets RESULT_CANCELED,
 * which the caller ignores.
 */
package com.elrinix.biubiu.features.me.edit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.toast.ToastDispatcher;
import com.elrinix.biubiu.base.util.ClickThrottle;
import com.elrinix.biubiu.features.me.edit.compress.CompressConfig;
import com.elrinix.biubiu.features.me.edit.compress.CompressInterface;
import com.elrinix.biubiu.features.me.edit.compress.ImageCompressor;
import com.elrinix.biubiu.features.me.edit.crop.BitmapLoader;
import com.elrinix.biubiu.features.me.edit.crop.BitmapUtils;
import com.elrinix.biubiu.features.me.edit.crop.CropImageView;
import com.elrinix.biubiu.framework.arch.BaseLifecycleActivity;
import com.elrinix.biubiu.framework.arch.event.IModuleEvent;
import com.elrinix.common.util.file.FileUtil;
import com.elrinix.common.util.os.AppContext;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.util.Map;

public class RocketAvatarCropActivity extends BaseLifecycleActivity implements View.OnClickListener {

    public static void start(Activity activity, String bmUri) {
        Intent intent = new Intent(activity, RocketAvatarCropActivity.class);
        intent.putExtra("image_uri", bmUri);
        activity.startActivityForResult(intent, 200);
    }

    private ImageView backButton;
    private TextView titleView;
    private ImageView confirmButton;
    private CropImageView cropImageView;

    /**
     * Fixed to JPEG for the write in onClick, whatever suffix the output file name gets.
     */
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    private Uri sourceUri;
    private Bitmap sourceBitmap;
    /**
     * Starts as the cache file the crop is written to, then is replaced by the path the compressor
     * reports on success.
     */
    String outputPath;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar while cropping.
        super.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_crop_avatar);
        backButton = (ImageView) findViewById(R.id.toolbar_back);
        titleView = (TextView) findViewById(R.id.toolbar_title);
        confirmButton = (ImageView) findViewById(R.id.toolbar_icon_right);
        cropImageView = (CropImageView) findViewById(R.id.crop_image);
        backButton.setImageResource(R.drawable.title_bar_white_delete);
        titleView.setText(getResources().getText(R.string.rk_activity_crop_avatar_title));
        confirmButton.setImageResource(R.drawable.icon_confirm);
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        String uriStr = getIntent().getStringExtra("image_uri");
        sourceUri = Uri.parse(uriStr);
        // The millisecond timestamp gives each crop session its own file name, with the suffix
        // derived from the source uri string.
        outputPath = new File(getExternalCacheDir(),"avatar_" + System.currentTimeMillis() + BitmapUtils.getImageSuffix(uriStr)).getAbsolutePath();
        // The decoded bitmap is kept so the crop view can produce the clipped region in
        // getClipImage.
        sourceBitmap = BitmapLoader.loadRotatedBitmap(RocketAvatarCropActivity.this, sourceUri);
        cropImageView.setBitmap(sourceBitmap);
    }

    @Override
    public String getCurrentSpm() {
        return null;
    }

    @Override
    protected String getEvct() {
        return null;
    }

    @Override
    protected Map<String, String> getPvStatParam() {
        return null;
    }

    @Override
    protected boolean needStatPageVisit() {
        return false;
    }

    @Override
    public Class<? extends IModuleEvent>[] getModuleEventClazz() {
        return new Class[0];
    }

    @Override
    public void onClick(View v) {
        OutputStream outputStream = null;
        if (!ClickThrottle.isRapidClick()) {
            if (v == backButton) {
                // RESULT_CANCELED makes EditProfileActivity skip the result, so its avatar stays
                // as it was.
                setResult(RESULT_CANCELED);
                onBackPressed();
            } else if (v == confirmButton) {
                showLoadingDialog(null);
                try {
                    // The whole crop, write and compress setup runs on the click thread inside one
                    // try, with the loading dialog shown.
                    Bitmap clipImage = cropImageView.getClipImage();
                    Uri outputUri = Uri.fromFile(FileUtil.createFile(outputPath));
                    try {
                        // A FileNotFoundException leaves outputStream null. The write below is
                        // then skipped, but compression is still started on outputPath.
                        outputStream = getContentResolver().openOutputStream(outputUri);
                    } catch (FileNotFoundException fnfe) {
                    }
                    if (clipImage != null && outputStream != null) {
                        // Quality 100 keeps the crop at full quality. The size reduction is left
                        // entirely to the compressor.
                        clipImage.compress(compressFormat, 100, outputStream);
                    }

                    CompressConfig config = (new CompressConfig.Builder()).applyDefaults().config;
                    // Caps the compressed output at 200 KB; CompressConfig takes maxFileSize in
                    // bytes.
                    config.maxFileSize = 200 * 1024;
                    // Success and error arrive through the listener, so the dialog is hidden there
                    // rather than after compress().
                    CompressInterface compressor = ImageCompressor
                            .create(AppContext.getContext(), config, outputPath, new CompressInterface.CompressListener() {
                                @Override
                                public final void onCompressSuccess(String path) {
                                    hideLoadingDialog();
                                    // The compressor may report a path other than outputPath. That
                                    // reported path is what gets returned to the caller.
                                    outputPath = path;
                                    getIntent().putExtra("save_uri", outputPath);
                                    setResult(RESULT_OK, getIntent());
                                    RocketAvatarCropActivity.this.finish();
                                }

                                @Override
                                public final void onCompressError(String path, String errorMessage) {
                                    // On a compress error the activity stays open, so the user can
                                    // confirm again or go back.
                                    hideLoadingDialog();
                                    ToastDispatcher.showShort(getApplicationContext(), getResources().getString(R.string.rk_activity_crop_avatar_crop_fail_tips));
                                }
                            });
                    compressor.compress();
                } catch (Exception e) {
                    hideLoadingDialog();
                    ToastDispatcher.showShort(getApplicationContext(), getResources().getString(R.string.rk_activity_crop_avatar_crop_fail_tips));
                }
            }
        }
    }
}
