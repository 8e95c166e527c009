// Stand-in for the Like Button library (com.like.OnLikeListener, jd-alexander/LikeButton), not served by a registry.
package com.like;

/**
 * Told when the user turns a LikeButton on or off.
 */
public interface OnLikeListener {
    void liked(LikeButton likeButton);

    void unLiked(LikeButton likeButton);
}
