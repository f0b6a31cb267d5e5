/*
 * Binds MusicBean rows into a RecyclerView and runs a single-selection play or download flow for
 * them. Each row's state lives on its bean: genreId 101, 102 and 103 choose the spinner, pause
 * icon and play icon; bitrate is 1 when the audio file is already local; favorite marks the
 * selected row, whose add button is shown. A tap pauses MusicPlayer, then either plays the local
 * file or starts an AudioFileManager download whose DownloadCallback later updates the same bean.
 * The add button hands the chosen bean back to the calling Activity.
 */
package com.elrinix.biubiu.media.video.music;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.elrinix.biubiu.media.audio.download.AudioFileManager;
import com.elrinix.biubiu.media.video.R;
import com.elrinix.biubiu.media.video.MusicPlayer;
import com.elrinix.biubiu.media.video.bean.MusicBean;
import com.elrinix.biubiu.media.video.constants.VideoConstants;
import com.elrinix.biubiu.media.video.imageloader.DisplayOptions;
import com.elrinix.biubiu.media.video.imageloader.ImageLoaderFacade;
import com.elrinix.biubiu.media.video.utils.NetworkStateUtil;
import com.elrinix.common.util.os.AppContext;
import com.elrinix.common.util.text.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 音乐界面 音乐列表展示
 *
 */
public final class MusicAdapter extends RecyclerView.Adapter {

    /**
     * Supplies resources and strings, is the context for download-failure toasts, and is the
     * screen that receives the chosen track.
     */
    final Activity activity;
    /**
     * The adapter position of the single selected row, or -1 before any row is tapped. Completion
     * listeners redraw whichever row it names when playback ends.
     */
    int selectedPosition = -1;
    private int limit = 100;
    /**
     * Clicks and download callbacks change these beans in place, and rows are redrawn from them on
     * rebind.
     */
    List<MusicBean> musicList = new ArrayList<>();
    /**
     * Read by DownloadCallback: when true, a finished download starts playing and a failed one
     * shows a toast.
     */
    public boolean autoPlay = true;
    /**
     * When true, DownloadCallback ignores any download result that arrives later.
     */
    public boolean released = false;

