/*
 * Lets the user reorder, delete and duplicate the clips of a merge, showing them as a horizontal
 * thumbnail strip under a square player that loops the selected clip. The paths come from the
 * shared VideoMergeList. Three parallel lists must stay index-aligned through every edit:
 * videoList (paths), VideoMergeList's backupList (merge infos) and the adapter's items (frame
 * retrievers). onCreate wires the views and drag helper before setupSortList builds the
 * retrievers, drops unreadable paths and starts playback. Confirming, or deleting the final clip,
 * returns the edited path list to the caller, while back finishes without setting a result.
 */
package com.elrinix.biubiu.media.video.biubiu.sort;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elrinix.biubiu.base.dialog.RocketConfirmDialog;
import com.elrinix.biubiu.base.stat.StatReporter;
import com.elrinix.biubiu.base.toast.ToastDispatcher;
import com.elrinix.biubiu.media.video.R;
import com.elrinix.biubiu.media.video.BiuBiuCombineVideoView;
import com.elrinix.biubiu.media.video.LFVideoBaseActivity;
import com.elrinix.biubiu.media.video.ui.filter.SpaceItemDecoration;
import com.elrinix.biubiu.media.video.ui.merge.VideoMergeInfo;
import com.elrinix.biubiu.media.video.ui.merge.VideoMergeList;
import com.elrinix.biubiu.media.video.utils.DensityUtil;
import com.elrinix.biubiu.media.video.utils.FastClickGuard;
import com.elrinix.biubiu.media.video.utils.VideoFrameRetriever;
import com.elrinix.common.util.collection.CollectionUtil;
import com.elrinix.common.util.device.DisplayUtil;
import com.elrinix.common.util.text.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BiuBiuVideoSortEditActivity extends LFVideoBaseActivity implements View.OnClickListener, VideoSortAdapter.OnStartDragListener {
    /**
     * Set by a confirmed delete and reported with hasMoved as the two-digit result of the done
     * event; setupSortList clears both after its own pruning.
     */
    private boolean hasDeleted = false;
    BiuBiuCombineVideoView playerView;
    VideoSortAdapter sortAdapter;
    /**
     * Clip paths in display order; index i must match backupList and the adapter's items at i.
     */
    ArrayList<String> videoList;
    private CenterRecyclerView videoListView;
    /**
     * Path last handed to the player; a thumbnail click on the same path skips reloading it.
     */
    private String currentVideoPath;
    private ItemTouchHelper itemTouchHelper;
    private ImageView backButton;
    private ImageView deleteButton;
    private ImageView copyButton;
    private ImageView confirmButton;
    boolean hasMoved = false;

    /**
     * Starts this screen for a result with request code 8, putting the paths under video_list, the
     * spm string inside a router_extra bundle and the initially selected index under selected_pos.
     */
    public static void start(Activity context, String spm, int selectedPosition, ArrayList<String> listFilepath) {
        Intent intent = new Intent(context, BiuBiuVideoSortEditActivity.class);
        intent.putStringArrayListExtra("video_list", listFilepath);
        Bundle bundle = new Bundle();
        bundle.putString("spm", spm);
        intent.putExtra("router_extra", bundle);
        intent.putExtra("selected_pos", selectedPosition);
        context.startActivityForResult(intent, 8);
    }

    protected String getEvct() {
        return "101";
    }

    protected String getCurrentSpm() {
        return "biu.order.0.0";
    }

    protected boolean needStatPageVisit() {
        return true;
    }

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty list closes the screen with a toast before any view is set up, so playerView
        // and sortAdapter stay null.
        this.videoList = VideoMergeList.getInstance().getVideoPaths();
        if (CollectionUtil.isCollectionEmpty(this.videoList)) {
            this.finish();
            ToastDispatcher.showShort(this, "Video list is empty");
        } else {
            this.setContentView(R.layout.biubiu_activity_sort_edit_layout);
            this.playerView = (BiuBiuCombineVideoView) this.findViewById(R.id.playerView);
            this.playerView.setBackgroundColor(-16777216);
            int screenWidth = DisplayUtil.getScreenWidth();
            int screenHeight = DisplayUtil.getScreenHeight();
            // Centers the square player in the height left after reserving 180dp, clamped at zero;
            // if 180dp is 540px, a 1080x1920 screen gives (1920 - 1080 - 540) / 2 = 150px.
            int topMargin = (screenHeight - screenWidth - DensityUtil.dpToPx(this, 180.0F)) / 2;
            if (topMargin < 0) {
                topMargin = 0;
            }

            this.playerView.fixVideoSize(screenWidth, screenWidth);
            // The height equals the screen width, matching the square video size set above.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, screenWidth);
            params.topMargin = topMargin;
            this.playerView.setLayoutParams(params);
            // Restarting on completion makes the selected clip loop.
            this.playerView.setCompleteListener(new MediaPlayer.OnCompletionListener() {
                public final void onCompletion(MediaPlayer mp) {
                    BiuBiuVideoSortEditActivity.this.playerView.start();
                }
            });
            this.videoListView = (CenterRecyclerView)this.findViewById(R.id.rv_video_list);
            // Horizontal layout whose smooth scrolls bring the target thumbnail to the center.
            ScrollSpeedLinearLayoutManger layout = new ScrollSpeedLinearLayoutManger(this);
            layout.setOrientation(LinearLayoutManager.HORIZONTAL);
            this.videoListView.setLayoutManager(layout);
            this.videoListView.addItemDecoration(new SpaceItemDecoration(0, DensityUtil.dpToPx(this, 5.0F)));
            // CenterRecyclerView adds this 5dp once per child when measuring the row, matching the
            // decoration's gap.
            this.videoListView.setItemMargin(DensityUtil.dpToPx(this, 5.0F));
            // Drag starts on long press and also through startDrag from the adapter; swipe is
            // disabled, so onSwiped has nothing to do.
            this.itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
                public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                    return 786444;
                }

                public final boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
                    return true;
                }

                public final boolean isLongPressDragEnabled() {
                    return true;
                }

                public final boolean isItemViewSwipeEnabled() {
                    return false;
                }

                // Applies one swap to all three lists, the holders' position tags and the
                // selection; notifyItemMoved comes last so each getAdapterPosition read still
                // returns the pre-move pair. The selection follows its item: dragging a selected
                // item 2 over 3 selects 3, and dragging 2 over a selected 3 selects 2.
                public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                    Collections.swap(BiuBiuVideoSortEditActivity.this.videoList, viewHolder.getAdapterPosition(), target.getAdapterPosition());
                    Collections.swap(VideoMergeList.getInstance().backupList, viewHolder.getAdapterPosition(), target.getAdapterPosition());
                    BiuBiuVideoSortEditActivity.this.hasMoved = true;

                    VideoSortAdapter adapter = BiuBiuVideoSortEditActivity.this.sortAdapter;

                    Collections.swap(adapter.items, viewHolder.getAdapterPosition(), target.getAdapterPosition());
                    // The tags are the positions that onClick and onViewAttachedToWindow read, so
                    // they are swapped to match the new order without a rebind.
                    int viewHolderTag = (Integer) ((VideoSortAdapter.ItemViewHolder)viewHolder).rootView.getTag();
                    int targetTag = (Integer) ((VideoSortAdapter.ItemViewHolder)target).rootView.getTag();
                    ((VideoSortAdapter.ItemViewHolder)viewHolder).rootView.setTag(Integer.valueOf(targetTag));
                    ((VideoSortAdapter.ItemViewHolder)target).rootView.setTag(Integer.valueOf(viewHolderTag));
                    if (viewHolder.getAdapterPosition() == adapter.getSelectedPosition()) {
                        adapter.setSelectedPosition(target.getAdapterPosition());
                    } else if (target.getAdapterPosition() == adapter.getSelectedPosition()) {
                        adapter.setSelectedPosition(viewHolder.getAdapterPosition());
                    }
                    adapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                    return true;
                }

                public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                }
            });
            this.itemTouchHelper.attachToRecyclerView(this.videoListView);
            this.backButton = (ImageView) this.findViewById(R.id.btn_back);
            this.deleteButton = (ImageView) this.findViewById(R.id.btn_del);
            this.copyButton = (ImageView) this.findViewById(R.id.btn_copy);
            this.confirmButton = (ImageView) this.findViewById(R.id.btn_ok);
            this.backButton.setOnClickListener(this);
            this.playerView.setOnClickListener(this);
            this.deleteButton.setOnClickListener(this);
            this.copyButton.setOnClickListener(this);
            this.confirmButton.setOnClickListener(this);
            // Runs last, once the list view, touch helper and buttons exist.
            this.setupSortList();
        }
    }

    /**
     * Builds a frame retriever per path, fills the adapter, restores the requested selection and
     * starts playing it.
     */
    private void setupSortList() {
        VideoMergeList mergeList = VideoMergeList.getInstance();
        // Edits act on a fresh copy of videoInfos, so list changes here leave videoInfos's
        // order as it was.
        mergeList.backupList = new ArrayList<>(mergeList.videoInfos);
        // backupList already holds the copy made above, so every edit from here on acts on that
        // copy.
        this.sortAdapter = new VideoSortAdapter(this, this.videoListView);
        this.sortAdapter.itemSelectListener = new VideoSortAdapter.OnItemSelectListener() {
            public final void onItemClick(View view, VideoFrameRetriever item) {
                // Null items and clicks on the clip already playing are ignored.
                if (item != null && !StringUtil.isEqual(item.path, BiuBiuVideoSortEditActivity.this.currentVideoPath)) {
                    BiuBiuVideoSortEditActivity.this.playVideo(item.path);
                }
            }
        };
        // Long presses inside the adapter are routed to startDrag below.
        this.sortAdapter.dragListener = this;
        this.videoListView.setAdapter(this.sortAdapter);
        int selectedPosition = 0;
        if (getIntent() != null) {
            selectedPosition = getIntent().getIntExtra("selected_pos", 0);
        }

        VideoSortAdapter adapter = this.sortAdapter;
        if (this.videoList != null) {
            ArrayList<VideoFrameRetriever> items = new ArrayList<>();

            VideoFrameRetriever frameRetriever;
            // A path whose retriever throws is dropped from videoList and backupList as well, so
            // the three lists stay index-aligned.
            for (int i = 0; i < this.videoList.size(); ) {
                String path = this.videoList.get(i);
                try {
                    frameRetriever = new VideoFrameRetriever(path);
                    items.add(frameRetriever);
                    i++;
                } catch (Exception ignored) {
                    // i is not advanced after a removal, so the next path, which has shifted down
                    // to i, is tried on the next pass.
                    this.videoList.remove(i);
                    if (i < mergeList.backupList.size()) {
                        mergeList.backupList.remove(i);
                    }
                }
            }
            adapter.items = items;
            // setSelectedPosition clamps an out-of-range selected_pos, e.g. 7 with four items
            // becomes 3.
            adapter.setSelectedPosition(selectedPosition);
            adapter.notifyDataSetChanged();
        }
        // Every path failed, so there is nothing to play.
        if (this.videoList.isEmpty()) {
            this.finish();
            return;
        }
        this.playVideo(this.videoList.get(this.sortAdapter.getSelectedPosition()));
        // Scrolls the strip so a non-first selection is centered.
        if (this.sortAdapter.getSelectedPosition() != 0) {
            this.videoListView.smoothScrollToPosition(this.sortAdapter.getSelectedPosition());
        }
        // Dropping unreadable paths above does not count as a user edit.
        this.hasDeleted = false;
        this.hasMoved = false;
    }

    /**
     * Points the player at filePath and restarts playback only if it was already playing;
     * isPlaying is sampled before setVideoPath so the previous state decides.
     */
    private void playVideo(String filePath) {
        this.currentVideoPath = filePath;
        boolean isPlaying = this.playerView.isPlaying();
        this.playerView.setVideoPath(this.currentVideoPath);
        if (isPlaying) {
            this.playerView.start();
        }

        // On API 22 and below the new clip starts whether or not the player was playing.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            this.playerView.start();
        }
    }

    protected void onPause() {
        super.onPause();
        this.playerView.pause();
    }

    /**
     * FastClickGuard drops rapid repeat clicks before any branch runs.
     */
    public void onClick(View view) {
        if (!FastClickGuard.isFastClick()) {
            int title;
            if (view == this.deleteButton) {
                if (this.videoList != null && this.videoList.size() > 0) {
                    title = R.string.lf_video_sort_delete_tips;
                    int leftBtnText = R.string.lf_video_cancel;
                    int rightBtnText = R.string.lf_video_delete;
                    // With one clip left, deleting it leaves the screen, so the dialog switches to
                    // stay/leave wording.
                    if (this.videoList.size() == 1) {
                        title = R.string.lf_video_give_up_edit_tips;
                        leftBtnText = R.string.lf_video_stay;
                        rightBtnText = R.string.lf_video_leave;
                    }

                    RocketConfirmDialog confirmDialogBuilder = this.getConfirmDialog(this.getResources().getString(title), null)
                            .setLeftButtonStyle(false).setRightButtonStyle(true)
                            .setLeftButtonText(this.getResources().getString(leftBtnText))
                            .setRightButtonText(this.getResources().getString(rightBtnText));
                    confirmDialogBuilder.listener = new RocketConfirmDialog.IDialogClickListener() {
                        public final void onClickLeft(RocketConfirmDialog dialog) {
                            dialog.dismiss();
                        }

                        // Removes the selected index from all three lists, each bound-checked.
                        // Removing the final clip returns the empty list; otherwise the selection
                        // is read again, and getSelectedPosition resets an index past the end to
                        // 0, e.g. deleting index 2 of 3 plays the clip at index 0.
                        public final void onClickRight(RocketConfirmDialog dialog) {
                            dialog.dismiss();
                            int selectedPosition = BiuBiuVideoSortEditActivity.this.sortAdapter.getSelectedPosition();
                            if (selectedPosition >= 0 && selectedPosition < BiuBiuVideoSortEditActivity.this.videoList.size()) {
                                BiuBiuVideoSortEditActivity.this.videoList.remove(selectedPosition);
                            }
                            BiuBiuVideoSortEditActivity.this.hasDeleted = true;

                            if (selectedPosition >= 0 && selectedPosition < VideoMergeList.getInstance().backupList.size()) {
                                VideoMergeList.getInstance().backupList.remove(selectedPosition);
                            }
                            VideoSortAdapter adapter = BiuBiuVideoSortEditActivity.this.sortAdapter;
                            if (adapter.items != null && selectedPosition >= 0 && selectedPosition < adapter.items.size()) {
                                adapter.items.remove(selectedPosition);
                                adapter.notifyDataSetChanged();
                            }
                            if (BiuBiuVideoSortEditActivity.this.videoList.size() == 0) {
                                BiuBiuVideoSortEditActivity.this.finishWithResult();
                            } else {
                                BiuBiuVideoSortEditActivity.this.playVideo(BiuBiuVideoSortEditActivity.this.videoList.get(BiuBiuVideoSortEditActivity.this.sortAdapter.getSelectedPosition()));
                            }

                            BiuBiuVideoSortEditActivity.this.reportEvent("biu.order.jump.delete", null);
                        }
                    };
                    confirmDialogBuilder.show();
                } else {
                    // The list is already empty, so there is nothing to delete.
                    this.finish();
                }
            } else {
                String result;
                // The result string packs the flags as digits, deleted then moved, e.g. a reorder
                // without deletes reports 01.
                if (view == this.confirmButton) {
                    if (this.hasDeleted) {
                        result = "" + "1";
                    } else {
                        result = "" + "0";
                    }

                    if (this.hasMoved) {
                        result = result + "1";
                    } else {
                        result = result + "0";
                    }

                    this.reportEvent("biu.order.jump.done", result);
                    this.finishWithResult();
                } else if (view == this.backButton) {
                    this.reportEvent("biu.order.jump.back", null);
                    // Leaves without calling setResult.
                    this.finish();
                } else if (view == this.copyButton) {
                    // Appends a copy of the selected clip at the end of all three lists. The
                    // retriever is built before anything is added, so when it throws no list
                    // changes and a toast is shown; a null merge-info copy also skips the
                    // duplication.
                    int position = this.sortAdapter.getSelectedPosition();
                    if (this.videoList != null && this.videoList.size() > 0 && position < this.videoList.size()) {
                        if (position >= 0 && position < VideoMergeList.getInstance().backupList.size()) {
                            VideoMergeInfo mergeInfo = VideoMergeList.getInstance().backupList.get(position).copy();
                            if (mergeInfo != null) {
                                try {
                                    VideoFrameRetriever retrieverx = new VideoFrameRetriever(this.videoList.get(position));
                                    this.videoList.add(this.videoList.get(position));
                                    VideoMergeList.getInstance().backupList.add(mergeInfo);
                                    VideoSortAdapter adapter = this.sortAdapter;
                                    if (adapter.items != null) {
                                        adapter.items.add(retrieverx);
                                        adapter.notifyItemInserted(adapter.items.size() - 1);
                                    }
                                } catch (Exception e) {
                                    ToastDispatcher.showShort(this.getApplicationContext(), this.getResources().getString(R.string.lf_video_copy_fail_tips));
                                }
                            }
                        }
                    }
                    // Reported whether or not the copy succeeded.
                    StatReporter.reportWithSpmClick("101", "biu.order.edit.copy", this.mSpmFrom, null);
                }
            }
        }
    }

    /**
     * Returns the current path order to the startActivityForResult caller under video_list.
     */
    private void finishWithResult() {
        Intent data = new Intent();
        data.putStringArrayListExtra("video_list", this.videoList);
        this.setResult(-1, data);
        this.finish();
    }

    /**
     * Stops the player and releases every frame retriever the adapter holds; the null checks cover
     * onCreate finishing early on an empty list.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (this.playerView != null) {
            this.playerView.stop();
        }

        if (this.sortAdapter != null) {
            VideoSortAdapter adapter = this.sortAdapter;
            if (adapter.items != null) {
                for (VideoFrameRetriever item : adapter.items) {
                    item.release();
                }
            }
        }

    }

    /**
     * Called from the adapter's long-click listener with the pressed holder.
     */
    public void startDrag(RecyclerView.ViewHolder viewHolder) {
        // ItemTouchHelper logs and ignores the request itself when dragging is not enabled or the
        // holder is not a child of its RecyclerView.
        this.itemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Sends a click event under this page's evct; a result entry is attached only when result is
     * non-empty, otherwise the map stays null.
     */
    private void reportEvent(String eventId, String result) {
        Map<String, String> statMap = null;
        if (!StringUtil.isEmpty(result)) {
            statMap = new HashMap<>();
            statMap.put("result", result);
        }
        StatReporter.reportWithSpmClick(this.getEvct(), eventId, null, statMap);
    }
}
