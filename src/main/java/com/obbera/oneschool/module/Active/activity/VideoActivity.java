/*
 * Hosts one FragmentInner in the video container, built from the "topicid" and "userid" extras,
 * and ties the shared video player to the activity's lifecycle. The back key is offered to the
 * player first, pausing the page pauses a playing video, and destroying the page releases every
 * player and empties both static video-post caches.
 */
package com.obbera.oneschool.module.Active.activity;

import android.os.Bundle;

import com.obbera.oneschool.R;
import com.obbera.oneschool.base.activity.BaseActivity;
import com.obbera.oneschool.module.Active.cache.ActiveNewsCache;
import com.obbera.oneschool.module.Active.cache.NewsCache;
import com.obbera.oneschool.module.Active.fragment.FragmentInner;
import com.obbera.oneschool.module.Active.videoplayer.JZVideoPlayer;
import com.obbera.oneschool.module.Active.videoplayer.VideoPlayerManager;

/**
 * 短视频页：全屏播放 "topicid" 对应的视频帖子，"userid"（可无）交给 FragmentInner。
 */
public class VideoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        // Both extras default to 0 when absent, and 0 is passed on to FragmentInner unchanged.
        long pid = getIntent().getLongExtra("topicid", 0);
        long uid = getIntent().getLongExtra("userid", 0);
        // A recreated activity gets its page back from the fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.video_container, FragmentInner.newInstance(uid, pid, 0))
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        // A true result means the player took the key, so the activity is not finished.
        if (JZVideoPlayer.handleBackPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the page pauses the video the way the start button does; it is not resumed.
        JZVideoPlayer player = VideoPlayerManager.getCurrentPlayer();
        // State 3 is the state in which the start button pauses, so clicking it here reuses the
        // player's own pause path.
        if (player != null && player.currentState == 3) {
            player.startButton.performClick();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        JZVideoPlayer.releaseAllVideos();
        // NewsCache and ActiveNewsCache are static and outlive this activity, so they are emptied
        // here; the next VideoActivity starts with no cached posts.
        NewsCache.getInstance().getNews().clear();
        ActiveNewsCache.getCachedNews().clear();
    }

    @Override
    protected void clearMemory() {

    }

    @Override
    protected void reLoadAfterMemory() {

    }
}
