/*
 * Lists media folders for picking an album. Each row loads the folder's first image through
 * ImageLoaderFacade as an RGB_565 bitmap, with one background drawable for both the loading and
 * error states, and shows the folder name. A row tap sends the folder's name and media list to the
 * listener. Taps on any row except position 0 also send a click stat.
 */
package com.elrinix.biubiu.media.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinix.biubiu.base.stat.StatReporter;
import com.elrinix.biubiu.media.video.imageloader.DisplayOptions;
import com.elrinix.biubiu.media.video.imageloader.ImageLoaderFacade;
import com.elrinix.biubiu.media.video.ui.video.bean.LocalMedia;
import com.elrinix.biubiu.media.video.ui.video.bean.LocalMediaFolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Video album
 */
public final class VideoFolderAdapter extends RecyclerView.Adapter {

    /* package */List<LocalMediaFolder> folders = new ArrayList<LocalMediaFolder>();
    /* package */interface OnVideoFolderSelected {

        /**
         * Called with the tapped folder's name and its media list.
         */
        void selectedFolder(String folderName, List<LocalMedia> medias);
    }
    /* package */OnVideoFolderSelected listener;

    private Context context;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        final View rootView = LayoutInflater.from(parent.getContext()).inflate(
            R.layout.activity_video_folder_item, parent, false);
        return new FolderViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        FolderViewHolder folderViewHolder = (FolderViewHolder) holder;
        final LocalMediaFolder folder = folders.get(position);
        final DisplayOptions.Builder builder = new DisplayOptions.Builder();
        // firstImagePath is a plain file path, so the file scheme is added to make a Uri.
        builder.uri = Uri.parse("file://" + folder.firstImagePath);
        builder.config = Bitmap.Config.RGB_565;
        builder.imageView = folderViewHolder.thumbnailView;
        builder.loadingDrawable = context.getResources().getDrawable(R.drawable.lf_module_background);
        builder.errorDrawable = context.getResources().getDrawable(R.drawable.lf_module_background);
        ImageLoaderFacade.loadBitmap(builder.build());
        folderViewHolder.nameView.setText(folder.name);
        folderViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Position 0 sends no stat event; all other rows report the gallery-choose
                    // click.
                    if (position != 0) {
                        StatReporter.reportWithSpmClick
                            ("101", "biu.album.gallery.choose", null, null);
                    }
                    listener.selectedFolder(folder.name, folder.images);
                }
            }
        });
    }

    public VideoFolderAdapter(Context context, OnVideoFolderSelected listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Also covers folders being set to null.
        return folders == null ? 0 : folders.size();
    }

    /**
     * ViewHolder
     */
    public final static class FolderViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnailView;
        public TextView nameView;
        public View rootView;

        public FolderViewHolder(View view) {
            super(view);
            this.rootView = view;
            this.thumbnailView = (ImageView)view.findViewById(R.id.first_video_image);
            this.nameView = (TextView)view.findViewById(R.id.folder_name);
        }
    }
}
