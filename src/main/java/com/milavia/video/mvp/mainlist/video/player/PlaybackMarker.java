/*
 * An empty class with no fields or methods of its own.
 */
package com.milavia.video.mvp.mainlist.video.player;

public class PlaybackMarker {
}
