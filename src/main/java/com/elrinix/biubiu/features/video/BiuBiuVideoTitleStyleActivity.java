/*
 * Lets the user pick a caption style and a keyword-effect setting for a video title, previews both
 * live, and returns the choice to the caller. onCreate reads router extras into
 * mVideoCaptionEntity, builds the views, loads the style list from VideoCaptionManager into a
 * five-column grid and preselects the entity's style. Tapping the preview opens a title editor
 * whose result refreshes the title. Tapping a style or a keyword toggle updates the preview and
 * the tip below the toggles. OK returns a copy of the entity under the data extra with RESULT_OK
 * and reports a stat.
 */
package com.elrinix.biubiu.features.video;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.image.ImageHelper;
import com.elrinix.biubiu.base.route.RocketsRouter;
import com.elrinix.biubiu.base.stat.StatReporter;
import com.elrinix.biubiu.features.video.caption.TitleStyleAdapter;
import com.elrinix.biubiu.features.video.caption.VideoCaptionManager;
import com.elrinix.biubiu.media.video.LFVideoBaseActivity;
import com.elrinix.biubiu.media.video.bean.TextStyle;
import com.elrinix.biubiu.media.video.bean.VideoCaptionEntity;
import com.elrinix.biubiu.media.video.biubiu.BiuBiuBorderTextView;
import com.elrinix.biubiu.media.video.biubiu.BiuBiuVideoTitleEditWidget;
import com.elrinix.biubiu.media.video.ui.SpacingItemDecoration;
import com.elrinix.biubiu.media.video.utils.DensityUtil;
import com.elrinix.biubiu.media.video.utils.FastClickGuard;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.common.util.device.DisplayUtil;
import com.elrinix.common.util.net.URLUtil;
import com.uc.base.router.annotation.RouteHostNode;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RouteHostNode(host = "video_title_style_edit")
public class BiuBiuVideoTitleStyleActivity extends LFVideoBaseActivity implements View.OnClickListener{

    private static final String TAG = BiuBiuVideoTitleStyleActivity.class.getSimpleName();

