/*
 * Adds the standard controls on top of JZVideoPlayer: a cover image and a start button whose
 * visibility follows each playback state callback, and a gesture detector on the video surface.
 * Touches on the surface feed the detector before the base player's own handling, so taps and
 * double taps are recognised without taking events away from it. The double-tap listener is static
 * and shared by every player instance.
 */
package com.obbera.oneschool.module.Active.videoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.obbera.oneschool.R;

/**
 * Standard player face: the cover shows until the video plays, the start button shows while the
 * video is not playing, a single tap on the video pauses or resumes it and a double tap goes to
 * the listener set last.
 */
public abstract class JZVideoPlayerStandard extends JZVideoPlayer {
    /**
     * Static, so setting it replaces the listener for all players, including ones already on
     * screen.
     */
    private static OnDoubleClickListener onDoubleClickListener;
    /**
     * Public so other code can load the cover image into it.
     */
    public ImageView thumbImageView;
    private GestureDetector gestureDetector;

    public JZVideoPlayerStandard(Context context) {
        super(context);
    }

    public JZVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setOnDoubleClickListener(OnDoubleClickListener listener) {
        onDoubleClickListener = listener;
    }

    /**
     * Runs from the super constructor, so these fields take no initializers.
     */
    @Override
    public void init(Context context) {
        // Runs first so the base setup happens before the views below are looked up.
        super.init(context);
        thumbImageView = (ImageView) findViewById(R.id.thumb);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // The start button pauses in state 3 and resumes in state 5.
                if (currentState == 3 || currentState == 5) {
                    startButton.performClick();
                }
                // The tap is reported as handled in every state, even when nothing is done with
                // it.
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (onDoubleClickListener != null) {
                    onDoubleClickListener.onDoubleClick();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.surface_container) {
            // Only touches on the video surface feed the gesture detector; every touch still
            // reaches the base player below.
            gestureDetector.onTouchEvent(event);
        }
        return super.onTouch(v, event);
    }

    @Override
    public void onStateNormal() {
        super.onStateNormal();
        // Returning to the normal state shows the cover again, since playing hides it.
        thumbImageView.setVisibility(VISIBLE);
        startButton.setVisibility(VISIBLE);
    }

    @Override
    public void onStatePreparing() {
        super.onStatePreparing();
        // The start button is hidden while the video prepares and stays hidden until a later state
        // shows it.
        startButton.setVisibility(INVISIBLE);
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        // The cover is hidden once playback starts; pausing, completing or failing does not bring
        // it back, only the normal state does.
        thumbImageView.setVisibility(GONE);
        startButton.setVisibility(INVISIBLE);
    }

    @Override
    public void onStatePause() {
        super.onStatePause();
        startButton.setVisibility(VISIBLE);
    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        startButton.setVisibility(VISIBLE);
    }

    @Override
    public void onStateError() {
        super.onStateError();
        startButton.setVisibility(VISIBLE);
    }

    public interface OnDoubleClickListener {
        void onDoubleClick();
    }
}
