/*
 * Full-screen pager of feed videos. It takes its feed list from a sticky FeedCardModel event
 * posted by start, then clears all sticky events. A PagerSnapHelper snaps one item at a time; when
 * scrolling stops, the first fully visible item plays, an impression is reported and more pages
 * are requested near the end. Item buttons come in through OnFeedActionListener and go to follow,
 * like, share and report presenters. Results come back as main-thread EventBus events that remove
 * items, resume playback, replay a follow after login or append pages.
 */
package com.milavia.video.mvp.detail;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PagerSnapHelper;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.milavia.video.config.AppConfig;
import com.milavia.video.events.CodeMatcher;
import com.milavia.video.events.FeedCallback;
import com.milavia.video.events.FeedCardModel;
import com.milavia.video.events.FeedPage;
import com.milavia.video.events.TextFlag;
import com.milavia.video.events.LoginEvent;
import com.milavia.video.mvp.report.CommentFlagDialog;
import com.milavia.video.mvp.follow.FollowPresenter;
import com.milavia.video.mvp.main.GuideManager;
import com.milavia.video.mvp.main.presenter.FeedActionPresenter;
import com.milavia.video.mvp.main.presenter.ShareHelper;
import com.milavia.video.mvp.usercenter.ProfileActivity;
import com.milavia.video.utils.ListUtils;
import com.gyf.barlibrary.BarHide;
import com.gyf.barlibrary.ImmersionBar;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.video.yoha.R;
import com.syvano.Feed;
import com.syvano.events.EventManager;
import com.syvano.events.EventTracker;
import com.syvano.events.impression.ImpressionTracker;
import com.syvano.storage.UserProfileManager;
import com.syvano.widgets.swipeback.SwipeBackBuilder;

import java.lang.ref.WeakReference;
import java.util.List;

import de.greenrobot.event.EventBus;

public class VideoDetailActivity extends AppCompatActivity {

  private RecyclerView recyclerView;
  private DetailAdapter adapter;
  private LinearLayoutManager layoutManager;
  private List<Feed> feedList;
  private SwipyRefreshLayout refreshLayout;
  private int feedSource;
  private int currentPosition;
  private DetailViewHolder currentHolder;

  private ImmersionBar immersionBar;

  private String pageTag = "";

  private ShareHelper shareHelper = new ShareHelper();
  private FollowPresenter followPresenter = new FollowPresenter();
  private FeedActionPresenter actionPresenter = new FeedActionPresenter();
  private WeakReference<ShareHelper> pendingResult;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private boolean isVideoPlaying = false;
  private Feed pendingFollowFeed = null;

  private String lastPage = "";

  /**
   * Requests a page once the position is within the last two items. With 10 feeds, position 8
   * passes (7 < 8) but position 7 does not.
   */
  private void checkLoadMore(int positon) {
    if (feedList.size() - 3 < positon) {
      EventBus.getDefault().post(new FeedPage(2, pageTag));
    }
  }

  /**
   * The parameters travel as a sticky event rather than intent extras, so they must be posted
   * before the activity is started.
   */
  public static void start(Context context, String lastPage, FeedCardModel params) {
    EventBus.getDefault().postSticky(params);
    Intent intent = new Intent(context, VideoDetailActivity.class);
    intent.putExtra("last_page", lastPage);
    context.startActivity(intent);
  }

  private void showGuide() {
    if (!AppConfig.getInstance().isDetailGuideShown()) {
      GuideManager.getInstance().showDetailGuide((ViewGroup) getWindow().getDecorView());
      AppConfig.getInstance().markDetailGuideShown();
    }
  }

  private void playCurrent() {
    final int position = layoutManager.findFirstCompletelyVisibleItemPosition();
    if (position < 0 || position >= adapter.getItemCount()) {
      return;
    }

    // Playback restarts only if the visible page changed, no holder is tracked yet, or the tracked
    // player is not playing. This keeps repeated idle callbacks from restarting the same video.
    if (currentPosition != position || currentHolder == null || !currentHolder.getPlayerView().isPlaying()) {
      this.currentPosition = position;
      EventBus.getDefault().post(new CodeMatcher(feedSource, currentPosition));

      RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(currentPosition);
      if (holder instanceof DetailViewHolder) {
        if (currentHolder != null) {
          // The previous holder reports its playback end before the new holder takes over.
          currentHolder.reportPlayEnd();
        }

        currentHolder = (DetailViewHolder) holder;
        // The runnable reads the currentHolder field when it runs, 100 ms later, so it starts
        // whichever holder is current at that moment.
        recyclerView.postDelayed(new Runnable() {
          @Override
          public void run() {
            currentHolder.startPlayback();
          }
        }, 100);
      }

      // A follow waiting for login belongs to the page it was tapped on, so it is dropped when the
      // page changes.
      pendingFollowFeed = null;
      reportImpression();
    }
  }

  private void pauseCurrent() {
    if (currentHolder != null) {
      actionPresenter.setDetailView(currentHolder);

      // The playing state is stored so later resumes (event action 9, CommentFlagDialog) only
      // restart a video that was playing before the pause.
      isVideoPlaying = currentHolder.getPlayerView().isPlaying();
      if (currentHolder != null && isVideoPlaying) {
        currentHolder.getPlayerView().pause();
      }
    }
  }

