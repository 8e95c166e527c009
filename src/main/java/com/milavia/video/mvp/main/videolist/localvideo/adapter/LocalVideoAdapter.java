/*
 * Binds local videos into grid cells that show a square cover thumbnail and the video's duration.
 * Rows are created by onCreateViewHolder through createVideoHolder, and bindViewHolder passes each
 * LocalVideo to bindVideo. bindVideo formats the duration, loads the cover from the file path with
 * Glide, wires the click, and then sizes the cover. The cover size is worked out once, from the
 * first bound view's screen width, and reused for every later cell.
 */
package com.milavia.video.mvp.main.videolist.localvideo.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.milavia.video.utils.DeviceInfo;
import com.video.yoha.R;
import com.syvano.util.ScreenUtils;
import com.syvano.list.adapter.BaseRecyclerAdapter;
import com.syvano.list.holder.RecyclerHolder;
import com.syvano.localvideo.LocalVideo;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class LocalVideoAdapter extends BaseRecyclerAdapter {
  /**
   * -1 marks the size as not yet computed; after the first bind it holds the cover edge in pixels.
   */
  private int coverSize = -1;

  // Makes the cover a square a third of the screen width wide
  private void adjustCoverSize(ImageView coverView) {
    if (coverView == null) {
      return;
    }

    if (coverSize == -1) {
      // With a 1080 px screen and 10 dp equal to 30 px, the edge is (1080 - 30) / 3 = 350 px.
      coverSize = (DeviceInfo.getScreenWidth(coverView.getContext()) - ScreenUtils.dpToPx(coverView.getContext(), 10.0F)) / 3;
    }

    ViewGroup.LayoutParams params = coverView.getLayoutParams();
    // The layout params are only replaced when they differ, because setLayoutParams requests a new
    // layout on every call.
    if (params.width != coverSize || params.height != coverSize) {
      params.width = coverSize;
      params.height = coverSize;
      coverView.setLayoutParams(params);
    }
  }

  public static class VideoViewHolder extends RecyclerHolder {
    ImageView coverImageView;
    TextView durationView;

    public VideoViewHolder(View itemView) {
      super(itemView);
      coverImageView = findView(R.id.local_video_cover);
      durationView = findView(R.id.local_video_duration_tv);
    }
  }

  /**
   * One formatter is shared by every adapter, and SimpleDateFormat is not thread-safe, so it may
   * only be used while binding on the UI thread.
   */
  private static final SimpleDateFormat durationFormat = new SimpleDateFormat("HH:mm:ss");

  static {
    durationFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
  }

  public VideoViewHolder createVideoHolder(ViewGroup parent, int type) {
    return new VideoViewHolder(inflateView(R.layout.local_video_item_layout, parent));
  }

  @Override
  protected void bindViewHolder(RecyclerView.ViewHolder holder, int position, Object item) {
    bindVideo((VideoViewHolder) holder, position, (LocalVideo) item);
  }

  protected void bindVideo(VideoViewHolder holder, int position, LocalVideo video) {
    // The duration in milliseconds is formatted as a clock time in UTC, which has no offset to
    // shift it, so 90,000 ms reads 00:01:30.
    String durationStr = durationFormat.format(video.duration);
    // Drops an empty hour field, so "00:01:30" shows as "01:30", while an hour-long clip such as
    // "01:05:00" keeps its hours.
    if (!TextUtils.isEmpty(durationStr) && durationStr.startsWith("00:")) {
      durationStr = durationStr.substring(3, durationStr.length());
    }
    holder.durationView.setText(durationStr);
    // The path is stored under a resource-id key because Glide keeps its own request in the view's
    // plain tag.
    holder.coverImageView.setTag(R.id.glide_fucking_id, video.getPath());
    Glide.with(holder.getContext())
            .load(video.getPath())
            .placeholder(R.drawable.image_loading)
            .into(holder.coverImageView);
    bindClick(holder, video, position);
    // Sizing runs on every bind so recycled cells also end up square.
    adjustCoverSize(holder.coverImageView);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createVideoHolder(parent, viewType);
  }
}
