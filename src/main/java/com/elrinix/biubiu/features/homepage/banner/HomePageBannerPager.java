/*
 * A home-page banner carousel: a RelativeLayout holding a padded ViewPager of rounded image pages,
 * with a dot indicator pinned near its bottom. updateBannerData installs a fresh adapter that, for
 * two or more items, reports Integer.MAX_VALUE pages and maps them back by modulo to loop
 * endlessly. Auto-advance runs on a delayed Handler message; the host forwards visibility, scroll
 * state and header offset, which start or cancel it, and mStartLoop keeps a second message from
 * being queued. The current page's exposure is logged whenever it becomes visible or selected, and
 * a tap opens the item's link and logs a click.
 */
package com.elrinix.biubiu.features.homepage.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.route.RocketsRouter;
import com.elrinix.biubiu.base.uisupport.RoundRectDrawHelper;
import com.elrinix.biubiu.cms.CMSBitmapHelper;
import com.elrinix.common.util.collection.CollectionUtil;
import com.elrinix.common.util.device.DisplayUtil;
import com.elrinix.xlib.cms.CmsResult;

import java.lang.reflect.Field;
import java.util.List;

public class HomePageBannerPager extends RelativeLayout {
    private static final int LOOP_BANNER_TIME = 2 * 1000; // 轮播间隔时间 ms
    private static final int MSG_LOOP_BANNER = 1;
    private static final int LOOP_MIN_VISIBLE_BANNER_HEIGHT = DisplayUtil.dpToPx(10); // 当banner区域可见大于10dp时开始轮播
    private static final int BANNER_ITEM_MARGIN = DisplayUtil.dpToPx(10); // banner items之间留空间距

