package com.syvano.data;

/**
 * Posted on the bus with the counters that come with a user's feed list.
 */
public class UserStatsEvent {
    public String userId = "";
    public int fansCount;
    public int followCount;
    public int postCount;

    /**
     * userId is not set here and stays "" unless assigned.
     */
    public UserStatsEvent(int fansCount, int followCount, int postCount) {
        this.fansCount = fansCount;
        this.followCount = followCount;
        this.postCount = postCount;
    }
}
