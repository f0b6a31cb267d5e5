package com.elrinix.biubiu.media.video.music;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrinix.biubiu.media.video.AppResources;
import com.elrinix.biubiu.media.video.ui.CircleImageView;

/**
 * 音乐界面ViewHolder
 *
 */
public final class MusicViewHolder extends RecyclerView.ViewHolder {

    public RelativeLayout btnLayout;
    public RelativeLayout musicLayout;
    public TextView nameText;
    public CircleImageView cover;
    public TextView otherNameText;
    public TextView durationText;
    public TextView addText;
    public ImageView playIcon;
    public ProgressBar progressBar;

    /**
     * Looks up every view once. The item layout must contain every id used here, and the img view
     * must be a CircleImageView or the cast throws.
     */
    public MusicViewHolder(View itemView) {
        super(itemView);
        btnLayout = (RelativeLayout) itemView.findViewById(AppResources.IdRes2.btn);
        musicLayout = (RelativeLayout) itemView.findViewById(AppResources.IdRes2.mus);
        nameText = (TextView) itemView.findViewById(AppResources.IdRes2.music_name);
        cover = (CircleImageView) itemView.findViewById(AppResources.IdRes2.img);
        otherNameText = (TextView) itemView.findViewById(AppResources.IdRes2.music_otherName);
        durationText = (TextView) itemView.findViewById(AppResources.IdRes2.timelength);
        addText = (TextView) itemView.findViewById(AppResources.IdRes2.kaipai);
        playIcon = (ImageView) itemView.findViewById(AppResources.IdRes2.imageViewPlay);
        progressBar = (ProgressBar) itemView.findViewById(AppResources.IdRes2.musicPrbar);
        // A missing img view makes cover null, so this line would throw while the holder is being
        // built.
        cover.setMaskColor(itemView.getResources().getColor(AppResources.ColorRes.lf_color_30_black));
    }
}
