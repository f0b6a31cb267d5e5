/*
 * Routes in-app requests into the video creation screens: clip picking, posting a given video,
 * recording, and the UGC post page. The two route actions read string extras and forward them to
 * static launchers. createMemeVideo, startVideoPostPage and the private startVideoCamera each
 * queue STORAGE, CAMERA and AUDIO requests on the shared PermissionManager instance with one
 * callback. That callback acts only on the AUDIO result, re-checks the other two permissions, then
 * opens an Intent for result or a route string built with URLUtil.appendParam. createMemeVideo and
 * startVideoPostPage also stop with a toast while the upload manager reports an upload in
 * progress.
 */
package com.elrinix.biubiu.media.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.elrinix.biubiu.CurrentActivityHolder;
import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.base.image.ImageHelper;
import com.elrinix.biubiu.base.route.RocketsRouter;
import com.elrinix.biubiu.base.toast.ToastDispatcher;
import com.elrinix.biubiu.media.video.config.VideoConfig;
import com.elrinix.biubiu.media.video.bean.VideoPostEntity;
import com.elrinix.biubiu.media.video.proxy.IVideoUploadManager;
import com.elrinix.biubiu.media.video.proxy.ProxyRegistry;
import com.elrinix.biubiu.media.video.ui.video.bean.FunctionConfig;
import com.elrinix.common.util.net.URLUtil;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.xlib.permission.PermissionManager;
import com.elrinix.xlib.permission.common.PermType;
import com.elrinix.xlib.permission.state.PermissionChecker;
import com.uc.base.router.annotation.RouteAction;
import com.uc.base.router.annotation.RouteHostNode;
import com.uc.base.router.elements.RouteRequest;
import com.uc.base.router.elements.RouteType;

/**
 * Registers this class as an inner route host named meme, whose RouteAction methods below are its
 * entry points.
 */
@RouteHostNode(host = "meme", type = RouteType.INNER)
public class VideoCameraManager {

    /**
     * Keys shared by route extras, Intent extras and the query parameters of the built route
     * strings, so the receiving screens must read the same names.
     */
    public static final String CHALLENGE_ID = "challenge_id";
    public static final String CHALLENGE_TITLE = "challenge_title";
    public static final String TOPIC_ID = "topic_id";
    public static final String TOPIC_TITLE = "topic_title";
    public static final String CARD_DATA_SOURCE_TYPE = "card_data_source_type";
    public static final String CARD_GROUP_ID = "card_group_id";
    public static final String VIDEO_PREPROCESS = "videoPreprocess";
    public static final String VIDEO_ID = "videoId";
    /**
     * Read only from route extras in gotoMain, where its value is passed in the videoUrl position.
     */
    private static final String ASSET_URL = "asset_url";
    /**
     * Always appended with an empty value in the merge post route.
     */
    private static final String EXTRA_PATH = "localPath";
    public static final String VIDEO_URL = "videoUrl";
    public static final String VIDEO_EXPIRE = "videoExpire";

    /**
     * videoId is passed as an empty string, so startVideoPostPage always takes its empty-id branch
     * and calls createMemeVideo, which gets the challenge and topic values but not assetUrl.
     */
    @RouteAction(path = "/main")
    public void gotoMain(RouteRequest request) {
        String challengeId = request.getExtras().getString(CHALLENGE_ID);
        String challengeTitle = request.getExtras().getString(CHALLENGE_TITLE);
        String topicId = request.getExtras().getString(TOPIC_ID);
        String topicTitle = request.getExtras().getString(TOPIC_TITLE);
        String assetUrl = request.getExtras().getString(ASSET_URL);
        // AppGlobals.getActivity() must yield an Activity, or createMemeVideo throws.
        startVideoPostPage("", AppGlobals.getActivity(), challengeId, challengeTitle, topicId, topicTitle, "", assetUrl, "", null, null);
    }

    /**
     * Opens the clip picker for a topic, using whatever activity CurrentActivityHolder reports as
     * current.
     */
    @RouteAction(path = "/make")
    public void gotoMake(RouteRequest request) {
        String topicId = "";
        String topicTitle = "";
        // With a null request the topic id and title stay empty strings instead of being read from
        // extras.
        if (request != null) {
            topicId = request.getExtras().getString(TOPIC_ID);
            topicTitle = request.getExtras().getString(TOPIC_TITLE);
        }
        createTopicMemeVideo("", CurrentActivityHolder.getInstance().getCurrentActivity(), topicId, topicTitle);
    }

