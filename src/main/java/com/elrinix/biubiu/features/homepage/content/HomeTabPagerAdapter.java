/*
 * Supplies the home screen's tab pages to a ViewPager and also acts as the TabLayout's selection
 * listener. getItem builds a fragment from each TabItem's type, and instantiateItem records the
 * created page in a position-keyed cache. If that page listens for tab events or publishing,
 * instantiateItem also registers it so that tab callbacks and onPublished are forwarded to it.
 * selectedTab remembers the last selected tab, so a page created after its tab was chosen still
 * receives the selection. Tab custom views are restyled with an indicator drawable and an alpha
 * change on select and unselect.
 */
package com.elrinix.biubiu.features.homepage.content;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.features.base.card.CardDataSourceType;
import com.elrinix.biubiu.features.homepage.content.tab_biu.StringPair;
import com.elrinix.biubiu.features.homepage.content.tab_biu.TabBiuBiuFragment;
import com.elrinix.biubiu.features.homepage.content.tab_new.TabNewFragment;
import com.elrinix.biubiu.features.post.IPublishListener;
import com.elrinix.common.util.device.DisplayUtil;

import java.util.HashMap;
import java.util.List;

public final class HomeTabPagerAdapter extends FragmentPagerAdapter implements TabLayout.OnTabSelectedListener,
        IPublishListener {

    /**
     * One-shot payload for the next TabBiuBiuFragment built by getItem; it is cleared after being
     * passed on, so only one fragment receives it.
     */
    @Nullable
    public StringPair topVideo;
    private Context context;
    private List<TabItem> tabItems;
    private String activitySpm;
    /**
     * Tab-event listeners keyed by page position, filled in instantiateItem for pages that
     * implement OnTabSelectedListener; a position with no entry simply skips forwarding.
     */
    private SparseArray<TabLayout.OnTabSelectedListener> tabListeners;
    /**
     * Pages currently held by the pager, keyed by position: added in instantiateItem and removed
     * in destroyItem.
     */
    private HashMap<Integer, Fragment> fragmentCache = new HashMap<>();
    /**
     * Set to the most recently instantiated page that implements IPublishListener, replacing any
     * earlier one.
     */
    private IPublishListener publishListener;
    /**
     * Last tab passed to onTabSelected; instantiateItem compares its position to replay the
     * selection to a late-created page.
     */
    private TabLayout.Tab selectedTab;
    /**
     * Copied into each TabBiuBiuFragment at creation to decide whether it refreshes on create.
     */
    public boolean needAutoRefresh = true;

    public HomeTabPagerAdapter(Context context, FragmentManager fm, String activitySpm, List<TabItem> tabItems) {
        super(fm);
        this.activitySpm = activitySpm;
        this.context = context;
        this.tabItems = tabItems;
        this.tabListeners = new SparseArray<>();
    }

    @Nullable
    @Override
    public final CharSequence getPageTitle(int position) {
        return tabItems.get(position).title;
    }

    @Override
    public final Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when no fragment exists yet for the position, so
        // the arguments and the topVideo handoff happen once per created fragment; a type other
        // than TYPE_BIU_BIU or TYPE_NEW leaves fragment null and returns null.
        TabItem item = tabItems.get(position);
        String spm = activitySpm;
        Fragment fragment = null;
        if (item.type == TabItem.TYPE_BIU_BIU) {
            fragment = new TabBiuBiuFragment();
            Bundle bundle = new Bundle();
            bundle.putString("data_type", CardDataSourceType.HOME_TAB_BIU.key);
            bundle.putString("activity_spm", spm);
            fragment.setArguments(bundle);
        } else if (item.type == TabItem.TYPE_NEW) {
            fragment = new TabNewFragment();
        }

        if (fragment instanceof TabBiuBiuFragment) {
            TabBiuBiuFragment fBiuBiu = (TabBiuBiuFragment) fragment;
            fBiuBiu.setNeedAutoRefreshOnCreate(needAutoRefresh);

            // The top video goes only into the first Biu fragment created while it is set;
            // clearing it stops a later recreation from inserting it again.
            if (topVideo != null) {
                fBiuBiu.insertTopVideo(topVideo);
                topVideo = null;
            }
        }

        return fragment;
    }

    @Override
    public final int getCount() {
        return tabItems.size();
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        this.selectedTab = tab;
        // The page for this position is notified before its tab view is restyled.
        TabLayout.OnTabSelectedListener listener = tabListeners.get(tab.getPosition());
        if (listener != null) {
            listener.onTabSelected(tab);
        }
        // The selected tab gets the highlight icon, sized 7x14 dp, left of its label with 5 dp
        // padding and full opacity.
        if (tab.getCustomView() instanceof TextView) {
            TextView textView = (TextView) tab.getCustomView();
            Drawable drawable = context.getResources().getDrawable(R.drawable.icon_tab_biubiu_liginting);
            drawable.setBounds(0, 0, DisplayUtil.dpToPx(7.0F), DisplayUtil.dpToPx(14.0F));
            textView.setCompoundDrawables(drawable, null, null, null);
            textView.setCompoundDrawablePadding(DisplayUtil.dpToPx(5.0F));
            textView.setAlpha(1);
        }
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
        TabLayout.OnTabSelectedListener listener = tabListeners.get(tab.getPosition());
        if (listener != null) {
            listener.onTabUnselected(tab);
        }
        if (tab.getCustomView() != null) {
            TextView textView = (TextView) tab.getCustomView();
            // A transparent drawable with the same bounds and padding still takes up the icon's
            // space, so the label does not shift when the tab loses selection; alpha 0.5 dims it.
            Drawable drawable = new ColorDrawable(Color.TRANSPARENT);
            drawable.setBounds(0, 0, DisplayUtil.dpToPx(7.0F), DisplayUtil.dpToPx(14.0F));
            textView.setCompoundDrawables(drawable, null, null, null);
            textView.setCompoundDrawablePadding(DisplayUtil.dpToPx(5.0F));
            textView.setAlpha(0.5f);
        }
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
        TabLayout.OnTabSelectedListener listener = tabListeners.get(tab.getPosition());
        if (listener != null) {
            listener.onTabReselected(tab);
        }
    }

    @Override
    public final void onPublished() {
        // Does nothing until a page implementing IPublishListener has been instantiated.
        if (publishListener != null) {
            publishListener.onPublished();
        }
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        // super returns the fragment the FragmentManager still holds, or one from getItem; either
        // way it is cached and registered again here.
        Object page = super.instantiateItem(container, position);
        fragmentCache.put(position, (Fragment) page);

        if (page instanceof TabLayout.OnTabSelectedListener) {
            tabListeners.put(position, (TabLayout.OnTabSelectedListener) page);
            if (selectedTab != null && position == selectedTab.getPosition()) { // tab在fragment创建前已选中时，补发选中回调
                ((TabLayout.OnTabSelectedListener) page).onTabSelected(selectedTab);
            }
        }

        if (page instanceof IPublishListener) {
            publishListener = (IPublishListener) page;
        }

        return page;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Keeps the cache in step with the pages the pager currently holds.
        fragmentCache.remove(position);
    }

    /**
     * Returns null when the page at this position is not currently instantiated.
     */
    public final Fragment getCachedFragment(int position) {
        return fragmentCache.get(position);
    }
}
