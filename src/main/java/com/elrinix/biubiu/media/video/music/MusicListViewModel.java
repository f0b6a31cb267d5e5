/*
 * Exposes fetched music pages to a screen through musicLiveData, which is chained from
 * MusicListFetcher.results through MusicEventHub.musicEvents. The static methods drive the shared
 * fetcher: refreshMusics resets paging and reloads, and loadMoreMusics fetches the next page.
 */
package com.elrinix.biubiu.media.video.music;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class MusicListViewModel extends AndroidViewModel {

    public MediatorLiveData<MusicListResult> musicLiveData = new MediatorLiveData<>();

    public MusicListViewModel(@NonNull Application application) {
        super(application);

        // Each ViewModel adds itself as a mediator source, so the hub forwards only while some
        // ViewModel's musicLiveData is observed.
        musicLiveData.addSource(MusicEventHub.Instance.instance.musicEvents, new
                Observer<MusicListResult>() {
                    @Override
                    public void onChanged(@Nullable MusicListResult data) {
                        musicLiveData.setValue(data);
                    }
                });
    }

    public static void refreshMusics() {
        // 触发事件中心初始化
        MusicEventHub hub = MusicEventHub.Instance.instance;
        MusicListFetcher fetcher = MusicListFetcher.Instance.instance;
        // Resetting both counters restarts the list from the first page and the first item.
        fetcher.page = 1;
        fetcher.start = 1;
        fetcher.loadMusics(true);
    }

    public static void loadMoreMusics() {
        // 触发事件中心初始化
        MusicEventHub hub = MusicEventHub.Instance.instance;
        MusicListFetcher.Instance.instance.loadMusics(false);
    }


}
