/*
 * Holds the views of one music list row, found once when the holder is created so MusicAdapter can
 * rebind them cheaply. The cover gets its dark mask colour once here, while MusicAdapter sets the
 * text, icons, progress bar and click handlers on every bind.
 */
package com.elrinix.biubiu.media.video.music;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrinix.biubiu.media.video.R;
import com.elrinix.biubiu.media.video.ui.CornerImageView;

/**
 * 音乐界面ViewHolder
 *
 */
public final class MusicViewHolder extends RecyclerView.ViewHolder {

    /**
     * btnLayout is the add button, shown only for the selected row; musicLayout is the tap target
     * that plays or downloads the track.
     */
    public RelativeLayout btnLayout;
    public RelativeLayout musicLayout;
    public TextView nameText;
    public CornerImageView cover;
    public TextView otherNameText;
    public TextView durationText;
    public TextView addText;
    public ImageView playIcon;
    public ProgressBar progressBar;

    /**
     * Looks up every view once. The item layout must contain every id used here, and the img view
     * must be a CornerImageView or the cast throws.
     */
    public MusicViewHolder(View itemView) {
        super(itemView);
        btnLayout = (RelativeLayout) itemView.findViewById(R.id.btn);
        musicLayout = (RelativeLayout) itemView.findViewById(R.id.mus);
        nameText = (TextView) itemView.findViewById(R.id.music_name);
        cover = (CornerImageView) itemView.findViewById(R.id.img);
        otherNameText = (TextView) itemView.findViewById(R.id.music_otherName);
        durationText = (TextView) itemView.findViewById(R.id.timelength);
        addText = (TextView) itemView.findViewById(R.id.kaipai);
        // playIcon and progressBar swap visibility to show the play, pause or download state.
        playIcon = (ImageView) itemView.findViewById(R.id.imageViewPlay);
        progressBar = (ProgressBar) itemView.findViewById(R.id.musicPrbar);
        cover.setMaskColor(itemView.getResources().getColor(R.color.lf_color_30_black));
    }
}
