/*
 * A draggable floating icon, shown in its own application window over an Activity, that snaps to
 * the left or right edge when released. Touches go through onTouchEvent. A press records the start
 * point, and motion past 10 pixels switches to the move icon and keeps the window under the
 * finger. A release either reports a click through the callback or calls drop, which picks an edge
 * and that edge's half icon. Every move passes through updateFloatViewPosition, which clamps the
 * point, writes it into the shared window params and pushes them to the WindowManager.
 */
package com.uc.woodpecker.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.uc.woodpecker.ResourceIds;
import com.uc.woodpecker.config.ConfigStore;
import com.uc.woodpecker.utils.DateFormats;
import com.uc.woodpecker.utils.DeviceInfo;

public class BugsReportFloatView extends RelativeLayout {
    private static final String TAG = "BugsReportFloatView";
    private static final boolean DEBUG = false;

    //-- 贴边图标
    private static final int BIRD_DRAWABLE_INDEX_LEFT = 0;
    private static final int BIRD_DRAWABLE_INDEX_RIGHT = 1;
    private static final int BIRD_DRAWABLE_INDEX_MOVE = 2;
    /**
     * Intrinsic width of the left edge icon, used as the window width when snapping and clamping;
     * it stays 0 if that drawable is null.
     */
    private int mStayInEdgeIconWidth;

    private ImageView mBirdView;
    private float mHeight; // drawable 高度
    private Drawable[] mBirdDrawables = new Drawable[3]; //鸟图标
    private int mBirdDrawableIndex;


    //触摸回调
    private IBugReportFloatViewCallBack mFloatViewCallBack;

    //-- 触摸检测
    private float mTouchStartX;
    private float mTouchStartY;
    /**
     * Latest raw pointer position. drop reads it to choose an edge and as the final y, and the
     * public setters let a caller set it before calling drop directly.
     */
    private float mCurRawX;
    private float mCurRawY;

    //-- 是否处理为Drap事件
    private boolean mIsDrag;

    private Context mContext = getContext();

    /**
     * Window params shared by all positioning methods; x and y are offsets from the top-left
     * because of the gravity set in initWindowLayoutParams.
     */
    private WindowManager.LayoutParams mIconViewWindowParams; // 浮动按钮的窗口属性

    public BugsReportFloatView(Context context, IBugReportFloatViewCallBack listener) {
        super(context);

        mContext = context;
        mFloatViewCallBack = listener;

        initViews();
        initWindowLayoutParams();
    }

    private void initViews() {
        mBirdView = new ImageView(mContext);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(mBirdView, params);

        // The stored side of the screen; any value other than "left", the empty default included,
        // selects the right-edge icon.
        String side = ConfigStore.getString("34DC4641D252333F6B76D215857D2608", "");
        Resources resources = mContext.getResources();
        mBirdDrawables[BIRD_DRAWABLE_INDEX_LEFT] = resources.getDrawable(ResourceIds.DrawableRes.pecker_icon_half_left);
        mBirdDrawables[BIRD_DRAWABLE_INDEX_RIGHT] = resources.getDrawable(ResourceIds.DrawableRes.pecker_icon_half_right);
        mBirdDrawables[BIRD_DRAWABLE_INDEX_MOVE] = resources.getDrawable(ResourceIds.DrawableRes.pecker_icon_all_move);

        if (mBirdDrawables[BIRD_DRAWABLE_INDEX_LEFT] != null) {
            // Width and height are taken from the left icon alone.
            mStayInEdgeIconWidth = mBirdDrawables[BIRD_DRAWABLE_INDEX_LEFT].getIntrinsicWidth();
            mHeight = mBirdDrawables[BIRD_DRAWABLE_INDEX_LEFT].getIntrinsicHeight();
        }

        //选择贴左边或右边的图标
        if (side.equals("left")) {
            mBirdDrawableIndex = BIRD_DRAWABLE_INDEX_LEFT;
        } else {
            mBirdDrawableIndex = BIRD_DRAWABLE_INDEX_RIGHT;
        }
        //显示
        updateDrawable();
    }

    public float getmHeight() {
        return mHeight;
    }

    public void setmCurRawX(float mCurRawX) {
        this.mCurRawX = mCurRawX;
    }

