/*
 * Bottom menu for a video item with share targets and entries for delete or report, save,
 * back-home, challenge and the danmaku toggle. The constructor binds every entry to onClick
 * through ThrottledClickListener and picks which entries show from the item's owner and the
 * hosting context. onClick passes delete, save and danmaku toggles to actionCallback as action
 * codes and handles report, home and challenge itself. It sends click stats built from
 * ItemInfo.source and always dismisses afterwards. Share clicks go through the wrapper set by
 * setShareListener.
 */
package com.elrinix.biubiu.features.videopage.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.login.AccountManager;
import com.elrinix.biubiu.base.menu.ShareContent;
import com.elrinix.biubiu.base.route.RocketsRouter;
import com.elrinix.biubiu.base.share.ShareEntity;
import com.elrinix.biubiu.base.sp.SharedPreferenceHelper;
import com.elrinix.biubiu.base.stat.StatReporter;
import com.elrinix.biubiu.base.toast.ToastDispatcher;
import com.elrinix.biubiu.base.uisupport.DialogFromBottom;
import com.elrinix.biubiu.features.homepage.HomePageActivity;
import com.elrinix.biubiu.features.post.view.ThrottledClickListener;
import com.elrinix.common.util.net.URLUtil;
import com.elrinix.common.util.text.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 视频页更多动作菜单
 */
public final class VideoPageMenuDialog extends DialogFromBottom implements View.OnClickListener {

    /**
     * Optional receiver of ACTION_DELETE, ACTION_SAVE and ACTION_BULLET.
     */
    public IMenuActionCallback actionCallback;
    /**
     * Stat path whose last segment is replaced in show; it must be set before show to be reported.
     */
    public String pageName;

    private RelativeLayout deleteContainer;
    private RelativeLayout reportContainer;
    private RelativeLayout saveContainer;
    private RelativeLayout homeContainer;
    private RelativeLayout battleContainer;
    private RelativeLayout bulletContainer;
    private ShareContent shareContent;
    private View cancelView;
    /**
     * Its selected state mirrors the persisted bullet_on setting.
     */
    private ImageView bulletIcon;
    private Context context;

    private ItemInfo info;