    /**
     * Passes a null from value into the public overload, which uses request code 100 and the
     * default feature list.
     */
    @Deprecated
    public static void startVideoCamera(Context context, String challengeId, String challengeTitle) {
        startVideoCamera(null, context, challengeId, challengeTitle);
    }

    /**
     * Challenge and card fields are sent as null, so the picker Intent carries null extras for
     * them.
     */
    public static void createTopicMemeVideo(String from, Context context, String topicId, String topicTitle) {
        createMemeVideo(from, context, null, null, topicId, topicTitle, null, null);
    }

    public static void createMemeVideo(String from, Context context, String challengeId, String challengeTitle) {
        createMemeVideo(from, context, challengeId, challengeTitle, null, null, null, null);
    }

    public static void createMemeVideo(String from, final Context context, final String challengeId, final String challengeTitle, final String topicId, final String topicTitle,
                                       final String cardDataSourceType, final String cardGroupId) {
        // The permission callback later casts context to Activity to call startActivityForResult,
        // so any other Context is rejected up front with a RuntimeException.
        if (context == null || !(context instanceof Activity)) {
            throw new RuntimeException("context must not null and instanceof Activity");
        }
        // 如果有视频文件正在上传则弹toast提示，阻止进入拍摄发送流程
        IVideoUploadManager videoUploadManager = ProxyRegistry.SingletonHolder.INSTANCE.getVideoUploadManager();
        // A null upload manager counts as no upload running.
        if (null != videoUploadManager && videoUploadManager.isUploading()) {
            ToastDispatcher.showShort(context, context.getResources().getString(R.string.task_uploading_hint));
            return;
        }
        ImageHelper.clearMemory();
        // Results for STORAGE and CAMERA fall to the default branch and are ignored. The launch
        // happens on the AUDIO result only when AUDIO was granted and PermissionChecker reports
        // the other two as currently granted.
        PermissionManager.IPermRequestCallBack callBack = new PermissionManager.IPermRequestCallBack() {
            @Override
            public void onRequestDone(PermType permType, boolean allowGranted, boolean rejectGranted) {
                switch (permType) {
                    case AUDIO:
                        if (allowGranted && PermissionChecker.isGranted(context, PermType.STORAGE) && PermissionChecker.isGranted(context, PermType.CAMERA)) {
                            Intent intent = new Intent(context, VideoGridActivity.class);
                            FunctionConfig selectVideoConfig = new FunctionConfig();
                            // Picker limits: minimum duration 1, with the maximum duration and the
                            // minimum record duration taken from the FunctionConfig defaults.
                            selectVideoConfig.minDuration = 1L;
                            selectVideoConfig.maxDuration = FunctionConfig.defaultMaxDuration;
                            selectVideoConfig.recordMinDuration = FunctionConfig.defaultRecordMinDuration;

                            selectVideoConfig.selectMode = 2;
                            selectVideoConfig.minSelectNum = 2;

                            selectVideoConfig.enableCompress = true;
                            selectVideoConfig.enablePreview = true;
                            // The picker receives its config under function_config, the ids as
                            // plain extras, and from under spm inside a router_extra bundle. It is
                            // started for result with request code 4, so the result returns to the
                            // calling Activity.
                            intent.putExtra("function_config", selectVideoConfig);
                            intent.putExtra(VideoCameraManager.CHALLENGE_ID, challengeId);
                            intent.putExtra(VideoCameraManager.CHALLENGE_TITLE, challengeTitle);
                            intent.putExtra(VideoCameraManager.TOPIC_ID, topicId);
                            intent.putExtra(VideoCameraManager.TOPIC_TITLE, topicTitle);
                            intent.putExtra(VideoCameraManager.CARD_DATA_SOURCE_TYPE, cardDataSourceType);
                            intent.putExtra(VideoCameraManager.CARD_GROUP_ID, cardGroupId);

                            Bundle bundle = new Bundle();
                            bundle.putString("spm", from);
                            intent.putExtra("router_extra", bundle);

                            ((Activity) context).startActivityForResult(intent, 4);
                        } else {
                            // Shown when AUDIO was refused or either of the other two permissions
                            // is still missing.
                            Toast.makeText(context, R.string.video_permissions_approved, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    default:
                        break;
                }
            }

        };

        // The three requests go into the singleton's queue in the order STORAGE, CAMERA, AUDIO,
        // all sharing one callback, and nothing is asked until start(context) runs.
        PermissionManager mPermissionManager = PermissionManager.getInstance();
        mPermissionManager.addRequest(new PermissionManager.PermissionRequest(PermType.STORAGE, false, callBack));
        mPermissionManager.addRequest(new PermissionManager.PermissionRequest(PermType.CAMERA, false, callBack));
        mPermissionManager.addRequest(new PermissionManager.PermissionRequest(PermType.AUDIO, false, callBack));
        mPermissionManager.start(context);
    }

    public static void startVideoPostPage(String from, Context context, String challengeId, String challengeTitle, String topicId, String topicTitle, String videoId,
                                          String videoUrl, String videoExpire, String cardDataSourceType, String cardGroupId) {
        ImageHelper.clearMemory();
        // If either videoId or videoUrl is empty, the call falls back to the clip picker. For
        // example, videoId "" with a non-empty videoUrl still ends up in createMemeVideo, which
        // runs its own context and upload checks and clears image memory a second time.
        if (StringUtil.isEmpty(videoId) || StringUtil.isEmpty(videoUrl)) {
            createMemeVideo(from, context, challengeId, challengeTitle, topicId, topicTitle, cardDataSourceType, cardGroupId);
            return;
        }
        // Reached only when both videoId and videoUrl are present, since the fallback path relies
        // on createMemeVideo's own check.
        if (context == null || !(context instanceof Activity)) {
            throw new RuntimeException("context must not null and instanceof Activity");
        }
        // 如果有视频文件正在上传则弹toast提示，阻止进入拍摄发送流程
        IVideoUploadManager videoUploadManager = ProxyRegistry.SingletonHolder.INSTANCE.getVideoUploadManager();
        if (null != videoUploadManager && videoUploadManager.isUploading()) {
            ToastDispatcher.showShort(context, context.getResources().getString(R.string.task_uploading_hint));
            return;
        }
        final PermissionManager.IPermRequestCallBack callBack = new PermissionManager.IPermRequestCallBack() {
            @Override
            public void onRequestDone(PermType permType, boolean allowGranted, boolean rejectGranted) {
                switch (permType) {
                    case AUDIO:
                        if (allowGranted && PermissionChecker.isGranted(context, PermType.STORAGE) && PermissionChecker.isGranted(context, PermType.CAMERA)) {
                            // Each URLUtil.appendParam call returns a new string with one more parameter, so
                            // postUrl must be reassigned on every line.
                            String postUrl = "biubiu_merge_post";
                            // The route starts as the bare biubiu_merge_post and gains one
                            // parameter per line, in this order.
                            postUrl = URLUtil.appendParam(postUrl, EXTRA_PATH, "");
                            postUrl = URLUtil.appendParam(postUrl, CHALLENGE_ID, challengeId);
                            postUrl = URLUtil.appendParam(postUrl, CHALLENGE_TITLE, challengeTitle);
                            postUrl = URLUtil.appendParam(postUrl, TOPIC_ID, topicId);
                            postUrl = URLUtil.appendParam(postUrl, TOPIC_TITLE, topicTitle);
                            // The challenge, topic and video values are passed as they came in,
                            // and null values go straight to appendParam.
                            postUrl = URLUtil.appendParam(postUrl, VIDEO_ID, videoId);
                            // Only videoUrl is passed through URLUtil.encode before being appended; the
                            // other values go in unchanged.
                            postUrl = URLUtil.appendParam(postUrl, VIDEO_URL, URLUtil.encode(videoUrl));
                            postUrl = URLUtil.appendParam(postUrl, VIDEO_EXPIRE, videoExpire);
                            postUrl = URLUtil.appendParam(postUrl, CARD_DATA_SOURCE_TYPE, cardDataSourceType);
                            postUrl = URLUtil.appendParam(postUrl, CARD_GROUP_ID, cardGroupId);
                            // from is sent both as a query parameter and as the first argument of
                            // openUrlFrom.
                            postUrl = URLUtil.appendParam(postUrl, "from", from);
                            RocketsRouter.openUrlFrom(from, postUrl);
                        } else {
                            Toast.makeText(context, R.string.video_permissions_approved, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    default:
                        break;
                }
            }

        };

        PermissionManager mPermissionManager = PermissionManager.getInstance();
        mPermissionManager.addRequest(new PermissionManager.PermissionRequest(PermType.STORAGE, false, callBack));
        mPermissionManager.addRequest(new PermissionManager.PermissionRequest(PermType.CAMERA, false, callBack));
        mPermissionManager.addRequest(new PermissionManager.PermissionRequest(PermType.AUDIO, false, callBack));
        mPermissionManager.start(context);
    }

    /**
     * Uses request code 100 and no basic config, and enables each named feature in the
     * semicolon-separated name:1 list.
     */
    public static void startVideoCamera(String from, Context context, String challengeId, String challengeTitle) {
        startVideoCamera(from, context, challengeId, challengeTitle, 100, null,
                "camera_btn:1;upload:1;music:1;camera_speed:1;close_btn:1;beautify:1;camera_switch:1;delay_camera:1;filter:1");
    }

    /**
     * Unlike the two launchers above, this one does not check for a running upload before asking
     * for permissions.
     */
    private static void startVideoCamera(String from, Context context, String challengeId, String challengeTitle, int requestCode, String basicConfig, String extraConfig) {
        if (context == null || !(context instanceof Activity)) {
            throw new RuntimeException("context must not null and instanceof Activity");
        }
        final PermissionManager.IPermRequestCallBack callBack = new PermissionManager.IPermRequestCallBack() {
            @Override
            public void onRequestDone(PermType permType, boolean allowGranted, boolean rejectGranted) {
                switch (permType) {
                    case AUDIO:
                        if (allowGranted && PermissionChecker.isGranted(context, PermType.STORAGE) && PermissionChecker.isGranted(context, PermType.CAMERA)) {
                            // Both values are written to the shared VideoConfig instance only
                            // after the permissions pass, just before video_record opens, so each
                            // launch replaces the previous values.
                            VideoConfig.InstanceHolder.getInstance().basicConfig = basicConfig;
                            VideoConfig.InstanceHolder.getInstance().extraConfig = extraConfig;
                            String cameraUrl = "video_record";
                            cameraUrl = URLUtil.appendParam(cameraUrl, CHALLENGE_ID, challengeId);
                            cameraUrl = URLUtil.appendParam(cameraUrl, CHALLENGE_TITLE, challengeTitle);
                            // Opened in the given context with the caller's request code, which is
                            // 100 through the public overload.
                            RocketsRouter.openUrlIn(from, cameraUrl, context, requestCode);
                        } else {
                            Toast.makeText(context, R.string.video_permissions_approved, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    default:
                        break;
                }
            }

        };
        PermissionManager mPermissionManager = PermissionManager.getInstance();
        mPermissionManager.addRequest(new PermissionManager.PermissionRequest(PermType.STORAGE, false, callBack));
        mPermissionManager.addRequest(new PermissionManager.PermissionRequest(PermType.CAMERA, false, callBack));
        mPermissionManager.addRequest(new PermissionManager.PermissionRequest(PermType.AUDIO, false, callBack));
        mPermissionManager.start(context);
    }

    /**
     * Builds the ugc_post route with no permission or upload checks. The challenge id and title
     * come from VideoRecordActivity's static getters, not from the caller.
     */
    public static void openUgcPostPage(Context context, VideoPostEntity videoPostEntity) {
        // A null context or entity makes the call do nothing, with no toast or exception.
        if (context != null && videoPostEntity != null) {
            String postUrl = "ugc_post";
            postUrl = URLUtil.appendParam(postUrl, "path", videoPostEntity.originPath);
            // duration is turned into text with String.valueOf, so its numeric value is sent as a
            // decimal string.
            postUrl = URLUtil.appendParam(postUrl, "duration", String.valueOf(videoPostEntity.duration));
            postUrl = URLUtil.appendParam(postUrl, CHALLENGE_ID, VideoRecordActivity.getChallengeId());
            postUrl = URLUtil.appendParam(postUrl, CHALLENGE_TITLE, VideoRecordActivity.getChallengeTitle());
            // Opened with request code -1.
            RocketsRouter.openUrlIn(postUrl, context, -1);
        }
    }
}
