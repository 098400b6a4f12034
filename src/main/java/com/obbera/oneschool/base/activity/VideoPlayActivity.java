/*
 * Full-screen playback screen for one video whose address arrives as the "url" intent extra.
 * onCreate sets the layout, then init looks up the views, builds a MediaPlayerHelper over the
 * surface and seek bar, and wires its callbacks. A tap on the video slides the bottom control bar
 * away or shows it again. The start callback hides the loading spinner and begins a once-a-second
 * "elapsed/total" time readout. The play button toggles the helper between playing and paused, and
 * onDestroy stops the readout timer and releases the helper.
 */
package com.obbera.oneschool.base.activity;

import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obbera.oneschool.R;
import com.obbera.oneschool.base.exceptionHandler.Logger;
import com.obbera.oneschool.base.helper.MediaPlayerHelper;
import com.obbera.oneschool.base.utils.DateUtil;

import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayActivity extends BaseActivity {
    //区块 - 控件
    private Button backButton;
    private SeekBar seekBar;
    private ImageButton playButton;
    private SurfaceView surfaceView;
    private RelativeLayout seekBottomRelativeLayout;
    private ProgressBar pb;
    private TextView timeTextView;
    /**
     * Created once in init and released in onDestroy; the timer task also reads it, so it must
     * outlive the timer.
     */
    private MediaPlayerHelper mMediaPlayerHelper;

    //区块 - 数据
    private String url;
    /**
     * Only set by countTime; null until playback first starts, which is why onDestroy checks it.
     */
    private Timer timer;

    @Override
    protected void clearMemory() {

    }

    @Override
    protected void reLoadAfterMemory() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be in place before init, because every findViewById there reads from
        // it.
        setContentView(R.layout.video_play_view);
        //获取intent中的数据
        url = getIntent().getStringExtra("url");
        Logger.getInstance().verbose(url);
        //进行初始化
        init();
    }

    //初始化，主要是开启播放
    private void init() {
        //得到控件
        backButton = findViewById(R.id.back);
        seekBar = findViewById(R.id.seekbar);
        playButton = findViewById(R.id.play);
        surfaceView = findViewById(R.id.mSurfaceView);
        seekBottomRelativeLayout = findViewById(R.id.rl_seek_bottom);
        pb = findViewById(R.id.pb);
        timeTextView = findViewById(R.id.tv_time);
        // The helper drives the surface and seek bar itself; initPlayer is called before the
        // callback is attached.
        mMediaPlayerHelper = new MediaPlayerHelper(url, surfaceView, seekBar);
        mMediaPlayerHelper.initPlayer();
        mMediaPlayerHelper.setPlayerCallback(new MediaPlayerHelper.PlayerCallback() {
            @Override
            public void onPause() {

            }

            @Override
            public void onStop() {

            }

            @Override
            public void onClick() {
                //创建动画
                if (seekBottomRelativeLayout.getVisibility() == View.VISIBLE) {
                    TranslateAnimation animation = new TranslateAnimation(0, 0, 0, seekBottomRelativeLayout.getHeight());//向下滑动
                    //设置持续时间
                    animation.setDuration(500);
                    //设置事件
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // A TranslateAnimation only moves where the bar is drawn, not the view
                            // itself, so the bar is made INVISIBLE when the slide ends. Without
                            // this it would snap back into place.
                            seekBottomRelativeLayout.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    //启动动画
                    seekBottomRelativeLayout.startAnimation(animation);
                } else {
                    seekBottomRelativeLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onStart() {
                // Playback has begun, so the loading spinner goes away and the time readout is
                // (re)started.
                pb.setVisibility(View.INVISIBLE);
                countTime();
            }

            @Override
            public void onCompletion() {

            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the helper's own playing state to decide, so the button follows the player
                // even if playback changed by other means.
                if (mMediaPlayerHelper.isMediaPlaying()) {
                    mMediaPlayerHelper.pause();
                    playButton.setImageResource(R.drawable.pause);
                } else {
                    mMediaPlayerHelper.start();
                    playButton.setImageResource(R.drawable.play);
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling first stops any further ticks from querying the player once the helper below
        // has been destroyed.
        if (null != timer) {
            timer.cancel();
        }
        if (null != mMediaPlayerHelper) {
            mMediaPlayerHelper.destroy();
        }
    }

    /**
     * 倒计时显示视频
     * 此方法只是一个定时方法，并不是精准到1秒1次
     * 所以我们就显示已经播放和总时长都好
     */
    private void countTime() {
        // Runs at once and then every 1000 ms on the Timer's own thread. Each onStart call replaces
        // the previous Timer with a new one.
        if (null != timer) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // These getters run on the Timer's background thread, not the UI thread.
                final String totalTime = DateUtil.formatLongToTimeStr(Long.valueOf(mMediaPlayerHelper.getTotalTime()));
                final String nowTime = DateUtil.formatLongToTimeStr(Long.valueOf(mMediaPlayerHelper.getCurrentPosition()));
                final String time = nowTime + "/" + totalTime;
                // The TextView may only be touched on the main thread, so only the finished string
                // crosses over.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timeTextView.setText(time);
                    }
                });
            }
        }, 0, 1000);
    }
}