    private BannerIndicatorView mIndicatorView;
    private ViewPager mViewPager;
    private BannerPagerAdapter mBannerAdapter;
    private boolean mIsParentVisibleInScreen;
    private CmsResult mCmsItems;
    private boolean mIsAutoLoop;
    private int mBitmapWidth;
    private int mBitmapHeight;
    /**
     * True from posting a loop message until stopNextLoop runs; firing the message does not clear
     * it.
     */
    private boolean mStartLoop = false;
    /**
     * Built without a Looper, so it runs on the looper of the thread that creates the view.
     */
    private Handler mLoopBannerHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOOP_BANNER:
                    // Rechecked on arrival because visibility or data may have changed during the
                    // two-second wait.
                    if (isVisibleInScreen() && mBannerAdapter != null && mBannerAdapter.getCount() > 1) {
                        // With two or more banners the adapter has Integer.MAX_VALUE pages, so +1
                        // keeps moving forward; with 3 banners, page 7 shows banner 7 % 3 = 1.
                        mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                        // mStartLoop is still true here, so this posts nothing; the next message
                        // comes from the page listener once the scroll started above returns to
                        // idle.
                        startloopNextBanner();
                    }
                    break;
            }
        }
    };

    public HomePageBannerPager(@NonNull Context context) {
        this(context, null);
    }

    public HomePageBannerPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void setAutoLoop(boolean isAutoLoop) {
        mIsAutoLoop = isAutoLoop;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Overrides the vertical position RelativeLayout gave the indicator, setting its bottom
        // 5dp above this view's bottom while keeping its centred horizontal span.
        if (mIndicatorView.getVisibility() != GONE) {
            int bottom = getHeight() - DisplayUtil.dpToPx(5);
            mIndicatorView.layout(mIndicatorView.getLeft(),
                    bottom - mIndicatorView.getHeight(),
                    mIndicatorView.getRight(),
                    bottom);
        }
    }

    /**
     * The stored flag gates isVisibleInScreen, so while it is false no exposure is logged and no
     * loop can start.
     */
    public void onParentVisibleInScreen(boolean isVisibleInScreen) {
        mIsParentVisibleInScreen = isVisibleInScreen;
        if (isVisibleInScreen) {
            statExposureBanner();
            startloopNextBanner();
        } else {
            stopNextLoop();
        }
    }

    /**
     * Any non-idle state of the parent's scrolling cancels the pending advance; idle logs the
     * current page and tries to restart.
     */
    public void onParentScrollStateChange(int state) {
        // 0: parent is idle
        if (state == 0) {
            statExposureBanner();
            startloopNextBanner();
        } else {
            stopNextLoop();
        }
    }

    /**
     * Only upward offsets are handled. At 3x density 10dp is 30px: bottom 200 with delta -195
     * leaves 5px, so the loop stops; positive deltas change nothing.
     */
    public void onHeaderBarOffset(int delta) {
        if (delta < 0) {
            if (getBottom() + delta >= LOOP_MIN_VISIBLE_BANNER_HEIGHT) {
                startloopNextBanner();
            } else {
                stopNextLoop();
            }
        }
    }

    /**
     * Posts one delayed advance only if none is flagged pending, auto loop is on, there are at
     * least two pages and the view is visible.
     */
    private void startloopNextBanner() {
        if (!mStartLoop && mIsAutoLoop && mBannerAdapter != null
                && mBannerAdapter.getCount() > 1 && isVisibleInScreen()) {
            mLoopBannerHandler.sendEmptyMessageDelayed(MSG_LOOP_BANNER, LOOP_BANNER_TIME);
            mStartLoop = true;
        }
    }

    private void stopNextLoop() {
        if (mStartLoop) {
            mLoopBannerHandler.removeMessages(MSG_LOOP_BANNER);
            mStartLoop = false;
        }
    }

    private void initView(Context context) {
        mViewPager = new BannerViewPager(context);
        // Side padding with clipToPadding off lets neighbouring pages show in the 10dp gutters,
        // with a 10dp gap between pages.
        mViewPager.setPageMargin(BANNER_ITEM_MARGIN);
        mViewPager.setPadding(BANNER_ITEM_MARGIN, 0, BANNER_ITEM_MARGIN, 0);
        mViewPager.setClipToPadding(false);
        mIndicatorView = new BannerIndicatorView(context);
        // Added before the indicator, so the indicator draws on top of the pages.
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_HORIZONTAL);
        int indicatorSize = DisplayUtil.dpToPx(3);
        mIndicatorView.setIndicatorPadding(indicatorSize * 2);
        mIndicatorView.setIndicatorRadius(indicatorSize);
        mIndicatorView.setSelectedColor(getResources().getColor(R.color.default_white));
        mIndicatorView.setUnselectedColor(getResources().getColor(R.color.constant_white50));
        addView(mIndicatorView, lp);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Converts the virtual page number to the banner index the indicator counts.
                mIndicatorView.setCurrentPage(mBannerAdapter.getRealPosition(position));
                statExposureBanner();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // This keeps the loop going: leaving idle clears mStartLoop through stopNextLoop,
                // and returning to idle posts the next advance.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    startloopNextBanner();
                } else {
                    stopNextLoop();
                }
            }
        });
    }

    private boolean isVisibleInScreen() {
        Rect rect = new Rect();
        getGlobalVisibleRect(rect);
        // Needs the host's visible flag, an on-screen bottom edge and more than 10dp of this view
        // actually visible.
        return mIsParentVisibleInScreen && rect.bottom > 0 && rect.height() > LOOP_MIN_VISIBLE_BANNER_HEIGHT;
    }

    /**
     * Each call builds a new adapter rather than updating the old one, so every page is recreated.
     * The CmsResult is kept for the pages' image loading. A null list gives zero pages and a
     * hidden indicator.
     */
    public void updateBannerData(CmsResult cmsItems, List<BannerItem> bannerEntities) {
        mCmsItems = cmsItems;
        mBannerAdapter = new BannerPagerAdapter();
        mBannerAdapter.items = bannerEntities;
        mViewPager.setAdapter(mBannerAdapter);

        int count = bannerEntities == null ? 0 : bannerEntities.size();
        mIndicatorView.setTotalPage(count);
        mIndicatorView.setCurrentPage(0);
        mIndicatorView.setVisibility(count > 1 ? VISIBLE : GONE);
        mViewPager.setCurrentItem(0);

        // The exposure check is delayed 30 ms so it reads the visible rect and current page after
        // the new adapter has been attached.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                statExposureBanner();
            }
        }, 30);
        // If an advance is still flagged pending from earlier data, nothing new is posted and that
        // message moves the new adapter instead.
        startloopNextBanner();
    }

    /**
     * Non-positive sizes are ignored and the previous ratio stays; requestLayout reruns
     * BannerViewPager.onMeasure with the new ratio.
     */
    public void setBitmapSize(int bitmapWidth, int bitmapHeight) {
        if (bitmapWidth > 0 && bitmapHeight > 0) {
            mBitmapWidth = bitmapWidth;
            mBitmapHeight = bitmapHeight;
            requestLayout();
        }
    }

    /**
     * With no data the entity stays null, which logExposure ignores.
     */
    private void statExposureBanner() {
        if (isVisibleInScreen()) {
            BannerItem bannerEntity = null;
            if (mBannerAdapter != null && !CollectionUtil.isCollectionEmpty(mBannerAdapter.items)) {
                int position = mBannerAdapter.getRealPosition(mViewPager.getCurrentItem());
                if (position >= 0 && position < mBannerAdapter.items.size()) {
                    bannerEntity = mBannerAdapter.items.get(position);
                }
            }
            BannerStatistics.logExposure(bannerEntity);
        }
    }

    private final class BannerPagerAdapter extends PagerAdapter {
        List<BannerItem> items;

        @Override
        public final int getCount() {
            int size = items == null ? 0 : items.size();
            // Zero or one item reports its real size, so a single banner cannot be swiped or
            // looped.
            return size > 1 ? Integer.MAX_VALUE : size;
        }

        final int getRealPosition(int position) {
            // With 3 items, position 10 maps to 1; an empty list returns the position unchanged.
            return CollectionUtil.isCollectionEmpty(items) ? position : position % items.size();
        }

        @Override
        public final boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public final Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Reached only when getCount is above zero, so items is non-empty here.
            position = getRealPosition(position);
            BannerItem entity = items.get(position);
            BannerImageView imageView = new BannerImageView(getContext());
            imageView.setBannerEntity(entity);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            container.addView(imageView);

            return imageView;
        }

        @Override
        public final int getItemPosition(Object object) {
            // Makes every existing page be destroyed and rebuilt when the adapter's data set is
            // marked changed.
            return POSITION_NONE;
        }

        @Override
        public final void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }

    private class BannerImageView extends AppCompatImageView implements View.OnClickListener {
        private BannerItem mBannerEntity;
        /**
         * Draws the rounded corners in onDraw, after the image itself is painted.
         */
        private RoundRectDrawHelper mRoundRectViewHelper = new RoundRectDrawHelper(this);

        public BannerImageView(Context context) {
            super(context);
            setOnClickListener(this);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            mRoundRectViewHelper.draw(canvas);
        }

        public void setBannerEntity(BannerItem bannerEntity) {
            this.mBannerEntity = bannerEntity;
            if (mBannerEntity == null) {
                setImageBitmap(null);
            } else {
                // Looks up the "img" field of the CMS item with this itemId in the pager's current
                // CmsResult; the bitmap arrives through the callback.
                CMSBitmapHelper.getInstance().loadBitmap(mCmsItems, mBannerEntity.itemId, "img", new CMSBitmapHelper.IGetBitmapListener() {
                    @Override
                    public final void onGetDone(Bitmap bitmap) {
                        setImageBitmap(bitmap);
                    }
                });
            }
        }

        @Override
        public void onClick(View v) {
            if (mBannerEntity != null) {
                // Opens the link first, then records the click for the same item.
                RocketsRouter.tryOpenUrl(mBannerEntity.jumpUrl, getContext(), "biu.home.tab2.banner");
                BannerStatistics.logClick(mBannerEntity);
            }
        }
    }

    private class BannerViewPager extends ViewPager {
        /**
         * Milliseconds of scrolling per pixel: 800 ms for every 350dp of distance.
         */
        private final float SCROLL_DURATION_ONE_PX = 800f / DisplayUtil.dpToPx(350);

        public BannerViewPager(@NonNull Context context) {
            super(context);
            setViewPagerScroller();
        }

        /**
         * Swaps ViewPager's private scroller for one that reuses its own interpolator but
         * lengthens short scrolls; if reflection fails, the default scroller stays.
         */
        private void setViewPagerScroller() {
            try {
                Field mScroller = ViewPager.class.getDeclaredField("mScroller");
                mScroller.setAccessible(true);
                Field sInterpolator = ViewPager.class.getDeclaredField("sInterpolator");
                sInterpolator.setAccessible(true);
                Scroller scroller = new Scroller(getContext(), (Interpolator) sInterpolator.get(this)) {
                    @Override
                    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                        // At 3x density 350dp is 1050px, about 0.76 ms per px, so dx 900 gives 685
                        // ms; the longer of this and the requested duration is used.
                        int currentDuration = (int) (Math.abs(dx) * SCROLL_DURATION_ONE_PX);
                        super.startScroll(startX, startY, dx, dy, duration < currentDuration ? currentDuration : duration);
                    }
                };
                mScroller.set(this, scroller);
            } catch (Exception e) {
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            // Height follows the bitmap's aspect ratio on the page width, which excludes the side
            // padding. Width 1080px at 3x leaves 1020; a 750x300 bitmap gives 408px. Ratios taller
            // than square are capped to the width.
            if (widthMode == MeasureSpec.EXACTLY && mBitmapWidth != 0 && mBitmapHeight != 0) {
                widthSize -= 2 * BANNER_ITEM_MARGIN;
                int heightSize = (int) (widthSize * ((float) mBitmapHeight / mBitmapWidth));
                if (heightSize > widthSize) {
                    heightSize = widthSize;
                }

                // Forces that exact height on the pager, replacing whatever the parent asked for.
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY));
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }
}
