package com.elrinix.biubiu.message;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.elrinix.biubiu.BaseFragmentActivity;
import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.base.http.ApiUrls;
import com.elrinix.biubiu.base.login.AccountManager;
import com.elrinix.biubiu.base.route.RocketsRouter;
import com.elrinix.biubiu.framework.widget.AutoLoadMoreRecycleView;
import com.elrinix.biubiu.message.entity.MessageEntity;
import com.elrinix.common.util.net.NetworkUtil;
import com.elrinix.xlib.network.http.HttpClient2;
import com.elrinix.xlib.network.http.request.GetRequest;
import com.uc.base.router.annotation.RouteHostNode;

import java.util.List;
import java.util.Map;

/**
 * 消息中心 (route "msgbox"): the logged-in user's messages, first from the local table and then
 * from the server. Scrolling to the end asks the server for the page after the saved next_time.
 */
@RouteHostNode(host = "msgbox")
public class MessageMainActivity extends BaseFragmentActivity {

    /**
     * openFail gets 2 when nobody is logged in and 3 when the uid is not the logged-in user.
     */
    public interface IOpenMsgBoxCallBack {
        void openSuccess();

        void openFail(int failType);
    }

    /**
     * Opens the message box. With checkLogin, nothing opens while nobody is logged in, and false
     * comes back so the caller can ask for a login first.
     */
    public static boolean openMsgBoxByCheckLogin(boolean checkLogin, String spm) {
        if (checkLogin && !AccountManager.getInstance().isLogined()) {
            return false;
        }
        RocketsRouter.openUrlFrom(spm, "msgbox");
        return true;
    }

    /**
     * Opens the message box only for the logged-in user named by uid, so a message link meant for
     * another account is refused.
     */
    public static void openMsgBoxByCheckId(String uid, IOpenMsgBoxCallBack callBack, String spm) {
        AccountManager accountManager = AccountManager.getInstance();
        if (!accountManager.isLogined()) {
            if (callBack != null) {
                callBack.openFail(2);
            }
            return;
        }
        if (!accountManager.isCurrentAccount(uid)) {
            if (callBack != null) {
                callBack.openFail(3);
            }
            return;
        }
        RocketsRouter.openUrlFrom(spm, "msgbox");
        if (callBack != null) {
            callBack.openSuccess();
        }
    }

    private MessageLoader mLoader;
    private MessageListAdapter mAdapter;
    private AutoLoadMoreRecycleView mListView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_main);
        View toolbar = findViewById(R.id.toolbar);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(R.string.msg_box_title);
        toolbar.findViewById(R.id.toolbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mListView = (AutoLoadMoreRecycleView) findViewById(R.id.msg_list);
        mListView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new MessageListAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setLoadMoreListener(new AutoLoadMoreRecycleView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });

        mLoader = new MessageLoader();
        mLoader.messages.observe(this, new Observer<List<MessageEntity>>() {
            @Override
            public void onChanged(@Nullable List<MessageEntity> messages) {
                mAdapter.messages = messages;
                mAdapter.notifyDataSetChanged();
                mListView.completeLoadMore("");
            }
        });
    }

    /**
     * The next page is appended to the list by AppendMessagesCallback; offline nothing is asked.
     */
    private void loadMore() {
        if (!NetworkUtil.isConnected() || mLoader.messages.getValue() == null) {
            mListView.completeLoadMore("");
            return;
        }
        new GetRequest.Builder(HttpClient2.with(AppGlobals.getContext())).setUrl(ApiUrls.msgUrl)
                .addQueryParams(MessageManager.buildRequestParams(true)).build()
                .enqueueWithCache(new AppendMessagesCallback(mLoader));
    }

    @Override
    protected String getCurrentSpm() {
        return "biu.msgbox.0.0";
    }

    @Override
    protected String getEvct() {
        return null;
    }

    @Override
    protected boolean needStatPageVisit() {
        return false;
    }

    @Override
    protected Map<String, String> getPvStatParam() {
        return null;
    }
}
