/*
 * Routed page where the user types a challenge title or picks one from search results, then
 * confirms to return it to the caller as an OK result. onCreate builds the views, binds a
 * SearchInteractDelegate so text in mEdit drives searches in mSearchCycler, sets a default
 * CANCELED result, and pre-fills from the "router_extra" bundle. mChallengeId is the shared state
 * here: the pre-fill or a tapped result sets it, any text change clears it, and the confirm button
 * passes it to handleChallengeResult. Back while in STATE_CREATE returns to STATE_NORMAL instead
 * of closing, and three icons set and mirror the title's text gravity.
 */
package com.elrinix.biubiu.features.challenge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinix.biubiu.BaseFragmentActivity;
import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.stat.StatReporter;
import com.elrinix.biubiu.features.challenge.delegate.SearchInteractDelegate;
import com.elrinix.biubiu.features.challenge.entity.ChallengeItemEntity;
import com.elrinix.biubiu.features.challenge.ui.CounterEditLayout;
import com.elrinix.biubiu.features.challenge.usecase.ChallengeSearchCyclerView;
import com.elrinix.biubiu.framework.widget.AutoLoadMoreRecycleView;
import com.elrinix.biubiu.media.video.biubiu.BiuBiuVideoTitleEditText;
import com.elrinix.biubiu.media.video.utils.SoftKeyBoardListener;
import com.elrinix.common.util.text.StringUtil;
import com.uc.base.router.annotation.RouteHostNode;

import java.util.HashMap;
import java.util.Map;

/**
 * Description: Biubiu challenge搜索&发起页面。
 */