    public MusicAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Appends a page and notifies only the inserted range. With 15 rows and 15 new ones, positions
     * 15 to 29 are inserted and the existing rows keep their views. synchronized keeps the size
     * read and the add together against concurrent appendMusics calls.
     */
    public synchronized void appendMusics(List<MusicBean> updateList) {
        // 加载更多
        int oldSize = musicList.size();
        musicList.addAll(updateList);
        notifyItemRangeInserted(oldSize, updateList.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is ignored. attachToRoot is false because
        // RecyclerView adds the view itself.
        return new MusicViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lf_ugc_publish_layout_music_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (!(holder instanceof MusicViewHolder)) {
            return;
        }
        // Any exception while binding is printed, which leaves the row partly bound instead of
        // crashing the list.
        try {
            final MusicViewHolder viewHolder = (MusicViewHolder) holder;
            final MusicBean music = musicList.get(position);
            AudioFileManager fileManager = AudioFileManager.Instance.instance;
            // bitrate is recomputed on every bind. It is 1 only when the bean has a musicId and
            // AudioFileManager already has a file path for it, and 0 otherwise.
            music.bitrate = (!StringUtil.isEmpty(music.musicId)
                    && StringUtil.isNotEmpty(fileManager.findFilePath(music.musicId))) ? 1 : 0;
            viewHolder.nameText.setText(music.artist);
            // genreId picks the row's state: 103 is idle with the play icon, 102 is playing with
            // the pause icon, and 101 is downloading with a spinner. Any other value leaves
            // whatever the recycled holder last showed.
            if (music.genreId == 103) {
                viewHolder.playIcon.setImageResource(R.drawable.lf_ugc_publish_playmusic);
                viewHolder.playIcon.setVisibility(View.VISIBLE);
                viewHolder.progressBar.setVisibility(View.GONE);
            } else if (music.genreId == 102) {
                viewHolder.playIcon.setImageResource(R.drawable.lf_ugc_publish_pause);
                viewHolder.playIcon.setVisibility(View.VISIBLE);
                viewHolder.progressBar.setVisibility(View.GONE);
            } else if (music.genreId == 101) {
                viewHolder.playIcon.setVisibility(View.GONE);
                viewHolder.progressBar.setVisibility(View.VISIBLE);
            }
            // The cover is loaded from music.title as a URI, with the default background as both
            // the placeholder and the error image. ARGB_4444 uses 2 bytes per pixel instead of 4.
            DisplayOptions.Builder optionBuilder = new DisplayOptions.Builder();
            optionBuilder.uri = Uri.parse(music.title);
            optionBuilder.config = Bitmap.Config.ARGB_4444;
            optionBuilder.imageView = viewHolder.cover;
            optionBuilder.errorDrawable = activity.getResources().getDrawable(R.drawable
                    .lf_color_music_default_bg);
            optionBuilder.loadingDrawable = activity.getResources().getDrawable(R
                    .drawable
                    .lf_color_music_default_bg);
            ImageLoaderFacade.loadBitmap(optionBuilder.build());
            viewHolder.otherNameText.setText(music.album);
            // getDurationStr splits the value by 60 into minutes and seconds, so 125 shows as
            // 02:05.
            viewHolder.durationText.setText(getDurationStr(music.durationMs));
            // The add button appears only on the favorite row, and clicks keep favorite on the one
            // selected bean.
            viewHolder.btnLayout.setVisibility(music.favorite ? View.VISIBLE : View.GONE);
            viewHolder.addText.setText(activity.getText(R.string
                    .ugc_select_music_page_add_music));
            viewHolder.btnLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selecting is allowed only once the audio is local (bitrate 1).
                    if (music != null && music.bitrate == 1) {
                        selectMusic(music);
                    }
                }
            });
            viewHolder.musicLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Without a network nothing changes except a toast, even for tracks that
                        // are already on disk.
                        if (!NetworkStateUtil.isNetworkAvailable(((Application) AppContext.getContext())
                                .getApplicationContext())) {
                            Toast.makeText(((Application) AppContext.getContext())
                                            .getApplicationContext(),
                                    R.string.network_no_connection, Toast
                                            .LENGTH_SHORT)
                                    .show();
                        } else {
                            // This is the position at click time, which stays correct if rows
                            // shifted after this holder was bound.
                            final int newposition = viewHolder.getAdapterPosition();
                            // Playback is paused first, so every branch below starts from a
                            // stopped player.
                            if (MusicPlayer.getInstance().isPlaying()) {
                                MusicPlayer.getInstance().pause();
                            }
                            // First tap on any row: it becomes the favorite, then plays at once if
                            // the audio is local, or else shows a spinner and downloads, with
                            // DownloadCallback finishing the job for this position.
                            if (selectedPosition == -1) {
                                music.favorite = true;

                                if (music.bitrate == 1) {
                                    music.genreId = 102;
                                    MusicPlayer.getInstance().play(music);
                                    MusicPlayer.getInstance().setOnCompletionListener(new
                                            MediaPlayer.OnCompletionListener() {

                                                @Override
                                                public void onCompletion(MediaPlayer mp) {
                                                    music.genreId = 103;
                                                    notifyItemChanged(selectedPosition);
                                                }
                                            });
                                } else {
                                    music.genreId = 101;
                                    viewHolder.playIcon.setVisibility(View.GONE);
                                    viewHolder.progressBar.setVisibility(View.VISIBLE);
                                    AudioFileManager.Instance.instance.downloadAudio(music.filePath,
                                            music.musicId, music.updateTime, new DownloadCallback
                                                    (MusicAdapter.this, music, newposition));
                                }
                                // The row is redrawn before the selection is recorded;
                                // selectedPosition then points at this row for later taps and
                                // completion listeners.
                                notifyItemChanged(newposition);
                                selectedPosition = newposition;
                            } else if (newposition == selectedPosition) {
                                // A tap on the row that is already selected toggles it. An idle
                                // row starts play or download again, a playing row is marked idle
                                // (the player was already paused above), and a downloading row
                                // stays as it is.
                                if (music.favorite) {
                                    if (music.genreId == 103) {
                                        if (music.bitrate == 1) {
                                            music.genreId = 102;
                                            MusicPlayer.getInstance().play(music);
                                            MusicPlayer.getInstance().setOnCompletionListener(new
                                                    MediaPlayer.OnCompletionListener() {

                                                        @Override
                                                        public void onCompletion(MediaPlayer mp) {
                                                            music.genreId = 103;
                                                            notifyItemChanged(selectedPosition);
                                                        }
                                                    });
                                        } else {
                                            music.genreId = 101;
                                            viewHolder.playIcon.setVisibility(View.GONE);
                                            viewHolder.progressBar.setVisibility(View.VISIBLE);
                                            AudioFileManager.Instance.instance.downloadAudio(music
                                                            .filePath, music.musicId, music
                                                            .updateTime,
                                                    new DownloadCallback(MusicAdapter.this, music,
                                                            position));
                                        }
                                    } else if (music.genreId == 102) {
                                        music.genreId = 103;
                                    }
                                    // This redraws even when genreId is 101, so a tap during a
                                    // download only rebinds the row.
                                    notifyItemChanged(position);
                                }
                            } else {
                                // A tap on a different row: the old bean is set idle and loses
                                // favorite, which hides its add button, and the new row plays or
                                // downloads.
                                music.favorite = true;

                                MusicBean previous = musicList.get(selectedPosition);
                                previous.genreId = 103;
                                previous.favorite = false;
                                if (music.bitrate == 1) {
                                    // The icon is set on this holder at once, so the pause state
                                    // shows before the rebind below.
                                    viewHolder.playIcon.setImageResource(R.drawable
                                            .lf_ugc_publish_pause);
                                    viewHolder.playIcon.setVisibility(View.VISIBLE);
                                    music.genreId = 102;
                                    MusicPlayer.getInstance().play(music);
                                    MusicPlayer.getInstance().setOnCompletionListener(new
                                            MediaPlayer.OnCompletionListener() {

                                                @Override
                                                public void onCompletion(MediaPlayer mp) {
                                                    music.genreId = 103;
                                                    notifyItemChanged(selectedPosition);
                                                }
                                            });
                                } else {
                                    music.genreId = 101;
                                    viewHolder.playIcon.setVisibility(View.GONE);
                                    viewHolder.progressBar.setVisibility(View.VISIBLE);
                                    AudioFileManager.Instance.instance.downloadAudio(music.filePath,
                                            music.musicId, music.updateTime,
                                            new DownloadCallback(MusicAdapter.this, music,
                                                    newposition));
                                }
                                // The old row is redrawn before selectedPosition is overwritten,
                                // because this call still needs the previous index.
                                notifyItemChanged(selectedPosition);
                                notifyItemChanged(newposition);
                                selectedPosition = newposition;
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats a count of seconds as mm:ss, padding each part below 10 with a zero. 65 gives 01:05,
     * and 6000 gives 100:00 because minutes are not capped.
     */
    private String getDurationStr(long musicDuration) {
        StringBuffer sb = new StringBuffer();
        long minute = musicDuration / 60;
        long second = (musicDuration) % 60;
        if (minute < 10) {
            sb.append("0");
        }
        sb.append(minute);
        sb.append(":");
        if (second < 10) {
            sb.append("0");
        }
        sb.append(second);
        return sb.toString();
    }

    /**
     * Returns the bean to the caller under VideoConstants.MUSIC_BEAN_KEY with RESULT_OK and closes
     * the screen. With no activity it does nothing.
     */
    private void selectMusic(MusicBean music) {
        if (activity != null) {
            Intent intent = new Intent();
            intent.putExtra(VideoConstants.MUSIC_BEAN_KEY, music);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    @Override
    public int getItemCount() {
        return musicList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A single constant type, and onCreateViewHolder does not branch on it.
        return 2;
    }

    /**
     * Empties the list without notifying RecyclerView and leaves selectedPosition as it was, so
     * the caller must signal the change itself.
     */
    public void clearMusics() {
        musicList.clear();
    }

}
