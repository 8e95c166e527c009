/*
 * Maps an integer playback-state code to a readable name for display or logging, covering -2
 * (VIDEO_CUED) through 8 (COMPLETED), the same codes DogPlayerView and PlayerControls compare
 * against.
 */
package com.belvalin.library.video;

public final class PlaybackStates {
    public static String stateToString(int value) {
        String strState;
        switch (value) {
            case -2:
                strState = "VIDEO_CUED";
                break;
            case -1:
                strState = "ERROR";
                break;
            case 0:
                strState = "IDLE";
                break;
            // Codes 1 and 2 both map to the same name.
            case 1:
                strState = "PREPARING";
                break;
            case 2:
                strState = "PREPARING";
                break;
            case 3:
                strState = "PLAYING";
                break;
            case 4:
                strState = "PAUSED";
                break;
            case 5:
                strState = "BUFFERING_PLAYING";
                break;
            case 6:
                strState = "BUFFERING_PAUSED";
                break;
            case 7:
                strState = "BUFFERING";
                break;
            case 8:
                strState = "COMPLETED";
                break;
            // Any code outside -2 to 8, for example 9 or -3, falls through to this default name.
            default:
                strState = "UNKOWN";
                break;
        }
        return strState;
    }
}
