/*
 * Shows the videos of one local folder: it takes the folder that start posted as a sticky EventBus
 * event, titles the screen with the folder name, and adds a VideoFolderFragment for that folder to
 * its container.
 */
package com.milavia.video.mvp.main.videolist.localvideo.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.milavia.video.utils.DeviceInfo;
import com.video.yoha.R;
import com.syvano.activity.BaseActivity;
import com.syvano.localvideo.LocalVideoFolder;

import de.greenrobot.event.EventBus;

public class VideoFolderActivity extends BaseActivity {
  public static void start(Context context, LocalVideoFolder folder) {
    // Because the folder is passed as a sticky event keyed by its class, a later post replaces an
    // earlier one before the screen reads it.
    EventBus.getDefault().postSticky(folder);
    Intent intent = new Intent(context, VideoFolderActivity.class);
    context.startActivity(intent);
  }

  private View containerView;
  private TextView titleView;
  private LocalVideoFolder folder;
  @Override
  protected void initView() {
    super.initView();
    folder = EventBus.getDefault().getStickyEvent(LocalVideoFolder.class);
    EventBus.getDefault().removeStickyEvent(LocalVideoFolder.class);
    // The screen closes immediately when no folder is waiting, for example when it is opened
    // without calling start.
    if (folder == null) {
      finish();
    } else {
      containerView = findViewById(R.id.fragment_container_id);
      // A padding of 5 dp on every side of the grid container.
      int padding = DeviceInfo.dpToPx(getApplicationContext(), 5.0F);
      containerView.setPadding(padding, padding, padding, padding);
      initTitleBar();
      View navigation = findViewById(R.id.btn_back);
      // The back button is optional in the layout, so its listener is only set when the view
      // exists.
      if (navigation != null) {
        navigation.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            onBackPressed();
          }
        });
      }
      titleView = findViewById(R.id.title_view);
      titleView.setText(folder.folderName);
      // commitAllowingStateLoss lets the add go ahead even after state has been saved, at the cost
      // of the transaction being lost on restore.
      fragmentManager.beginTransaction().add(R.id.fragment_container_id, VideoFolderFragment.newInstance(folder)).commitAllowingStateLoss();
    }
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_container;
  }
}
