/*
 * Shows the clips being merged as one horizontal strip of frame thumbnails and loads each
 * thumbnail's bitmap while it is on screen. Adapter positions run in this order: a leading spacer,
 * each clip's frames, a gap view between consecutive clips, and a trailing spacer. getItemCount,
 * getItemViewType, onBindViewHolder, getSegmentBounds and getPixelOffset all walk segments with
 * this same layout, so they must change together. Bitmaps come from FrameCache's static cache, or
 * are queued on a FrameRetriever per base key when a holder attaches and dequeued when it
 * detaches.
 */
package com.elrinix.biubiu.media.video.ui.merge;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elrinix.biubiu.media.video.R;
import com.elrinix.biubiu.media.video.biubiu.module.ClipFrame;
import com.elrinix.biubiu.media.video.biubiu.module.FrameCache;
import com.elrinix.biubiu.media.video.biubiu.module.FrameRequest;
import com.elrinix.biubiu.media.video.biubiu.module.FrameRetriever;
import com.elrinix.biubiu.media.video.biubiu.module.VideoClip;
import com.elrinix.common.util.thread.ThreadUtil;
import com.elrinix.common.util.collection.CollectionUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public final class VideoMergeAdapter extends RecyclerView.Adapter {
    /**
     * setSegments and addSegment set each clip's clipIndex to its index in this list.
     */
    public List<VideoClip> segments;
    public IAdapterItemClickListener itemClickListener;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Thumbnail height in px, which is also the width of a full frame; it must be nonzero for
     * getOffsetForPosition.
     */
    private int itemHeight;
    /**
     * Width of the first spacer, and also the x that findCurrentHolder tests.
     */
    private int leadingWidth;
    private int trailingWidth;
    private FrameCache bitmapLoader;

    public interface IAdapterItemClickListener {
        void onAdapterItemClick(View view, ClipFrame clipFrame);
    }

    private final class PlaceholderViewHolder extends RecyclerView.ViewHolder {
        public PlaceholderViewHolder(View view) {
            super(view);
        }
    }

    public static final class SegmentViewHolder extends RecyclerView.ViewHolder {
        public ClipFrame segment;
        public ImageView thumbnail;
        private IAdapterItemClickListener clickListener;

        /**
         * The listener reads segment and clickListener at click time, so it sees whatever the
         * latest bind stored.
         */
        SegmentViewHolder(final View itemView) {
            super(itemView);
            this.thumbnail = (ImageView) itemView.findViewById(R.id.id_image);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onAdapterItemClick(itemView, SegmentViewHolder.this.segment);
                    }
                }
            });
        }
    }

    public VideoMergeAdapter(Context context, int itemHeight, int leadingWidth, int trailingWidth, FrameCache bitmapLoader) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemHeight = itemHeight;
        this.leadingWidth = leadingWidth;
        this.trailingWidth = trailingWidth;
        this.bitmapLoader = bitmapLoader;
    }

    // View types: 1 leading spacer, 2 trailing spacer, 3 frame thumbnail, 4 gap between clips
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;
        switch (viewType) {
            case 1:
                view = new View(this.context);
                // Spacers fill the strip's height and only their width is fixed.
                view.setLayoutParams(new ViewGroup.LayoutParams(this.leadingWidth, ViewGroup.LayoutParams.MATCH_PARENT));
                holder = new PlaceholderViewHolder(view);
                break;
            case 2:
                view = new View(this.context);
                view.setLayoutParams(new ViewGroup.LayoutParams(this.trailingWidth, ViewGroup.LayoutParams.MATCH_PARENT));
                holder = new PlaceholderViewHolder(view);
                break;
            case 3:
                holder = new SegmentViewHolder(this.inflater.inflate(R.layout.lf_video_edit_item, parent, false));
                break;
            case 4:
                holder = new PlaceholderViewHolder(this.inflater.inflate(R.layout.lf_video_merge_space, parent, false));
                break;
            default:
                holder = new PlaceholderViewHolder(new View(this.context));
                break;
        }
        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 3) {
            SegmentViewHolder viewHolder = (SegmentViewHolder) holder;
            ClipFrame frame;
            // The position is converted to a frame index inside one clip by subtracting each
            // earlier clip's frames along with its gap. With clips of 3 and 2 frames, position 5
            // gives 5 − 3 − 1 = 1, which is frame 0 of the second clip. Position 4 reaches 0 and
            // means the gap, so frame stays null.
            if (position != 0 && position != getItemCount() - 1) {
                Iterator<VideoClip> iterator = this.segments.iterator();
                while (true) {
                    if (iterator.hasNext()) {
                        VideoClip videoSegment = iterator.next();
                        if (position <= videoSegment.frameCount) {
                            frame = videoSegment.getFrame(position - 1);
                            break;
                        }
                        position = position - videoSegment.frameCount - 1;
                        if (position != 0) {
                            continue;
                        }
                    }
                    frame = null;
                    break;
                }
            } else {
                frame = null;
            }
            if (frame != null) {
                // A scale of 1 gives a square itemHeight × itemHeight thumbnail; a frame with
                // scale 0.5 gets half the width.
                int width = (int) (frame.scale * this.itemHeight);
                int height = this.itemHeight;
                ViewGroup.LayoutParams layoutParams = viewHolder.thumbnail.getLayoutParams();
                layoutParams.width = width;
                layoutParams.height = height;
                viewHolder.thumbnail.setLayoutParams(layoutParams);
                viewHolder.segment = frame;
                viewHolder.clickListener = this.itemClickListener;
            }
        }
    }

    @Override
    public final int getItemCount() {
        // Null or empty segments give 0, so there are no spacers either.
        if (CollectionUtil.isCollectionEmpty(this.segments)) {
            return 0;
        }
        int i = 0;
        for (VideoClip videoSegment : this.segments) {
            i += videoSegment.frameCount;
        }
        // Counts the frames, plus one gap per pair of adjacent clips, plus two spacers. Clips of 3
        // and 2 frames give 5 + 1 + 2 = 8 positions, where 0 and 7 are the spacers and 4 is the
        // gap.
        return (i + (this.segments.size() - 1)) + 2;
    }

    @Override
    public final void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof SegmentViewHolder) {
            SegmentViewHolder viewHolder = (SegmentViewHolder) holder;
            FrameCache frameCache = this.bitmapLoader;
            // segment comes from the last bind; its request is the source of the cache key and
            // also the item queued for retrieval.
            FrameRequest toRequest = viewHolder.segment.toRequest();
            Bitmap bitmap = FrameCache.bitmapCache.get(FrameCache.buildKey(toRequest));
            if (bitmap == null) {
                String baseKey = FrameCache.buildBaseKey(toRequest);
                FrameRetriever frameRetriever = frameCache.retrievers.get(baseKey);
                // One retriever per base key is created lazily and registered in
                // frameCache.retrievers, with frameCache as its listener.
                if (frameRetriever == null) {
                    frameRetriever = new FrameRetriever();
                    frameRetriever.listener = frameCache;
                    frameCache.retrievers.put(baseKey, frameRetriever);
                }
                frameRetriever.cancelled = false;
                if (frameRetriever.pending == null) {
                    frameRetriever.pending = new LinkedBlockingQueue<>();
                }
                // The contains check keeps one pending entry per request. running is checked and
                // set under the retriever's lock, so two callers cannot both start a RetrieveWorker.
                if (!frameRetriever.pending.contains(toRequest)) {
                    frameRetriever.pending.add(toRequest);
                    synchronized (frameRetriever) {
                        if (!frameRetriever.running) {
                            ThreadUtil.execute(frameRetriever.new RetrieveWorker());
                            frameRetriever.running = true;
                        }
                    }
                }
            }
            // The image is cleared on a miss or a recycled bitmap, so a reused holder does not
            // keep a previous clip's frame.
            if (bitmap == null || bitmap.isRecycled()) {
                viewHolder.thumbnail.setImageBitmap(null);
            } else {
                viewHolder.thumbnail.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    public final void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Drops the request if it is still waiting in the retriever's queue; a request the worker
        // has already taken is not affected.
        if (holder instanceof SegmentViewHolder) {
            SegmentViewHolder viewHolder = (SegmentViewHolder) holder;
            FrameCache frameCache = this.bitmapLoader;
            FrameRequest toRequest = viewHolder.segment.toRequest();
            String baseKey = FrameCache.buildBaseKey(toRequest);
            FrameRetriever frameRetriever = frameCache.retrievers.get(baseKey);
            if (!(frameRetriever == null || frameRetriever.pending == null)) {
                frameRetriever.pending.remove(toRequest);
            }
        }
    }

    /**
     * Sums getClipDuration over all clips; the result is 0 when the list is null or empty.
     */
    public final long getTotalDuration() {
        long total = 0;
        if (!CollectionUtil.isCollectionEmpty(this.segments)) {
            for (VideoClip videoSegment : this.segments) {
                total = videoSegment.getClipDuration() + total;
            }
        }
        return total;
    }

    /**
     * Keeps the given list itself, not a copy, and numbers its clips 0, 1, 2… before rebinding
     * everything.
     */
    public final void setSegments(List<VideoClip> segments) {
        this.segments = segments;
        if (!CollectionUtil.isCollectionEmpty(segments)) {
            for (int i = 0; i < segments.size(); i++) {
                segments.get(i).clipIndex = i;
            }
        }
        this.notifyDataSetChanged();
    }

    public final VideoClip getLastSegment() {
        return CollectionUtil.isCollectionEmpty(this.segments) ? null : this.segments.get(this.segments.size() - 1);
    }

    public final void addSegment(VideoClip segment) {
        if (segment != null) {
            if (this.segments == null) {
                this.segments = new ArrayList<>();
            }
            // This is the size before the add, so clipIndex equals the clip's new index.
            segment.clipIndex = this.segments.size();
            this.segments.add(segment);
            this.notifyDataSetChanged();
        }
    }

    /**
     * The first element is the adapter position of the clip's first thumbnail: 1 for the leading
     * spacer, plus each earlier clip's frames and its gap. With clips of 3 and 2 frames, index 1
     * gives 1 + 3 + 1 = 5. The second element is always leadingWidth. An out-of-range index gives
     * null.
     */
    public final Pair<Integer, Integer> getSegmentBounds(int index) {
        if (CollectionUtil.isCollectionEmpty(this.segments) || index < 0 || index >= this.segments.size()) {
            return null;
        }
        int position = 1;
        for (int i = 0; i < index; i++) {
            position += this.segments.get(i).frameCount + 1;
        }
        return new Pair<>(position, this.leadingWidth);
    }

    public final Pair<Integer, Integer> getLastSegmentBounds() {
        if (CollectionUtil.isCollectionEmpty(this.segments)) {
            return null;
        }
        return getSegmentBounds(this.segments.size() - 1);
    }

    /**
     * Computes the strip x of a point pixelOffset px into the clip, minus leadingWidth. Worked
     * example with itemHeight 100, leadingWidth 50, a first clip of 3 frames (last scale 0.5), gap
     * dimension 20, and pixelOffset 130 into the second clip: clipPosition 5, frameOffset 1,
     * remainder 30. That gives getPixelOffset(6) = 420 and 420 − (50 − 30) = 400, which equals 320
     * + 130 − 50. An unknown clip or an empty list gives 0.
     */
    public final int getOffsetForPosition(VideoClip segment, int pixelOffset) {
        if (segment == null || CollectionUtil.isCollectionEmpty(this.segments)) {
            return 0;
        }
        int indexOf = this.segments.indexOf(segment);
        if (indexOf < 0) {
            return 0;
        }
        int clipPosition = 1;
        for (int index = 0; index < indexOf; index++) {
            clipPosition = (this.segments.get(index).frameCount + 1) + clipPosition;
        }
        int frameOffset = pixelOffset / this.itemHeight;
        int remainder = pixelOffset % this.itemHeight;
        int gap = this.leadingWidth - remainder;
        return getPixelOffset(frameOffset + clipPosition) - gap;
    }

    @Override
    public final int getItemViewType(int position) {
        if (position == 0) {
            return 1;
        }
        if (position == getItemCount() - 1) {
            return 2;
        }
        int i = position;
        for (VideoClip videoSegment : this.segments) {
            i -= videoSegment.frameCount;
            if (i <= 0) {
                return 3;
            }
            i--;
            if (i == 0) {
                return 4;
            }
        }
        return 0;
    }

    /**
     * Returns the left x, in strip content coordinates, of adapter position frameIndex, counting
     * frames before it in its clip as a full itemHeight wide. Each earlier clip adds (frameCount −
     * 1) full frames plus its last frame at its scale, then the gap dimension. With itemHeight
     * 100, leadingWidth 50, a first clip of 3 frames whose last has scale 0.5, and gap 20,
     * position 4 is 50 + 200 + 50 = 300, position 5 is 320 and position 6 is 420.
     */
    public final int getPixelOffset(int frameIndex) {
        if (frameIndex == 0) {
            return 0;
        }
        int offset = this.leadingWidth;
        for (int index = 0; index < this.segments.size(); index++) {
            VideoClip videoSegment = this.segments.get(index);
            int frameCount = videoSegment.frameCount;
            if (frameIndex <= frameCount) {
                return (frameIndex - 1) * this.itemHeight + offset;
            }
            float fullFramesWidth = (frameCount - 1) * this.itemHeight;
            offset = (int) (videoSegment.getFrame(frameCount - 1).scale * this.itemHeight + fullFramesWidth + offset);
            frameIndex = frameIndex - frameCount - 1;
            if (frameIndex == 0) {
                return offset;
            }
            offset = (int) (offset + this.context.getResources().getDimension(R.dimen.merge_recyclerview_space_width));
        }
        return offset;
    }

    /**
     * Returns the holder under the line x = leadingWidth.
     */
    public final RecyclerView.ViewHolder findCurrentHolder(LinearLayoutManager layoutManager, RecyclerView recyclerView) {
        return findHolderAtX(layoutManager, recyclerView, this.leadingWidth);
    }

    /**
     * Scans the first through the last visible position. A thumbnail with an edge exactly on x is returned;
     * otherwise the first child with x strictly inside, which may be a spacer or gap. Null
     * arguments or no visible position give null.
     */
    public static RecyclerView.ViewHolder findHolderAtX(LinearLayoutManager layoutManager, RecyclerView recyclerView, int x) {
        if (layoutManager == null || recyclerView == null) {
            return null;
        }
        int position = layoutManager.findFirstVisibleItemPosition();
        int lastPosition = layoutManager.findLastVisibleItemPosition();
        if (position == RecyclerView.NO_POSITION) {
            return null;
        }
        // Child left and right are in the RecyclerView's own coordinates, so x must be too.
        while (position <= lastPosition) {
            View child = layoutManager.findViewByPosition(position);
            if (child == null) {
                position++;
            } else {
                RecyclerView.ViewHolder childViewHolder = recyclerView.getChildViewHolder(child);
                if ((childViewHolder instanceof SegmentViewHolder) && (child.getLeft() == x || child.getRight() == x)) {
                    return childViewHolder;
                }
                if (x <= child.getLeft() || x >= child.getRight()) {
                    position++;
                } else {
                    return childViewHolder;
                }
            }
        }
        return null;
    }
}
