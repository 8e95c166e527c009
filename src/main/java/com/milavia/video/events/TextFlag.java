/*
 * Carries a user id and followed flag; source defaults to empty.
 */
package com.milavia.video.events;

public class TextFlag {

    public TextFlag(String userId, boolean followed){
        this.userId = userId;
        this.followed = followed;
    }
    public String source = "";

    public String userId = "";
    public boolean followed = false;

}
