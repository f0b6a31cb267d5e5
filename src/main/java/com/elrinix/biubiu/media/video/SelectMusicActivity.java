/*
 * Shows a paged music library: MusicListViewModel publishes MusicListResult values, and the
 * observer maps each page of MaterialEntity items into MusicBean rows appended to MusicAdapter. A
 * refresh result first clears the list and stops the spinner, while a load-more result only
 * appends. The error layout serves as both the empty and the failure view, and its refresh text
 * restarts from the first page. Scrolling to the end asks for the next page only while the last
 * page had items. The shared MusicPlayer is paused on stop and loses its completion listener on
 * finish.
 */
package com.elrinix.biubiu.media.video;

import android.app.Application;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrinix.biubiu.media.video.bean.MaterialEntity;
import com.elrinix.biubiu.media.video.bean.MusicBean;
import com.elrinix.biubiu.media.video.music.LoadMoreScrollListener;
import com.elrinix.biubiu.media.video.music.MusicAdapter;
import com.elrinix.biubiu.media.video.music.MusicListResult;
import com.elrinix.biubiu.media.video.music.MusicListViewModel;
import com.elrinix.biubiu.media.video.ui.decoration.MusicDividerDecoration;
import com.elrinix.common.util.collection.CollectionUtil;
import com.elrinix.common.util.os.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择音乐库
 */
public class SelectMusicActivity extends LFVideoBaseActivity implements View.OnClickListener {

    private RecyclerView musicListView;
    private TextView titleText;
    private ImageView closeButton;
    ImageView loadingView;
    LinearLayout loadingErrorLayout;
    private TextView errorTipsText;
    private TextView errorRefreshText;
    private int currentPage = 1;
    /**
     * False after a successful page with no items, which blocks load-more requests; loadFirstPage
     * sets it back to true.
     */
    boolean hasMusicData = true;
    private boolean hasMore = true;