    private BiuBiuVideoTitleEditWidget mTitleView;
    private TextView mTvTopTips;
    private TitleStyleAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private BiuBiuBorderTextView mKeywordEffectTV0;
    private BiuBiuBorderTextView mKeywordEffectTV1;
    private TextView mKeywordEffectTips;
    /**
     * The working caption shared by every handler; it is filled from extras, edited in place and
     * copied out on OK.
     */
    private VideoCaptionEntity mVideoCaptionEntity = new VideoCaptionEntity();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biubiu_video_title_style_edit);

        // initData must run before initView, since initView reads the title and keyword flag from
        // mVideoCaptionEntity.
        initData();
        initView();
        VideoCaptionManager manager = VideoCaptionManager.getInstance();
        // Styles are loaded into the shared manager only when it holds none, so a list already
        // loaded elsewhere is reused.
        if (manager.remoteStyles == null || manager.remoteStyles.isEmpty()) {
            manager.remoteStyles = manager.loadRemoteStyles();
        }
        mAdapter.styles = manager.remoteStyles;
        if (mVideoCaptionEntity != null) {
            // A negative index is treated as the first style.
            int selectIndex = VideoCaptionManager.getInstance().indexOfStyle(mVideoCaptionEntity.captionType);
            if (selectIndex < 0) {
                selectIndex = 0;
            }
            // clamp to the last item of the list
            mAdapter.selectedIndex = mAdapter.styles != null && selectIndex >= mAdapter.styles.size() ? mAdapter.styles.size() - 1 : selectIndex;
            // The preview uses the style looked up by name, which can differ from the clamped grid
            // selection when the index was out of range.
            setCaptionType(VideoCaptionManager.getInstance().getStyle(mVideoCaptionEntity.captionType));
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Extras are read only from the router_extra bundle; without it the entity keeps its defaults.
     * An empty title or challenge_id leaves the current value, and a missing caption_type becomes
     * the manager's default style name.
     */
    private void processExtraData() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra("router_extra");
            if (bundle != null) {
                String title = bundle.getString("title", "");
                if (StringUtil.isNotEmpty(title)) {
                    mVideoCaptionEntity.title = title;
                }

                String challengeId = bundle.getString("challenge_id", "");
                if (StringUtil.isNotEmpty(challengeId)) {
                    mVideoCaptionEntity.id = challengeId;
                }

                mVideoCaptionEntity.captionType = bundle.getString("caption_type");
                if (mVideoCaptionEntity.captionType == null) {
                    mVideoCaptionEntity.captionType = VideoCaptionManager.getInstance().getDefaultStyle().name;
                }

                // With no keyword_effect extra, the keyword effect starts enabled.
                mVideoCaptionEntity.enableKeywordEffect = bundle.getBoolean("keyword_effect", true);
            }
        }
    }

    @Override
    protected String getEvct() {
        return "101";
    }

    @Override
    protected String getCurrentSpm() {
        return "biu.style.0.0";
    }

    @Override
    protected boolean needStatPageVisit() {
        return false;
    }

    private void initData() {
        processExtraData();
    }

    private void initView() {
        ((ImageView) findViewById(R.id.id_tv_ok)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.id_iv_cancel)).setOnClickListener(this);

        // The preview is sized so that it keeps a 3:1 shape and fits in a quarter of the height
        // left after the top margin and a reserved 145 dp.
        int screenWidth = DisplayUtil.getScreenWidth();
        int screenHeight = DisplayUtil.getScreenHeight();

        mTitleView = (BiuBiuVideoTitleEditWidget) findViewById(R.id.biu_video_title_edit_widget);
        int top = DensityUtil.dpToPx(this, 50);
        int mScaleHeight = 145;
        // Integer division happens before the cast. On a 1080x1920 screen at 3 px per dp, top is
        // 150 and 145 dp is 435, so (1920-435-150)/4 = 333 over 1080/3 = 360 gives about 0.925.
        // The widget then becomes roughly 999x333, centred with about 40 px on each side.
        float scaleFactor = (float)((screenHeight - DensityUtil.dpToPx(this, mScaleHeight) - top) / 4) / (screenWidth / 3);
        int widgetWidth, widgetHeight;
        if (scaleFactor >= 1.f) {
            widgetWidth = screenWidth;
            widgetHeight = screenWidth / 3;
        } else {
            widgetWidth = (int)(screenWidth * scaleFactor);
            widgetHeight = widgetWidth / 3;
        }

        // Fresh RelativeLayout params replace the layout's own, so the margins must be set on them
        // afterwards.
        mTitleView.setLayoutParams(new RelativeLayout.LayoutParams(widgetWidth, widgetHeight));
        ((RelativeLayout.LayoutParams) mTitleView.getLayoutParams()).topMargin = top;
        ((RelativeLayout.LayoutParams) mTitleView.getLayoutParams()).leftMargin = (screenWidth - widgetWidth) / 2;

        if (scaleFactor < 1.f) { //keep ratio and align top
            mTitleView.setRatio(scaleFactor);
        }

        mTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps within the guard's window are ignored, so the editor is not opened twice.
                if (FastClickGuard.isFastClick()){
                    return;
                }

                // The current title is passed to the editor. Request code 6 ties the editor's
                // result to the matching case in onActivityResult.
                String url = URLUtil.buildUrl("biubiu_challenge", "title", mTitleView.getTitle());
                RocketsRouter.openUrlIn(getCurrentSpm(), url, BiuBiuVideoTitleStyleActivity.this, 6);
            }
        });
        mTvTopTips = (TextView) findViewById(R.id.top_desc);

        mRecyclerView = (RecyclerView) findViewById(R.id.rv_title_style_list);
        // Five styles per row, spaced by 14 dp and 12 dp through the item decoration.
        GridLayoutManager manager = new GridLayoutManager(getApplicationContext(), 5);
        mRecyclerView.setLayoutManager(manager);
        int mLineMargin = 14;
        int margin = DensityUtil.dpToPx(getApplicationContext(), mLineMargin);
        int offset = 12;
        int dimen = DisplayUtil.dpToPx(offset);
        mRecyclerView.addItemDecoration(new SpacingItemDecoration(margin, dimen));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mAdapter = new TitleStyleAdapter(getApplicationContext(), mRecyclerView);
        mAdapter.maxItemCount = 15;
        mRecyclerView.setAdapter(mAdapter);
        // Selecting a style only changes the preview and the pending captionType; nothing is
        // returned until OK.
        mAdapter.itemSelectListener = new TitleStyleAdapter.OnItemSelectListener() {
            @Override
            public void onItemClick(final View itemView, final int position, final TextStyle entity) {
                setCaptionType(entity);
            }
        };

        // The two toggles share one asset font, and the border marks the active one: TV1 means
        // keyword effect on, TV0 off.
        Typeface impact = Typeface.createFromAsset(getAssets(), "fonts/impact.ttf");
        mKeywordEffectTV0 = (BiuBiuBorderTextView) findViewById(R.id.id_tv_keyword_effect_0);
        mKeywordEffectTV0.setTypeface(impact);
        mKeywordEffectTV0.setBorderVisible(false);
        mKeywordEffectTV0.setOnClickListener(this);
        mKeywordEffectTV1 = (BiuBiuBorderTextView) findViewById(R.id.id_tv_keyword_effect_1);
        mKeywordEffectTV1.setTypeface(impact);
        mKeywordEffectTV1.setBorderVisible(false);
        mKeywordEffectTV1.setOnClickListener(this);
        mKeywordEffectTips = (TextView) findViewById(R.id.id_tv_keyword_effect_tips);
        // With the effect on the tip starts hidden, otherwise shown.
        if (mVideoCaptionEntity.enableKeywordEffect){
            mKeywordEffectTV1.setBorderVisible(true);
            mKeywordEffectTips.setVisibility(View.INVISIBLE);
        }else{
            mKeywordEffectTV0.setBorderVisible(true);
            mKeywordEffectTips.setVisibility(View.VISIBLE);
        }

        mTitleView.setTitle(mVideoCaptionEntity.title);
        mTitleView.setKeywordEffect(mVideoCaptionEntity.enableKeywordEffect);
        // For a non-empty title this recomputes the tip and overrides the visibility just set; an
        // empty title leaves it as it is.
        checkHasKeyword(mVideoCaptionEntity.title);
    }

    /**
     * Backgrounds are chosen in order: a style with a size gets a drawable built from its width;
     * otherwise a style with a font loads fontFamily as an image into the background view;
     * otherwise a plain colour is used. A null style only clears the tip text and leaves
     * captionType unchanged.
     */
    private void setCaptionType(TextStyle entity) {
        if (entity != null) {
            if (mVideoCaptionEntity != null) {
                mVideoCaptionEntity.captionType = entity.name;
            }

            if (entity.hasSize()) {
                mTitleView.setTitleBackgroundDrawable(entity.width);
            } else if (entity.hasFont()) {
                ImageHelper.newRequest(entity.fontFamily).into(mTitleView.getBgView(), null);
            } else {
                mTitleView.setCustomBackgroundColor(entity.colorInt);
            }
            mTvTopTips.setText(entity.textContent);
        } else {
            mTvTopTips.setText("");
        }
    }

    @Override
    public void onClick(final View v) {
        // The keyword toggles are handled before the fast-click guard, so they always respond;
        // only cancel and OK are throttled.
        if (v.getId() ==R.id.id_tv_keyword_effect_0){
            mKeywordEffectTV0.setBorderVisible(true);
            mKeywordEffectTV1.setBorderVisible(false);
            mVideoCaptionEntity.enableKeywordEffect = false;
            mTitleView.setKeywordEffect(false);

            checkHasKeyword(mTitleView.getTitle());
        }
        if (v.getId() ==R.id.id_tv_keyword_effect_1){
            mKeywordEffectTV0.setBorderVisible(false);
            mKeywordEffectTV1.setBorderVisible(true);
            mVideoCaptionEntity.enableKeywordEffect = true;
            mTitleView.setKeywordEffect(true);

            checkHasKeyword(mTitleView.getTitle());
        }

        if (FastClickGuard.isFastClick()) {
            return;
        }

		if (v.getId() == R.id.id_iv_cancel) {
            onBackPressed();
            statClickEvent("biu.style.jump.back");
        }

        if (v.getId() == R.id.id_tv_ok) {
            // The title is read back from the widget, and a separate entity is built for the
            // result.
            mVideoCaptionEntity.title = mTitleView.getTitle();
            VideoCaptionEntity videoCaptionEntity = new VideoCaptionEntity();
            videoCaptionEntity.enableKeywordEffect = mVideoCaptionEntity.enableKeywordEffect;
            videoCaptionEntity.id = mVideoCaptionEntity.id;
            videoCaptionEntity.title = mVideoCaptionEntity.title;
            videoCaptionEntity.captionType = mVideoCaptionEntity.captionType;

            Intent intent = new Intent();
            intent.putExtra("data", videoCaptionEntity);
            setResult(RESULT_OK, intent);
            // finish only schedules teardown, so statOk can still read the widget and entity
            // afterwards.
            finish();
            statOk();
        }
    }

    /**
     * keyword is 1 or 0 from the widget's current state. pos is the manager's raw index for the
     * style, without the clamping done in onCreate.
     */
    private void statOk() {
        Map<String, String> args = new HashMap<>();
        if (mTitleView.getKeywordEffect()){
            args.put("keyword", "1");
        }else{
            args.put("keyword", "0");
        }
        args.put("caption_type", mVideoCaptionEntity.captionType);
        args.put("pos", "" + VideoCaptionManager.getInstance().indexOfStyle(mVideoCaptionEntity.captionType));
        StatReporter.reportWithSpmClick(getEvct(), "biu.style.jump.done", null, args);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only request code 6 (the title editor) is handled, and only with RESULT_OK. A null data
        // intent throws NullPointerException, which is caught and printed, leaving the title
        // unchanged.
        switch (requestCode) {
            case 6:
                try {
                    if (resultCode == RESULT_OK) {
                        if (data.getExtras() != null) {
                            // Missing keys set id and title to null.
                            mVideoCaptionEntity.id = data.getExtras().getString("id");
                            mVideoCaptionEntity.title = data.getExtras().getString("name");
                            mTitleView.setTitle(mVideoCaptionEntity.title);
                            checkHasKeyword(mVideoCaptionEntity.title);
                        }
                    }
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
	public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * An empty title leaves the tip untouched. With the effect off the tip is hidden. With it on,
     * the tip is shown only when no entry of lf_video_title_keyword appears in the title.
     */
    private void checkHasKeyword(String title) {
        if (!StringUtil.isEmpty(title)){
            if (!mTitleView.getKeywordEffect()) {
                mKeywordEffectTips.setVisibility(View.INVISIBLE);
                mKeywordEffectTips.invalidate();
            } else {
                Resources res = getResources();
                String[] hashArrays = res.getStringArray(R.array.lf_video_title_keyword);
                boolean hasKeyword = false;
                for (int j = 0; j < hashArrays.length; j++) {
                    String keyword = hashArrays[j];
                    if (!StringUtil.isEmpty(keyword)) {
                        // Matching is case-insensitive and whole-word: a keyword foo matches "a
                        // Foo b" but not "food". The loop checks every keyword even after a hit.
                        Pattern pattern = Pattern.compile("\\b("+ keyword.toLowerCase() + ")\\b");
                        Matcher matcher = pattern.matcher(title.toLowerCase());
                        if (matcher.find()) {
                            hasKeyword = true;
                        }
                    }
                }

                if (hasKeyword){
                    mKeywordEffectTips.setVisibility(View.INVISIBLE);
                }else {
                    mKeywordEffectTips.setVisibility(View.VISIBLE);
                }
                mKeywordEffectTips.invalidate();
            }
        }
    }

    /**
     * Reports a click under this page's evct with no extra arguments.
     */
    private void statClickEvent(String spm) {
        StatReporter.reportWithSpmClick(getEvct(), spm, null, null);
    }
}