    public void setmCurRawY(float mCurRawY) {
        this.mCurRawY = mCurRawY;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //-- 获取当前绝对坐标
        mCurRawX = event.getRawX();
        mCurRawY = event.getRawY();

        // Caps the raw y at DeviceInfo.screenMaxSize minus DateFormats.margin before any case uses
        // it.
        if (mCurRawY > DeviceInfo.screenMaxSize - DateFormats.margin) {
            mCurRawY = DeviceInfo.screenMaxSize - DateFormats.margin;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchStartX = event.getRawX();
                mTouchStartY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                // A gesture that never passed the move threshold counts as a click, including one
                // that moved up to 10 px.
                if (mIsDrag) {
                    mIsDrag = false;
                    drop(false);
                } else {
                    //-- treat it as a click
                    if (mFloatViewCallBack != null) {
                        mFloatViewCallBack.onFloatViewClick();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                //-- 移动超过10像素可移动
                if (Math.abs(mCurRawX - mTouchStartX) > 10 || Math.abs(mCurRawY - mTouchStartY) > 10) {
                    mBirdDrawableIndex = BIRD_DRAWABLE_INDEX_MOVE;
                    updateDrawable();
                    mIsDrag = true; // drag begins
                    // true selects the x clamp against the right edge instead of the y clamp.
                    updateFloatViewPosition(mCurRawX - getWidth() / 2, mCurRawY - getHeight() / 2, true);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                drop(false);
                mIsDrag = false;
                break;
            default:
                break;
        }
        return true;
    }

    public void drop(boolean isLandScape) {
        // Portrait compares against half of the smaller screen dimension, landscape against half
        // of the larger, so each tests against the current width.
        final float middleScreenX = DeviceInfo.getScreenMin() / 2.0f;
        float xEnd;

        // Integer math on the icon width. With width 100 and a 1080 wide screen, the right target
        // is 1080 - 80 = 1000 and the left target is -20, so four fifths of the icon stay visible.
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (mCurRawX > middleScreenX) { //right，手机触点大于半个屏幕，那么悬浮窗就靠右
                // 设置图标
                mBirdDrawableIndex = BIRD_DRAWABLE_INDEX_RIGHT;
                //终点坐标 (右侧)
                xEnd = DeviceInfo.getScreenMin() - mStayInEdgeIconWidth * 4 / 5;
            } else { //left
                // 设置图标
                mBirdDrawableIndex = BIRD_DRAWABLE_INDEX_LEFT;
                //终点坐标 (左侧)
                xEnd = -mStayInEdgeIconWidth / 5;
            }
        } else {
            final float middleScreenY = DeviceInfo.getScreenMax() / 2;
            if (mCurRawX > middleScreenY) { //right，手机触点大于半个屏幕，那么悬浮窗就靠右
                // 设置图标
                mBirdDrawableIndex = BIRD_DRAWABLE_INDEX_RIGHT;
                //终点坐标 (右侧)
                xEnd = DeviceInfo.getScreenMax() - mStayInEdgeIconWidth * 4 / 5;
            } else { //left
                // 设置图标
                mBirdDrawableIndex = BIRD_DRAWABLE_INDEX_LEFT;
                //终点坐标 (左侧)
                xEnd = -mStayInEdgeIconWidth / 5;
            }
        }

        updateDrawable();

        // isLandScape is passed as the bounding-check flag, so the touch path, which passes false,
        // clamps y rather than x.
        updateFloatViewPosition(xEnd, mCurRawY, isLandScape);

    }

    public boolean isFloatVisible() {
        return true;
    }

    public void updateFloatViewPosition(float x, float y, boolean inScreenBoundingCheck) {
        float finalX = x;
        float finalY = y;

        // The width comes from the edge icon and the height from the laid-out view.
        final int floatHeight = getHeight();
        final int floatWidth = mStayInEdgeIconWidth;
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (!inScreenBoundingCheck) {//非贴边模式才上下限制
                // Keeps the top at least two view heights plus the margin above the bottom. With
                // height 1920 and a view height of 80, y is capped at 1920 - (160 + margin).
                if (finalY > DeviceInfo.getScreenMax() - (floatHeight * 2 + DateFormats.margin)) {
                    finalY = DeviceInfo.getScreenMax() - (floatHeight * 2 + DateFormats.margin);
                }
            } else {
                // Keeps the right edge of an icon-wide window on screen: with width 1080 and icon
                // width 100, any x above 980 becomes 980.
                if (DeviceInfo.getScreenMin()-finalX < floatWidth) {
                    finalX = DeviceInfo.getScreenMin() - floatWidth;
                }
            }
        } else {
            if (!inScreenBoundingCheck) {//非贴边模式才上下限制
                if (finalY > DeviceInfo.getScreenMin() - (floatHeight * 2 + DateFormats.margin)) {
                    finalY = DeviceInfo.getScreenMin() - (floatHeight * 2 + DateFormats.margin);
                }
            } else {
                if (DeviceInfo.getScreenMax()-finalX < floatWidth) {
                    finalX = DeviceInfo.getScreenMax() - floatWidth;
                }
            }
        }

        // isFloatVisible returns true, so this shows a view that was left INVISIBLE before it is
        // moved.
        if (isFloatVisible() && getVisibility() == View.INVISIBLE) {
            setVisibility(View.VISIBLE);
        }
        mIconViewWindowParams.x = (int) finalX;
        mIconViewWindowParams.y = (int) finalY;
        // The callback receives the clamped position rather than the requested one.
        updateAndroidWindowLP(mContext, this, mIconViewWindowParams);
        if ( mFloatViewCallBack != null ) {
            mFloatViewCallBack.onFloatViewPositionChange(finalX, finalY);
        }

    }

    private void updateDrawable() {
        if (mBirdView != null) {
            mBirdView.setImageDrawable(mBirdDrawables[mBirdDrawableIndex]);
        }
    }

    private void initWindowLayoutParams() {
        if (mIconViewWindowParams == null) {
            mIconViewWindowParams = new WindowManager.LayoutParams();
            // An application window over the Activity. Touches outside it reach the windows
            // behind, it never takes key focus, and no layout limits let it sit partly off screen,
            // which the negative x from drop needs.
            mIconViewWindowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            mIconViewWindowParams.format = PixelFormat.RGBA_8888;

            mIconViewWindowParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            mIconViewWindowParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            mIconViewWindowParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

            mIconViewWindowParams.gravity = Gravity.LEFT | Gravity.TOP;

            mIconViewWindowParams.width = mContext.getResources().getDimensionPixelSize(ResourceIds.Dimen.pecker_window_icon_width);
            mIconViewWindowParams.height = mContext.getResources().getDimensionPixelSize(ResourceIds.Dimen.pecker_window_icon_height);
        }
    }

    public float getStayInEdgeIconWidth() {
        return mStayInEdgeIconWidth;
    }

    public static void updateAndroidWindowLP(Context context, View rootView, ViewGroup.LayoutParams winLP) {
        // Acts only with an Activity context and an attached view, since
        // WindowManager.updateViewLayout rejects a view that was never added.
        if (context instanceof Activity
                && rootView != null && rootView.getParent() != null) {
            decorateWindowLayoutParams(context, winLP);
            ((Activity) context).getWindowManager().updateViewLayout(rootView, winLP);
        }
    }

    /**
     * Adjusts the params in place before each window update; params of any other type pass through
     * unchanged.
     */
    public static void decorateWindowLayoutParams(Context context, ViewGroup.LayoutParams winLP) {
        if (winLP instanceof WindowManager.LayoutParams) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) winLP;

            // application windows do not keep a token
            if (params.type > 0 && params.type <= WindowManager.LayoutParams.LAST_APPLICATION_WINDOW) {
                params.token = null;
            }

            if (params.type == WindowManager.LayoutParams.TYPE_APPLICATION) {

                // follow the full screen state of the status bar
                if (!isSysStatusBarShowing(context)) {
                    // Follows the Activity: a fullscreen Activity makes this window fullscreen,
                    // otherwise it forces non-fullscreen. The opposite flag is cleared first so
                    // both are never set together.
                    params.flags &= ~WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
                    params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                } else {
                    params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    params.flags |= WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
                }

            }
        }
    }

    private static boolean isSysStatusBarShowing(Context context) {
        // True only for an Activity whose window lacks FLAG_FULLSCREEN; any other context reports
        // false.
        return (context instanceof Activity) && ((((Activity) context).getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public WindowManager.LayoutParams getWindowLayoutParams() {
        return mIconViewWindowParams;
    }

    /**
     * Writes the params only; nothing is sent to the WindowManager here.
     */
    public void setPosition(int x, int y) {
        mIconViewWindowParams.x = x;
        mIconViewWindowParams.y = y;
    }
    
    public int[] getPosition() {
    	// Returns a new array, so changing it does not move the view.
    	return new int[]{mIconViewWindowParams.x, mIconViewWindowParams.y};
    }

    /**
     * Callbacks from onTouchEvent and updateFloatViewPosition: a click for a tap, and the final
     * clamped position after each move.
     */
    public interface IBugReportFloatViewCallBack {

        public void onFloatViewClick();

        public void onFloatViewPositionChange(float x, float y);

    }

}
