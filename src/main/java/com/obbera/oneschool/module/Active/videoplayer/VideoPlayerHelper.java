/*
 * Holds process-wide playback state for all JZVideoPlayer instances in static fields and a lazily
 * created single instance: one media engine, one resizable texture view and the surface made from
 * it. Callers set the looping flag and the data source first; playback is then prepared when the
 * texture view reports its surface, and the static controls forward to the engine. Because every
 * field is shared, only one video plays at a time, and a new start releases the previous session.
 */
package com.obbera.oneschool.module.Active.videoplayer;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;

/**
 * Shared playback state for every JZVideoPlayer: one media engine, one texture view and its
 * surface. Playback is prepared once the texture view's surface is available.
 */
public class VideoPlayerHelper implements TextureView.SurfaceTextureListener {
    /**
     * Static and shared, so every player draws into this one view.
     */
    public static JZResizeTextureView textureView;
    public static Surface surface;
    /**
     * Starts as a VideoMediaPlayer; any other engine can be put here before playback begins.
     */
    public static VideoPlayerBase mediaPlayer = new VideoMediaPlayer();
    private static VideoPlayerHelper instance;

    // Media callbacks are posted here so the players are touched on the main thread only.
    public Handler handler = new Handler(Looper.getMainLooper());
    public int videoWidth = 0;
    public int videoHeight = 0;
    /**
     * Starts at -1 and is not changed in this class.
     */
    public int playIndex = -1;
    /**
     * Read only when setDataSource(Object[]) builds the engine's args, so it must be set before
     * that call.
     */
    private boolean looping;

    public static VideoPlayerHelper getInstance() {
        if (instance == null) {
            instance = new VideoPlayerHelper();
        }
        return instance;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /**
     * Prepares the current source on a fresh engine and draws it into the surface, when there is
     * one.
     */
    public void start() {
        // The previous session is released first so only one prepared source exists at a time.
        stop();
        // Uses the dataSource stored by setDataSource(Object), so that call must come before
        // start.
        mediaPlayer.prepare(false, mediaPlayer.dataSource);
        // Without a surface the source is prepared but has nowhere to draw; the next available
        // surface triggers start again.
        if (surface != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    public void stop() {
        mediaPlayer.release();
    }

    /**
     * The source being played (a URL), not an index.
     */
    public static Object getCurrentIndex() {
        return mediaPlayer.dataSource;
    }

    /**
     * Keeps the player's data-source map and adds the looping flag set last as the second element,
     * which VideoMediaPlayer.prepare reads.
     */
    public static void setDataSource(Object[] dataSource) {
        // The flag is copied at call time. Example: setLooping(true) followed by this call gives
        // args {dataSource[0], true}; calling setLooping afterwards does not change these args.
        mediaPlayer.args = new Object[]{dataSource[0], getInstance().looping};
    }

    public static void setDataSource(Object dataSource) {
        mediaPlayer.dataSource = dataSource;
    }

    public static long getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    public static long getDuration() {
        return mediaPlayer.getDuration();
    }

    public static void seekTo(long time) {
        mediaPlayer.seekTo(time);
    }

    public static void pause() {
        mediaPlayer.pause();
    }

    public static void resume() {
        mediaPlayer.start();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Each new surface restarts playback from preparation, since start releases and prepares
        // again.
        surface = new Surface(surfaceTexture);
        start();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning true tells the TextureView to release the SurfaceTexture itself, so nothing
        // should draw into the old surface afterwards.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
