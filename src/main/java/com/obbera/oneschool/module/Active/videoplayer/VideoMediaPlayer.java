/*
 * Adapts Android's MediaPlayer to the VideoPlayerBase contract and relays its callbacks to
 * whichever player view VideoPlayerManager reports as current. prepare creates a fresh
 * MediaPlayer, registers this object for all seven listener types and starts asynchronous
 * preparation on a proxy-cached URL; start, pause and setSurface then act on that instance.
 * Callbacks are forwarded by posting runnables to VideoPlayerHelper's handler, and each runnable
 * re-checks that a current player still exists when it runs.
 */
package com.obbera.oneschool.module.Active.videoplayer;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.Surface;

import com.obbera.oneschool.application.XiaoYouApp;

public class VideoMediaPlayer extends VideoPlayerBase implements
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnVideoSizeChangedListener {

    /**
     * Null until prepare runs; start, pause and setSurface dereference it without a check, so they
     * need prepare first, while release and the two getters tolerate null.
     */
    public MediaPlayer mediaPlayer;


    @Override
    public void start() {
        mediaPlayer.start();
    }

    @Override
    public void prepare(boolean muteVideo, Object source) {
        try {
            // A new MediaPlayer is built on every call, and any previous instance is replaced
            // without being released here.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            if (muteVideo) {
                mediaPlayer.setVolume(0f, 0f);
            } else {
                mediaPlayer.setVolume(1.0f, 1.0f);
            }
            // args is inherited; its second element, when present, is read as the looping flag and
            // must be a Boolean, or the cast throws and the catch below swallows it.
            if (args.length > 1) {
                mediaPlayer.setLooping((Boolean) args[1]);
            }
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setOnSeekCompleteListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnInfoListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            // The source's string form is routed through the app's proxy cache server, and the
            // player opens the proxied URL instead of the original.
            String url = XiaoYouApp.getProxyCacheServer().getProxyUrl(source.toString());
            mediaPlayer.setDataSource(url);
            // Completion arrives later in onPrepared; any exception up to here is only printed,
            // leaving the caller with no prepared player.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void pause() {
        mediaPlayer.pause();
    }

    @Override
    public void seekTo(long time) {
        try {
            // The position is narrowed to int because MediaPlayer.seekTo takes an int; an
            // IllegalStateException from the player is printed and otherwise ignored.
            mediaPlayer.seekTo((int) time);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void release() {
        // The field still points at the released instance afterwards.
        if (mediaPlayer != null)
            mediaPlayer.release();
    }

    @Override
    public long getCurrentPosition() {
        // Returns 0 before prepare has created a player; getDuration follows the same rule.
        if (mediaPlayer != null)
            return mediaPlayer.getCurrentPosition();
        return 0;
    }

    @Override
    public long getDuration() {
        if (mediaPlayer != null)
            return mediaPlayer.getDuration();
        return 0;
    }

    @Override
    public void setSurface(Surface surface) {
        mediaPlayer.setSurface(surface);
    }

    @Override
    public void onPrepared(final MediaPlayer mp) {
        // Playback begins as soon as preparation finishes, without waiting for the view.
        mp.start();
        // Only sources whose inherited dataSource text contains "mp3", in any letter case, report
        // onPrepared here; other media report it from onInfo once the first video frame renders.
        if (dataSource.toString().toLowerCase().contains("mp3")) {
            VideoPlayerHelper.getInstance().handler.post(new Runnable() {
                @Override
                public void run() {
                    if (VideoPlayerManager.getCurrentPlayer() != null) {
                        VideoPlayerManager.getCurrentPlayer().onPrepared();
                    }
                }
            });
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        VideoPlayerHelper.getInstance().handler.post(new Runnable() {
            @Override
            public void run() {
                if (VideoPlayerManager.getCurrentPlayer() != null) {
                    VideoPlayerManager.getCurrentPlayer().onAutoCompletion();
                }
            }
        });
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, final int percent) {
        VideoPlayerHelper.getInstance().handler.post(new Runnable() {
            @Override
            public void run() {
                if (VideoPlayerManager.getCurrentPlayer() != null) {
                    VideoPlayerManager.getCurrentPlayer().setBufferProgress(percent);
                }
            }
        });
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        VideoPlayerHelper.getInstance().handler.post(new Runnable() {
            @Override
            public void run() {
                if (VideoPlayerManager.getCurrentPlayer() != null) {
                    VideoPlayerManager.getCurrentPlayer().onUiReset();
                }
            }
        });
    }

    @Override
    public boolean onError(MediaPlayer mp, final int what, final int extra) {
        VideoPlayerHelper.getInstance().handler.post(new Runnable() {
            @Override
            public void run() {
                if (VideoPlayerManager.getCurrentPlayer() != null) {
                    VideoPlayerManager.getCurrentPlayer().onError(what, extra);
                }
            }
        });
        // Returning true marks the error as handled, so MediaPlayer does not follow it with
        // onCompletion.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, final int what, final int extra) {
        VideoPlayerHelper.getInstance().handler.post(new Runnable() {
            @Override
            public void run() {
                if (VideoPlayerManager.getCurrentPlayer() != null) {
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        // On the first rendered frame the view's onPrepared fires only while its
                        // currentState is 1; every other info code is passed through with its
                        // extra value.
                        if (VideoPlayerManager.getCurrentPlayer().currentState == 1) {
                            VideoPlayerManager.getCurrentPlayer().onPrepared();
                        }
                    } else {
                        VideoPlayerManager.getCurrentPlayer().onInfo(what, extra);
                    }
                }
            }
        });
        // Returning false leaves the info event unhandled from MediaPlayer's side.
        return false;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // The size is stored on the helper immediately on the callback thread, so it is already in
        // place when the posted runnable notifies the view.
        VideoPlayerHelper.getInstance().videoWidth = width;
        VideoPlayerHelper.getInstance().videoHeight = height;
        VideoPlayerHelper.getInstance().handler.post(new Runnable() {
            @Override
            public void run() {
                if (VideoPlayerManager.getCurrentPlayer() != null) {
                    VideoPlayerManager.getCurrentPlayer().onVideoSizeChanged();
                }
            }
        });
    }
}
