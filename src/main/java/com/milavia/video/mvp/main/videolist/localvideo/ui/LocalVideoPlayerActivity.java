/*
 * Plays the videos of one local folder one after another, starting from a given index. The folder
 * arrives as a sticky EventBus event and the index as the "position" extra; initView takes both,
 * rebuilds the shared Mp4VideoPlayer, and attaches its view. loadCurrentVideo then registers a
 * state listener and starts playback. Player state callbacks start a 300 ms progress timer, send
 * play begin and end analytics, and move to the next video when one finishes. Share and post pause
 * playback, and resumePlayback records whether to resume when the dialog closes or in onResume.
 * Posting while logged out goes through LoginActivity and is retried in onResume.
 */
package com.milavia.video.mvp.main.videolist.localvideo.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.milavia.video.base.VideoBaseActivity;
import com.milavia.video.mvp.login.LoginActivity;
import com.milavia.video.mvp.main.adapter.holder.FeedPlaybackCallback;
import com.milavia.video.mvp.main.presenter.ShareHelper;
import com.milavia.video.mvp.mainlist.video.player.Mp4VideoPlayer;
import com.milavia.video.mvp.mainlist.video.exoplayer.Mp4ExoPlayerView;
import com.milavia.video.utils.ImageSizeUtil;
import com.belvalin.library.video.PlayerViewContainer;
import com.belvalin.library.video.util.TimeFormatter;
import com.belvalin.library.video.callback.PlayerStateListener;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.video.yoha.R;
import com.syvano.Feed;
import com.syvano.PublishVideoDialog;
import com.milavia.video.utils.ToastUtils;
import com.syvano.domain.GalleryItem;
import com.syvano.events.EventTracker;
import com.syvano.storage.UserProfileManager;
import com.syvano.localvideo.LocalVideo;
import com.syvano.localvideo.LocalVideoFolder;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import de.greenrobot.event.EventBus;

public class LocalVideoPlayerActivity extends VideoBaseActivity {
  /**
   * Index into folder.getVideos(); playNext and playPrevious finish the activity rather than step
   * outside 0 to count-1.
   */
  private int currentIndex = 0;

  // Videos over 15 MB or longer than a minute can't be posted
  private boolean isVideoTooLarge() {
    // Also true when no video is loaded, which disables posting. Example: a 20 MB clip exceeds
    // 15,728,640 bytes, and a 61 s clip exceeds 60,000 ms.
    return currentVideo == null || new File(currentVideo.getPath()).length() > 15 * 1024 * 1024 || currentVideo.duration > 60 * 1000;
  }

  /**
   * The flag is cleared even when it was not set, so a later onResume never resumes a video the
   * user paused.
   */
  private void resumeIfNeeded() {
    if (resumePlayback) {
      player.resume();
    }
    resumePlayback = false;
  }

  private void startProgressTimer() {
    // Any running timer is cancelled and the fields are nulled first, because a cancelled Timer or
    // TimerTask cannot be scheduled again; fresh ones are then created.
    stopProgressTimer();
    if (progressTimer == null) {
      progressTimer = new Timer();
    }
    if (progressTask == null) {
      progressTask = new TimerTask() {
        @Override
        public void run() {
          // The Timer thread only posts to the main-thread handler, because the seek bar and
          // labels must be updated on the UI thread.
          handler.post(new Runnable() {
            @Override
            public void run() {
              updateProgress();
            }
          });
        }
      };
    }
    progressTimer.schedule(progressTask, 0, 300);
  }

  private void updateProgress() {
    // While the user drags the bar, updates are skipped so the thumb does not jump back under
    // their finger.
    if (seeking) {
      return;
    }

    if (player.isPlaying()) {
      int bufferPercentage = player.getBufferPercentage();
      // The buffer comes as a percentage and the bar's scale is the duration in ms.
      progressBar.setSecondaryProgress((int) ((long) bufferPercentage * player.getDuration() / 100));
      if (player != null && player.isPlaying()) {
        long currentDuration = player.getCurrentPosition();
        long duration = player.getDuration();
        progressBar.setProgress((int) currentDuration);
        // The bar's max is the duration in ms, so the progress read back in onStopTrackingTouch
        // can be passed straight to seekTo.
        progressBar.setMax((int) duration);
        String durationText = TimeFormatter.formatTime(currentDuration);
        playDurationView.setText(durationText);
      }
    }
  }

  private void stopProgressTimer() {
    if (progressTimer != null) {
      progressTimer.cancel();
      progressTimer = null;
    }

    if (progressTask != null) {
      progressTask.cancel();
      progressTask = null;
    }
  }

  /**
   * The total label keeps its old text if no video has been loaded.
   */
  private void resetDurationText() {
    playDurationView.setText("00:00");
    if (currentVideo != null) {
      totalDurationView.setText(TimeFormatter.formatTime(currentVideo.duration));
    }
  }

