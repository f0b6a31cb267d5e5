/*
 * A follow/unfollow button for one user id that switches its own look at once, reports the click
 * to statistics and sends the follow or unfollow request through FollowStatusCentre. setFollowed
 * sets the id and the starting state, and hides the button for the signed-in user's own id;
 * onClickUpdate drives each toggle, and a click while logged out opens login instead. The view is
 * its own LifecycleOwner, driven by window attach and detach, so the LiveData observer it
 * registers for the id lives only while it is attached and forwards status changes to the listener
 * from the last click. onLayout pads the text so the icon and label sit centered together.
 */
package com.elrinix.biubiu.features.profile.follow;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.base.login.AccountManager;
import com.elrinix.biubiu.base.login.db.AccountEntity;
import com.elrinix.biubiu.base.login.interf.ILogoutCallback;
import com.elrinix.biubiu.base.stat.StatReporter;
import com.elrinix.biubiu.features.base.centre.base.BaseCentre;
import com.elrinix.biubiu.features.base.centre.base.IRemoteCentre;
import com.elrinix.biubiu.features.base.centre.follow.FollowStatusCentre;
import com.elrinix.biubiu.features.base.centre.follow.FollowStatusEntity;
import com.elrinix.biubiu.features.profile.IFollowButtonOnClickListener;
import com.elrinix.biubiu.media.video.utils.DensityUtil;
import com.elrinix.common.util.collection.CollectionUtil;

import java.util.HashMap;
import java.util.Map;

public class FollowButton extends AppCompatButton implements LifecycleOwner {
    /**
     * True means the user is followed; it drives the label, the icon, the background and which
     * request doFollow sends.
     */
    private boolean mIsFollowed;
    private float mCornerRadius;
    private LifecycleRegistry mRegistry;

    /**
     * Gap between icon and text in pixels, taken from the first FollowButton styleable attribute
     * or 4dp by default; it is also counted in the centering width.
     */
    private int mDrawablePadding;
    /**
     * Icon width in pixels used for centering: 12dp while the left icon is set, 0 once it is
     * cleared.
     */
    private int mDrawableWidth;
    private Drawable mLeftDrawable;
    private Rect mTextBounds;
    private String mText;
    private GradientDrawable mGradientDrawable;
    private GradientDrawable mBgDrawable;

    private IFollowButtonOnClickListener mOnClickUpdateListener;

    private String mItemId;
    private String mFollowType;
    private TextView mCountView;

    public FollowButton(Context context) {
        this(context, null, 0);
    }

    public FollowButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FollowButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public void setCountView(TextView mCountView) {
        this.mCountView = mCountView;
    }

    public void setFollowType(String mFollowType) {
        this.mFollowType = mFollowType;
    }

    public void setFollowed(String itemId, boolean isFollow) {
        // An id that matches the signed-in account hides the button and keeps the previous id and
        // state, so no follow request can target the user's own account.
        if (!TextUtils.isEmpty(itemId) && itemId.equalsIgnoreCase(AccountManager.getInstance().getAccountId())) {
            setVisibility(View.GONE);
        } else {
            mIsFollowed = isFollow;
            mItemId = itemId;
            adjustButtonView();
        }
    }

    private void init(AttributeSet attrs) {
        mRegistry = new LifecycleRegistry(this);

        mCornerRadius = DensityUtil.dpToPx(getContext(), 12f);
        mDrawableWidth = DensityUtil.dpToPx(getContext(), 12f);

        mLeftDrawable = getResources().getDrawable(R.drawable.following);
        // Bounds must be set here because setCompoundDrawables, unlike its intrinsic-bounds
        // variant, draws the drawable at the bounds it already has.
        mLeftDrawable.setBounds(0, 0, mDrawableWidth, mDrawableWidth);

        // Both gradient stops use the same theme color, so the not-followed background is a solid
        // rounded fill.
        int[] colors = {getResources().getColor(R.color.default_themecolor),
                getResources().getColor(R.color.default_themecolor)};
        mGradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, colors);
        mGradientDrawable.setShape(GradientDrawable.RECTANGLE);
        mGradientDrawable.setCornerRadius(mCornerRadius);
        mGradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        mBgDrawable = new GradientDrawable();
        mBgDrawable.setShape(GradientDrawable.RECTANGLE);
        mBgDrawable.setCornerRadius(mCornerRadius);
        mBgDrawable.setColor(getResources().getColor(R.color.color_eeeeee));

