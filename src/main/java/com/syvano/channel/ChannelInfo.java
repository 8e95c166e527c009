/*
 * Holds one shared, mutable channel string, set to "GooglePlay" when constructed and reached
 * through getInstance.
 */
package com.syvano.channel;

public class ChannelInfo {

    public ChannelInfo() {
        channel = "GooglePlay";
    }

    private static final ChannelInfo instance = new ChannelInfo();

    public static ChannelInfo getInstance() {
        return instance;
    }

    public String channel;

}