@RouteHostNode(host = "biubiu_challenge")
public class BiuBiuChallengeSearchActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Page states, also forwarded to mSearchCycler.changeState; only STATE_CREATE hides the search
     * list here, and onBackPressed leaves it for STATE_NORMAL.
     */
    public static final int STATE_NORMAL = 1;
    public static final int STATE_SEARCH = 2;
    public static final int STATE_CREATE = 3;

    /**
     * Enforced on mEdit by a LengthFilter in initView, so typed or pasted titles stop at 100
     * characters.
     */
    private static final int MAX_CHALLENGE_TITLE_COUNT = 100;
    private static final int MAX_CHALLENGE_SUMMARY_COUNT = 60;

    /**
     * Starts equal to STATE_NORMAL, so the first changeState(STATE_NORMAL) in onCreate only
     * forwards to the cycler and leaves visibility as inflated.
     */
    private int mCurrentState = STATE_NORMAL;

    private ChallengeSearchCyclerView mSearchCycler;
    private AutoLoadMoreRecycleView mRecycler;
    private BiuBiuVideoTitleEditText mEdit;
    private CounterEditLayout mEditLayout;
    private ImageView mConfirmButton;
    private SearchInteractDelegate mDelegate;
    /**
     * Id of the challenge whose name is in mEdit, or null once the text no longer matches a known
     * challenge; read on confirm.
     */
    private String mChallengeId = null;
    /**
     * One intent reused for the result; handleChallengeResult overwrites its extras before
     * finishing.
     */
    private Intent mResultIntent = new Intent();
    private ImageView mViewGravityLeft;
    private ImageView mViewGravityCenter;
    private ImageView mViewGravityRight;
    private String mParamTrigger;
    /**
     * Raw "is_rebiu" router extra; isRebiu turns it into the "1"/"0" value sent with click stats.
     */
    private String mIsRebiu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.biubiu_challenge_activity_search);
        initView();
        // Must follow initView, since the delegate is bound to mEdit and mRecycler found there.
        delegateInteract();
        changeState(STATE_NORMAL);
        // Any exit other than confirm, such as back or the close button, leaves this CANCELED
        // result for the caller.
        setResult(Activity.RESULT_CANCELED, null);
        Intent intent = getIntent();
        if (null != intent) {
            // A non-empty "title" pre-fills the edit box. "challenge_id" is kept and returned as
            // the "id" extra on confirm while the title is left as it came.
            Bundle extras = intent.getBundleExtra("router_extra");
            if (null != extras) {
                String title = extras.getString("title");
                if (null != mEdit && StringUtil.isNotEmpty(title)) {
                    mEdit.setTextString(title);
                }
                // Assigned after setTextString so that, if that text change fires the watcher that
                // clears mChallengeId, the passed id still survives.
                mChallengeId = extras.getString("challenge_id");
                mParamTrigger = extras.getString("trigger");
                mIsRebiu = extras.getString("is_rebiu");
            }
        }
        // Runs after any pre-fill so gravity is set for the final text, then the icons are synced
        // to whatever gravity the edit reports.
        mEdit.updateTextGravity();
        updateTextGravityIcon(mEdit.getTextGravity());
    }

    @Override
    public String getCurrentSpm() {
        return "biu.title.0.0";
    }

    @Override
    protected String getEvct() {
        return "101";
    }

    @Override
    protected Map<String, String> getPvStatParam() {
        // Stays null when no trigger was passed, so the page visit is reported without extra
        // params; otherwise the map holds just "trigger".
        Map<String, String> args = null;

        if (StringUtil.isNotBlank(mParamTrigger)) {
            args = new HashMap<>();
            args.put("trigger", mParamTrigger);
        }
        return args;
    }

    @Override
    protected boolean needStatPageVisit() {
        return true;
    }

    private void initView() {
        initTitleBarView();
        mRecycler = findViewById(R.id.recycler);

        mSearchCycler = findViewById(R.id.search_cycler);
        ChallengeSearchAdapter adapter = new ChallengeSearchResultAdapter(this);
        mSearchCycler.setAdapter(adapter);
        // The result adapter is a ChallengeSearchAdapter, so rows route clicks through the
        // listener set below.
        mSearchCycler.showNoMoreView(false);
        mSearchCycler.setOnSearchListener(new ChallengeSearchAdapter.ISearchListener() {
            @Override
            public void onClickItem(ChallengeItemEntity data) {
                // Tapping a result copies its name into the edit box and keeps its id. The page
                // stays open, and confirming returns that id with the name.
                if (null != data) {
                    // 这里需要将点击的title填入editview
                    if (mEdit != null && data != null) {
                        mEdit.setTextString(data.name);
                    }
                    mChallengeId = data.id;

                    // 埋点
                    Map<String, String> args = new HashMap<>();
                    args.put("is_rebiu", isRebiu());
                    StatReporter.reportWithSpmClick(getEvct(), "biu.shoot.list.list_x", null,
                        args);

                }
            }

            @Override
            public void onCreateChallenge(ChallengeItemEntity data) {
                changeState(STATE_CREATE);
            }
        });

        mEdit = findViewById(R.id.edit);
        // Title edit setup: line limit and fixed text size, so long titles wrap rather than
        // shrink.
        mEdit.setEditMaxLineLimit();
        mEdit.setAutoFitTextSize(false);
        mEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A changed title is no longer the challenge whose id was kept.
                mChallengeId = null;
            }
        });


        // setFilters replaces the edit's filter array, so this length limit is the only input
        // filter after this call.
        InputFilter inputFilter = new InputFilter.LengthFilter(MAX_CHALLENGE_TITLE_COUNT);
        mEdit.setFilters(new InputFilter[] {inputFilter });

        // Keyboard shown: hint cleared and cursor visible; keyboard hidden: cursor off and the
        // edit hint restored from resources.
        SoftKeyBoardListener.OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener = new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void onVisibleChanged(boolean visible) {
                if (visible) {
                    mEdit.setHint("");
                    mEdit.setCursorVisible(true);
                } else {
                    mEdit.setCursorVisible(false);
                    mEdit.setHint(getResources().getString(R.string.video_title_edit_hint));
                }
            }
        };
        SoftKeyBoardListener softKeyBoardListener = new SoftKeyBoardListener(this);
        softKeyBoardListener.visibilityListener  = onSoftKeyBoardChangeListener;

        // All three icons share this activity's onClick, which picks the gravity by view id.
        mViewGravityLeft = (ImageView) findViewById(R.id.gravity_left);
        mViewGravityLeft.setOnClickListener(this);
        mViewGravityCenter = (ImageView) findViewById(R.id.gravity_center);
        mViewGravityCenter.setOnClickListener(this);
        mViewGravityRight = (ImageView) findViewById(R.id.gravity_right);
        mViewGravityRight.setOnClickListener(this);
    }

    private void initTitleBarView() {
        // Closing hides the keyboard before finishing; the CANCELED result set in onCreate stays
        // in place.
        findViewById(R.id.title_bar_left).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                hideSoftKeyboard();
                finish();
                StatReporter.reportWithSpmClick(getEvct(), "biu.title.head.close", null, null);
            }
        });
        ((TextView) findViewById(R.id.title_bar_center)).setText("");
        mConfirmButton = (ImageView) findViewById(R.id.title_bar_right);
        mConfirmButton.setImageResource(R.drawable.icon_confirm);
        mConfirmButton.setVisibility(View.VISIBLE);
        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // handle challenge
                if (null != mEdit.getText()) {

                    // The id is that of the picked result or of "challenge_id" while the title is
                    // unchanged, null for a typed title. The count is always null on this path.
                    handleChallengeResult(mChallengeId, mEdit.getText().toString(), null);
                    Map<String, String> args = new HashMap<>();
                    args.put("is_rebiu", isRebiu());
                    StatReporter.reportWithSpmClick(getEvct(), "biu.title.head.save", null, args);
                }
            }
        });
    }

    /**
     * "1" only when the extra equals "true", else "0", including when it is absent; e.g. "TRUE" or
     * "yes" give "0" under exact string equality.
     */
    public String isRebiu() {
        return mIsRebiu != null && StringUtil.isEqual(mIsRebiu, "true") ? "1" : "0";
    }

    // 切换状态
    private void changeState(int state) {
        // The cycler is told the state on every call, even an unchanged one; the list's visibility
        // only changes when the state differs from mCurrentState.
        mSearchCycler.changeState(state);
        if (mCurrentState != state) {
            mCurrentState = state;
            switch (mCurrentState) {
                case STATE_NORMAL:
                case STATE_SEARCH:
                    mSearchCycler.setVisibility(View.VISIBLE);
                    break;
                case STATE_CREATE:
                    mSearchCycler.setVisibility(View.GONE);
                    break;
            }
        }
    }



    /**
     * Packs the id, name and count into a ChallengeItemEntity plus separate "name" and "id"
     * extras, marks the result OK, hides the keyboard and finishes; from the confirm button the id
     * may be null and the count is null.
     */
    private void handleChallengeResult(String id, String name, String challengtCount) {
        ChallengeItemEntity data = new ChallengeItemEntity();
        data.id = id;
        data.name = name;
        data.challengtCount = challengtCount;
        mResultIntent.putExtra("data", data);
        mResultIntent.putExtra("name", name);
        mResultIntent.putExtra("id", id);
        setResult(Activity.RESULT_OK, mResultIntent);
        hideSoftKeyboard();
        finish();
    }

    @Override
    public void onBackPressed() {
        if (mCurrentState == STATE_CREATE) {
            changeState(STATE_NORMAL);
        } else {
            super.onBackPressed();
        }
    }

    private void delegateInteract() {
        mDelegate = new SearchInteractDelegate();
        // Each search key from the delegate moves the page between STATE_NORMAL and STATE_SEARCH.
        mDelegate.bind(mEdit, mRecycler, null, new SearchInteractDelegate.ISearchDelegateListener() {
            @Override
            public void onSearch(String key) {
                // An empty key is still passed to doSearch before returning to STATE_NORMAL; a
                // non-empty key switches to STATE_SEARCH first and then searches.
                if (TextUtils.isEmpty(key)) {
                    if (null != mSearchCycler) {
                        mSearchCycler.doSearch(key);
                    }
                    changeState(STATE_NORMAL);
                } else {
                    changeState(STATE_SEARCH);
                    if (null != mSearchCycler) {
                        mSearchCycler.doSearch(key);
                    }
                }
            }
        });
    }

    private void hideSoftKeyboard() {
        if (null != mEdit) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses mEdit's window token, so the call is skipped when mEdit is null.
            imm.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.gravity_left) {
            mEdit.setTextGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        } else if (id == R.id.gravity_center) {
            mEdit.setTextGravity(Gravity.CENTER);
        } else if (id == R.id.gravity_right) {
            mEdit.setTextGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        }

        // Icons follow the gravity the edit reports back rather than the clicked id, so they
        // reflect what was applied.
        updateTextGravityIcon(mEdit.getTextGravity());
    }

    /**
     * Only the exact CENTER_VERTICAL|LEFT or CENTER_VERTICAL|RIGHT values select a side icon; any
     * other gravity, e.g. Gravity.CENTER or a START-based value, selects the center icon.
     */
    private void updateTextGravityIcon(int gravity) {
        if (gravity == (Gravity.CENTER_VERTICAL | Gravity.LEFT)) {
            mViewGravityLeft.setSelected(true);
            mViewGravityCenter.setSelected(false);
            mViewGravityRight.setSelected(false);
        } else if (gravity == (Gravity.CENTER_VERTICAL | Gravity.RIGHT)) {
            mViewGravityLeft.setSelected(false);
            mViewGravityCenter.setSelected(false);
            mViewGravityRight.setSelected(true);
        } else {
            mViewGravityLeft.setSelected(false);
            mViewGravityCenter.setSelected(true);
            mViewGravityRight.setSelected(false);
        }
    }
}