  /**
   * The state codes come from Mp4VideoPlayer through the listener that loadCurrentVideo registers.
   */
  private void onPlayerStateChanged(int state) {
    // playing
    if (state == 3) {
      player.setVisibility(View.VISIBLE);
      playStartTime = System.currentTimeMillis();
      startProgressTimer();
      pauseButton.setImageResource(R.drawable.pause_video);
      // loadCurrentVideo clears playBeginReported, so the begin event fires once per loaded video
      // even when playing is reported again after a pause.
      if (!playBeginReported) {
        EventTracker.trackWithSource("play_video_begin", "local", buildEventBundle());
        playBeginReported = true;
      }
    }

    // paused
    if (state == 4) {
      pauseButton.setImageResource(R.drawable.play_video);
    }

    // finished: move on to the next video
    if (state == 8) {
      // The move to the next video only happens after play has begun, and the 100 ms delay lets
      // the finish callback return before playNext resets the player.
      if (playBeginReported) {
        reportPlayEnd();
        playStartTime = 0;
        stopProgressTimer();
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            playNext();
          }
        }, 100);
      }
    }
  }

  /**
   * The folder travels as a sticky event that initView reads and then removes, so only the most
   * recently posted folder is seen.
   */
  public static void start(Context context, LocalVideoFolder folder, int startPosition) {
    EventBus.getDefault().postSticky(folder);
    Intent starter = new Intent(context, LocalVideoPlayerActivity.class);
    starter.putExtra("position", startPosition);
    context.startActivity(starter);
  }

  private Handler handler = new Handler(Looper.getMainLooper());

  private static void reportShare(Feed feed, int position, String fromPage, String lastPage) {
    Bundle bundle = new Bundle();
    bundle.putString("vid", feed.id);
    bundle.putString("tag_id", feed.getCategoryTag());
    bundle.putString("refresh_id", feed.refreshId);
    bundle.putString("source", fromPage);
    // last_page is added only when it is non-empty.
    if (!TextUtils.isEmpty(lastPage)) {
      bundle.putString("last_page", lastPage);
    }
    EventTracker.trackWithSource("click_share", fromPage, bundle);
  }

  private LocalVideo currentVideo;
  private LocalVideoFolder folder;
  private View backLayout;
  private Mp4ExoPlayerView player;

  private void loadCurrentVideo() {
    // The flag is reset before the range check, so it is cleared even if the index is out of range
    // and currentVideo is left as it was.
    playBeginReported = false;
    if (folder == null || currentIndex < 0 || currentIndex > folder.getVideoCount() - 1) {
      return;
    }
    currentVideo = folder.getVideos().get(currentIndex);
    if (currentVideo != null) {
      if (isVideoTooLarge()) {
        postButton.setImageResource(R.drawable.post_video_disable);
      } else {
        postButton.setImageResource(R.drawable.post_video);
      }

      // The singleton player's listener is set again on every load, so callbacks always reach this
      // activity's current state.
      Mp4VideoPlayer.getInstance().setPlayerStateListener(new PlayerStateListener() {
        @Override
        public void onStateChanged(int state) {
          onPlayerStateChanged(state);
        }
      });

      // Sizing happens before play so the texture view has its final size when frames arrive.
      adjustPlayerSize();

      Mp4VideoPlayer.getInstance().play(currentVideo.getPath());
      Log.e("", "### load video : " + currentVideo.getPath());
    }
  }

  private void adjustPlayerSize() {
    // Both the container view and its texture view get the size that ImageSizeUtil.calculateSize
    // returns for the video's width and height.
    ImageSize videoSize = ImageSizeUtil.calculateSize(LocalVideoPlayerActivity.this, currentVideo.width, currentVideo.height);
    ViewGroup.LayoutParams layoutParams = player.getLayoutParams();
    layoutParams.width = videoSize.getWidth();
    layoutParams.height = videoSize.getHeight();
    player.setLayoutParams(layoutParams);
    player.getTextureView().setVideoSize(layoutParams.width, layoutParams.height);
  }

  private TimerTask progressTask;

  private Bundle buildEventBundle() {
    // Requires currentVideo and folder to be non-null; the folder name is used as the feed source
    // and as last_page.
    Bundle bundle = EventTracker.buildFeedBundle(currentVideo.toFeed("local", folder.folderName), currentIndex);
    bundle.putString("last_page", folder.folderName);
    return bundle;
  }

  private long playStartTime;

  private void reportPlayEnd() {
    // A zero start time means no start was recorded or the end was already reported, so each start
    // yields at most one end event.
    if (playStartTime != 0) {
      Bundle bundle = buildEventBundle();
      // Reported in whole seconds, so 12,500 ms of watching gives 12.
      bundle.putLong("duration", (System.currentTimeMillis() - playStartTime) / 1000);
      EventTracker.trackWithSource("play_video_end", "local", bundle);
      playStartTime = 0;
    }
  }

  private Timer progressTimer;
  private void bindControls() {
    pauseButton = findViewById(R.id.pause_play_video_button);
    pauseButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        togglePlay();
      }
    });

    findViewById(R.id.prev_video_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The end of the current video is reported before switching, so its watch time is logged
        // under the old index.
        reportPlayEnd();
        playPrevious();
      }
    });

    findViewById(R.id.next_video_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        reportPlayEnd();
        playNext();
      }
    });
  }

  private void togglePlay() {
    // Playing or buffering pauses. Paused or prepared resumes. Any other state, such as after
    // completion, rewinds and loads the current video again from the start.
    if (player.isPlaying() || player.isBuffering()) {
      player.pause();
      EventTracker.trackWithSource("play_video_paused", "local", buildEventBundle());
    } else {
      if (player.isPaused() || player.isPrepared()) {
        player.start();
      } else {
        player.seekTo(0);
        loadCurrentVideo();
      }
    }
  }

  private void playNext() {
    // On the last video this finishes the activity; the next-video event is tracked either way.
    if (currentIndex < folder.getVideoCount() - 1) {
      currentIndex++;
      reloadPlayer();
    } else {
      finish();
    }

    EventTracker.track("play_next_video");
  }

  private void playPrevious() {
    if (currentIndex > 0) {
      currentIndex--;
      reloadPlayer();
    } else {
      finish();
    }

    EventTracker.track("play_prev_video");
  }

  private void reloadPlayer() {
    // resetPlayer runs on the old view before the singleton is reset and a fresh view is attached
    // in its place.
    resetPlayer();
    Mp4VideoPlayer.getInstance().reset();
    playerContainer.removeAllViews();
    player = (Mp4ExoPlayerView) Mp4VideoPlayer.getInstance().attachToContainer(playerListener, playerContainer, 7);
    // Loading waits 100 ms after the new view is attached, and the duration labels are set from
    // the newly chosen video.
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        loadCurrentVideo();
        resetDurationText();
      }
    }, 100);
  }

  private ImageView pauseButton;
  private ShareHelper shareHelper = new ShareHelper();
  private void bindHeaderButtons() {
    findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });

    findViewById(R.id.share_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        shareVideo();
      }
    });

    postButton = findViewById(R.id.post_button);
    postButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onPostClicked();
      }
    });
  }

  private void shareVideo() {
    // The playing state is remembered so that onResume, through resumeIfNeeded, can restart
    // playback after returning from the share screen.
    resumePlayback = player.isPlaying();
    Feed feed = currentVideo.toFeed("local", folder.folderName);
    feed.shareUrl = "http://www.videoapp.example/m/";
    reportShare(feed, currentIndex, "local", folder.folderName);
    shareHelper.share(this, feed, currentIndex, "local", folder.folderName);
  }

  private boolean resumePlayback = false;

  private boolean playBeginReported = false;

  private boolean loginPending = false;

  private void onPostClicked() {
    EventTracker.track("click_local_post_button", buildEventBundle());
    if (isVideoTooLarge()) {
      // A clip that is both too long and too big gets only the one-minute message, because
      // duration is checked first.
      if (currentVideo.duration > 60 * 1000) {
        ToastUtils.show(this, getString(R.string.one_minute_tips), Toast.LENGTH_SHORT);
      } else {
        ToastUtils.show(this, getString(R.string.video_size_tips), Toast.LENGTH_SHORT);
      }
      return;
    }

    if (UserProfileManager.getInstance().isSmsLoggedIn()) {
      // When called again from onResume after login, resumePlayback was already recorded before
      // login, so it is not overwritten here.
      if (!loginPending) {
        resumePlayback = player.isPlaying();
        if (resumePlayback) {
          player.pause();
        }
      }

      // Closing the publish dialog, whether or not a post was made, resumes playback if it was
      // running.
      PublishVideoDialog.show(this, GalleryItem.createVideo(currentVideo.getPath())).setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
          resumeIfNeeded();
        }
      });

    } else {

      // Posting continues in onResume once the user has logged in
      resumePlayback = player.isPlaying();
      // If login is cancelled, onResume clears loginPending and only resumes playback.
      loginPending = true;
      LoginActivity.start(LocalVideoPlayerActivity.this);
    }
  }

  private ShowControlsTask showControlsTask = new ShowControlsTask();
  private View.OnClickListener layoutClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      // A tap shows hidden controls, and hides visible ones only while playing; a tap on visible
      // controls while paused does nothing.
      if (backLayout.getVisibility() != View.VISIBLE) {
        showControlsTask.run();
      } else if (player.isPlaying()) {
        hideControlsTask.run();
      }
    }
  };

  private View playerLayout;

  private PlayerViewContainer playerContainer;

  private class ShowControlsTask implements Runnable {
    @Override
    public void run() {
      // A pending hide is removed first, so every tap restarts the full 3 s before the controls
      // hide.
      handler.removeCallbacks(hideControlsTask);
      backLayout.setVisibility(View.VISIBLE);
      playerLayout.setVisibility(View.VISIBLE);
      handler.postDelayed(hideControlsTask, 3000);
    }
  }

  private Runnable hideControlsTask = new Runnable() {
    @Override
    public void run() {
      // The controls stay visible while paused or stopped, so they never vanish while playback is
      // not running.
      if (player != null && player.isPlaying()) {
        backLayout.setVisibility(View.GONE);
        playerLayout.setVisibility(View.GONE);
      }
    }
  };

  private TextView playDurationView;
  private TextView totalDurationView;
  private SeekBar progressBar;
  private boolean seeking = false;

  @Override
  protected void initView() {
    super.initView();
    // The sticky folder is removed once read, so a later launch without a new post does not
    // receive it.
    folder = EventBus.getDefault().getStickyEvent(LocalVideoFolder.class);
    EventBus.getDefault().removeStickyEvent(LocalVideoFolder.class);
    currentIndex = getIntent().getIntExtra("position", 0);
    playerContainer = findViewById(R.id.video_container);
    // Destroying before init gives this screen a fresh player, even if another screen used the
    // singleton before.
    Mp4VideoPlayer.getInstance().destroyPlayer();
    Mp4VideoPlayer.getInstance().init(LocalVideoPlayerActivity.this, false);
    totalDurationView = findViewById(R.id.total_duration_tv);
    playDurationView = findViewById(R.id.play_duration_tv);

    // The player view must be attached before loadCurrentVideo and resetPlayer, which both use it.
    player = (Mp4ExoPlayerView) Mp4VideoPlayer.getInstance().attachToContainer(playerListener, playerContainer, 7);

    progressBar = findViewById(R.id.play_progress);
    progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
        seeking = true;
        // The video is paused while dragging; onStopTrackingTouch then seeks to the bar position
        // in ms.
        if (player.isPlaying()) {
          player.pause();
        }
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        player.seekTo(seekBar.getProgress());
        // Playback restarts after a seek even if the user had paused it before dragging.
        if (player.isBuffering() || player.isPaused()) {
          player.start();
        }
        seeking = false;
      }
    });

    // The buttons are found here, before loadCurrentVideo and resetPlayer set their images;
    // calling those earlier would hit null views.
    bindControls();
    bindHeaderButtons();
    backLayout = findViewById(R.id.back_layout);
    playerLayout = findViewById(R.id.player_layout);
    loadCurrentVideo();
    resetPlayer();
    // The controls hide 2 s after opening, but only if playback has started by then.
    handler.postDelayed(hideControlsTask, 2000);
    findViewById(R.id.player_root_layout).setOnClickListener(layoutClickListener);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.local_video_player_layout;
  }

  private ImageView postButton;

  public void resetPlayer() {
    // Rewinds, clears both bar progress values and resets the labels, and shows the play icon
    // until the playing state arrives.
    player.seekTo(0);
    progressBar.setProgress(0);
    progressBar.setSecondaryProgress(0);
    resetDurationText();
    pauseButton.setImageResource(R.drawable.play_video);
  }

  @Override
  protected void onDestroy() {
    // The end is reported before the player is destroyed, and the timer is stopped so no update is
    // posted to a dead screen.
    reportPlayEnd();
    stopProgressTimer();
    Mp4VideoPlayer.getInstance().destroyPlayer();
    super.onDestroy();
    playerContainer.removeAllViews();
  }

  /**
   * Passed to attachToContainer; every callback is empty and no playing feed is returned.
   */
  private FeedPlaybackCallback playerListener = new FeedPlaybackCallback() {
    @Override
    public void onPlayStop() {
    }

    @Override
    public void onPlayerRemoved() {
    }

    @Override
    public void onPlaying() {
    }

    @Override
    public Feed getPlayingFeed() {
      return null;
    }
  };

  @Override
  protected void onResume() {
    super.onResume();
    // When returning from login and now logged in, the post is retried; otherwise playback resumes
    // if it was flagged.
    if (loginPending && UserProfileManager.getInstance().isSmsLoggedIn()) {
      onPostClicked();
    } else {
      resumeIfNeeded();
    }
    // Cleared on every resume, so a login that was abandoned is never retried later.
    loginPending = false;
  }
}
