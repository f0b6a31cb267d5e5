/*
 * Builds a PanelWindow through SharePanelLauncher that holds a horizontal list of filters, and
 * reports the user's choices to an OnFilterViewListener. The constructor inflates the layout and
 * builds one FilterItem per entry of FilterResources. It then wires FilterAdapter's item clicks,
 * the cancel button and the panel's dismiss callback to the listener. selectedIndex is shared by
 * tap handling, selectFilter and show, which scrolls the list to it each time the panel opens.
 * listener may be set at any time, because every callback checks it for null first.
 */
package com.elrinix.biubiu.media.video.ui.filter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.garbeto.media.constant.FilterType;
import com.elrinix.biubiu.base.menu.SharePanelLauncher;
import com.elrinix.biubiu.base.panel.PanelWindow;
import com.elrinix.biubiu.media.video.R;
import com.elrinix.biubiu.media.video.ui.filter.model.FilterItem;
import com.elrinix.biubiu.media.video.ui.filter.adapter.FilterAdapter;
import com.elrinix.biubiu.media.video.utils.DensityUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class FilterViewPanelController implements View.OnClickListener {
    public OnFilterViewListener listener;
    private Context context;
    public int selectedIndex = 0;
    private View panelView;
    private PanelWindow popupPanel;
    private FilterAdapter adapter = null;
    private List<FilterItem> filterItems;
    private RecyclerView recyclerView;
    private ImageView cancelButton;
    private WeakReference<RecyclerView> recyclerViewRef = null;

    public interface OnFilterViewListener {
        void onCancelClick();

        void onFilterClick(FilterItem filterItem);

        void onSureClick();
    }

    public FilterViewPanelController(Context context) {
        this.context = context;
        LayoutInflater layoutInflater = LayoutInflater.from(this.context);
        this.panelView = layoutInflater.inflate(R.layout.lf_ugc_publish_record_filter, null);
        this.recyclerView = (RecyclerView) this.panelView.findViewById(R.id.recyclerViewFilter);
        // Orientation 0 is LinearLayoutManager.HORIZONTAL, so filters scroll sideways, and items
        // are not reversed.
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.context, 0, false));
        // Puts 16 dp before the first item and 12 dp between neighbours (6 dp on each side),
        // converted to pixels for this context.
        this.recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtil.dpToPx(this.context, 16.0f), DensityUtil.dpToPx(this.context, 12.0f)));
        this.recyclerViewRef = new WeakReference<>(this.recyclerView);
        this.filterItems = buildFilterItems();
        this.adapter = new FilterAdapter(this.context, this.filterItems, this.recyclerViewRef.get());
        // By the time this runs, the adapter has already moved the highlight and the selected
        // flags; here only the index is recorded and the item forwarded.
        this.adapter.itemClickListener = new FilterAdapter.OnItemClickListener() {
            @Override
            public final void onItemClick(View view, FilterItem item, int position) {
                selectedIndex = position;
                if (listener != null) {
                    listener.onFilterClick(item);
                }
            }
        };
        this.recyclerView.setAdapter(this.adapter);
        this.cancelButton = (ImageView) this.panelView.findViewById(R.id.btnCancel);
        this.cancelButton.setOnClickListener(this);
        this.panelView.setOnClickListener(this);
        // Any dismissal that reaches this callback is reported as onSureClick, whatever closed the
        // panel.
        this.popupPanel = SharePanelLauncher.createPanel(this.context, this.panelView, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onSureClick();
                }
            }
        });
    }

    /**
     * Selects a filter from code: it notifies the listener first, then sets selected only on
     * selectedIndex and rebinds every row. A null item from the adapter changes nothing.
     */
    public final void selectFilter(int position) {
        if (position >= 0 && position <= this.adapter.getItemCount()) {
            FilterItem selectedFilter = (FilterItem) this.adapter.getItem(position);
            if (selectedFilter != null) {
                this.selectedIndex = position;
                if (this.listener != null) {
                    this.listener.onFilterClick(selectedFilter);
                }
                int size = this.filterItems.size();
                for (int i = 0; i < size; i++) {
                    this.filterItems.get(i).selected = i == this.selectedIndex;
                }
                this.adapter.notifyDataSetChanged();
            }
        }
    }

    public final void show() {
        this.popupPanel.show();
        // Scrolls only when selectedIndex is nonnegative and below adapter.getItemCount().
        if (this.selectedIndex >= 0 && this.selectedIndex < this.adapter.getItemCount()) {
            this.recyclerView.scrollToPosition(this.selectedIndex);
        }
    }

    /**
     * Item i gets name string i, icon i and FilterType.fromValue(i), so position i in the arrays
     * pairs with FilterType value i. Only item 0 starts selected, which matches selectedIndex 0.
     */
    private List<FilterItem> buildFilterItems() {
        List<FilterItem> filterItems = new ArrayList<>();
        for (int i = 0; i < FilterResources.filterNames.length; i++) {
            FilterItem filterItem = new FilterItem();
            filterItem.name = this.context.getResources().getString(FilterResources.filterNames[i]);
            filterItem.filterType = FilterType.fromValue(i);
            filterItem.iconRes = FilterResources.filterIcons[i];
            if (i == 0) {
                filterItem.selected = true;
            }
            filterItems.add(filterItem);
        }
        return filterItems;
    }

    /**
     * Only the cancel button acts: it closes the panel with animation, then calls onCancelClick.
     * Clicks on the panel root are also routed here and do nothing.
     */
    @Override
    public final void onClick(View view) {
        if (this.cancelButton.getId() == view.getId()) {
            if (this.popupPanel != null) {
                this.popupPanel.dismissWithAnimation();
            }
            if (this.listener != null) {
                this.listener.onCancelClick();
            }
        }
    }
}