    MusicListViewModel viewModel;
    MusicAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lf_ugc_publish_music_lib_activity_new);
        closeButton = findViewById(R.id.lf_image_close);
        titleText = findViewById(R.id.grid_title_name);
        closeButton.setOnClickListener(this);
        titleText.setText(getText(R.string.ugc_select_music_page_title));

        loadingErrorLayout =  findViewById(R.id.loadingErrorLv);
        errorTipsText =  findViewById(R.id.tv_error_tips);
        errorRefreshText =  findViewById(R.id.errorRefreshTv);
        errorRefreshText.setOnClickListener(this);
        loadingView =  findViewById(R.id.loadingView);
        errorTipsText.setText(getString(R.string.music_no_content));
        errorRefreshText.setText(R.string.music_load_data_fail_refresh);
        showLoadingAnimation();

        musicListView = (RecyclerView) findViewById(R.id.music_lib_recycle);
        MusicDividerDecoration dividerDecoration =
                new MusicDividerDecoration(getResources().getColor(R.color.lf_color_select_music_divide_line));
        dividerDecoration.drawFirst = true;
        dividerDecoration.drawLast = false;
        musicListView.addItemDecoration(dividerDecoration);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        musicListView.setLayoutManager(layoutManager);
        RecyclerView.ItemAnimator itemAnimator = musicListView.getItemAnimator();
        itemAnimator.setAddDuration(80L);
        itemAnimator.setChangeDuration(150L);
        itemAnimator.setMoveDuration(150L);
        itemAnimator.setRemoveDuration(80L);
        adapter = new MusicAdapter(this);
        musicListView.setAdapter(adapter);
        musicListView.addOnScrollListener(new LoadMoreScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                // Example: a page comes back empty, so hasMusicData becomes false, and the next
                // scroll to the end shows the no-data toast instead of requesting more.
                if (hasMusicData) {
                    viewModel.loadMoreMusics();
                }else{
                    Toast.makeText(((Application) AppContext.getContext()).getApplicationContext(),
                            R.string.music_load_no_data,Toast.LENGTH_SHORT).show();
                }
            }
        });
        viewModel = ViewModelProviders.of(this, null).get(MusicListViewModel.class);
        viewModel.musicLiveData.observe(this, new Observer<MusicListResult>() {
            @Override
            public void onChanged(@Nullable MusicListResult musicListResult) {
                // Null results, and calls arriving with no adapter, are dropped.
                if (adapter == null || musicListResult == null) {
                    return;
                }
                if (musicListResult.success) {
                    List<MaterialEntity> musics = musicListResult.musics;
                    // Recomputed on every successful page, so one empty load-more page is enough
                    // to stop further loading.
                    hasMusicData = !CollectionUtil.isCollectionEmpty(musics);
                    if (musicListResult.refresh) {
                        adapter.clearMusics();
                        // clearMusics does not notify; the rows of an earlier page (a result kept
                        // from the last visit comes first) must go before the new ones are inserted.
                        adapter.notifyDataSetChanged();
                        if (loadingView.getAnimation() != null) {
                            loadingView.getAnimation().cancel();
                        }
                        loadingView.clearAnimation();
                        loadingView.setVisibility(View.GONE);
                        // An empty first page shows the error layout, whose tip is the no-content
                        // message set in onCreate.
                        if (!hasMusicData) {
                            loadingErrorLayout.setVisibility(View.VISIBLE);
                        } else {
                            hideLoadingError();
                        }
                    }
                    // Each entity becomes one bean with its fields copied across; an empty or null
                    // list adds no rows, but appendMusics is still called.
                    List<MusicBean> musicBeans = new ArrayList<>();
                    if (!CollectionUtil.isCollectionEmpty(musics)) {
                        for (MaterialEntity materialEntity : musics) {
                            MusicBean bean = new MusicBean();
                            bean.musicId = materialEntity.materialId;
                            bean.artist = materialEntity.thumbUrl;
                            bean.title = materialEntity.materialPath;
                            bean.updateTime = materialEntity.fileSize;
                            bean.filePath = materialEntity.materialName;
                            bean.album = materialEntity.coverPath;
                            bean.durationMs = materialEntity.type;
                            musicBeans.add(bean);
                        }
                    }
                    adapter.appendMusics(musicBeans);
                } else {
                    // 加载更多的结果回调不用管
                    if (musicListResult.refresh) {
                        // A failed first page shows the same layout as an empty one, with the
                        // refresh text to try again, and stops the spinner.
                        loadingErrorLayout.setVisibility(View.VISIBLE);
                            if (loadingView.getAnimation() != null) {
                            loadingView.getAnimation().cancel();
                        }
                        loadingView.clearAnimation();
                        loadingView.setVisibility(View.GONE);
                    }
                }
            }
        });
        // Runs after the observer is registered, so the refresh result reaches it.
        loadFirstPage();
    }

    /**
     * Reuses the animation still attached to loadingView. After clearAnimation there is none, so a
     * new one is built that makes a full turn every 600 ms around the view's center and repeats
     * forever.
     */
    private void showLoadingAnimation() {
        Animation anim = loadingView.getAnimation();
        if (anim == null) {
            anim = new RotateAnimation(0F, 360F, Animation.RELATIVE_TO_SELF, 0.5F,
                    Animation.RELATIVE_TO_SELF, 0.5F);
            anim.setRepeatCount(Animation.INFINITE);
            anim.setInterpolator(new LinearInterpolator());
            anim.setFillAfter(true);
            anim.setDuration(600);
        }
        loadingView.startAnimation(anim);
        loadingView.setVisibility(View.VISIBLE);
    }

    final void hideLoadingError() {
        loadingErrorLayout.setVisibility(View.GONE);
    }

    /**
     * Resets the paging flags and clears rows without notifying the adapter, then asks
     * MusicListViewModel for a fresh first page.
     */
    private void loadFirstPage() {
        adapter.clearMusics();
        currentPage = 1;
        hasMusicData = true;
        hasMore = true;
        MusicListViewModel.refreshMusics();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pausing the shared MusicPlayer singleton stops the music once the page is hidden;
        // autoPlay stays off until onResume turns it back on.
        if (MusicPlayer.getInstance().isPlaying()) {
            MusicPlayer.getInstance().pause();
        }
        if (adapter != null) {
            adapter.autoPlay = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.autoPlay = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.released = true;
        }
    }

    @Override
    public void finish() {
        // Clearing the singleton's completion listener before finishing means later completions no
        // longer reach this page. The exit then uses no enter animation and slides this page out.
        MusicPlayer.getInstance().setOnCompletionListener((MediaPlayer.OnCompletionListener) null);
        super.finish();
        overridePendingTransition(0, R.anim.lf_umeng_socialize_slide_out_from_bottom);
    }

    @Override
    public void onClick(View v) {
        // Close is matched by view id and the refresh text by reference; refresh reloads the first
        // page, hides the error layout and restarts the spinner.
        if (v.getId() == closeButton.getId()) {
            finish();
        } else if (v == errorRefreshText) {
            loadFirstPage();
            hideLoadingError();
            showLoadingAnimation();
        }
    }
}
