/*
 * Shows the trending feed with a collapsible strip of local video folders above it. onInflated
 * finds the strip's views and, when LocalVideoConfig enables local video, builds the horizontal
 * folder adapter; onAfterInit starts a folder scan when the tag is "trending". Each VideoFolder
 * result that reaches onEventMainThread refills the adapter and refreshes the arrow. A finished
 * scan runs showLocalVideos at once if the page is visible, or waits in pendingEvent until
 * setUserVisibleHint(true). The arrow's rotationX doubles as the strip's state: 0 means the folder
 * list is shown, 180 means it is gone.
 */
package com.milavia.video.mvp.main.videolist.trending;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.milavia.video.config.UserGuideConfig;
import com.milavia.video.app.AlaskaApp;
import com.milavia.video.config2.LocalVideoConfig;
import com.milavia.video.mvp.main.GuideManager;
import com.milavia.video.mvp.main.videolist.VideoFeedsFragment;
import com.milavia.video.mvp.main.videolist.localvideo.LocalVideoPresenter;
import com.milavia.video.mvp.main.videolist.localvideo.adapter.LocalFolderAdapter;
import com.milavia.video.mvp.main.videolist.localvideo.model.VideoFolder;
import com.milavia.video.mvp.main.videolist.localvideo.ui.VideoFolderActivity;
import com.milavia.video.utils.ViewUtils;
import com.video.yoha.R;
import com.syvano.events.EventTracker;
import com.syvano.list.listener.OnItemClickListener;
import com.syvano.localvideo.LocalVideoFolder;

public class TrendingVideoFragment extends VideoFeedsFragment {

    private RecyclerView folderList;
    private LocalVideoPresenter videoLoader = new LocalVideoPresenter();
    private LocalFolderAdapter folderAdapter;
    private View arrowView;
    private View newFlagView;
    private View localVideoLayout;
    private ProgressBar progressBar;
    private TextView titleText;

    private VideoFolder pendingEvent;

