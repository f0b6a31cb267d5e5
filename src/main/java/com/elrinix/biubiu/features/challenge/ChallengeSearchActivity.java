/*
 * Routed page for choosing an existing challenge or creating one. Typing in mEdit searches through
 * a SearchInteractDelegate; tapping a result returns its id, name and count at once as an OK
 * result. A create row switches to STATE_CREATE, which shows a create form inflated from a
 * ViewStub, and confirming there returns a null id, the trimmed title and the trimmed description.
 * Back in STATE_CREATE returns to STATE_NORMAL, otherwise the page closes with the default
 * CANCELED result.
 */
package com.elrinix.biubiu.features.challenge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrinix.biubiu.BaseFragmentActivity;
import com.elrinix.biubiu.R;
import com.elrinix.biubiu.features.challenge.delegate.SearchInteractDelegate;
import com.elrinix.biubiu.features.challenge.entity.ChallengeItemEntity;
import com.elrinix.biubiu.features.challenge.ui.CounterEditLayout;
import com.elrinix.biubiu.features.challenge.usecase.ChallengeSearchCyclerView;
import com.elrinix.biubiu.framework.widget.AutoLoadMoreRecycleView;
import com.elrinix.common.util.device.DisplayUtil;
import com.uc.base.router.annotation.RouteHostNode;

import java.util.Map;

/**
 * Description: challenge搜索&发起页面。
 */
@RouteHostNode(host = "challenge_search")
public class ChallengeSearchActivity extends BaseFragmentActivity {

    public static final int STATE_NORMAL = 1;
    public static final int STATE_SEARCH = 2;
    public static final int STATE_CREATE = 3;
    /**
     * Title limit of 30 characters, applied to mEdit by a LengthFilter.
     */
    private static final int MAX_CHALLENGE_TITLE_COUNT = 30;
    /**
     * Limit for the description typed in the create form, used for both its input length and its
     * counter.
     */
    private static final int MAX_CHALLENGE_SUMMARY_COUNT = 60;


    private int mCurrentState = STATE_NORMAL;

    private ChallengeSearchCyclerView mSearchCycler;
    private AutoLoadMoreRecycleView mRecycler;
    private EditText mEdit;
    private CounterEditLayout mEditLayout;
    private TextView mConfirmButton;
    private SearchInteractDelegate mDelegate;
    private Intent mResultIntent = new Intent();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.challenge_activity_search);
        initView();
        delegateInteract();
        // mCurrentState already equals STATE_NORMAL, so this only forwards the state to the cycler
        // and does not inflate the create form.
        changeState(STATE_NORMAL);
        // Stays the result unless a result is tapped or the create form is confirmed.
        setResult(Activity.RESULT_CANCELED, null);
    }

    @Override
    public String getCurrentSpm() {
        return "biu.edit.0.0";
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

    private void initView() {

        mRecycler = findViewById(R.id.recycler);

        mSearchCycler = findViewById(R.id.search_cycler);

        mSearchCycler.setOnSearchListener(new ChallengeSearchAdapter.ISearchListener() {
            @Override
            public void onClickItem(ChallengeItemEntity data) {
                if (null != data) {
                    // A tapped result ends the page immediately with that challenge's id, name and
                    // count.
                    handleChallengeResult(data.id, data.name, data.challengtCount);
                }
            }

            @Override
            public void onCreateChallenge(ChallengeItemEntity data) {
                changeState(STATE_CREATE);
            }
        });


        mEdit = (EditText)findViewById(R.id.edit);
        InputFilter inputFilter = new InputFilter.LengthFilter(MAX_CHALLENGE_TITLE_COUNT);
        mEdit.setFilters(new InputFilter[] {inputFilter });

        this.findViewById(R.id.title_bar_left).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
        ((TextView) this.findViewById(R.id.title_bar_center)).setText(getResources().getString(R.string.ugc_post_page_select_challenge_hint));
        // No title-bar confirm here; creation is confirmed by btn_confirm inside the create form.
        this.findViewById(R.id.title_bar_right).setVisibility(View.GONE);
    }

    /**
     * getCreateView runs on every real state change, so the first change, even NORMAL to SEARCH,
     * inflates the create form and then hides it.
     */
    private void changeState(int state) {
        mSearchCycler.changeState(state);
        if (mCurrentState != state) {
            mCurrentState = state;
            switch (mCurrentState) {
                case STATE_NORMAL:
                case STATE_SEARCH:
                    getCreateView().setVisibility(View.GONE);
                    mSearchCycler.setVisibility(View.VISIBLE);
                    break;
                case STATE_CREATE:
                    getCreateView().setVisibility(View.VISIBLE);
                    mSearchCycler.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * ViewStub.inflate replaces the stub in the hierarchy, so vb_create is found only once and
     * this setup runs once; later calls just return create_layout.
     */
    private View getCreateView() {
        ViewStub createStub = (ViewStub) findViewById(R.id.vb_create);
        if (null != createStub) {
            createStub.inflate();

            mEditLayout = (CounterEditLayout) findViewById(R.id.count_edit_layout);
            mEditLayout.getEdit().setHint(getResources().getString(R.string.challenge_search_page_create_describe_hint));
            int drawPadding = DisplayUtil.dpToPx(12.0F);
            int sidePadding = DisplayUtil.dpToPx(16.0F);
            mEditLayout.getEdit().setPadding(sidePadding, drawPadding, sidePadding, drawPadding);
            // Input length and counter maximum are both 60, and the counter starts at 0.
            mEditLayout.setMaxInputLength(MAX_CHALLENGE_SUMMARY_COUNT);
            mEditLayout.setMaxCount(MAX_CHALLENGE_SUMMARY_COUNT);
            mEditLayout.updateCounter(0);
            // The cast needs the counter's parent to be a LinearLayout; its margins match the
            // edit's 16dp side and 12dp vertical padding.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mEditLayout.getCounter().getLayoutParams();
            params.rightMargin = sidePadding;
            params.bottomMargin = drawPadding;
            mEditLayout.getCounter().setLayoutParams(params);

            mConfirmButton = (TextView)findViewById(R.id.btn_confirm);
            mConfirmButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {

                    // handle challenge
                   String name = mEdit.getText().toString().trim();
                   String challengeInfo = mEditLayout.getEdit().getText().toString().trim();
                   handleChallengeResult(null, name, challengeInfo);

                }

            });
        }

        return findViewById(R.id.create_layout);
    }

    /**
     * Sets the entity plus "name" and "id" extras on the reused intent, marks the result OK and
     * finishes.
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
        // Unlike a non-empty key, an empty key only returns to STATE_NORMAL without calling
        // doSearch.
        mDelegate.bind(mEdit, mRecycler, findViewById(R.id.edit_delete), new SearchInteractDelegate.ISearchDelegateListener() {
            @Override
            public void onSearch(String key) {
                if (TextUtils.isEmpty(key)) {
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
}
