/*
 * Binds a horizontal strip of video frame thumbnails, one per VideoEditInfo, loading each from its
 * file path through ImageLoaderFacade. Each image is decoded as RGB_565 with a background
 * placeholder while loading and on error. Items arrive one at a time through addItem, which
 * appends and notifies the insertion. Each cell's width and side margins depend on its position
 * and on frameCount, which is a public field separate from items.size(). The first and last cells
 * get the edge margins, and the last cell, or a single one, is narrowed by frameScale.
 */
package com.elrinix.biubiu.media.video.ui.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elrinix.biubiu.media.video.R;
import com.elrinix.biubiu.media.video.imageloader.DisplayOptions;
import com.elrinix.biubiu.media.video.imageloader.ImageLoaderFacade;

import java.util.ArrayList;
import java.util.List;

public final class VideoFrameAdapter extends RecyclerView.Adapter {
  /**
   * Total frames expected; it defaults to 0 and is only read in onBindViewHolder, never updated by
   * addItem.
   */
  public int frameCount;

  public List<VideoEditInfo> items = new ArrayList();
  private Context context;
  private LayoutInflater inflater;
  private int frameWidth;
  /**
   * Default 1.0 leaves the scaled cell at full frameWidth when the two-argument constructor is
   * used.
   */
  private float frameScale = 1.0f;
  private int edgeRightMargin;
  private int edgeLeftMargin;

  public VideoFrameAdapter(Context context, int frameWidth) {
    this.context = context;
    this.inflater = LayoutInflater.from(context);
    this.frameWidth = frameWidth;
  }

  public VideoFrameAdapter(Context context, int frameWidth, float frameScale, int edgeLeftMargin,
      int edgeRightMargin) {
    this.context = context;
    this.inflater = LayoutInflater.from(context);
    this.frameWidth = frameWidth;
    this.frameScale = frameScale;
    this.edgeRightMargin = edgeRightMargin;
    this.edgeLeftMargin = edgeLeftMargin;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view =
        this.inflater.inflate(R.layout.lf_video_edit_item, parent, false);
    return new FrameViewHolder(view);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    FrameViewHolder frameHolder = (FrameViewHolder) holder;
    if (position == 0) {
      // A single frame is both first and last, so it takes the scaled width and both edge margins;
      // example frameWidth 100, frameScale 0.4 gives 40 px.
      if (frameCount == 1) {
        int itemWidth = (int) (frameWidth * frameScale);
        frameHolder.updateThumbLayout(itemWidth, edgeLeftMargin, edgeRightMargin);
      } else {
        frameHolder.updateThumbLayout(this.frameWidth, edgeLeftMargin, 0);
      }
      // These tags mark the edge thumbnails so they can be found by tag.
      // Under a key: Glide keeps its request in the plain tag of the view it loads into.
      frameHolder.thumb.setTag(R.id.tag_data, "first_item");
    } else if (frameCount > 1 && position == (frameCount - 1)) {
      int itemWidth = (int) (frameWidth * frameScale);
      frameHolder.updateThumbLayout(itemWidth, 0, edgeRightMargin);
      frameHolder.thumb.setTag(R.id.tag_data, "last_item");
    } else {
      frameHolder.updateThumbLayout(this.frameWidth, 0, 0);
    }

    DisplayOptions.Builder builder = new DisplayOptions.Builder();
    builder.uri = Uri.parse("file://" + items.get(position).path);
    // RGB_565 stores two bytes per pixel and has no alpha.
    builder.config = Bitmap.Config.RGB_565;
    builder.imageView = frameHolder.thumb;
    builder.errorDrawable = context.getResources().getDrawable(R.drawable.lf_module_background);
    builder.loadingDrawable = context.getResources().getDrawable(R.drawable.lf_module_background);
    ImageLoaderFacade.loadBitmap(builder.build());
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  public void addItem(VideoEditInfo item) {
    items.add(item);
    // Notifies only the new last position, so existing cells are not rebound.
    notifyItemInserted(items.size() - 1);
  }

  private final class FrameViewHolder extends RecyclerView.ViewHolder {
    public ImageView thumb;

    FrameViewHolder(View itemView) {
      super(itemView);
      thumb = (ImageView) itemView.findViewById(R.id.id_image);
    }

    /**
     * Requires the thumb's parent to be a RelativeLayout; the cast otherwise throws
     * ClassCastException.
     */
    public void updateThumbLayout(int width, int left, int right) {
      RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) thumb.getLayoutParams();
      lp.width = width;
      lp.leftMargin = left;
      lp.rightMargin = right;
      thumb.setLayoutParams(lp);
    }

  }
}
