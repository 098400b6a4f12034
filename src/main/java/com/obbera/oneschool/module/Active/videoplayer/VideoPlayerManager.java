/*
 * Holds two static player slots, one for a list player and one for a fullscreen player, and
 * chooses which one receives media callbacks.
 */
package com.obbera.oneschool.module.Active.videoplayer;

public class VideoPlayerManager {
    public static JZVideoPlayer listPlayer;
    public static JZVideoPlayer fullscreenPlayer;

    public static JZVideoPlayer getListPlayer() {
        return listPlayer;
    }

    public static void setListPlayer(JZVideoPlayer jzVideoPlayer) {
        listPlayer = jzVideoPlayer;
    }

    public static JZVideoPlayer getFullscreenPlayer() {
        return fullscreenPlayer;
    }

    public static void setFullscreenPlayer(JZVideoPlayer localFullscreenPlayer) {
        fullscreenPlayer = localFullscreenPlayer;
    }

    public static JZVideoPlayer getCurrentPlayer() {
        // The fullscreen player wins whenever it is set; otherwise the list player, possibly null,
        // is returned.
        if (getFullscreenPlayer() != null) {
            return getFullscreenPlayer();
        }
        return getListPlayer();
    }

    public static void releaseAll() {
        // Each slot releases its resources and is cleared, so later getCurrentPlayer calls return
        // null.
        if (fullscreenPlayer != null) {
            fullscreenPlayer.releaseResources();
            fullscreenPlayer = null;
        }
        if (listPlayer != null) {
            listPlayer.releaseResources();
            listPlayer = null;
        }
    }
}
