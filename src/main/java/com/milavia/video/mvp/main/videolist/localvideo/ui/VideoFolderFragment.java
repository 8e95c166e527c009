/*
 * Shows a folder's videos in a three-column grid, newest first, and reports impressions of the
 * visible cells. newInstance stores the folder and its video list in fields; initViews sorts that
 * list, fills a LocalVideoAdapter, and opens LocalVideoPlayerActivity at the clicked position.
 * Impressions are reported whenever scrolling stops and 100 ms after each resume while the
 * fragment is visible. onDestroyView drops pending posts on the handler.
 */
package com.milavia.video.mvp.main.videolist.localvideo.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.milavia.video.mvp.main.decoration.GridSpacingDecoration;
import com.milavia.video.mvp.main.videolist.localvideo.adapter.LocalVideoAdapter;
import com.milavia.video.utils.DeviceInfo;
import com.video.yoha.R;
import com.syvano.Feed;
import com.syvano.events.EventManager;
import com.syvano.events.EventTracker;
import com.syvano.events.impression.ImpressionTracker;
import com.syvano.fragment.BaseFragment;
import com.syvano.list.listener.OnItemClickListener;
import com.syvano.localvideo.LocalVideo;
import com.syvano.localvideo.LocalVideoFolder;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VideoFolderFragment extends BaseFragment {

  private RecyclerView recyclerView;
  private LocalVideoAdapter adapter;
  private LocalVideoFolder folder;

  public static VideoFolderFragment newInstance(LocalVideoFolder folder) {
    VideoFolderFragment fragment = new VideoFolderFragment();
    fragment.folder = folder;
    // The list is set here, before initViews, which sorts it and adds it to the adapter; initViews
    // needs newInstance to have run.
    fragment.videos = folder.getVideos();
    return fragment;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.video_folder_fragment_laoyut;
  }

  private List<LocalVideo> videos;

  @Override
  protected void initViews() {
    recyclerView = findView(R.id.video_recycler_view);
    // Three columns, matching the one-third cover width in LocalVideoAdapter.
    GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.addItemDecoration(new GridSpacingDecoration(3, DeviceInfo.dpToPx(getActivity(), 5.0F), false));
    adapter = new LocalVideoAdapter();
    adapter.setOnItemClickListener(new OnItemClickListener<LocalVideo>() {

      @Override
      public void onItemClick(LocalVideo item, int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("pos", position);
        // The file path is URL-encoded, so separators such as "/" become "%2F" in the event's vid
        // value.
        bundle.putString("vid", URLEncoder.encode(item.getPath()));
        bundle.putString("tag_id", folder.folderName);
        EventTracker.trackWithSource("click_video", "local", bundle);
        // The player receives the same folder and the clicked grid position, and indexes
        // folder.getVideos() with it.
        LocalVideoPlayerActivity.start(getActivity(), folder, position);
      }
    });
    // Newest files first
    Collections.sort(videos, new Comparator() {
      @Override
      public int compare(Object lhs, Object rhs) {
        return compareVideos((LocalVideo) lhs, (LocalVideo) rhs);
      }

      private int compareVideos(LocalVideo l, LocalVideo r) {
        // The arguments are swapped to sort in descending order: if l was modified at 200 and r at
        // 100, compareLong(100, 200) returns -1, so l, the newer file, comes first. Equal times
        // keep 0.
        return compareLong(r.file.lastModified(), l.file.lastModified());
      }

      private int compareLong(long x, long y) {
        return (x < y) ? -1 : ((x == y) ? 0 : 1);
      }
    });
    // Items are added after sorting, so grid positions follow the newest-first order.
    adapter.addItems(videos);
    recyclerView.setAdapter(adapter);
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Impressions are reported only when scrolling settles, not on every scroll frame, and
        // queued events are then flushed.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
          reportVisibleImpressions();
          EventManager.getInstance().flushDelayed();
        }
      }
    });
  }

  private Handler handler = new Handler(Looper.getMainLooper());

  private void reportVisibleImpressions() {
    // Reports are skipped when the fragment is not resumed, such as for scroll callbacks that
    // arrive while another screen is on top.
    if (!isResumed()) {
      return;
    }

    GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
    // findFirstVisibleItemPosition returns -1 when nothing is visible, so the start is clamped to
    // 0.
    int first = Math.max(0, layoutManager.findFirstVisibleItemPosition());
    int last = layoutManager.findLastVisibleItemPosition();
    Log.e("", "### first : " + first + ", last : " + last);
    // A single visible item (first equal to last) is reported too; with nothing laid out last is
    // negative and nothing is reported.
    if (last >= first) {
      for (int i = first; i <= last; i ++) {
        LocalVideo localVideo = (LocalVideo) adapter.getItem(i);
        // Positions that the adapter returns no item for are skipped.
        if (localVideo != null) {
          Feed feed = localVideo.toFeed("local", folder.folderName);
          ImpressionTracker.getInstance().trackImpression(feed, i, "impression_main", "local");
        }
      }
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Passing null removes every pending runnable, so a delayed impression report cannot run after
    // the view is gone.
    handler.removeCallbacksAndMessages(null);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Only a fragment that is visible to the user reports impressions; the positions are read 100
    // ms later, after the grid has had a chance to lay out.
    if (getUserVisibleHint()) {
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          reportVisibleImpressions();
        }
      }, 100);
    }
  }
}
