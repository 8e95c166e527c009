/*
 * Declares playback notifications (player removed, stopped, playing) plus a getter for the feed
 * now playing.
 */
package com.milavia.video.mvp.main.adapter.holder;

import com.syvano.Feed;

public  interface FeedPlaybackCallback {

   void onPlayerRemoved();

   void onPlayStop();

   void onPlaying();

   Feed getPlayingFeed();
}
