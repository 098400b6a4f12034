/*
 * Defines the operations the shared playback helper needs from a media engine: preparing a source,
 * controlling playback, reporting position and duration, and drawing into a surface.
 */
package com.obbera.oneschool.module.Active.videoplayer;

import android.view.Surface;

/**
 * The media engine behind VideoPlayerHelper. args is the data-source array (args[1], when present,
 * is the looping flag) and dataSource is the URL being played.
 */
public abstract class VideoPlayerBase {
    public Object[] args;
    public Object dataSource;

    public abstract void start();

    /**
     * VideoPlayerHelper.start passes false and the engine's current dataSource here.
     */
    public abstract void prepare(boolean muteVideo, Object source);

    public abstract void pause();

    public abstract void seekTo(long time);

    public abstract void release();

    public abstract long getCurrentPosition();

    public abstract long getDuration();

    public abstract void setSurface(Surface surface);
}
