/*
 * Holds the child views of one comment row, looked up once by id when the row is created, so
 * binding needs no further lookups.
 */
package com.elrinix.biubiu.features.comment.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinix.biubiu.R;

final class CommentViewHolder extends RecyclerView.ViewHolder {
    public ImageView iconView;
    public TextView nameView;
    public TextView contentView;
    public TextView timeView;
    public TextView likeView;
    public ImageView linkIconView;
    public TextView authorView;

    public CommentViewHolder(View view) {
        super(view);
        iconView = view.findViewById(R.id.iconIv);
        nameView = view.findViewById(R.id.commentNameTv);
        contentView = view.findViewById(R.id.commentContentTv);
        timeView = view.findViewById(R.id.commentTimeTv);
        // The adapter writes the like count into the view with this id.
        likeView = view.findViewById(R.id.commentLinkTv);
        linkIconView = view.findViewById(R.id.commentLinkIv);
        authorView = view.findViewById(R.id.authorTv);
    }
}
