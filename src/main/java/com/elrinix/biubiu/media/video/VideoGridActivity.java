/*
 * Shows the device's local media in a grid, loaded once storage read permission is granted, and
 * turns a tap on a long-enough item into the next step of posting. Items whose duration exceeds
 * the configured maximum go to the "video_cut" route, and its result comes back through
 * onActivityResult. Shorter items are handled at once. In both paths the "request_type" extra
 * decides whether the chosen path is returned to the caller as a result bundle or forwarded to the
 * "biubiu_merge_post" route, and the activity then finishes. A folder list can be swapped in for
 * the grid, and picking a folder refills the grid.
 */
package com.elrinix.biubiu.media.video;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinix.biubiu.base.route.RocketsRouter;
import com.elrinix.biubiu.base.stat.StatReporter;
import com.elrinix.biubiu.media.video.config.VideoConfig;
import com.elrinix.biubiu.media.video.ui.video.GridSpacingItemDecoration;
import com.elrinix.biubiu.media.video.ui.video.PictureImageGridAdapter;
import com.elrinix.biubiu.media.video.ui.video.bean.FunctionConfig;
import com.elrinix.biubiu.media.video.ui.video.bean.LocalMedia;
import com.elrinix.biubiu.media.video.ui.video.bean.LocalMediaFolder;
import com.elrinix.biubiu.media.video.ui.video.bean.LocalMediaLoader;
import com.elrinix.biubiu.media.video.utils.DensityUtil;
import com.elrinix.common.util.net.URLUtil;
import com.elrinix.common.util.text.StringUtil;

import java.util.HashMap;
import java.util.List;

