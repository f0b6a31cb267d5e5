package com.elrinix.biubiu.features.homepage.sidebar;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.image.ImageHelper;
import com.elrinix.biubiu.base.login.AccountManager;
import com.elrinix.biubiu.base.login.db.AccountEntity;
import com.elrinix.biubiu.base.login.interf.IAccount;
import com.elrinix.biubiu.base.route.RocketsRouter;
import com.elrinix.biubiu.features.homepage.HomePageActivity;
import com.elrinix.biubiu.features.homepage.feedback.FeedbackHelper;
import com.elrinix.biubiu.features.homepage.feedback.FeedbackPermissionCallback;
import com.elrinix.common.util.device.DisplayUtil;
import com.elrinix.common.util.net.URLUtil;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.xlib.cms.CmsRemoteConfig;
import com.elrinix.xlib.cms.CmsResult;
import com.elrinix.xlib.permission.PermissionManager;
import com.elrinix.xlib.permission.common.PermType;

import java.util.ArrayList;
import java.util.List;

/**
 * The left drawer of the home page: an account header and a list of entries. The header and the
 * home page's avatar follow the account; the message entry carries the unread count.
 */
public final class HomePageSidebar implements DrawerLayout.DrawerListener {
    public static final int ITEM_TYPE_MESSAGE = 2;
    public static final int ITEM_TYPE_SETTING = 3;
    public static final int ITEM_TYPE_FEEDBACK = 4;

    final HomePageActivity activity;
    final ImageView avatarView;
    final IHomePageSidebarListener listener;
    public final LifecycleOwner lifecycleOwner;
    public final AccountModel accountModel;
    public final ItemModel itemModel;
    public HeaderViewHolder headerHolder;
    public ItemListHolder itemHolder;
    String unreadCount;

    public HomePageSidebar(HomePageActivity activity, ImageView avatarView, IHomePageSidebarListener listener) {
        this.activity = activity;
        this.avatarView = avatarView;
        this.listener = listener;
        this.lifecycleOwner = activity;
        this.accountModel = new AccountModel();
        this.itemModel = new ItemModel();
        this.unreadCount = listener == null ? null : listener.getUnReadMessage();
    }

    /**
     * Shows the count on the message entry; an empty count hides the badge.
     */
    public final void showUnreadCount(String count) {
        unreadCount = count;
        if (itemHolder != null) {
            itemHolder.updateUnread();
        }
    }

    @Override
    public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(@NonNull View drawerView) {
        accountModel.refresh();
        if (listener != null) {
            showUnreadCount(listener.getUnReadMessage());
        }
    }

