/*
 * Binds a list of local video folders into rows showing the folder name and a badge with its
 * new-video count, hidden when that count is zero. Each row is created by onCreateViewHolder
 * through createFolderHolder and filled by bindViewHolder, which casts the item to
 * LocalVideoFolder and hands it to bindFolder. Item clicks are wired per row through the base
 * adapter's bindClick.
 */
package com.milavia.video.mvp.main.videolist.localvideo.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.video.yoha.R;
import com.syvano.list.adapter.BaseRecyclerAdapter;
import com.syvano.list.holder.RecyclerHolder;
import com.syvano.localvideo.LocalVideoFolder;

public class LocalFolderAdapter extends BaseRecyclerAdapter {
  /**
   * Caps the badge text at two digits: 99 gives "99" and 100 or more gives "99+".
   */
  private static String formatCount(int count) {
    return count > 99 ? String.valueOf("99+") : String.valueOf(count);
  }

  public FolderViewHolder createFolderHolder(ViewGroup parent, int type) {
    return new FolderViewHolder(inflateView(R.layout.local_video_folder_item, parent));
  }

  @Override
  protected void bindViewHolder(RecyclerView.ViewHolder holder, int position, Object item) {
    bindFolder((FolderViewHolder) holder, position, (LocalVideoFolder) item);
  }

  /**
   * The badge is shown or hidden on every bind, so a recycled row that had a badge loses it when
   * the new folder has no new videos.
   */
  protected void bindFolder(FolderViewHolder holder, int position, LocalVideoFolder folder) {
    holder.folderNameView.setText(folder.folderName);
    if (folder.getNewCount() > 0) {
      holder.videoCountView.setVisibility(View.VISIBLE);
      holder.videoCountView.setText(formatCount(folder.getNewCount()));
    } else {
      holder.videoCountView.setVisibility(View.GONE);
    }
    bindClick(holder, folder, position);
  }

  /**
   * Sums the new counts that the badges show, not the folders' total video counts; an empty
   * adapter gives 0.
   */
  public int totalVideoCount() {
    int count = 0;
    for (LocalVideoFolder folder : (java.util.List<LocalVideoFolder>) getItems()) {
      count += folder.getNewCount();
    }
    return count;
  }

  public static class FolderViewHolder extends RecyclerHolder {
    TextView videoCountView;
    TextView folderNameView;

    public FolderViewHolder(View itemView) {
      super(itemView);
      videoCountView = findView(R.id.video_count_tv);
      folderNameView = findView(R.id.folder_tv);
    }
  }

  /**
   * Every view type gets the same folder holder, because this adapter has a single row layout.
   */
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createFolderHolder(parent, viewType);
  }
}
