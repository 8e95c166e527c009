/*
 * Concrete player controller whose views are Mp4ExoPlayerView instances; getInstance hands out one
 * shared controller, while newInstance makes an independent one with its own view state.
 */
package com.milavia.video.mvp.mainlist.video.player;

import android.content.Context;

import com.milavia.video.mvp.mainlist.video.exoplayer.Mp4ExoPlayerView;
import com.belvalin.library.video.DogPlayerView;

public class Mp4VideoPlayer extends VideoPlayerController {

    private static final Mp4VideoPlayer sharedPlayer = new Mp4VideoPlayer();

    public static Mp4VideoPlayer getInstance() {
        return sharedPlayer;
    }

    public static Mp4VideoPlayer newInstance() {
        return new Mp4VideoPlayer();
    }

    @Override
    DogPlayerView createPlayerView(Context context, boolean isMp4) {
        return new Mp4ExoPlayerView(context, isMp4);
    }


}