    @Override
    public void onDrawerClosed(@NonNull View drawerView) {
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    final void bindAccount(@Nullable AccountEntity account) {
        boolean logined = AccountManager.getInstance().isLogined();
        String avatarUrl = logined && account != null ? account.getAvatarUrl() : null;
        if (StringUtil.isNotEmpty(avatarUrl)) {
            ImageHelper.newRequest(avatarUrl)
                    .placeholder(activity.getResources().getDrawable(R.drawable.side_bar_avatar_default))
                    .error(activity.getResources().getDrawable(R.drawable.side_bar_avatar_default))
                    .circle().into(avatarView, null);
        } else {
            avatarView.setImageResource(R.drawable.side_bar_avatar_default);
        }
        if (headerHolder != null) {
            headerHolder.bind(logined ? account : null, avatarUrl);
        }
    }

    final void openItem(int type) {
        if (type == ITEM_TYPE_SETTING) {
            RocketsRouter.openUrlFrom("biu.home.slide.setting", "profile_setting");
        } else if (type == ITEM_TYPE_FEEDBACK) {
            // The feedback tool needs storage for its screenshots; the callback starts it.
            PermissionManager permissionManager = PermissionManager.getInstance();
            permissionManager.addRequest(new PermissionManager.PermissionRequest(PermType.STORAGE, false,
                    new FeedbackPermissionCallback(FeedbackHelper.InstanceHolder.getInstance(), activity.getApplicationContext())));
            permissionManager.start(activity);
        }
        if (listener != null) {
            listener.onSideBarItemClick(type);
        }
    }

    final void openHeader() {
        AccountManager accountManager = AccountManager.getInstance();
        if (accountManager.isLogined()) {
            RocketsRouter.openUrlFrom("biu.home.slide.me", URLUtil.buildUrl("user", "uid", accountManager.getAccountId()));
        } else {
            accountManager.login("biu.home.slide.login", activity);
        }
    }

    public interface IHomePageSidebarListener {
        void onSideBarItemClick(int type);

        String getUnReadMessage();
    }

    /**
     * One sidebar entry.
     */
    public static final class SidebarItem {
        public final int type;
        public final int titleRes;

        public SidebarItem(int type, int titleRes) {
            this.type = type;
            this.titleRes = titleRes;
        }
    }

    /**
     * The current account, refreshed on every login state or account info change.
     */
    public static final class AccountModel implements IAccount.IAccountLoginStateChangeListener,
            IAccount.IAccountInfoChangeListener {
        final MutableLiveData<AccountEntity> liveData = new MutableLiveData<>();

        AccountModel() {
            AccountManager.getInstance().registerAccountStateChangeListener(this);
            AccountManager.getInstance().registerAccountInfoChangeListener(this);
            refresh();
        }

        public final LiveData<AccountEntity> getLiveData() {
            return liveData;
        }

        final void refresh() {
            liveData.postValue(AccountManager.getInstance().getCurrentAccount());
        }

        @Override
        public void accountLoginStatusChanged(int loginStatus) {
            refresh();
        }

        @Override
        public void accountInfoChanged() {
            refresh();
        }
    }

    /**
     * The entries of the sidebar list.
     */
    public static final class ItemModel {
        final MutableLiveData<List<SidebarItem>> liveData = new MutableLiveData<>();

        ItemModel() {
            List<SidebarItem> items = new ArrayList<>(3);
            items.add(new SidebarItem(ITEM_TYPE_MESSAGE, R.string.homepage_sidebar_item_message));
            items.add(new SidebarItem(ITEM_TYPE_FEEDBACK, R.string.homepage_sidebar_item_feedback));
            items.add(new SidebarItem(ITEM_TYPE_SETTING, R.string.homepage_sidebar_item_setting));
            liveData.setValue(items);
        }

        public final LiveData<List<SidebarItem>> getLiveData() {
            return liveData;
        }
    }

    public final class HeaderViewHolder {
        final View rootView;
        final ImageView avatarImage;
        final TextView nameText;

        public HeaderViewHolder(View rootView) {
            this.rootView = rootView;
            this.avatarImage = (ImageView) rootView.findViewById(R.id.header_avatar);
            this.nameText = (TextView) rootView.findViewById(R.id.header_name);
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openHeader();
                }
            });
        }

        final void bind(@Nullable AccountEntity account, @Nullable String avatarUrl) {
            if (account == null) {
                nameText.setText(R.string.homepage_sidebar_name_not_login);
            } else {
                nameText.setText(account.getName());
            }
            if (StringUtil.isNotEmpty(avatarUrl)) {
                ImageHelper.newRequest(avatarUrl).circle().into(avatarImage, null);
            } else {
                avatarImage.setImageResource(R.drawable.side_bar_avatar_default);
            }
        }
    }

    public final class ItemListHolder {
        final LinearLayout container;
        TextView unreadView;

        public ItemListHolder(LinearLayout container) {
            this.container = container;
        }

        final void bind(@Nullable List<SidebarItem> items) {
            container.removeAllViews();
            unreadView = null;
            if (items == null) {
                return;
            }
            int padding = DisplayUtil.dpToPx(16);
            for (final SidebarItem item : items) {
                LinearLayout row = new LinearLayout(container.getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(padding, padding, padding, padding);
                TextView title = new TextView(container.getContext());
                title.setText(item.titleRes);
                title.setTextColor(container.getResources().getColor(R.color.default_black));
                title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                row.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                if (item.type == ITEM_TYPE_MESSAGE) {
                    unreadView = new TextView(container.getContext());
                    unreadView.setTextColor(container.getResources().getColor(R.color.white));
                    unreadView.setBackgroundColor(container.getResources().getColor(R.color.default_themecolor));
                    unreadView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                    row.addView(unreadView);
                }
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openItem(item.type);
                    }
                });
                container.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            updateUnread();
        }

        final void updateUnread() {
            if (unreadView == null) {
                return;
            }
            if (StringUtil.isEmpty(unreadCount)) {
                unreadView.setVisibility(View.GONE);
            } else {
                unreadView.setText(unreadCount);
                unreadView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Opens the community group page that the CMS names under "join_fb_group"; without one the tap
     * does nothing.
     */
    public static final class JoinGroupClickListener implements View.OnClickListener {
        final HomePageSidebar sidebar;

        public JoinGroupClickListener(HomePageSidebar sidebar) {
            this.sidebar = sidebar;
        }

        @Override
        public void onClick(View v) {
            CmsResult result = CmsRemoteConfig.getInstance().getResult("join_fb_group");
            String url = result == null ? null : result.getValue("url");
            if (StringUtil.isNotEmpty(url)) {
                RocketsRouter.tryOpenUrl(url, sidebar.activity, "biu.home.slide.fb_group");
            }
        }
    }

    public static final class AccountObserver implements Observer<AccountEntity> {
        final HomePageSidebar sidebar;

        public AccountObserver(HomePageSidebar sidebar) {
            this.sidebar = sidebar;
        }

        @Override
        public void onChanged(@Nullable AccountEntity accountEntity) {
            sidebar.bindAccount(accountEntity);
        }
    }

    public static final class ItemObserver implements Observer<List<SidebarItem>> {
        final HomePageSidebar sidebar;

        public ItemObserver(HomePageSidebar sidebar) {
            this.sidebar = sidebar;
        }

        @Override
        public void onChanged(@Nullable List<SidebarItem> items) {
            if (sidebar.itemHolder != null) {
                sidebar.itemHolder.bind(items);
            }
        }
    }
}
