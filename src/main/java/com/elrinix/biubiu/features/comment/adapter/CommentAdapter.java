/*
 * Binds a list of comment entries to recycler rows. Each row gets the poster's avatar, name, text,
 * a relative age, a like count, and an author tag shown only when the poster's id equals the id
 * given at construction. The list is a public field read on each bind and count, and a null list
 * counts as empty.
 */
package com.elrinix.biubiu.features.comment.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.image.ImageHelper;
import com.elrinix.biubiu.features.comment.CommentEntity;

import java.util.ArrayList;
import java.util.List;

public final class CommentAdapter extends RecyclerView.Adapter {
    /**
     * Compared with each comment's user id to decide whether the author tag is shown.
     */
    private String currentUserId;

    public List<CommentEntity> comments = new ArrayList<>(0);

    public CommentAdapter(String currentUserId) {
        this.currentUserId = currentUserId;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.comment_panel_recycler_item, viewGroup, false);
        return new CommentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int index) {
        CommentEntity entity = null;
        // An index past the end, or a null list, leaves the recycled row's views as they were.
        if (comments != null && index < comments.size()) {
            entity = comments.get(index);
        }
        if (entity != null) {
            CommentViewHolder viewHolder = (CommentViewHolder) holder;
            // icon
            ImageHelper.newRequest(entity.getUser_image()).into(viewHolder.iconView, null);
            // name
            viewHolder.nameView.setText(entity.getUser_name());
            // content
            viewHolder.contentView.setText(entity.getMessage());
            // time
            viewHolder.timeView.setText(getCommentTime(entity.getCreate_time()));
            // like
            viewHolder.likeView.setText(String.valueOf(entity.getLike()));
            // author
            String uid = entity.getUser_id();
            // An empty id never matches. The GONE branch matters because rows are recycled, and a
            // visible tag would otherwise carry over to another poster's comment.
            if (!TextUtils.isEmpty(uid) && uid.equals(currentUserId)) {
                viewHolder.authorView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.authorView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return comments == null ? 0 : comments.size();
    }

    /**
     * Turns an epoch-millisecond time into the largest whole unit that fits, truncating. For
     * example, 7,500,000 ms ago is 7500 s, then 125 min, then 2 hours, giving "2hour ago"; 30
     * hours gives 1 day.
     */
    private String getCommentTime(long timeStamp) {
        String time;
        long curr = System.currentTimeMillis();
        long diff = curr - timeStamp;
        // A timestamp later than the device clock yields a fixed text instead of a negative age.
        if (diff < 0) {
            time = "from feature"; // may happen
        } else {
            diff = diff / 1000;
            if (diff < 60) {
                time = diff + "sec ago";
            } else if ((diff /= 60) < 60) {
                time = diff + "min ago";
            } else if ((diff /= 60) < 24) {
                time = diff + "hour" + " ago";
            } else {
                time = diff / 24 + "day ago";
            }
        }
        return time;
    }

}
