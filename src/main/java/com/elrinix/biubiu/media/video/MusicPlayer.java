/*
 * Plays one downloaded music track at a time through a single MediaPlayer owned by a lazily
 * created singleton. play looks up the file for the bean's id and replaces any current player with
 * a fresh one. pause, isPlaying and setOnCompletionListener act on whichever player is current and
 * do nothing when none exists yet.
 */
package com.elrinix.biubiu.media.video;

import android.media.MediaPlayer;

import com.elrinix.biubiu.media.audio.download.AudioFileManager;
import com.elrinix.biubiu.media.video.bean.MusicBean;
import com.elrinix.common.util.text.StringUtil;

import java.io.File;
import java.io.IOException;

public final class MusicPlayer {

    private static MusicPlayer instance;
    private MediaPlayer mediaPlayer;
    private MusicBean lastMusic;
    MusicBean currentMusic;

    public static synchronized MusicPlayer getInstance() {
        if (instance == null) {
            instance = new MusicPlayer();
        }
        return instance;
    }

    public final void play(MusicBean musicBean) {
        // An empty path means no local file was found for the id, and then nothing changes and any
        // current playback continues.
        String path = AudioFileManager.Instance.instance.findFilePath(musicBean.musicId);
        if (!StringUtil.isEmpty(path)) {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
            lastMusic = musicBean;
            File file = new File(path);
            String absolutePath = file.getAbsolutePath();
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(absolutePath);
                mediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mediaPlayer.setLooping(false);
            mediaPlayer.start();
        }
    }

    public final void pause() {
        if ((mediaPlayer != null) && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public final boolean isPlaying() {
        return (mediaPlayer != null) && mediaPlayer.isPlaying();
    }

    /**
     * This applies only to the current player, so a listener set before the first play, or before
     * a later play replaces the player, is not carried over.
     */
    public final void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(listener);
        }
    }
}
