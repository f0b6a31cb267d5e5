/*
 * Shows a floating icon over one Activity's window and, when it is tapped, captures the window and
 * opens the bug report screen. initBird must run first: it stores the Activity, an optional
 * in-process listener and an optional remote callback, sets the screenshot folder and edition,
 * adds the icon and seeds device upload parameters. Show, hide, remove, create-failure and
 * statistics events go to both listeners when each is present. The icon's position is saved to
 * ConfigStore as fractions of the screen and read back to place the icon the next time it is
 * created.
 */
package com.uc.woodpecker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.uc.woodpecker.config.BidEdition;
import com.uc.woodpecker.config.ConfigStore;
import com.uc.woodpecker.uploader.UploadParams;
import com.uc.woodpecker.utils.ContextManager;
import com.uc.woodpecker.utils.DeviceInfo;
import com.uc.woodpecker.utils.ErrorReporter;
import com.uc.woodpecker.utils.FileUtils;
import com.uc.woodpecker.utils.NetworkUtils;
import com.elrinix.common.util.text.StringUtil;
import com.uc.woodpecker.view.BugsReportFloatView;
import com.uc.woodpecker.view.BugsreportActivity;
import com.uc.woodpecker.view.IAddScreenShot;
import com.uc.woodpecker.view.ScreenshotSaver;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class BugsReportController extends Handler implements
        BugsReportFloatView.IBugReportFloatViewCallBack {

    private static final String TAG = "BugsReportController";

    public static final String DEFAULT_FILE_NAME = "ScreenShot.jpg";

    /**
     * Message codes for handleMessage: 0 adds the icon in the shown state, 1 runs removeBird.
     */
    private static int MSG_INIT_DEBUG_FLOAT_VIEW = 0;
    private static int MSG_REMOVE_DEBUG_FLOAT_VIEW = 1;

    /**
     * Static, so it is shared by every instance; it holds the last visibility requested through
     * initBird or changeVisibility, and defaults to true.
     */
    private static boolean isWoodpeckerShow = true;
    /**
     * Time in milliseconds of the last click that was accepted; it starts at 0, so the first click
     * always passes the 5000 ms throttle in onFloatViewClick.
     */
    private static long sStartTimeStamp = 0;

    /**
     * Remote listener proxy; it is set only when initBird receives a binder, and a later initBird
     * call without one keeps the earlier proxy.
     */
    private IWoodPeckerEventCallback mBinder = null;
    /**
     * Empty until initBird sets it to the data directory plus "CatchBugsBird" and a trailing
     * separator; screenshot paths are built from it.
     */
    public static String DEFAULT_FOLDER = "";

    private BugsReportFloatView mBugsReportFloatView;

    /**
     * Paths of screenshots whose capture succeeded; entries are only ever appended here.
     */
    private ArrayList<String> mScreenNames = new ArrayList<String>();

    private static BugsReportController sBugsReportController;

    private IWoodpeckerEvent mIWoodpeckerEvent = null;

    private Context mContext;

    /**
     * Created on the first call; every later call returns that same instance.
     */
    public static BugsReportController getInstance() {
        if (null == sBugsReportController) {
            sBugsReportController = new BugsReportController();
        }
        return sBugsReportController;
    }

    /**
     * 设置上传参数，key 为空时忽略；若再传入相同key值，则会覆盖原value值（pageurl 除外）
     */
    public void setUploadParam(String key, String value) {
        // A null or empty key stores nothing. For "pageurl", the first value is stored as given;
        // after that it is replaced only when its first '|' segment is "infoflow". For example,
        // with "homepage" stored, "infoflow|a" replaces it and "news|b" is ignored. A value that
        // splits to no segments, such as "|", stores "homepage".
        UploadParams param = UploadParams.getInstance();
        boolean isValueReady = !StringUtil.isEmpty(key);
        if (isValueReady) {
            if ("pageurl".equals(key)) {
                String[] currUrl = value.split("\\|");
                if (currUrl.length > 0) {

                    if (param.values.containsKey(key)) {
                        if ("infoflow".equals(currUrl[0])) {
                            param.values.put(key, value);
                        }
                    } else {
                        param.values.put(key, value);
                    }

                } else {
                    param.values.put(key, "homepage");
                }
            } else {
                param.values.put(key, value);
            }
        }

    }

    /**
     * 设置woodpecker的版本
     * 
     * @param editionInfo
     *            例如 BidEdition.EditionInfo.FEEDBACK_EDITION
     */
    private void setWoodPeckerEdition(BidEdition.EditionInfo editionInfo) {
        // Edition is kept in BidEdition's static state, so it applies to every reader of
        // getEdition.
        BidEdition.setEdition(editionInfo);
    }

    /**
     * 空实现，不做任何处理
     */
    public void setWoodPeckerServerUrl(String serverUrl) {
    }

    /**
     * 获取woodpecker的版本
     */
    public BidEdition.EditionInfo getWoodPeckerEdition() {
        return BidEdition.getEdition();
    }

    /**
     * 改变鸟的显示状态
     * 
     * @param visibility
     *            true:显示 false:隐藏
     */
    public void changeVisibility(boolean visibility) {
        // Both the view and the Activity are required; otherwise only an error is logged and the
        // visibility flag is left unchanged.
        if ((null != mBugsReportFloatView) && (null != mContext)) {
            BugsReportController.isWoodpeckerShow = visibility;
            if (visibility) {
                // pushAndroidWindow does nothing if the view already has a parent, so showing an
                // icon that is already shown does not add it twice.
                pushAndroidWindow(mContext, mBugsReportFloatView,
                    mBugsReportFloatView.getWindowLayoutParams());
                mBugsReportFloatView.setVisibility(View.VISIBLE);
                // The local listener is told first, then the remote one; a RemoteException is
                // printed and does not stop the visibility change.
                if (null != mIWoodpeckerEvent) {
                    mIWoodpeckerEvent.onShow();
                }
                if (null != mBinder) {
                    try {
                        mBinder.onPeckerShow();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

            } else {
                // removeViewFromAndroidWindow only logs when the view is not attached, so hiding
                // an icon that is already hidden is harmless.
                removeViewFromAndroidWindow(mContext, mBugsReportFloatView);
                mBugsReportFloatView.setVisibility(View.INVISIBLE);
                if (null != mIWoodpeckerEvent) {
                    mIWoodpeckerEvent.onHide();
                }
                if (null != mBinder) {
                    try {
                        mBinder.onPeckerHide();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

            }
        } else {
            Log.e(TAG, "mBugsReportFloatView is null");
        }
    }

    /**
     * 反馈完成后调用，通知远端回调
     */
    public void afterFeedback() {
        // Only the remote listener is told; any exception from it is printed and swallowed.
        try {
            if (mBinder != null) {
                mBinder.onPeckerAfterUploadData();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 上报统计数据
     */
    public void setStatisticsData(String key, int isSuccess) {
        // Forwards the same key and flag to the local listener and the remote listener, whichever
        // are present.
        if (mIWoodpeckerEvent != null) {
            mIWoodpeckerEvent.setStatisticsData(key, isSuccess);
        }

        if (null != mBinder) {
            try {
                mBinder.setStatisticsData(key, isSuccess);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 完全清除反馈相关资源
     */
    public void removeBird() {
        // Listeners are notified before the view is detached. The view and context are then
        // dropped, so initBird must run again before changeVisibility or addFloatView can work.
        // The listener fields are kept.
        if ((null != mBugsReportFloatView) && (null != mContext)) {
            if (null != mIWoodpeckerEvent) {
                mIWoodpeckerEvent.onRemove();
            }
            if (null != mBinder) {
                try {
                    mBinder.onPeckerRemove();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            removeViewFromAndroidWindow(mContext, mBugsReportFloatView);
            mBugsReportFloatView = null;
            mContext = null;
            ContextManager.release();
        }
    }

    /**
     * The shorter overloads fill in defaults: no listener, shown, FEEDBACK_EDITION and no binder.
     */
    public void initBird(Context context) {
        initBird(context, null, true);
    }

    public void initBird(Context context, IWoodpeckerEvent iWoodPeckerEvent) {
        initBird(context, iWoodPeckerEvent, true);
    }

    public void initBird(Context context, IWoodpeckerEvent iWoodPeckerEvent, boolean initialShow) {
        initBird(context, iWoodPeckerEvent, initialShow,
            BidEdition.EditionInfo.FEEDBACK_EDITION);
    }

    public void initBird(Context context, IWoodpeckerEvent iWoodPeckerEvent, boolean initialShow,
            BidEdition.EditionInfo editionInfo) {
        initBird(context, iWoodPeckerEvent, null, initialShow, editionInfo);
    }

    /**
     * 外部可以调用此函数,控制鸟的创建
     * 
     * @param initialShow
     *            true:显示 false:隐藏
     */

    public void initBird(Context context, IWoodpeckerEvent iWoodPeckerEvent, Binder binder,
            boolean initialShow,
            BidEdition.EditionInfo editionInfo) {
        // The binder is converted before the Activity check, so a remote listener still hears
        // about a failed creation.
        if (binder != null) {
            this.mBinder = IWoodPeckerEventCallback.Stub.asInterface(binder);
        }
        // Only an Activity is accepted, because the icon is added through that Activity's
        // WindowManager and screenshots read its window.
        if ((null != context) && (context instanceof Activity)) {
            mContext = context;
            // Passing null keeps any listener set by an earlier call rather than clearing it.
            if (null != iWoodPeckerEvent) {
                mIWoodpeckerEvent = iWoodPeckerEvent;
            }
            BugsReportController.isWoodpeckerShow = initialShow;
            ContextManager.init(mContext.getApplicationContext());
            // Set before addFloatView and any screenshot, because screenshot paths are built from
            // this folder.
            DEFAULT_FOLDER = FileUtils.getDataDir() + "CatchBugsBird"
                    + File.separator;
            setWoodPeckerEdition(editionInfo);
            // If an icon already exists from an earlier initBird, no new one is created; its
            // current position is only saved again.
            addFloatView(initialShow);
            setUploadParam("encodeType",
                "noEncode");
            setUploadParam("packageName",
                mContext.getPackageName());
            setUploadParam("phone_network_type",
                NetworkUtils.getNetworkType());
            setUploadParam("os_build",
                android.os.Build.VERSION.RELEASE);
            setUploadParam("model", android.os.Build.MODEL);
            setUploadParam("", "android");
        } else {
            if (null != iWoodPeckerEvent) {
                iWoodPeckerEvent.onCreateFailed();
            }
            if (null != mBinder) {
                try {
                    this.mBinder.onPeckerCreateFailed();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the static flag, so the result reflects the last request, not whether the view is
     * actually attached.
     */
    public boolean isWoodpeckShow() {
        return isWoodpeckerShow;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg != null) {
            // The two codes are compared in order; any other value is ignored.
            if ((msg.what == MSG_INIT_DEBUG_FLOAT_VIEW)) {
                addFloatView(true);
            } else if ((msg.what == MSG_REMOVE_DEBUG_FLOAT_VIEW)) {
                removeBird();
            }
        }

    }

    /**
     * Creates the icon only when none exists. With no saved fractions it is placed at x =
     * screenMinSize - iconWidth*4/5, at the right edge with four fifths visible, and at half the
     * long side. For example, an icon width of 100 on a 1080 by 1920 screen gives (1000, 960).
     */
    private void addFloatView(boolean initialShow) {
        if (null == mBugsReportFloatView) {
            mBugsReportFloatView = new BugsReportFloatView(mContext, this);
            int iconWidth = (int) mBugsReportFloatView
                    .getStayInEdgeIconWidth();

            String xRelatively = ConfigStore.get("woodpecker_float_x");
            String yRelatively = ConfigStore.get("woodpecker_float_y");
            if (TextUtils.isEmpty(xRelatively) || TextUtils.isEmpty(yRelatively)) {
                float x = (DeviceInfo.screenMinSize - iconWidth * 4 / 5);
                float y = (DeviceInfo.screenMaxSize / 2.0F);
                mBugsReportFloatView.setPosition((int) x, (int) y);
            } else {
                try {
                    float xPercentage = Float.parseFloat(xRelatively);
                    float yPercentage = Float.parseFloat(yRelatively);

                    float saveX = 0;
                    float saveY = 0;
                    // A positive saved x fraction means the icon was on the right, so it snaps to
                    // the right edge; otherwise it snaps left at -iconWidth/5, with one fifth
                    // hidden. Only the sign of the fraction is used.
                    if (xPercentage > 0) {

                        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            saveX = DeviceInfo.getScreenMin() - iconWidth * 4 / 5;
                            // y is the saved fraction times the vertical screen extent, clamped
                            // near the bottom. For example, in portrait with 1920 px, a fraction
                            // of 0.98 and a view height of 100, y = 1881, clamped to 1820.
                            saveY = (int) (DeviceInfo.getScreenMax() * yPercentage);

                            if (saveY > DeviceInfo.getScreenMax() - mBugsReportFloatView.getmHeight()) {
                                saveY = DeviceInfo.getScreenMax() - mBugsReportFloatView.getmHeight();
                            }
                        } else {
                            saveX = DeviceInfo.getScreenMax() - iconWidth * 4 / 5;
                            saveY = (int) (DeviceInfo.getScreenMin() * yPercentage);
                            if (saveY > DeviceInfo.getScreenMin() - mBugsReportFloatView.getmHeight() * 2.0F) {
                                saveY = DeviceInfo.getScreenMin() - mBugsReportFloatView.getmHeight() * 2.0F;
                            }
                        }
                    } else {

                        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            saveX = -iconWidth / 5;
                            saveY = (int) (DeviceInfo.getScreenMax() * yPercentage);
                            if (saveY > DeviceInfo.getScreenMax() - mBugsReportFloatView.getmHeight() * 2.0F) {
                                saveY = DeviceInfo.getScreenMax() - mBugsReportFloatView.getmHeight() * 2.0F;
                            }
                        } else {
                            saveX = -iconWidth / 5;
                            saveY = (int) (DeviceInfo.getScreenMin() * yPercentage);
                            if (saveY > DeviceInfo.getScreenMin() - mBugsReportFloatView.getmHeight() * 2.0F) {
                                saveY = DeviceInfo.getScreenMin() - mBugsReportFloatView.getmHeight() * 2.0F;
                            }
                        }
                    }

                    mBugsReportFloatView.setPosition((int) saveX, (int) saveY);
                } catch (NumberFormatException e) {

                }
            }
            // With initialShow true, changeVisibility attaches the view and the next push does
            // nothing. With false, the removal inside changeVisibility only logs because the view
            // is not yet attached, so the view is pushed and then removed here. Either way the
            // view ends up attached only when it is shown.
            changeVisibility(initialShow);
            pushAndroidWindow(mContext, mBugsReportFloatView, mBugsReportFloatView.getWindowLayoutParams());

            if (!initialShow) {
                removeViewFromAndroidWindow(mContext, mBugsReportFloatView);
            }
        }

        // Runs on every call, including when the icon already existed, writing the current
        // position back to ConfigStore.
        int[] position = mBugsReportFloatView.getPosition();
        onFloatViewPositionChange(position[0], position[1]);

    }

    /**
     * Adds the view only when the context is an Activity, the view exists and it has no parent.
     * Failures from addView are reported rather than thrown.
     */
    private void pushAndroidWindow(Context context, View floatView,
            ViewGroup.LayoutParams windowLayoutParams) {
        if (!(context instanceof Activity)) {
            return;
        }

        if (floatView == null) {
            return;
        }

        if (floatView.getParent() != null) {
            return;
        }

        Activity activity = (Activity) context;
        WindowManager wm = (activity.getWindowManager());
        try {
            wm.addView(floatView, windowLayoutParams);
        } catch (Throwable e) {
            ErrorReporter.reportThrowable(e);
        }

    }

    /**
     * The guard logs which condition failed and returns; errors from removeView are reported
     * rather than thrown.
     */
    private void removeViewFromAndroidWindow(Context context, View floatView) {
        if (!(context instanceof Activity) || floatView == null || floatView.getParent() == null) {
            String errorMessage = "RemoveViewFromAndroidWindow  failed :";
            if (!(context instanceof Activity)) {
                errorMessage += "context not instanceof Activity ";
            }
            if (null == floatView) {
                errorMessage += "view is null";
            } else if (null == floatView.getParent()) {
                errorMessage += "getParent is null";
            }
            Log.e(TAG, errorMessage);
            return;
        }
        Activity activity = (Activity) context;
        WindowManager wm = (activity.getWindowManager());
        try {
            wm.removeView(floatView);
        } catch (Throwable e) {
            ErrorReporter.reportThrowable(e);
        }

    }

    public void startWoodpeckerOutsite(boolean isScreenShot) {
        startWoodpecker(isScreenShot);
    }

    /**
     * Snaps x to the right edge (screenMin) if the icon was right of 0, otherwise to 0. y is
     * scaled by the ratio of the long to the short side; for example, 540 with sides 1920 and 1080
     * becomes 960. The view must exist.
     */
    public void onOrientationChange() {
        float x = mBugsReportFloatView.getPosition()[0];
        float y = mBugsReportFloatView.getPosition()[1];

        float saveX = 0;
        float saveY = 0;
        if (x > 0) {
            saveX = DeviceInfo.getScreenMin();
        } else {
            saveX = 0;
        }

        saveY = DeviceInfo.getScreenMax() * y / DeviceInfo.getScreenMin();

        mBugsReportFloatView.setmCurRawX(saveX);
        mBugsReportFloatView.setmCurRawY(saveY);
        mBugsReportFloatView.drop(false);
    }

    /**
     * 调出反馈窗口，isScreenShot 为 true 时先截屏
     */
    private void startWoodpecker(boolean isScreenShot) {
        // -1 means no "reportType" extra is added to the intent.
        startWoodpecker(isScreenShot, -1);
    }

    private void startWoodpecker(boolean isScreenShot, final int reportType) {
        if (null != mIWoodpeckerEvent) {
            mIWoodpeckerEvent.onBeforeUpload();
        }

        // Remote upload parameters are merged through setUploadParam before the report opens. A
        // null map returns early, so no report screen opens. A RemoteException is printed and the
        // report still opens.
        if (mBinder != null) {
            try {
                Map uploadMap = mBinder.getUploadDataParms();
                if (null == uploadMap) {
                    return;
                }
                Iterator iter = uploadMap.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    setUploadParam((String) entry.getKey(), (String) entry.getValue());
                }
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }

        // A timestamp name used as the prefix of the screenshot file name.
        final String dirName = ScreenshotSaver.getTimestampName();
        if (!isScreenShot) {
            Intent bugReportIntent = new Intent(mContext, BugsreportActivity.class);
            if (reportType != -1) {
                bugReportIntent.putExtra("reportType", reportType);
            }
            mContext.startActivity(bugReportIntent);
        } else {
            // The screenshot is taken on this thread, but the callbacks run on the worker thread
            // started in addScreenShot.
            addScreenShot(dirName, new IAddScreenShot() {
                @Override
                public void onSuccess() {
                    // The path is DEFAULT_FOLDER, a separator, the timestamp name and
                    // "ScreenShot.jpg"; it is passed to the activity as "screenShotName".
                    final String screenShotName = DEFAULT_FOLDER + File.separator
                            + dirName + DEFAULT_FILE_NAME;
                    mScreenNames.add(screenShotName);
                    Intent bugReportIntent = new Intent(mContext, BugsreportActivity.class);
                    bugReportIntent.putExtra("screenShotName", screenShotName);
                    if (reportType != -1) {
                        bugReportIntent.putExtra("reportType", reportType);
                    }
                    mContext.startActivity(bugReportIntent);
                }

                @Override
                public void onFailed() {
                    // 回调在子线程中执行，Toast 需在主线程显示
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(
                                mContext,
                                mContext.getResources().getString(ResourceIds.StringRes.pecker_screenshot_failed),
                                Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }
    }

    private void addScreenShot(final String dirName,
            final IAddScreenShot callback) {
        // Capture happens synchronously on the calling thread; only writing the file is moved to
        // the new thread.
        final Bitmap bitmap = getWindowScreenshot();

        new Thread(new Runnable() {

            @Override
            public void run() {
                // onFailed is called only when capture returned null; onSuccess follows the save
                // call.
                if (null != bitmap) {
                    ScreenshotSaver.saveBitmapToFile(bitmap, dirName);
                    if (null != callback) {
                        callback.onSuccess();
                    }
                } else {
                    if (null != callback) {
                        callback.onFailed();
                    }
                }
            }
        }).start();

    }

    /**
     * Makes at most two attempts, sleeping 300 ms after each failed one, and returns null if both
     * fail. The outer catch reports an interrupted sleep. The bitmap drops the top rows covered by
     * the status bar: with a 1080 by 1920 display and a visible frame top of 63, it is 1080 by
     * 1857, starting at y = 63.
     */
    private Bitmap getWindowScreenshot() {
        Bitmap bitmap = null;
        int retryTimes = 0;
        try {
            while (retryTimes < 2) {
                try {
                    retryTimes++;
                    Activity contextActivity = (Activity) mContext;
                    View view = contextActivity.getWindow().getDecorView();
                    view.buildDrawingCache();
                    Rect rect = new Rect();
                    view.getWindowVisibleDisplayFrame(rect);
                    int statusBarHeight = rect.top;
                    Display display = contextActivity.getWindowManager()
                            .getDefaultDisplay();
                    // 获取屏幕宽和高
                    int widths = display.getWidth();
                    int heights = display.getHeight();
                    view.setDrawingCacheEnabled(true);
                    // 去掉状态栏
                    bitmap = Bitmap.createBitmap(view.getDrawingCache(), 0,
                            statusBarHeight, widths, heights - statusBarHeight);
                    view.destroyDrawingCache();
                    break;
                } catch (Exception e) {
                    ErrorReporter.reportThrowable(e);
                    Thread.sleep(300);
                }
            }
        } catch (Exception e) {
            ErrorReporter.reportThrowable(e);
        }
        return bitmap;
    }

    @Override
    public void onFloatViewClick() {
        long curTimeStamp = System.currentTimeMillis();
        // Clicks within 5000 ms of the last accepted click are ignored. The timestamp is static,
        // so this holds across instances.
        if (curTimeStamp - sStartTimeStamp >= 5000) {
            setStatisticsData("CLICK_WOODPECKER_ICON", 1);
            startWoodpecker(true);
            sStartTimeStamp = curTimeStamp;
        }

    }

    @Override
    public void onFloatViewPositionChange(float x, float y) {
        try {
            // The side is stored under a fixed key as "right" when x is past half of getScreenMin,
            // otherwise "left".
            if (x > DeviceInfo.getScreenMin() / 2.0F) {
                ConfigStore.set("34DC4641D252333F6B76D215857D2608", "right");
            } else {
                ConfigStore.set("34DC4641D252333F6B76D215857D2608", "left");
            }

            float percentageX = 0;
            float percentageY = 0;

            // Fractions are taken against the current orientation's width and height. For example,
            // portrait x = 1000 and y = 960 on a 1080 by 1920 screen give about 0.926 and 0.5;
            // addFloatView reads them back.
            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                percentageX = x / DeviceInfo.getScreenMin();
                percentageY = y / DeviceInfo.getScreenMax();
            } else {
                percentageX = x / DeviceInfo.getScreenMax();
                percentageY = y / DeviceInfo.getScreenMin();
            }

            ConfigStore.set("woodpecker_float_x", String.valueOf(percentageX));
            ConfigStore.set("woodpecker_float_y", String.valueOf(percentageY));

        } catch (Exception e) {
            ErrorReporter.reportThrowable(e);

        }

    }

    /**
     * Re-applies the current position through the view; the view must exist.
     */
    public void updateFloatViewPosition() {
        int[] position = mBugsReportFloatView.getPosition();
        mBugsReportFloatView.updateFloatViewPosition(position[0], position[1], false);
    }

    /**
     * In-process listener. onCreateFailed fires when initBird gets no Activity, and onBeforeUpload
     * fires at the start of each report before remote parameters are merged.
     */
    public static interface IWoodpeckerEvent {
        public void setStatisticsData(String key, int isSuccess);

        public void onShow();

        public void onHide();

        public void onRemove();

        public void onCreateFailed();

        public void onBeforeUpload();
    }

}
