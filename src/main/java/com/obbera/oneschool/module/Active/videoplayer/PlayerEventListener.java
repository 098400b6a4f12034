/*
 * Callback carrying an event id, tag, integer result and extra arguments.
 */
package com.obbera.oneschool.module.Active.videoplayer;

public interface PlayerEventListener {
    void onPlayerEvent(int eventId, Object tag, int result, Object... args);
}
