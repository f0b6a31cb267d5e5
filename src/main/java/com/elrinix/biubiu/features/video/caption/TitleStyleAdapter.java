/*
 * Shows a list of TextStyle entries as swatches in a RecyclerView and tracks which one is
 * selected. Each row's position is stored as its view tag at bind time. One click handler reads
 * that tag into selectedIndex, redraws the borders on the rows currently attached, and reports the
 * chosen style to itemSelectListener. The caller sets the public fields styles, maxItemCount,
 * selectedIndex and itemSelectListener, and styles must be set before rows are bound.
 */
package com.elrinix.biubiu.features.video.caption;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.image.ImageHelper;
import com.elrinix.biubiu.media.video.bean.TextStyle;
import com.elrinix.biubiu.media.video.biubiu.BiuBiuBorderTextView;

import java.util.List;

public final class TitleStyleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private Context context;
    /**
     * Kept so onClick can walk the attached children and update their borders without a full
     * rebind.
     */
    private RecyclerView recyclerView;

    public List<TextStyle> styles;

    /**
     * Position of the bordered row; getSelectedIndex resets it to 0 when it is negative or past
     * the end of styles.
     */
    public int selectedIndex = 0;

    public TitleStyleAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.title_style_item_layout, parent, false);
        StyleViewHolder holder = new StyleViewHolder(view);
        // The adapter is the one listener for every row; the row is identified by the tag set in
        // onBindViewHolder.
        view.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextStyle style = styles.get(position);
        StyleViewHolder styleViewHolder = (StyleViewHolder) holder;
        // onClick reads this back as the selected position, so it must be set on every bind
        // because holders are reused for other positions.
        styleViewHolder.itemView.setTag(position);
        // The background comes from the first case that applies: a resource from height, then an
        // image loaded from fontPath, else the plain colorInt.
        if (style.hasSize()) {
            styleViewHolder.itemView.setBackgroundResource(style.height);
        } else {
            if (style.hasFont()) {
                ImageHelper.newRequest(style.fontPath).into(styleViewHolder.itemView, null);
            } else {
                styleViewHolder.itemView.setBackgroundColor(style.colorInt);
            }
        }
        // Rows bound later, such as ones scrolled into view, get their border state here, which
        // covers rows onClick could not reach.
        boolean contains = position == getSelectedIndex();
        styleViewHolder.styleView.setBorderVisible(contains);
    }

    /**
     * Shows all styles when there are at most maxItemCount of them, otherwise maxItemCount. With 8
     * styles and a cap of 5 the count is 5, and with 3 styles it is 3. A cap of 0 gives 0 rows,
     * and so does a null styles.
     */
    @Override
    public int getItemCount() {
        int size = 0;
        if (styles != null) {
            if (styles.size() <= maxItemCount && maxItemCount > 0) {
                size = styles.size();
            } else {
                size = maxItemCount;
            }
        }
        return size;
    }

    public int maxItemCount;

    /**
     * Writes any reset back into selectedIndex, so an index left past the end after styles shrinks
     * stays 0 for later calls.
     */
    private int getSelectedIndex() {
        if (selectedIndex < 0 || styles == null) {
            selectedIndex = 0;
        }

        if (selectedIndex >= styles.size()) {
            selectedIndex = 0;
        }
        return selectedIndex;
    }

    /**
     * Gives the bordered text view the fonts/impact.ttf typeface from the app assets, read anew
     * for each holder; the border starts hidden until bind sets it.
     */
    public static final class StyleViewHolder extends RecyclerView.ViewHolder {
        public BiuBiuBorderTextView styleView;

        public StyleViewHolder(View itemView) {
            super(itemView);
            styleView = (BiuBiuBorderTextView) itemView.findViewById(R.id.style_view);
            Typeface typeface = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/impact.ttf");
            styleView.setTypeface(typeface);
            styleView.setBorderVisible(false);
        }


    }

    public interface OnItemSelectListener {
        void onItemClick(View view, int position, TextStyle style);
    }

    public OnItemSelectListener itemSelectListener;

    @Override
    public void onClick(View v) {
        selectedIndex = (int) v.getTag();

        // Only the children attached at this moment are updated; the rest get the border on their
        // next bind.
        int count = recyclerView.getChildCount();
        for (int i = 0; i < count; i++) {
            StyleViewHolder holder = (StyleViewHolder) recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
            if (holder != null) {
                boolean contains = getSelectedIndex() == holder.getAdapterPosition();
                holder.styleView.setBorderVisible(contains);
            }
        }

        if (itemSelectListener != null) {
            // The style passed is null when selectedIndex falls outside styles, as getStyle shows.
            itemSelectListener.onItemClick(v, selectedIndex, getStyle(selectedIndex));
        }
    }

    private TextStyle getStyle(int index) {
        if (styles != null && index >= 0 && index < styles.size()) {
            return styles.get(index);
        }
        return null;
    }

}