        applyAttributes(attrs);
    }

    protected void applyAttributes(AttributeSet attrs) {
        if (mTextBounds == null) {
            mTextBounds = new Rect();
        }
        // Index 0 is the first attribute declared in the FollowButton styleable; recycle must
        // follow the read so the array goes back to the pool.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.FollowButton);

        mDrawablePadding = typedArray.getDimensionPixelSize(0, DensityUtil.dpToPx(getContext(), 4f));

        typedArray.recycle();
    }

    public void onClickUpdate(IFollowButtonOnClickListener listener) {
        // Logged out: there is no state change and no request. A login-show event is reported only
        // on the profile page, where the follow type is empty, and login is launched with that
        // page's SPM.
        if (!AccountManager.getInstance().isLogined()) {
            if (TextUtils.isEmpty(mFollowType)) {
                StatReporter.reportOperation("105", "biu.me.login_show.follow", null);
            }
            AccountManager.getInstance().login(getSPMOnClick(), getContext());
        } else {
            mOnClickUpdateListener = listener;
            // The state flips before doStat, so the reported state is the target one; for example,
            // clicking while not followed reports "following". The view updates at once and the
            // request is sent without waiting for its result.
            mIsFollowed = !mIsFollowed;
            doStat();
            adjustButtonView();
            doFollow();
        }
    }

    /**
     * Returns the SPM string for the current login state and follow type; any follow type other
     * than empty, followers or following (case-insensitive) yields the empty string.
     */
    private String getSPMOnClick() {
        String sva = "";

        if (AccountManager.getInstance().isLogined()) {
            if (TextUtils.isEmpty(mFollowType)) {
                sva = "biu.me.profile.follow";
            } else if ("followers".equalsIgnoreCase(mFollowType)) {
                sva = "biu.followers.list.follow";
            } else if ("following".equalsIgnoreCase(mFollowType)) {
                sva = "biu.following.list.unfollow";
            }
        } else {
            if (TextUtils.isEmpty(mFollowType)) {
                sva = "biu.me.login_show.follow";
            } else if ("followers".equalsIgnoreCase(mFollowType)) {
                sva = "biu.followers.login_show.follow";
            } else if ("following".equalsIgnoreCase(mFollowType)) {
                sva = "biu.following.login_show.unfollow";
            }
        }
        return sva;
    }

    private void doStat() {
        Map<String, String> map = new HashMap<>();
        map.put("state", mIsFollowed ? "following" : "unfollow");
        StatReporter.reportWithSpmClick("105", getSPMOnClick(), null, map);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The drawable padding is set only in the not-followed state, which is when the icon is
        // shown.
        if (!mIsFollowed) {
            setCompoundDrawablePadding(mDrawablePadding);
        }

        Paint tp = getPaint();
        String text = getText().toString();
        tp.getTextBounds(text, 0, text.length(), mTextBounds);

        float width = tp.measureText(text);

        // Center the drawable and text together horizontally
        final float left_pad = mDrawableWidth + mDrawablePadding;
        float center_width = left_pad + width;
        // Half the leftover width goes to each side: a 200px button with a 36px icon, a 12px gap
        // and 60px of text gives center_width 108 and padding 100 - 54 = 46px on both sides.
        int horizontalPadding = (int) (getWidth() / 2.0 - center_width / 2.0);

        setIncludeFontPadding(false);
        setPadding(horizontalPadding, 0, horizontalPadding, 0);
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        super.setCompoundDrawables(left, top, right, bottom);
        // Keeps the centering width in step with the icon as adjustButtonView sets or clears it;
        // requestLayout makes onLayout recompute the padding.
        if (left != null) {
            mDrawableWidth = DensityUtil.dpToPx(getContext(), 12f);
        } else {
            mDrawableWidth = 0;
        }
        requestLayout();
    }

    private void adjustButtonView() {
        int textColor = getResources().getColor(R.color.constant_gray);
        if (!mIsFollowed) {
            mText = getResources().getString(R.string.button_follow);
            setCompoundDrawables(mLeftDrawable, null, null, null);
            setBackground(mGradientDrawable);
        } else {
            mText = getResources().getString(R.string.button_following);
            setCompoundDrawables(null, null, null, null);
            setBackground(mBgDrawable);
        }
        // Text color and the 12dp text size are applied the same way in both states; only the
        // label, icon and background differ.
        setText(mText);
        setTextColor(textColor);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
    }

    private void doFollow() {
        // With no id set, the toggle only changes the view and no request is sent.
        if (!TextUtils.isEmpty(mItemId)) {
            if (mIsFollowed) {
                FollowStatusCentre.getInstance().follow(mItemId, mActionOnError, getSPMOnClick());
            } else {
                FollowStatusCentre.getInstance().unfollow(mItemId, mActionOnError, getSPMOnClick());
            }
        }
    }

    private IRemoteCentre.ActionCallback mActionOnError = new IRemoteCentre.ActionCallback() {
        @Override
        public void onSuccess(Object obj) {
        }

        @Override
        public void onFailed(int error, String msg) {
            // On this error code, undo the toggle and ask the user to log in again
            if (error == 400006) {
                // Only code 400006 reverts the toggle; for any other failure the toggled state
                // stays as shown.
                mIsFollowed = !mIsFollowed;
                adjustButtonView();
                reLogin();
            }
        }
    };

    private void reLogin() {
        AccountManager.getInstance().logout(new ILogoutCallback() {
            @Override
            public void onLogoutResult(int platformId, int errorCode, AccountEntity account) {
            }
        });
        // Login starts right after logout is requested, without waiting for its callback, and uses
        // the application context rather than the view's.
        AccountManager.getInstance().login(getSPMOnClick(), AppGlobals.getContext());
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return this.mRegistry;
    }

    @Override
    @CallSuper
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The observer is added before ON_CREATE. LiveData accepts it in any non-destroyed state
        // but makes it active only once the registry reaches STARTED, which happens here only if
        // the view is visible at attach time.
        setupLiveDataObserver();
        mRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        if (getVisibility() == VISIBLE) {
            mRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
        }
    }

    @Override
    @CallSuper
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // ON_DESTROY makes LiveData drop this view's observers; resetting to INITIALIZED lets the
        // next attach run ON_CREATE again and register a fresh observer.
        mRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        mRegistry.markState(Lifecycle.State.INITIALIZED);
    }

    private void setupLiveDataObserver() {
        // Observes only if an id is already set when the view attaches, and the LiveData is chosen
        // by the id held at that moment.
        if (!TextUtils.isEmpty(mItemId)) {
            BaseCentre followStatusRepo = FollowStatusCentre.getInstance();
            String userId = mItemId;
            followStatusRepo.liveDataProvider.getLiveData(userId, true).observe(this, new Observer() {
                @Override
                public final void onChanged(@Nullable Object o) {
                    FollowStatusEntity followStatusEntity = (FollowStatusEntity) o;
                    // Updates that arrive before the first logged-in click, when no listener is
                    // stored, are dropped; otherwise the entity is passed on as a one-element
                    // list.
                    if (followStatusEntity != null && mOnClickUpdateListener != null) {
                        mOnClickUpdateListener.onClickFollowButton(CollectionUtil.listOf(new FollowStatusEntity[]{followStatusEntity}));
                    }
                }
            });
        }
    }
}