  private void reportImpression() {
    if (currentPosition < 0 || currentPosition >= adapter.getItemCount()) {
      return;
    }
    Feed playingFeed = (Feed) adapter.getItem(currentPosition);
    ImpressionTracker.getInstance().trackImpression(playingFeed, currentPosition, "impression_detail", lastPage);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A result is forwarded only to a ShareHelper that announced itself via an event and targets
    // this activity. The reference is cleared after each result, so one share receives one result.
    if (pendingResult != null && pendingResult.get() != null && pendingResult.get().isTargetClass(getClass().getSimpleName())) {
      pendingResult.get().onActivityResult(requestCode, resultCode, data);
    }
    pendingResult = null;
  }

  @Override
  public void onBackPressed() {
    // Back first leaves full-screen playback; only a later press closes the screen.
    if (currentHolder != null && currentHolder.getPlayerView().exitFullScreen()) {
      return;
    }
    super.onBackPressed();
    overridePendingTransition(0, R.anim.base_slide_right_out);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_detail);

    lastPage = getIntent().getStringExtra("last_page");
    immersionBar = ImmersionBar.with(this);
    immersionBar.hideBar(BarHide.FLAG_HIDE_BAR).transparentBar().fullScreen(true).init();

    FeedCardModel feedParams = EventBus.getDefault().getStickyEvent(FeedCardModel.class);
    // Without the sticky parameters the activity stays empty and takes no events, as the event
    // handlers assume feedList and adapter exist.
    if (feedParams == null) {
      Log.e("", "### FeedParams is null !");
      return;
    }
    EventBus.getDefault().register(this);
    feedSource = feedParams.source;
    feedList = feedParams.feeds;
    pageTag = feedParams.pageTag;
    currentPosition = feedParams.position;

    // All sticky events are removed, not only FeedCardModel.
    EventBus.getDefault().removeAllStickyEvents();

    recyclerView = findViewById(R.id.recyclerview);
    adapter = new DetailAdapter();
    adapter.setLastPage(lastPage);
    adapter.setShowDelete(feedParams.showDelete);
    // The extra layout space lets the list lay out views beyond the visible page.
    layoutManager = new LinearLayoutManager(this) {
      @Override
      protected int getExtraLayoutSpace(RecyclerView.State state) {
        return 100;
      }
    };
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(adapter);
    adapter.addItems(feedList);

    // Position 0 is already at the top, so only later positions need a scroll.
    if (currentPosition > 0) {
      recyclerView.scrollToPosition(currentPosition);
    }