    /**
     * Toggles the strip, with the arrow's rotation as the only record of its state: at 180 the
     * list is shown and the arrow turned to 0, otherwise the list is hidden and the arrow turned
     * to 180. Each direction sends its own tracking event.
     */
    private View.OnClickListener arrowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (arrowView.getRotationX() == 180) {
                arrowView.setRotationX(0);
                folderList.setVisibility(View.VISIBLE);
                EventTracker.track("local_video_display_large");
            } else {
                arrowView.setRotationX(180);
                folderList.setVisibility(View.GONE);
                EventTracker.track("local_video_display_small");
            }
        }
    };

    @Override
    protected void onAfterInit() {
        super.onAfterInit();
        // Only a fragment whose tagId is "trending", as newInstance sets it, starts the scan;
        // getActivity() must be non-null here because its application context is passed.
        if ("trending".equalsIgnoreCase(tagId)) {
            videoLoader.startScan(getActivity().getApplicationContext());
        }
    }

    @Override
    protected String getSourceName() {
        return "trending";
    }

    @Override
    protected void onInflated() {
        super.onInflated();
        // Views are looked up before setupFolderList, which hides or configures localVideoLayout
        // and folderList.
        localVideoLayout = findView(R.id.local_video_layout);
        progressBar = findView(R.id.local_video_progressbar);
        arrowView = findView(R.id.local_video_arrow);
        newFlagView = findView(R.id.local_video_new_flag);
        titleText = findView(R.id.local_video_tv);
        folderList = findView(R.id.local_video_folder_layout);
        setupFolderList();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.trending_feeds_fragment;
    }

    public static TrendingVideoFragment newInstance() {
        TrendingVideoFragment videoFragment = new TrendingVideoFragment();
        videoFragment.tagId = "trending";
        return videoFragment;
    }

    /**
     * Shows the arrow only while the adapter holds folders and turns it to match the list's
     * current visibility, so the next click toggles the right way. The same listener goes on both
     * the whole layout and the arrow. It reads folderAdapter, so it relies on setupFolderList
     * having built it.
     */
    private void updateArrow() {
        int videosSize = folderAdapter.getItemCount();
        if (videosSize > 0) {
            arrowView.setVisibility(View.VISIBLE);
            if (folderList.getVisibility() == View.VISIBLE) {
                arrowView.setRotationX(0);
            } else {
                arrowView.setRotationX(180);
            }
            findView(R.id.local_video_layout).setOnClickListener(arrowClickListener);
            arrowView.setOnClickListener(arrowClickListener);
        } else {
            arrowView.setVisibility(View.GONE);
        }
    }

    public void onEventMainThread(VideoFolder videoFolder) {
        // Each result replaces the adapter contents instead of adding to them, so results that
        // arrive before scanFinished are superseded by later ones; the guide and new flag wait for
        // scanFinished.
        folderAdapter.clearItems();
        folderAdapter.addItems(videoFolder.folders);
        if (videoFolder.scanFinished) {
            // shown right away only while the page is visible, otherwise kept until it becomes visible
            if (getUserVisibleHint()) {
                showLocalVideos(videoFolder);
            } else {
                // Only the latest event is kept; an earlier pending event is overwritten, and it is
                // cleared once shown.
                pendingEvent = videoFolder;
            }
        }
        updateArrow();
    }

    @Override
    public void reloadFeeds() {
        super.reloadFeeds();

        // The title depends on the folder count at reload time, so it reads "no local videos"
        // until folder results arrive. With local video disabled there is no folder adapter.
        int videosSize = folderAdapter != null ? folderAdapter.getItemCount() : 0;
        if (videosSize > 0) {
            titleText.setText(R.string.local_video);
        } else {
            titleText.setText(R.string.no_local_videos_yet);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // super runs first, so the hint is updated before a held scan result is shown; that result
        // is shown once and then dropped.
        super.setUserVisibleHint(isVisibleToUser);
        if(pendingEvent != null && isVisibleToUser){
            showLocalVideos(pendingEvent);
            pendingEvent = null;
        }
    }

    /**
     * Does nothing when local video is disabled. With folders, the first run, before
     * markNewLocalVideo has been recorded, expands the list and points the guide at the layout and
     * list; later runs leave the list as the user left it. With no folders the list collapses
     * under the empty title, the guide shows the first time, and later runs only highlight the
     * layout. Example: a finished scan of 3 folders after the guide was marked only hides the
     * progress bar and updates the new flag.
     */
    private void showLocalVideos(VideoFolder videoFolder) {
        if (LocalVideoConfig.getInstance(getActivity().getApplicationContext()).isEnabled()) {
            progressBar.setVisibility(View.GONE);
            if (videoFolder.folders.size() > 0) {
                if (!UserGuideConfig.getInstance().isNewLocalVideo()) {
                    arrowView.setRotationX(0);
                    folderList.setVisibility(View.VISIBLE);
                    GuideManager.getInstance().showNewLocalVideoGuide(
                            (ViewGroup) getActivity().getWindow().getDecorView(), localVideoLayout, folderList);
                    UserGuideConfig.getInstance().markNewLocalVideo();
                }
            } else {
                titleText.setText(R.string.no_local_videos_yet);
                arrowView.setRotationX(180);
                folderList.setVisibility(View.GONE);
                if (!UserGuideConfig.getInstance().isNewLocalVideo()) {
                    GuideManager.getInstance().showNewLocalVideoGuide(
                            (ViewGroup) getActivity().getWindow().getDecorView(), localVideoLayout, null);
                    UserGuideConfig.getInstance().markNewLocalVideo();
                } else {
                    ViewUtils.highlight(localVideoLayout);
                }
            }
            // The new flag is shown only when newVideoCount() is above zero.
            newFlagView.setVisibility(videoFolder.newVideoCount() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    private void setupFolderList() {
        // With local video disabled folderAdapter stays null; no scan runs then, so updateArrow is
        // not reached, and reloadFeeds counts no folders.
        if (!LocalVideoConfig.getInstance(AlaskaApp.getInstance()).isEnabled()) {
            localVideoLayout.setVisibility(View.GONE);
            folderList.setVisibility(View.GONE);
        } else {
            folderList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            folderAdapter = new LocalFolderAdapter();
            folderAdapter.setOnItemClickListener(new OnItemClickListener<LocalVideoFolder>() {
                @Override
                public void onItemClick(LocalVideoFolder data, int position) {
                    // On a folder tap the folder name is tracked, its new flags are cleared and
                    // saved through videoLoader.saveFolders(), and the list redraws. The top new
                    // flag is hidden when totalVideoCount() returns 0, and then the folder screen
                    // opens for that folder.
                    Bundle bundle = new Bundle();
                    bundle.putString("folder", data.folderName);
                    EventTracker.track("click_video_folder", bundle);
                    data.resetNewFlags();
                    videoLoader.saveFolders();
                    folderAdapter.notifyDataSetChanged();
                    if(folderAdapter.totalVideoCount() ==0){
                        newFlagView.setVisibility(View.GONE);
                    }
                    VideoFolderActivity.start(getActivity(),data);
                }
            });
            folderList.setAdapter((folderAdapter));
        }
    }
}
