/*
 * A process-wide relay that republishes every MusicListFetcher result on its own MediatorLiveData.
 * Creating the singleton wires the source, and the forwarding runs only while musicEvents has an
 * active observer.
 */
package com.elrinix.biubiu.media.video.music;

import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

public final class MusicEventHub {

    static final class Instance {
        public static MusicEventHub instance = new MusicEventHub();
    }

    MediatorLiveData<MusicListResult> musicEvents = new MediatorLiveData<>();

    private MusicEventHub() {
        musicEvents.addSource(MusicListFetcher.Instance.instance.results, new
                Observer<MusicListResult>() {
                    @Override
                    public void onChanged(@Nullable MusicListResult data) {
                        musicEvents.setValue(data);
                    }
                });
    }
}
