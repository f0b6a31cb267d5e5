/*
 * Feeds a RecyclerView grid of local images and videos, with an optional camera tile at adapter
 * position 0. Each media item binds its duration label, an invalid marker or a tint that depends
 * on selectMode, and the selection state held in selectedMediaList and selectionFull. It loads a
 * thumbnail from the file path and sends clicks to onPhotoSelectChangedListener. The selection
 * fields are read at bind time and again when an item is clicked, so callers must refresh items
 * after changing them.
 */
package com.elrinix.biubiu.media.video.ui.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinix.biubiu.media.video.R;
import com.elrinix.biubiu.media.video.imageloader.DisplayOptions;
import com.elrinix.biubiu.media.video.imageloader.ImageLoaderFacade;
import com.elrinix.biubiu.media.video.ui.video.bean.LocalMedia;
import com.elrinix.biubiu.media.video.utils.TimeFormatUtils;

import java.util.ArrayList;
import java.util.List;

public final class PictureImageGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Media cells use the default view type from super (0), so this value only tells the camera
     * tile apart.
     */
    private static final int ITEM_TYPE_CAMERA = 1;

    private Context context;
    public OnPhotoSelectChangedListener onPhotoSelectChangedListener;

    /**
     * setData stores the caller's list itself, so later changes to that list show up after the
     * next notify.
     */
    public List<LocalMedia> mediaList = new ArrayList<>();
    List<LocalMedia> selectedMediaList = new ArrayList<>();

    boolean selectionFull;
    private boolean showCamera;
    private int selectMode = 1;

    /**
     * 最短时长，单位：毫秒。
     */
    private long minDurationMs;

    /**
     * A value of 0 keeps the size given by the item layout; any other value overrides it for every
     * new item view.
     */
    public int itemWidth;
    public int itemHeight;

    public PictureImageGridAdapter(Context context, int selectMode, boolean showCamera, long minDurationMs) {
        this.context = context;
        this.selectMode = selectMode;
        this.showCamera = showCamera;
        this.minDurationMs = minDurationMs;
    }

    public final void setData(List<LocalMedia> list) {
        mediaList = list;
        notifyDataSetChanged();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        if (viewType == ITEM_TYPE_CAMERA) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lf_create_video_item_camera, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lf_ugc_publish_picture_image_grid_item, parent, false);
        }
        if (itemWidth != 0) {
            itemView.getLayoutParams().width = itemWidth;
        }
        if (itemHeight != 0) {
            itemView.getLayoutParams().height = itemHeight;
        }
        return viewType == ITEM_TYPE_CAMERA ? new CameraViewHolder(itemView) : new PictureViewHolder(itemView);
    }

    @Override
    public final int getItemViewType(int position) {
        // Only position 0 becomes the camera tile, and only while showCamera is set.
        return (showCamera && position == 0) ? ITEM_TYPE_CAMERA : super.getItemViewType(position);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemViewType = getItemViewType(position);
        if (itemViewType == ITEM_TYPE_CAMERA) {
            CameraViewHolder cameraViewHolder = (CameraViewHolder) holder;
            cameraViewHolder.cameraView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onPhotoSelectChangedListener != null) {
                        onPhotoSelectChangedListener.onTakePhoto();
                    }
                }
            });
        } else {
            //处理相机时显示项数据错位
            if (showCamera) {
                // The camera tile takes adapter position 0, so media index = position - 1; for
                // example, adapter position 3 shows mediaList item 2.
                position = position - 1;
                if (position < 0) {
                    position = 0;
                }
            }
            PictureViewHolder pictureViewHolder = (PictureViewHolder) holder;
            final LocalMedia media = mediaList.get(position);
            // media.position keeps the adapter position, which includes the camera offset, while
            // finalPosition, which is passed to click listeners, is the index into mediaList.
            media.position = pictureViewHolder.getAdapterPosition();
            final String path = media.sourcePath;
            // 1: 图片, 2: 视频
            final int mimeType = media.type;
            final int finalPosition = position;
            // In mode 2 images hide both labels, and videos show their duration plus an invalid
            // marker when shorter than minDurationMs; for example, a 2000 ms video with a 3000 ms
            // minimum shows the marker. The colour filter is not touched in this mode.
            if (selectMode == 2) {
                if (mimeType == 1) {
                    pictureViewHolder.durationText.setVisibility(View.GONE);
                    pictureViewHolder.invalidIcon.setVisibility(View.GONE);
                } else if (mimeType == 2) {
                    pictureViewHolder.durationText.setVisibility(View.VISIBLE);
                    final long duration = media.duration;
                    pictureViewHolder.durationText.setText(TimeFormatUtils.formatDuration(false, duration));
                    if (duration < minDurationMs) {
                        pictureViewHolder.invalidIcon.setVisibility(View.VISIBLE);
                    } else {
                        pictureViewHolder.invalidIcon.setVisibility(View.GONE);
                    }
                }
            } else {
                // In other modes a video gets the overlay tint whenever the selection is full or
                // holds any item, and a transparent tint otherwise. An image gets empty text and
                // no filter.
                pictureViewHolder.durationText.setVisibility(View.VISIBLE);
                if (mimeType == 2) {
                    final long duration = media.duration;
                    pictureViewHolder.durationText.setText(TimeFormatUtils.formatDuration(false, duration));
                    if (selectionFull) {
                        // 已达到最大选择数，未选中条目的 alpha 需要更改
                        pictureViewHolder.pictureView.setColorFilter(ContextCompat.getColor(context, R.color.image_overlay2),
                                PorterDuff.Mode.SRC_ATOP);
                    } else {
                        if (selectedMediaList.size() > 0) {
                            pictureViewHolder.pictureView.setColorFilter(ContextCompat.getColor(context, R.color.image_overlay2),
                                    PorterDuff.Mode.SRC_ATOP);
                        } else {
                            pictureViewHolder.pictureView.setColorFilter(ContextCompat.getColor(context, R.color.transparent),
                                    PorterDuff.Mode.SRC_ATOP);
                        }
                    }
                } else {
                    pictureViewHolder.durationText.setText("");
                    pictureViewHolder.pictureView.clearColorFilter();
                }
            }
            DisplayOptions.Builder builder = new DisplayOptions.Builder();
            // Thumbnails load from a file URI built from the raw path, in RGB_565. The same
            // background drawable serves as both placeholder and error image.
            builder.uri = Uri.parse("file://" + path);
            builder.config = Bitmap.Config.RGB_565;
            builder.imageView = pictureViewHolder.pictureView;
            builder.loadingDrawable = context.getResources().getDrawable(R.drawable.lf_module_background);
            builder.errorDrawable = context.getResources().getDrawable(R.drawable.lf_module_background);
            ImageLoaderFacade.loadBitmap(builder.build());
            pictureViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A video click goes through only while nothing is selected and the selection
                    // is not full; an image click always goes through. The listener is checked at
                    // click time, so it can be set after binding.
                    if (mimeType == 2 && onPhotoSelectChangedListener != null && selectedMediaList.size() <= 0 && !selectionFull) {
                        onPhotoSelectChangedListener.onPictureClick(media, finalPosition);
                    } else if (mimeType == 1 && onPhotoSelectChangedListener != null) {
                        onPhotoSelectChangedListener.onPictureClick(media, finalPosition);
                    }
                }
            });
        }
    }

    @Override
    public final int getItemCount() {
        // One extra slot is counted for the camera tile.
        return showCamera ? mediaList.size() + 1 : mediaList.size();
    }

    /**
     * The adapter calls onTakePhoto from the camera tile and onPictureClick from media cells.
     */
    public interface OnPhotoSelectChangedListener {
        void onChange(List<LocalMedia> selectedImages);

        void onTakePhoto();

        void onPictureClick(LocalMedia media, int position);
    }

    /**
     * Views are looked up once per holder and reused on every rebind.
     */
    public static final class PictureViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        ImageView pictureView;
        TextView durationText;
        ImageView invalidIcon;

        public PictureViewHolder(View view) {
            super(view);
            itemView = view;
            pictureView = (ImageView) view.findViewById(R.id.picture);
            durationText = (TextView) view.findViewById(R.id.tv_duration);
            invalidIcon = (ImageView) view.findViewById(R.id.iv_invalid);
        }
    }

    public final class CameraViewHolder extends RecyclerView.ViewHolder {
        View cameraView;

        public CameraViewHolder(View itemView) {
            super(itemView);
            cameraView = itemView;
        }
    }
}