    adapter.setOnItemClickListener(new OnFeedActionListener() {
      @Override
      public void onBack(Feed model, int position) {
        onBackPressed();
      }

      @Override
      public void onProfile(Feed model, int position) {
        ProfileActivity.start(VideoDetailActivity.this, model.user);
      }

      @Override
      public void onFollow(Feed model, int position) {
        // When the user is not SMS-logged in, the feed is remembered so the LoginEvent handler can
        // repeat the follow after login.
        if (!UserProfileManager.getInstance().isSmsLoggedIn()) {
          pendingFollowFeed = model;
        }
        followPresenter.setSource(model.user.userId);
        followPresenter.toggleFollow(model.user, "detail_page", "detail", lastPage);
      }

      @Override
      public void onLike(Feed m, int position) {

        Bundle args = FeedActionPresenter.buildFeedArgs(m);
        args.putString("last_page", lastPage);
        EventTracker.trackWithSource(m.favorited ? "click_unlike" : "click_like", "detail", args);

        actionPresenter.setDetailView(currentHolder);
        actionPresenter.toggleLike(m, position);
      }

      @Override
      public void onShare(Feed model, int position) {
        // Sharing goes ahead only when the tapped feed is the one in the current holder.
        if (currentHolder.matchesFeed(model)) {
          shareHelper.setDetailView(currentHolder);
          shareHelper.share(VideoDetailActivity.this, model, position, "detail", lastPage);
        }
      }

      @Override
      public void onDelete(final Feed feed, final int position) {
        new AlertDialog.Builder(VideoDetailActivity.this)
            .setMessage(R.string.delete_comfirm)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                actionPresenter.deleteFeed(feed, position);
              }
            }).create().show();
      }

      @Override
      public void onReport(Feed model, int position) {
        pauseCurrent();
        actionPresenter.reportFeed(model, position, "detail", lastPage);
      }
    });

    new PagerSnapHelper().attachToRecyclerView(recyclerView); // Snap items into place

    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Once the snap settles, play the page, page ahead and report.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
          playCurrent();
          checkLoadMore(layoutManager.findLastVisibleItemPosition());
          reportImpression();
          EventManager.getInstance().flushDelayed();
        }
      }
    });

    refreshLayout = findViewById(R.id.swipyrefreshlayout);
    // 只支持底部上拉加载
    refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTTOM);
    // The pull distance is 40 dp converted to pixels; at density 3 that is 120.
    refreshLayout.setDistanceToTriggerSync((int) (40 * getResources().getDisplayMetrics().density));
    refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh(SwipyRefreshLayoutDirection direction) {
        if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
          EventBus.getDefault().post(new FeedPage(2, pageTag));
        }
      }
    });

    SwipeBackBuilder.create().attachTo(this);
    followPresenter.attachView(this, null);
    actionPresenter.attachView(this, null);

    // Waiting 50 ms gives the list time to lay out, so findFirstCompletelyVisibleItemPosition has
    // a page to return.
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        playCurrent();

        // 引导
        showGuide();
      }
    }, 50);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    ImmersionBar.with(this).destroy();

    if (adapter != null) {
      adapter.releasePlayers();
    }

    // The playing holder reports its end before presenters detach and the event subscription is
    // dropped.
    if (currentHolder != null) {
      currentHolder.reportPlayEnd();
    }
    followPresenter.detachView();
    actionPresenter.detachView();
    EventBus.getDefault().unregister(this);
    handler.removeCallbacksAndMessages(null);
  }

  public void onEventMainThread(FeedCallback event) {
    // Actions 2 and 7 remove the feed. For 7 the activity closes if the removed feed is the one
    // playing. An empty list also closes the activity.
    if (event.action == 2 || event.action == 7) {
      if (currentHolder != null && currentHolder.matchesFeed(event.feed)) {
        currentHolder.reportPlayEnd();
        if (event.action == 7) { // 退出VideoDetail
          finish();
          return;
        }
      }

      // Every other removal rebuilds the list, then plays again on the next loop, since positions
      // may have shifted under the current page.
      adapter.removeItem(event.feed);
      adapter.notifyDataSetChanged();
      if (adapter.getItemCount() == 0) {
        finish();
      } else {
        handler.post(new Runnable() {
          @Override
          public void run() {
            playCurrent();
          }
        });
      }
    }
    // For these actions the result goes to the event's callback when one exists. Otherwise the
    // item at the event's position is removed from the adapter.
    if (event.action == 1 ||
        event.action == 5 ||
        event.action == 3 ||
        event.action == 10) {
      if (event.callback != null) {
        event.dispatchFeed(event.feed);
      } else {
        adapter.removeItemAt(event.position);
      }
    }
    if (event.action == 8) {
      if (event.callback != null) {
        event.callback.onLikeFailed(event.feed);
      }
    }
    if (event.action == 9) {
      // The player is resumed only if it was playing before pauseCurrent and is now paused.
      if (isVideoPlaying && currentHolder != null && currentHolder.getPlayerView().isPaused()) {
        currentHolder.getPlayerView().resume();
      }
    }
  }

  public void onEventMainThread(LoginEvent event) {
    // Replays the follow once and clears it, so later logins do not repeat it.
    if (event != null && pendingFollowFeed != null) {
      followPresenter.setSource(pendingFollowFeed.user.userId);
      followPresenter.toggleFollow(pendingFollowFeed.user, "detail_page", "detail", lastPage);
      pendingFollowFeed = null;
    }
  }

  public void onEventMainThread(TextFlag event) {
    if (currentHolder != null) {
      String uid = currentHolder.getPlayingFeed().user.userId;
      // A follow change from elsewhere updates the playing feed's author only when the ids match,
      // ignoring case. The holder is then rebound to show the new state.
      if (!TextUtils.isEmpty(event.source) && uid.equalsIgnoreCase(event.source)) {
        currentHolder.getPlayingFeed().user.followed = event.followed;
        currentHolder.bindFeed(currentHolder.getPlayingFeed(), currentPosition);
      }
    }
  }

  public void onEventMainThread(FeedPage feedPage) {
    // Pages for other tags and lower levels are ignored. For matching pages the spinner stops, and
    // only level 4 with feeds appends items.
    if (!feedPage.matchesTag(pageTag) || !feedPage.isHighLevel()) {
      return;
    }
    refreshLayout.setRefreshing(false);
    if (!ListUtils.isEmpty(feedPage.feeds) && feedPage.level == 4) {
      adapter.getItems().addAll(feedPage.feeds);
      // The appended items come after the current one, so currentPosition stays as it is.
      adapter.notifyDataSetChanged();
    }
  }

  public void onEventMainThread(CommentFlagDialog dialog) {
    if (isVideoPlaying && currentHolder != null) {
      currentHolder.getPlayerView().resume();
    }

    // The immersion bar is set up again after 300 ms so the bars stay hidden once the dialog is
    // gone.
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        immersionBar.init();
      }
    }, 300);
  }

  public void onEventMainThread(ShareHelper helper) {
    if (helper != null) {
      pendingResult = new WeakReference<ShareHelper>(helper);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    pauseCurrent();
    if (currentHolder != null) {
      // Autoplay is turned off while paused and back on in onResume, together with the immersion
      // bar.
      currentHolder.setAutoPlay(false);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (currentHolder != null) {
      currentHolder.setAutoPlay(true);
      immersionBar.init();
    }
  }
}
