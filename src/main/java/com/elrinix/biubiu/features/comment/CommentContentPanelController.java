/*
 * Builds and drives the comment panel for one item. The constructor inflates the panel into a
 * CommentWindowWithInput popup, sets up a paged list backed by CommentAdapter, and starts the
 * first query through CommentViewModel. Each query response appends comments, moves the paging
 * cursor loadIndex to the response's lastIdx, and updates the title count and the empty view.
 * Tapping the input row opens a separate input view in the same window, and a draft is kept on the
 * input container's tag between openings. Sending posts a new comment for the logged-in account
 * and inserts the result at the top. Both LiveData observers use the popup window as their
 * lifecycle owner.
 */
package com.elrinix.biubiu.features.comment;

import android.app.Application;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProvider;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.dialog.CircleProgressBar;
import com.elrinix.biubiu.base.login.AccountManager;
import com.elrinix.biubiu.base.login.db.AccountEntity;
import com.elrinix.biubiu.base.login.interf.IAccount;
import com.elrinix.biubiu.base.login.interf.ILogoutCallback;
import com.elrinix.biubiu.base.toast.ToastDispatcher;
import com.elrinix.biubiu.base.util.ClickThrottle;
import com.elrinix.biubiu.features.comment.adapter.CommentAdapter;
import com.elrinix.biubiu.framework.widget.AutoLoadMoreRecycleView;
import com.elrinix.common.util.device.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public final class CommentContentPanelController implements View.OnClickListener, AutoLoadMoreRecycleView.LoadMoreListener {
    /**
     * Optional. It is told how many comments were added after each successful send.
     */
    public OnCommentActionListener commentActionListener;
    ViewGroup rootView;
    AutoLoadMoreRecycleView recyclerView;
    ImageView closeButton;
    TextView titleView;
    RelativeLayout inputContainer;
    TextView inputTextView;
    ImageView sendImage;
    ImageView sendButton;
    View emptyView;
    CircleProgressBar progressBar;
    CommentViewModel viewModel;
    CommentAdapter commentAdapter;
    private final String clearAction = "clear";
    /**
     * Paging cursor sent with each query. It starts at 0 and is replaced by each response's
     * lastIdx, and a negative value turns load-more off.
     */
    int loadIndex = 0;
    Context context;
    String sourceId;
    String itemId;
    String commentRefId;
    /**
     * Popup that shows the panel and, on demand, the input view. It is also the lifecycle owner
     * passed to both ViewModel observers.
     */
    public CommentWindowWithInput inputWindow;
    /**
     * Created anew each time the input view opens. It stays null until the first opening, and the
     * send branch checks for that.
     */
    EditText inputEdit;

    public CommentContentPanelController(Context context, String sourceId, String itemId, String commentRefId) {
        this.context = context;
        this.sourceId = sourceId;
        this.itemId = itemId;
        this.commentRefId = commentRefId;

        rootView = (ViewGroup) LayoutInflater.from(this.context).inflate(R.layout.comment_content_panel, null);

        CommentWindowWithInput.Builder builder = new CommentWindowWithInput.Builder();
        // The panel is 458dp high and is inset by the panel padding at the bottom, left and right.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(458));
        int padding = (int) this.context.getResources().getDimension(R.dimen.panel_padding);
        layoutParams.bottomMargin = padding;
        layoutParams.rightMargin = padding;
        layoutParams.leftMargin = padding;
        rootView.setLayoutParams(layoutParams);
        builder.context = this.context;
        builder.animView = rootView;
        // ADJUST_RESIZE together with INPUT_METHOD_NEEDED lets the popup resize around the
        // keyboard and receive it when the input view is shown.
        builder.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        builder.inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED;
        inputWindow = builder.build();

        recyclerView = rootView.findViewById(R.id.commentRecycleRv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false));
        commentAdapter = new CommentAdapter(this.sourceId);
        recyclerView.setAdapter(commentAdapter);
        recyclerView.setLoadMoreListener(this);
        recyclerView.setAutoLoadMoreForNotFit(false);
        closeButton = rootView.findViewById(R.id.commentPanelCloseIv);
        titleView = rootView.findViewById(R.id.commentSumTv);
        inputContainer = rootView.findViewById(R.id.commentInputRl);
        progressBar = rootView.findViewById(R.id.progressBarId);
        inputTextView = rootView.findViewById(R.id.commentInputTextView);
        sendImage = (ImageView) rootView.findViewById(R.id.commentInputSendImg);
        inputTextView.setOnClickListener(this);
        sendImage.setOnClickListener(this);

        emptyView = rootView.findViewById(R.id.noCommentCl);
        emptyView.setVisibility(View.GONE);
        titleView.setText(R.string.comment_panel_title);

        // The ViewModel comes straight from the factory's create rather than from a provider with
        // a store. Each controller therefore builds its own instance, and no owner retains it.
        viewModel = new ViewModelProvider.AndroidViewModelFactory((Application) this.context.getApplicationContext()).create(CommentViewModel.class);
        // Observed with the popup as lifecycle owner, so delivery of responses follows the
        // window's lifecycle.
        viewModel.responseData.observe(this.inputWindow, new Observer() {
            @Override
            public final void onChanged(@Nullable Object data) {
                CommentResponse commentResponse = (CommentResponse) data;
                progressBar.setVisibility(View.GONE);

                if (commentResponse != null) {
                    // Adopt the server cursor before appending. For example, a lastIdx of 20 makes
                    // the next onLoadMore query from 20, while -1 disables further loading.
                    loadIndex = commentResponse.lastIdx;
                    if (loadIndex < 0) {
                        recyclerView.setEnableLoadMore(false);
                    }
                    List<CommentEntity> comments = commentResponse.comments;
                    if (comments != null) {
                        // Append after the current rows and notify only the inserted range. For
                        // example, 10 existing comments plus 5 new ones notifies positions 10 to
                        // 14.
                        int oldSize = commentAdapter.comments.size();
                        commentAdapter.comments.addAll(comments);
                        commentAdapter.notifyItemRangeInserted(oldSize, comments.size());
                    }
                    // Load-more is completed on both the success branch and the null-response
                    // branch.
                    recyclerView.completeLoadMore("");
                    // The title count is the adapter's item count after the append, so it covers
                    // all pages loaded so far.
                    titleView.setText(String.format(context.getResources().getString(R.string.comment_panel_title_sum), String.valueOf(commentAdapter.getItemCount())));

                    if (commentAdapter.getItemCount() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                } else {
                    // A null response shows the empty view even when earlier pages added comments.
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.completeLoadMore("");
                }
            }
        });
        // The first page is queried with loadIndex 0, and the spinner stays until the first
        // response hides it.
        viewModel.repository.queryRequest.query(loadIndex, this.itemId, commentRefId);
        showLoading();

    }

    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onLoadMore() {
        viewModel.repository.queryRequest.query(loadIndex, this.itemId, commentRefId);
    }

    @Override
    public final void onClick(final View v) {
        AccountEntity entity;
        switch (v.getId()) {
            case R.id.commentInputTextView:
                // The draft saved on the container's tag by the previous dismiss is restored into
                // a freshly inflated input view, so each opening builds new views and a new
                // inputEdit.
                final String draft = inputContainer.getTag() != null ? inputContainer.getTag().toString() : "";
                ViewGroup rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.comment_input_panel, null);
                rootView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                inputEdit = rootView.findViewById(R.id.commentInputEv);
                // Input is capped at 140 characters.
                InputFilter[] filters = {new InputFilter.LengthFilter(140)};
                inputEdit.setFilters(filters);
                sendButton = rootView.findViewById(R.id.commentSendIv);
                // The input view's send icon shares the send branch below with the panel's own
                // send image.
                sendButton.setOnClickListener(this);
                if (!TextUtils.isEmpty(draft)) {
                    inputEdit.setText(draft);
                }
                this.inputWindow.showInput(rootView, new CommentWindowWithInput.OnCommentInputListener() {
                    @Override
                    public final void onInputViewDismiss() {
                        // On dismiss the text is kept as the draft and shown on the panel's input
                        // row. Empty text resets both the edit field and the row to the hint.
                        String inputStr = inputEdit.getText().toString();
                        inputContainer.setTag(inputStr);
                        if (inputStr.equals("")) {
                            inputEdit.setText("");
                            inputEdit.setHint(R.string.comment_panel_input_tips);
                            inputTextView.setText(R.string.comment_panel_input_tips);
                            inputTextView.setTag(null);
                        } else {
                            inputTextView.setText(inputStr);
                        }
                    }
                });
                inputEdit.requestFocus();
                break;
            case R.id.commentInputSendImg:
            case R.id.commentSendIv:
                // Rapid repeated taps are dropped before the input is dismissed or anything is
                // sent.
                if (ClickThrottle.isRapidClick()) {
                    break;
                }

                // to close input method
                inputWindow.dismissInput();
                // inputEdit is null until the input view has been opened once, so tapping the
                // panel's send image before that sends nothing.
                if (inputEdit != null) {
                    final String inputStr = inputEdit.getText().toString();
                    if (!TextUtils.isEmpty(inputStr)) {
                        entity = null;
                        // Empty text is never sent. Without a login the user gets a toast and a
                        // login-state listener is registered, and entity stays null, so nothing is
                        // posted.
                        if (AccountManager.getInstance().isLogined()) {
                            entity = AccountManager.getInstance().getCurrentAccount();
                        } else {
                            ToastDispatcher.showShort(context, "pls login first");
                            observeLoginState();
                        }
                        if (entity != null) {
                            // The new comment carries the item id, the reference id, and the
                            // account's id, avatar and name. What the list shows is the object
                            // returned in the add result, not this one.
                            final CommentEntity commentEntity = new CommentEntity();
                            commentEntity.setItem_id(itemId);
                            commentEntity.setComment_ref_id(commentRefId);
                            commentEntity.setUser_id(entity.getAccountId());
                            commentEntity.setUser_image(entity.getAvatarUrl());
                            commentEntity.setUser_name(entity.getName());
                            commentEntity.setMessage(inputStr);
                            // register the add-result observer only while none is attached
                            if (!viewModel.getEntityData().hasObservers()) {
                                viewModel.getEntityData().observe(this.inputWindow, new Observer() {
                                    @Override
                                    public final void onChanged(@Nullable Object data) {
                                        final CommentEntity commentEntityData = (CommentEntity) data;
                                        progressBar.setVisibility(View.GONE);

                                        // A null result shows the failure toast. A result whose
                                        // extra equals 400006 shows the expiry toast, logs out if
                                        // still logged in, then watches the login state. Any other
                                        // result is treated as the saved comment.
                                        if (commentEntityData == null) {
                                            ToastDispatcher.showShort(context, context.getResources().getString(R.string.comment_failed));
                                        } else if (commentEntityData.getExtra() != null && commentEntityData.getExtra().equals("400006")) {
                                            ToastDispatcher.showShort(context, "Account is expired, please login again");
                                            if (AccountManager.getInstance().isLogined()) {
                                                AccountManager.getInstance().logout(new ILogoutCallback() {
                                                    @Override
                                                    public final void onLogoutResult(int platformId, int errorCode, AccountEntity logoutAccount) {
                                                        // Only a successful logout goes on to watch the
                                                        // login state.
                                                        if (errorCode == AccountManager.LOGOUT_SUCCESS) {
                                                            observeLoginState();
                                                        }
                                                    }
                                                });
                                            } else {
                                                observeLoginState();
                                            }

                                        } else {
                                            // The saved comment goes in at position 0 and the list
                                            // scrolls there, so it sits above older comments. The
                                            // draft tag is cleared so the next opening starts
                                            // empty.
                                            ArrayList list = new ArrayList(1);
                                            list.add(commentEntityData);
                                            commentAdapter.comments.addAll(0, list);
                                            commentAdapter.notifyItemRangeInserted(0, list.size());
                                            recyclerView.smoothScrollToPosition(0);
                                            inputContainer.setTag(null);
                                            titleView.setText(String.format(context.getResources().getString(R.string.comment_panel_title_sum), String.valueOf(commentAdapter.getItemCount())));
                                            if (commentAdapter.getItemCount() == 0) {
                                                emptyView.setVisibility(View.VISIBLE);
                                            } else {
                                                emptyView.setVisibility(View.GONE);
                                            }

                                            // Exactly one comment is reported here, since the list
                                            // holds only the saved entity.
                                            if (commentActionListener != null) {
                                                commentActionListener.onCommentAdd(list.size());
                                            }

                                            // After a successful send, both the input view and the
                                            // panel's input row go back to the hint.
                                            inputEdit.setText("");
                                            inputEdit.setHint(R.string.comment_panel_input_tips);
                                            inputTextView.setText(R.string.comment_panel_input_tips);
                                            inputTextView.setTag(null);
                                        }
                                    }
                                });
                            }
                            // The spinner shows until the add result reaches the handler
                            // registered above, which hides it.
                            viewModel.add(commentEntity);
                            showLoading();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    public interface OnCommentActionListener {
        void onCommentAdd(int count);
    }

    /**
     * Each call registers one more listener with AccountManager. The listener shows a toast only
     * when the reported status equals LOGIN_FAILED.
     */
    final void observeLoginState() {
        AccountManager.getInstance().registerAccountStateChangeListener(new IAccount.IAccountLoginStateChangeListener() {
            @Override
            public final void accountLoginStatusChanged(int loginStatus) {
                if (loginStatus != AccountManager.LOGIN_SUCCESS && loginStatus == AccountManager.LOGIN_FAILED) {
                    ToastDispatcher.showShort(context, "login failed");
                }
            }
        });
    }
}