    public VideoPageMenuDialog(@NonNull Context context, ItemInfo info) {
        super(context);
        this.context = context;

        setContentView(R.layout.app_video_page_menu);
        shareContent = findViewById(R.id.share_content_layout);
        deleteContainer = findViewById(R.id.rl_delete_video_container);
        reportContainer = findViewById(R.id.rl_report_video_container);
        saveContainer = findViewById(R.id.rl_save_video_container);
        homeContainer = findViewById(R.id.rl_back_home_container);
        battleContainer = findViewById(R.id.rl_battle_container);
        bulletContainer = findViewById(R.id.rl_bullet_container);
        cancelView = findViewById(R.id.tv_cancle_menu);
        bulletIcon = bulletContainer.findViewById(R.id.iv_bullet);
        // The toggle starts from the saved setting, which is on when it was never saved.
        bulletIcon.setSelected(
                SharedPreferenceHelper.getSettingHelper(getContext()).getBoolean("bullet_on", true)
        );

        deleteContainer.setOnClickListener(new ThrottledClickListener(this));
        reportContainer.setOnClickListener(new ThrottledClickListener(this));
        saveContainer.setOnClickListener(new ThrottledClickListener(this));
        homeContainer.setOnClickListener(new ThrottledClickListener(this));
        battleContainer.setOnClickListener(new ThrottledClickListener(this));
        bulletContainer.setOnClickListener(new ThrottledClickListener(this));
        cancelView.setOnClickListener(new ThrottledClickListener(this));

        this.info = info;
        // info must be non-null here. The owner sees delete and not report; anyone else sees
        // report and not delete.
        if (AccountManager.getInstance().isCurrentAccount(info.userId)) {
            deleteContainer.setVisibility(View.VISIBLE);
            reportContainer.setVisibility(View.GONE);
        } else {
            deleteContainer.setVisibility(View.GONE);
            reportContainer.setVisibility(View.VISIBLE);
        }

        // Back-home is hidden when the dialog already sits on the home page activity.
        if (this.context instanceof HomePageActivity) {
            homeContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void show() {
        super.show();

        // Nothing is reported when pageName is null or empty.
        if (!TextUtils.isEmpty(pageName)) {
            StatReporter.reportWithSpmClick(
                    "103",
                    StatReporter.replaceLastSegment(pageName, "card.more"),
                    null,
                    null);
        }
    }

    /**
     * 设置分享的数据
     *
     * @param data 分享数据
     */
    public void setShareData(ShareEntity data) {
        shareContent.setShareData(data);
    }

    /**
     * 设置分享平台被点击的监听器
     *
     * @param listener 监听器
     */
    public void setShareListener(final ShareContent.IShareClickListener listener) {
        // listener must be non-null, because the wrapper calls it on each click. Picking a share
        // target closes the menu, while sharing by video file leaves it open.
        shareContent.setShareClickListener(new ShareContent.IShareClickListener() {
            @Override
            public void onShareItemClick(int shareType) {
                listener.onShareItemClick(shareType);
                dismiss();
            }

            @Override
            public void onShareByVideoFile(int shareType) {
                listener.onShareByVideoFile(shareType);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == deleteContainer) {
            if (actionCallback != null) {
                actionCallback.onAction(IMenuActionCallback.ACTION_DELETE);
            }

            // The delete stat is sent only with a non-empty item id, after the callback has run.
            if (info != null) {
                String source = info.source;
                String itemId = info.itemId;
                if (StringUtil.isNotEmpty(itemId)) {
                    Map<String, String> params = new HashMap<>();
                    params.put("item_id", itemId);
                    StatReporter.reportWithSpmClick("105",
                            StatReporter.replaceLastSegment(source, "more.delete"),
                            null, params);
                }
            }
        } else if (v == reportContainer) {
            // Report only shows a tip toast and sends a stat; no callback is invoked.
            ToastDispatcher.showShort(context, context.getResources().getString(R.string.report_tips));
            if (info != null) {
                String source = info.source;
                String itemId = info.itemId;
                if (StringUtil.isNotEmpty(itemId)) {
                    Map<String, String> params = new HashMap<>();
                    params.put("item_id", itemId);
                    StatReporter.reportWithSpmClick("103",
                            StatReporter.replaceLastSegment(source, "more.report"),
                            null, params);
                }
            }
        } else if (v == saveContainer) {
            if (actionCallback != null) {
                actionCallback.onAction(IMenuActionCallback.ACTION_SAVE);
            }
        } else if (v == homeContainer) {
            if (info != null) {
                // Builds the home route with tab_id=1 and closeDrawaer=true, and opens it with a
                // stat path ending in more.home.
                String url = URLUtil.appendParam("homepage", "tab_id", "1");
                url = URLUtil.appendParam(url, "closeDrawaer", "true");
                String spm = StatReporter.replaceLastSegment(info.source, "more.home");
                RocketsRouter.openUrlFrom(spm, url);
            }
        } else if (v == battleContainer) {
            if (info != null) {
                // The challenge route carries the item's challenge id and title.
                String url = URLUtil.appendParam("challenge", "cid", info.challengeId);
                url = URLUtil.appendParam(url, "title", info.challengeTitle);
                String spm = StatReporter.replaceLastSegment(info.source, "more.topic");
                RocketsRouter.openUrlIn(spm, url, getContext(), 0);
            }
        } else if (v == bulletContainer) {
            // The toast names the state being switched to: a selected icon means the closed
            // message, because danmaku is being turned off.
            if (bulletIcon.isSelected()) {
                ToastDispatcher.showShort(context, context.getResources().getString(R.string.menu_biumoji_closed));
            } else {
                ToastDispatcher.showShort(context, context.getResources().getString(R.string.menu_biumoji_open));
            }

            bulletIcon.setSelected(!bulletIcon.isSelected());
            // The new state is saved before the callback runs, so the callback can read the
            // updated setting.
            SharedPreferenceHelper.getSettingHelper(getContext()).putBoolean("bullet_on",
                    bulletIcon.isSelected());

            if (actionCallback != null) {
                actionCallback.onAction(IMenuActionCallback.ACTION_BULLET);
            }

            String source = info.source;
            // Example: an icon that was selected is now unselected, so bullet_on is stored as
            // false and the stat sends state=off.
            boolean selected = bulletIcon.isSelected();
            Map<String, String> params = new HashMap<>();
            params.put("state", selected ? "on" : "off");
            StatReporter.reportWithSpmClick("103",
                    StatReporter.replaceLastSegment(source, "more.danmu"),
                    null, params);
        }
        // Every entry, cancel included, ends here and closes the menu.
        dismiss();
    }

    /**
     * 视频条目描述类
     */
    public static final class ItemInfo {
        /**
         * Compared with the current account to choose between showing delete or report.
         */
        public String userId;
        public String challengeId;
        public String challengeTitle;
        public String itemId;
        /**
         * Base stat path; each click replaces its last segment, such as with more.delete or
         * more.report.
         */
        public String source;
    }

    public interface IMenuActionCallback {

        /**
         * Codes passed to onAction by the delete, danmaku and save clicks respectively.
         */
        int ACTION_DELETE = 0;
        int ACTION_BULLET = 1;
        int ACTION_SAVE = 2;

        void onAction(int action);
    }
}
