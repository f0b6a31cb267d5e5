/*
 * Applies the outcome of an audio download started from a MusicAdapter row to that row's
 * MusicBean. It keeps the adapter, the bean and the row position from click time, and checks the
 * adapter's released and autoPlay flags before it acts.
 */
package com.elrinix.biubiu.media.video.music;

import android.media.MediaPlayer;
import android.widget.Toast;

import com.elrinix.biubiu.media.audio.download.AudioDownloadRecord;
import com.elrinix.biubiu.media.audio.download.AudioFileManager;
import com.elrinix.biubiu.media.video.R;
import com.elrinix.biubiu.media.video.MusicPlayer;
import com.elrinix.biubiu.media.video.bean.MusicBean;

/**
 * 下载回调
 */
final class DownloadCallback implements AudioFileManager.OnDownLoadAudioListener {
    final MusicAdapter adapter;
    final MusicBean music;
    final int position;

    DownloadCallback(MusicAdapter musicAdapter, final MusicBean music, final int position) {
        this.adapter = musicAdapter;
        this.music = music;
        this.position = position;
    }

    @Override
    public void onDownLoadSuccess(AudioDownloadRecord record) {
        // A released adapter drops late results, so no bean or view is touched.
        if (adapter.released) {
            return;
        }

        // Marks the audio as local (bitrate 1), which lets the add button select it.
        music.filePath = record.audioUrl;
        music.updateTime = record.duration;
        music.bitrate = 1;
        if (adapter.autoPlay) {
            // When playback completes, the bean is marked idle and the adapter's selected row is
            // redrawn, which is not always this position.
            music.genreId = 102;
            MusicPlayer.getInstance().play(music);
            MusicPlayer.getInstance().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    music.genreId = 103;
                    adapter.notifyItemChanged(adapter.selectedPosition);
                }
            });
        } else {
            music.genreId = 103;
        }
        adapter.notifyItemChanged(position);
    }

    @Override
    public void onDownLoadError(AudioDownloadRecord record) {
        if (adapter.released) {
            return;
        }

        // A failure leaves the bean at 101, and the toast shows only in auto-play mode.
        if (adapter.autoPlay) {
            Toast.makeText(adapter.activity, R.string
                                    .ugc_select_music_download_music_faile_tips,
                            Toast.LENGTH_SHORT).show();
        }

    }
}