public class VideoGridActivity extends VideoGridBaseActivity implements
        View.OnClickListener, VideoFolderAdapter.OnVideoFolderSelected {
    private static String TAG = VideoGridActivity.class.getSimpleName();
    private ImageView closeButton;//返回icon
    private RecyclerView recyclerView;
    private TextView emptyView;
    private TextView folderSelectedView;//文件夹选择view
    private RecyclerView folderListView;//文件夹列表
    private VideoFolderAdapter folderAdapter;
    private PictureImageGridAdapter pictureAdapter;//相册grid的适配器
    /**
     * Items shorter than this are ignored on tap; set in onCreate from the config, or from
     * FunctionConfig's default when no config was passed.
     */
    private long minDuration;
    /**
     * Taken from the launch intent's extras and passed on to the cut, camera and post routes; the
     * challenge values can be replaced by non-empty ones returned from the cut screen.
     */
    private String challengeId;
    private String challengeTitle;
    private String topicId;
    private String topicTitle;
    private String cardDataSourceType;
    private String cardGroupId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Android requires window features to be requested before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The base onCreate fills functionConfig, spanCount, selectionMode and showCamera from the
        // intent, and the grid setup below reads them, so it must run first.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_grid);
        closeButton = (ImageView) findViewById(R.id.lf_image_close);
        closeButton.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        emptyView = (TextView) findViewById(R.id.tv_empty);
        folderSelectedView = (TextView) findViewById(R.id.video_folder_selected_view);
        folderSelectedView.setOnClickListener(this);
        folderListView = (RecyclerView) findViewById(R.id.folder_list_recyclerview);
        String[] PERMISSIONS = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        // If permission is already granted, videos load now; otherwise request code 1 is answered
        // in the base class's onRequestPermissionsResult, which calls loadVideos only on a grant.
        boolean hasPermission = ContextCompat.checkSelfPermission(this, PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED;
        if (hasPermission) {
            loadVideos();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE
            }, 1);
        }

        recyclerView.setHasFixedSize(true);
        // A one-dp gap that is used both as the grid spacing and in the cell-width calculation
        // below.
        int deltaSpace = DensityUtil.dpToPx(this, 1.0F);
        recyclerView.setLayoutManager(new GridLayoutManager(this, spanCount));
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, deltaSpace));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // The base class sets functionConfig from an intent extra that may be absent, so a null
        // here falls back to the default.
        minDuration = functionConfig != null ? functionConfig.minDuration : FunctionConfig.defaultMinDuration;
        pictureAdapter = new PictureImageGridAdapter(this, selectionMode, showCamera, minDuration);
        // The square cell size is the usable width divided by the column count, using integer
        // division. For example, a 1080 px screen with no padding, a 3 px gap and 3 columns gives
        // (1080 - 6) / 3 = 358.
        int itemWidth = (DensityUtil.getScreenWidth(this) - recyclerView.getPaddingLeft() - recyclerView.getPaddingRight() - deltaSpace * 2) / spanCount;
        pictureAdapter.itemWidth = itemWidth;
        pictureAdapter.itemHeight = itemWidth;
        recyclerView.setAdapter(pictureAdapter);
        pictureAdapter.onPhotoSelectChangedListener = photoSelectListener;
        recyclerView.addOnScrollListener(scrollListener);
        folderListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        folderAdapter = new VideoFolderAdapter(this, this);
        folderListView.setAdapter(folderAdapter);

        if (getIntent() != null) {
            challengeId = getIntent().getStringExtra("challenge_id");
            challengeTitle = getIntent().getStringExtra("challenge_title");
            topicId = getIntent().getStringExtra("topic_id");
            topicTitle = getIntent().getStringExtra("topic_title");
            cardDataSourceType = getIntent().getStringExtra("card_data_source_type");
            cardGroupId = getIntent().getStringExtra("card_group_id");
        }

    }

    @Override
    protected String getEvct() {
        return "101";
    }

    @Override
    protected String getCurrentSpm() {
        return "biu.album.0.0";
    }

    @Override
    protected boolean needStatPageVisit() {
        return true;
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView rv, int newState) {
            super.onScrollStateChanged(rv, newState);
        }
    };

    /**
     * Acts on the item at position in images. Only items of type 2 are handled; any other type
     * falls through and nothing happens.
     */
    public final void onMediaItemClick(List<LocalMedia> images, int position) {
        LocalMedia item = images.get(position);
        switch (item.type) {
            case 2:
                long videoMaxS = VideoConfig.InstanceHolder.getInstance().getDefaultMaxTime();
                // The duration is compared with the configured default maximum. A longer item
                // opens the cut route with request code 2, and this activity stays open to receive
                // its result.
                if (item.duration > videoMaxS) {
                    String url = "video_cut";
                    url = URLUtil.appendParam(url, "localPath", item.sourcePath);
                    url = URLUtil.appendParam(url, "index", "-1");
                    url = URLUtil.appendParam(url, "challenge_title", challengeTitle);
                    url = URLUtil.appendParam(url, "challenge_id", challengeId);
                    RocketsRouter.openUrlIn(getCurrentSpm(), url, this, 2);
                    HashMap<String, String> values = new HashMap<>();
                    // The stat records the folder title currently shown.
                    values.put("from", folderSelectedView.getText().toString());
                    StatReporter.reportWithSpmClick(getEvct(), "biu.album.jump.choose", null, values);
                } else {
                    String localPath = item.sourcePath;

                    // request_type defaults to 4. When it is 7, the path is handed back to the
                    // caller as a result under "router_extra"; any other value opens the post
                    // route.
                    int fromRequestCode = getIntent().getIntExtra("request_type", 4);
                    String.format("fromRequestCode:%d", fromRequestCode);
                    if (fromRequestCode == 7) {
                        Intent data = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("localPath", localPath);
                        bundle.putString("challenge_title", challengeTitle);
                        bundle.putString("challenge_id", challengeId);
                        bundle.putString("videoPreprocess", "true");
                        data.putExtra("router_extra", bundle);
                        setResult(RESULT_OK, data);
                    } else {
                        String url = "biubiu_merge_post";
                        url = URLUtil.appendParam(url, "localPath", localPath);
                        url = URLUtil.appendParam(url, "challenge_id", challengeId);
                        url = URLUtil.appendParam(url, "challenge_title", challengeTitle);
                        url = URLUtil.appendParam(url, "topic_id", topicId);
                        url = URLUtil.appendParam(url, "topic_title", topicTitle);
                        url = URLUtil.appendParam(url, "videoPreprocess", "true");
                        url = URLUtil.appendParam(url, "delete", "true");
                        url = URLUtil.appendParam(url, "from", "choose");
                        RocketsRouter.openUrlFrom(getCurrentSpm(), url);
                    }
                    // Runs after either branch, so the grid closes and, in the result branch, the
                    // result set above is delivered.
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String.format("onActivityResult requestCode:%s, resultCode:%s", requestCode, resultCode);
        if (data == null || (requestCode != 100 && requestCode != 2)) {
            return;
        }
        String localPath = data.getExtras().getString("localPath");
        String sourceLocalPath = data.getExtras().getString("sourceLocalPath");
        // The empty-string defaults keep the equals checks from hitting null. An empty returned
        // value leaves the field as it was.
        String challengeId = data.getExtras().getString("challenge_id", "");
        String challengeTitle = data.getExtras().getString("challenge_title", "");
        if (!challengeId.equals("")) {
            this.challengeId = challengeId;
        }
        if (!challengeTitle.equals("")) {
            this.challengeTitle = challengeTitle;
        }

        // Applies the same return-or-forward choice as the direct tap path.
        int fromRequestCode = getIntent().getIntExtra("request_type", 4);
        String.format("fromRequestCode:%d", fromRequestCode);
        if (fromRequestCode == 7) {
            Intent returnData = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("localPath", localPath);
            bundle.putString("sourceLocalPath", sourceLocalPath);
            bundle.putString("challenge_title", this.challengeTitle);
            bundle.putString("challenge_id", this.challengeId);
            returnData.putExtra("router_extra", bundle);
            setResult(RESULT_OK, returnData);
        } else {
            // Unlike the direct tap path, this URL also carries the card fields and
            // sourceLocalPath, and it omits videoPreprocess.
            String url = "biubiu_merge_post";
            url = URLUtil.appendParam(url, "localPath", localPath);
            url = URLUtil.appendParam(url, "challenge_id", this.challengeId);
            url = URLUtil.appendParam(url, "challenge_title", this.challengeTitle);
            url = URLUtil.appendParam(url, "topic_id", topicId);
            url = URLUtil.appendParam(url, "topic_title", topicTitle);
            url = URLUtil.appendParam(url, "card_data_source_type", cardDataSourceType);
            url = URLUtil.appendParam(url, "card_group_id", cardGroupId);
            url = URLUtil.appendParam(url, "delete", "true");
            url = URLUtil.appendParam(url, "from", "choose");
            url = URLUtil.appendParam(url, "sourceLocalPath", sourceLocalPath);
            RocketsRouter.openUrlFrom(getCurrentSpm(), url);
        }
        finish();
    }

    @Override
    protected final void loadVideos() {
        showLoadingDialog(getString(R.string.video_dialog_hold_on));
        LocalMediaLoader mediaLoader = new LocalMediaLoader(this, mediaType);
        mediaLoader.load(new LocalMediaLoader.LocalMediaLoadListener() {
            @Override
            public void loadComplete(final List<LocalMediaFolder> folders) {
                hideLoadingDialog();
                // The first folder's items fill the grid, and the whole folder list goes to the
                // folder adapter. With no folders, only the empty view is shown.
                if (folders.size() > 0) {
                    LocalMediaFolder folder = folders.get(0);
                    List<LocalMedia> result = folder.images;
                    pictureAdapter.setData(result);
                    folderAdapter.folders = folders;
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private PictureImageGridAdapter.OnPhotoSelectChangedListener photoSelectListener = new PictureImageGridAdapter.OnPhotoSelectChangedListener() {
        @Override
        public void onTakePhoto() {
            // Opens the camera with the current challenge. The following call only reports a stat.
            VideoCameraManager.startVideoCamera(getCurrentSpm(), VideoGridActivity.this, challengeId, challengeTitle);
            showToast("biu.album.jump.shoot");
        }

        @Override
        public void onChange(List<LocalMedia> images) {
        }

        @Override
        public void onPictureClick(LocalMedia media, int position) {
            // Items shorter than minDuration do nothing. Otherwise the adapter's full list and the
            // position are passed on, so the position indexes that list.
            if (media.duration >= minDuration) {
                onMediaItemClick(pictureAdapter.mediaList, position);
            }
        }
    };

    @Override
    public void onClick(View v) {
        // The ids are compared rather than the view objects.
        if (v.getId() == closeButton.getId()) {
            StatReporter.reportWithSpmClick(getEvct(), "biu.album.jump.close", null, null);
            VideoGridActivity.this.finish();
        } else if (v.getId() == R.id.video_folder_selected_view) {
            // When the folder list is hidden, it replaces the grid, the arrow points up and a stat
            // is reported. A second tap collapses it again without changing the grid's data or the
            // title.
            if (folderListView.getVisibility() == View.GONE) {
                recyclerView.setVisibility(View.GONE);
                folderListView.setVisibility(View.VISIBLE);
                folderAdapter.notifyDataSetChanged();
                folderSelectedView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        getResources().getDrawable(R.drawable.ic_arrow_up), null);
                StatReporter.reportWithSpmClick(getEvct(), "biu.album.gallery.pulldown", null, null);
            } else {
                updateFolderSelection(null, null);
            }
        }
    }

    /**
     * Restores the grid and the down arrow. A null or empty images list keeps the current grid
     * data, and an empty name keeps the current title.
     */
    private void updateFolderSelection(String name, List<LocalMedia> images) {
        folderSelectedView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                getResources().getDrawable(R.drawable.ic_arrow), null);
        recyclerView.setVisibility(View.VISIBLE);
        folderListView.setVisibility(View.GONE);
        if (images != null && images.size() > 0) {
            pictureAdapter.setData(images);
            pictureAdapter.notifyDataSetChanged();
        }
        if (StringUtil.isNotEmpty(name)) {
            folderSelectedView.setText(name);
        }
    }

    @Override
    public void selectedFolder(String name, List<LocalMedia> images) {
        updateFolderSelection(name, images);
    }

    @Override
    public void onBackPressed() {
        // Sets a cancel result before the default back handling finishes the activity.
        setResult(RESULT_CANCELED, null);
        showToast("biu.album.jump.close");
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pictureAdapter = null;
        recyclerView = null;
    }

    /**
     * Despite its name, this only reports a click stat for the given key; nothing is displayed.
     */
    private void showToast(String spci) {
        StatReporter.reportWithSpmClick(getEvct(), spci, null, null);
    }

}
