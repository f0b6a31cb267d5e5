/*
 * A vertical, rounded panel that turns rows of integer item ids into a title line plus one
 * PanelLinearView per row. The controller sets the ids, title and click listener, then calls
 * create once. create reads those fields and adds the child views, so setters called later do not
 * change what is shown. Fixed ids map to local string and icon resources. Share ids are resolved
 * through ShareInfoProvider.
 */
package com.elrinix.biubiu.base.menu.frame;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.menu.item.OnItemClickListener;
import com.elrinix.biubiu.base.menu.item.PanelItemData;
import com.elrinix.biubiu.base.menu.item.PanelItemId;
import com.elrinix.biubiu.base.menu.item.PanelItemSingleton;
import com.elrinix.biubiu.base.menu.linear.PanelLinearView;
import com.elrinix.biubiu.base.share.ShareUtils;
import com.elrinix.biubiu.base.share.ShareInfo.ShareInfoProvider;
import com.elrinix.biubiu.base.share.ShareInfo.ShareItemInfo;
import com.elrinix.common.util.device.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Frame contains all the panels in one space.
 */

public class MorePanelFrame extends LinearLayout {

    /**
     * Read only inside create, so it must be set before create runs to reach the row views.
     */
    private OnItemClickListener mOnItemClickListener;

    private String mTitle;
    private TextView mTitleView;
    /**
     * Each inner array becomes one row. Null or empty rows are skipped.
     */
    private int[][] mFunctionItemIds;

    /**
     * Protected constructors tie creation to this package, where MorePanelController builds the
     * frame.
     */
    protected MorePanelFrame(@NonNull Context context) {
        this(context, null);
    }

    protected MorePanelFrame(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundDrawable(createBgDrawable());
    }

    /**
     * Appends views on each call, so calling it twice would duplicate the title and every row.
     */
    protected void create() {
        setPadding(0, DisplayUtil.dpToPx(16), 0, 0);

        // A null or empty title adds no title view, and the 16dp top padding then sits above the
        // first row.
        if (!TextUtils.isEmpty(mTitle)) {
            mTitleView = new TextView(getContext());
            mTitleView.setText(mTitle);
            mTitleView.setTextSize(10);
            mTitleView.setTextColor(getResources().getColor(R.color.constant_gray50));
            mTitleView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams titleLayoutParam = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            addView(mTitleView, titleLayoutParam);
        }

        // Null ids leave the frame with at most the title.
        if (mFunctionItemIds != null) {
            for (int i = 0; i < mFunctionItemIds.length; i++) {
                int[] itemList = mFunctionItemIds[i];

                if (itemList == null || itemList.length == 0) {
                    continue;
                }

                // Padding applies only when there is exactly one row of three or fewer items.
                // {{1,3}} gets padding; in {{100,101},{1}} neither row does, because the outer
                // length is 2.
                boolean usePadding = (mFunctionItemIds.length == 1 && itemList.length <= 3);
                List<PanelItemData> panelItemList = new ArrayList<>();
                PanelLinearView<PanelItemData> linearView = new PanelLinearView<>(getContext(), usePadding);

                for (int j = 0; j < itemList.length; j++) {
                    PanelItemSingleton singleton = PanelItemSingleton.Holder.INSTANCE;
                    int itemId = itemList[j];
                    PanelItemData data = null;
                    // Ids 0 to 4 use fixed title and icon resources. Share ids take their text and
                    // icon from ShareItemInfo.
                    switch (itemId) {
                        case 0:
                            data = new PanelItemData(itemId);
                            data.titleResId = R.string.more_panel_item_save;
                            data.iconResId = R.drawable.save;
                            break;
                        case 1:
                            data = new PanelItemData(itemId);
                            data.titleResId = R.string.more_panel_item_report;
                            data.iconResId = R.drawable.report;
                            break;
                        case 2:
                            data = new PanelItemData(itemId);
                            data.titleResId = R.string.more_panel_item_delete;
                            data.iconResId = R.drawable.delete_video;
                            break;
                        case 3:
                            data = new PanelItemData(itemId);
                            data.titleResId = R.string.more_panel_item_home;
                            data.iconResId = R.drawable.home;
                            break;
                        case 4:
                            data = new PanelItemData(itemId);
                            data.titleResId = R.string.more_panel_item_edit_profile;
                            data.iconResId = R.drawable.menu_icon_edit_profile;
                            break;
                        case 100:
                        case 101:
                        case 102:
                        case 107: {
                            // The share id is turned into a name by ShareUtils, then looked up.
                            // The item is built with info.id, so the clicked item carries the id
                            // that the info reports.
                            ShareItemInfo info = ShareInfoProvider.getItemInfo(ShareUtils.getShareNameById(itemId));
                            data = new PanelItemData(info.id);
                            data.title = info.title;
                            data.iconResId = info.iconResId;
                            break;
                        }
                        // Any other id leaves data null, and that null is still added to the row's
                        // list below.
                        default:
                            break;
                    }
                    panelItemList.add(data);
                }
                linearView.setPanelItemList(panelItemList);
                // Rows built while no listener is set get no click listener.
                if (mOnItemClickListener != null) {
                    linearView.setOnPanelItemClickListener(mOnItemClickListener);
                }
                LinearLayout.LayoutParams linearViewLayoutParams = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                // Each row gets a 12dp bottom margin, including the last, which spaces it from the
                // frame's bottom edge.
                linearViewLayoutParams.bottomMargin = DisplayUtil.dpToPx(12);
                addView(linearView, linearViewLayoutParams);
            }
        }
    }

    /**
     * 设置Panel标题
     * @param title panel标题
     */
    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * A solid fill in constant_white95 with 10dp rounded corners, used as the whole frame's
     * background.
     */
    private Drawable createBgDrawable() {
        GradientDrawable bgDrawable = new GradientDrawable();
        bgDrawable.setColor(getResources().getColor(R.color.constant_white95));
        bgDrawable.setCornerRadius(DisplayUtil.dpToPx(10));
        return bgDrawable;
    }

    protected void setFunctionPanelList(@PanelItemId int[][] functionItemIds) {
        mFunctionItemIds = functionItemIds;
    }

    protected void setOnPanelItemClickListener(OnItemClickListener itemClickListener) {
        mOnItemClickListener = itemClickListener;
    }
}
