/*
 * Plays a URL into a SurfaceView through a MediaPlayer and can keep a SeekBar in step with
 * playback. initPlayer creates the player and registers this object as the surface callback. Each
 * time the surface is created, a background thread resets the player, sets its source and display,
 * and prepares it. onPrepared then starts playback and seeks back to savedPosition, which only
 * pause and stop record. When the surface is destroyed the player is released, and the next
 * surfaceCreated builds a new one under the same lock. While flag stays true, the UpdateSeekBar
 * runnable refreshes the SeekBar through mHandler once a second.
 */
package com.obbera.oneschool.base.helper;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.obbera.oneschool.base.exceptionHandler.Logger;
import com.obbera.oneschool.base.utils.UIHelper;

public class MediaPlayerHelper implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener,
        SurfaceHolder.Callback, SeekBar.OnSeekBarChangeListener {

    private final String TAG = getClass().getSimpleName();
    private MediaPlayer mediaPlayer;
    private SurfaceView surfaceView;
    private SeekBar seekBar;
    private UpdateSeekBar updateSeekBar;
    private String url;
    private PlayerCallback playerCallback;

    private int savedPosition;
    /**
     * Controls whether UpdateSeekBar reschedules itself: start and the handler set it, while
     * pause, stop, completion and a released player clear it.
     */
    private boolean flag = true;

    public MediaPlayerHelper(String url, SurfaceView surfaceView, SeekBar seekBar) {
        this.url = url;
        this.surfaceView = surfaceView;
        this.seekBar = seekBar;
    }

    public MediaPlayerHelper() {
        this(null);
    }

    public MediaPlayerHelper(String url) {
        this(url, null);
    }

    public MediaPlayerHelper(String url, SurfaceView surfaceView) {
        this(url, surfaceView, null);
    }

    /**
     * Needs a non-null url and surfaceView, so use the three-argument constructor or the setters
     * before calling this. The surface callback added here is what triggers preparation.
     */
    public void initPlayer() {
        if (this.url != null) {
            if (seekBar != null) {
                updateSeekBar = new UpdateSeekBar();
                seekBar.setOnSeekBarChangeListener(this);
            }
            setUpMediaPlayer();
            surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            surfaceView.getHolder().setKeepScreenOn(true);
            surfaceView.getHolder().addCallback(this);
            surfaceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Logger.getInstance().debug(TAG, "click");
                    if (playerCallback != null) {
                        playerCallback.onClick();
                    }
                }
            });
        } else {
            Logger.getInstance().debug(TAG, "url can not be null");
        }
    }

    private void setUpMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
    }

    /**
     * Requires a live player: after destroy the field is null and this call fails.
     */
    public boolean isMediaPlaying() {
        return mediaPlayer.isPlaying();
    }


    public void start() {
        Logger.getInstance().debug(TAG, "start");
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            flag = true;
            if (updateSeekBar != null) {
                // Removing the pending runnable before posting keeps only one refresh chain
                // running, even when start is called repeatedly.
                mHandler.removeCallbacks(updateSeekBar);
                mHandler.post(updateSeekBar);
            }
            if (playerCallback != null) {
                playerCallback.onStart();
            }
        }
    }

    public void seekTo(int position) {
        Logger.getInstance().debug(TAG, "seekTo");
        // Positions outside [0, duration) are ignored. This also requires a live player, since
        // getDuration is called on it without a null check.
        if (position < 0 || position >= mediaPlayer.getDuration()) {
            return;
        }
        mediaPlayer.seekTo(position);
        if (seekBar != null) {
            int duration = mediaPlayer.getDuration();
            int scale = seekBar.getMax();
            // Maps milliseconds to bar units: position 30000 in a 120000 ms clip on a bar with max
            // 100 gives 30000 * 100 / 120000 = 25.
            seekBar.setProgress(duration > 0 ? (position * scale / duration) : 0);
        }
    }

    public void pause() {
        Logger.getInstance().debug(TAG, "pause");
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            // The position is recorded so that the next onPrepared, after the surface is
            // recreated, can resume from it.
            savedPosition = mediaPlayer.getCurrentPosition();
            flag = false;
            if (playerCallback != null) {
                playerCallback.onPause();
            }
        }
    }

    public void stop() {
        Logger.getInstance().debug(TAG, "stop");
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            savedPosition = mediaPlayer.getCurrentPosition();
            flag = false;
            if (playerCallback != null) {
                playerCallback.onStop();
            }
        }
    }

    public void destroy() {
        Logger.getInstance().debug(TAG, "destroy");
        // Uses the same lock as PrepareMediaPlayer, so the prepare thread either takes this player
        // before it is released or finds null and creates a fresh one.
        synchronized (this) {
            if (mediaPlayer != null) {
                try {
                    // stop throws IllegalStateException when the player is not in a stoppable
                    // state; catching it lets release still run.
                    mediaPlayer.stop();
                } catch (IllegalStateException e) {
                    Logger.getInstance().debug(TAG, e.toString());
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.getInstance().debug(TAG, "surfaceCreated");
        if (savedPosition > 0 && url != null) {
            flag = true;
        }
        // prepare() blocks, so it runs on its own thread rather than on the surface callback's
        // thread.
        new PrepareMediaPlayer().start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Logger.getInstance().debug(TAG, "surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.getInstance().debug(TAG, "surfaceDestroyed");
        destroy();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Logger.getInstance().debug(TAG, "prepared");
        if (mediaPlayer != null) {
            start();
            if (savedPosition > 0) {
                seekTo(savedPosition);
            }
            // When no seek bar was given, updateSeekBar is null and this thread does nothing.
            new Thread(updateSeekBar).start();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        Logger.getInstance().debug(TAG, "onBufferingUpdate:%" + percent);
    }


    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        Logger.getInstance().debug(TAG, "onVideoSizeChanged:width" + width + ", height:" + height);
        if (width > 0 && height > 0) {

            // Uses the screen's longer and shorter sides so the fit does not depend on
            // orientation.
            int screenWideLength = Math.max(UIHelper.getScreenHeightPix(null), UIHelper.getScreenWidthPix(null));
            int screenShortLength = Math.min(UIHelper.getScreenHeightPix(null), UIHelper.getScreenWidthPix(null));
            float maxScale = Math.max((width * 1.0f / screenWideLength), (height * 1.0f / screenShortLength));
            float scale;
            // On a 1920x1080 screen, a 640x480 video gets scale max(0.333, 0.444) = 0.444 and
            // becomes 1440x1080. A 3840x1600 video is larger than the screen, so it gets min(2.0,
            // 1.481) = 1.481 and becomes 2593x1080.
            if (width > screenWideLength || height > screenShortLength) {
                scale = Math.min((width * 1.0f / screenWideLength), (height * 1.0f / screenShortLength));
            } else {
                scale = maxScale;
            }
            int setSurfaceViewWidth = (int) Math.ceil(width * 1.0f / scale);
            int setSurfaceViewHeight = (int) Math.ceil(height  * 1.0f / scale);

            ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
            layoutParams.width = setSurfaceViewWidth;
            layoutParams.height = setSurfaceViewHeight;
            surfaceView.setLayoutParams(layoutParams);
            Logger.getInstance().debug(TAG, "surfaceViewSize:width" + setSurfaceViewWidth + ", height:" + setSurfaceViewHeight);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        Logger.getInstance().debug(TAG, "onSeekComplete");
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        Logger.getInstance().debug(TAG, "onInfo");

        // Returning false reports the info event as not handled.
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

        Logger.getInstance().debug(TAG, "onCompletion");
        flag = false;
        if (playerCallback != null) {
            playerCallback.onCompletion();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.getInstance().debug(TAG, "onError");
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                Logger.getInstance().debug("Play Error:", "MEDIA_ERROR_UNKNOWN");
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                Logger.getInstance().debug("Play Error:", "MEDIA_ERROR_SERVER_DIED");
                break;
        }
        // Returning false tells MediaPlayer the error was not handled, so it then calls
        // onCompletion, which clears flag and notifies the callback.
        return false;
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        Logger.getInstance().debug(TAG, "onStopTrackingTouch");
        // Reads the field seekBar rather than the parameter, and maps bar units back to
        // milliseconds: progress 25 of max 100 in a 120000 ms clip seeks to 30000. savedPosition
        // is not updated here.
        int progress = seekBar.getProgress();
        int duration = mediaPlayer.getDuration();
        int max = seekBar.getMax();
        int seekTopos = progress * duration / max;
        mediaPlayer.seekTo(seekTopos);
    }


    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the helper, and that thread needs a looper. The SeekBar is touched only
     * here.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mediaPlayer == null) {
                flag = false;
                return;
            }
            // While paused nothing is drawn, and flag keeps the value pause gave it.
            if (!mediaPlayer.isPlaying()) {
                return;
            }
            flag = true;
            if (seekBar != null) {
                int position = mediaPlayer.getCurrentPosition();
                int total = mediaPlayer.getDuration();
                int scale = seekBar.getMax();
                seekBar.setProgress(total > 0 ? (position * scale / total) : 0);
            }
        }
    };

    public void setSurfaceView(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    public void setSeekBar(SeekBar seekBar) {
        this.seekBar = seekBar;
    }


    /**
     * Sends one refresh message, then re-posts itself one second later while flag is true.
     * Removing any pending copy first keeps a single chain alive.
     */
    class UpdateSeekBar implements Runnable {
        @Override
        public void run() {
            mHandler.sendMessage(Message.obtain());
            if (flag) {
                mHandler.removeCallbacks(updateSeekBar);
                mHandler.postDelayed(updateSeekBar, 1000);
            }
        }
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPlayerCallback(PlayerCallback playerCallback) {
        this.playerCallback = playerCallback;
    }

    class PrepareMediaPlayer extends Thread {
        public PrepareMediaPlayer() {
        }

        @Override
        public void run() {
            Message message = Message.obtain();
            try {
                Logger.getInstance().debug(TAG, "prepare for "+url);
                MediaPlayer player;
                // Takes the current player, or recreates it after destroy, under the lock shared
                // with destroy().
                synchronized (MediaPlayerHelper.this) {
                    if (mediaPlayer == null) {
                        setUpMediaPlayer();
                    }
                    player = mediaPlayer;
                }
                // reset returns a reused player to the idle state so setDataSource is allowed. Any
                // failure in these steps is only logged, so onPrepared never fires and playback
                // does not start.
                player.reset();
                player.setDataSource(url);
                player.setDisplay(surfaceView.getHolder());
                player.prepare();
            } catch (Exception e) {
                message.what = 2;
                Logger.getInstance().debug(TAG, e.toString());
            }
            super.run();
        }
    }

    /**
     * Returns 0 once the player has been released.
     */
    public int getCurrentPosition() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }else {
            return 0;
        }
    }

    public int getTotalTime() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }else {
            return 0;
        }
    }

    /**
     * Receives the playback changes made by start, pause, stop and completion, plus clicks on the
     * surface.
     */
    public interface PlayerCallback {
        void onStart();

        void onPause();

        void onStop();

        void onCompletion();

        void onClick();
    }
}
