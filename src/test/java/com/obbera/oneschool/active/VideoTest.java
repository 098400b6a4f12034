/*
 * Robolectric tests of the short-video page. They cover playback, pause, seek, likes by button and
 * by double tap, comments, share and follow. They also cover a visitor, an offline start, an
 * author on their own video, and a page closed before its data arrives. videoPost registers the
 * media with ShadowMediaPlayer and creates the post on the apistub Store; the page is then opened
 * from the followed feed or by intent, and the test reports the texture surface so the player can
 * start. Counts on the server side are read back through served, and the Store lock is held
 * wherever data must not change or arrive mid-step.
 */
package com.obbera.oneschool.active;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obbera.oneschool.AppRunner;
import com.obbera.oneschool.AppTestRunner;
import com.obbera.oneschool.R;
import com.obbera.oneschool.module.Active.activity.VideoActivity;
import com.obbera.oneschool.module.Active.activity.VideoCommentsActivity;
import com.obbera.oneschool.module.Active.cache.NewsCache;
import com.obbera.oneschool.module.Active.videoplayer.JZVideoPlayer;
import com.obbera.oneschool.module.Active.videoplayer.VideoMediaPlayer;
import com.obbera.oneschool.module.Active.videoplayer.VideoPlayerHelper;
import com.obbera.oneschool.module.Active.videoplayer.VideoPlayerManager;
import com.obbera.oneschool.module.News.activity.XiaoyouMainActivity;
import com.obbera.oneschool.module.News.holder.ViewHolderPost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Map;

import apistub.Store;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The short-video page, opened from a video post in the followed feed. */
@RunWith(AppTestRunner.class)
public class VideoTest {

    /** A short-video post by a new user, its media known to the player (60 s, first frame at 40 ms). */
    static Store.Post videoPost(String phone, String nick, String url) {
        // MediaInfo(60000, 100) gives a 60 s duration and a 100 ms preparation delay, and
        // rendering start is reported 40 ms into playback.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(60000, 100);
        info.scheduleInfoAtOffset(40, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        // The info is keyed by the data source built from the URL, which is the source the player
        // is expected to set.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), info);
        // Holding the Store lock keeps sign-up and post creation together, with no other holder of
        // the lock running between them.
        synchronized (Store.I) {
            Store.User u = Store.I.signup("86", phone, Store.I.sendSmsCode("86", phone), "secret1", nick);
            return Store.I.createPost(u, Map.of("content", nick + "的短视频", "type", "short_video", "is_anonymous", "false",
                    "video_url", url, "annotation", "{\"video_cover\":\"http://cdn.example/c.jpg\",\"video_cover_width\":720,\"video_cover_height\":1280}"));
        }
    }

    /** Signs in, follows the post's author, starts the app and taps the post's video in the followed feed. */
    static VideoActivity openFromFollowedFeed(String viewerPhone, Store.Post p, String text) {
        AppRunner.signIn(viewerPhone);
        synchronized (Store.I) {
            // Following the author makes the post appear in the viewer's followed feed; the viewer
            // is found by the nickname 校友 followed by their phone.
            Store.I.follow(Store.I.byNickname("校友" + viewerPhone), p.author);
        }
        AppRunner.launch(null);
        XiaoyouMainActivity main = AppRunner.runUntilShown(XiaoyouMainActivity.class, 10000);
        main.findViewById(R.id.tv_menu_follow).performClick();
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText adds matches into found, and the poll stops as soon as one view
        // carries the text.
        AppRunner.runUntil(() -> {
            main.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        }, 5000);
        // Walks up from the matched text to the row whose tag is a ViewHolderPost, so the click
        // lands on that row's video area.
        View row = found.get(0);
        while (!(row.getTag() instanceof ViewHolderPost)) row = (View) row.getParent();
        row.findViewById(R.id.fl_picture_content).performClick();
        VideoActivity page = AppRunner.runUntilShown(VideoActivity.class, 5000);
        AppRunner.runUntil(() -> VideoPlayerManager.getCurrentPlayer() == page.findViewById(R.id.jz_video), 5000);
        // the system reports the video surface once the texture view is drawn
        VideoPlayerHelper.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        // Waits for player state 3, the state the play test asserts together with a playing
        // MediaPlayer.
        AppRunner.runUntil(() -> VideoPlayerManager.getCurrentPlayer().currentState == 3, 3000);
        return page;
    }

    /** The post as the stand-in serves it to a viewer (its JSON types are another class loader's: read as text). */
    static JsonObject served(long pid, String viewerPhone) {
        try {
            synchronized (Store.I) {
                Store.User v = viewerPhone == null ? null : Store.I.byNickname("校友" + viewerPhone);
                // A null viewer fetches the post without a viewer, as likes does, and the result
                // is parsed again from its text.
                Object j = Store.class.getMethod("post", Store.Post.class, Store.User.class).invoke(Store.I, Store.I.post(pid), v);
                return JsonParser.parseString(j.toString()).getAsJsonObject();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static int likes(long pid) {
        return served(pid, null).get("liked_count").getAsInt();
    }

    /** Opens the page as a feed row does (extra "topicid") and lets its video start. */
    static VideoActivity openByIntent(long pid) {
        VideoActivity page = (VideoActivity) AppRunner.open(new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).putExtra("topicid", pid));
        AppRunner.runUntil(() -> VideoPlayerManager.getCurrentPlayer() == page.findViewById(R.id.jz_video), 5000);
        // When the texture view does not exist yet, no surface is reported.
        if (VideoPlayerHelper.textureView != null) {
            VideoPlayerHelper.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        }
        AppRunner.idle(500);
        return page;
    }

    static MediaPlayer media() {
        // Unwraps the app's player wrapper to the MediaPlayer that Robolectric shadows, so its
        // state and data source can be checked.
        return ((VideoMediaPlayer) VideoPlayerHelper.mediaPlayer).mediaPlayer;
    }

    static void tap(View v, long at) {
        // at shifts both events from now, and each tap lasts 20 ms; taps 100 ms apart count as a
        // double tap, and taps 1000 ms apart as separate taps.
        long t = SystemClock.uptimeMillis() + at;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    @Test
    public void playsPausesSeeksAndLikes() {
        String url = "http://www.campus-video.example/v/play.mp4";
        Store.Post p = videoPost("13811110010", "视频甲", url);
        VideoActivity page = openFromFollowedFeed("13811110011", p, "视频甲的短视频");
        JZVideoPlayer player = VideoPlayerManager.getCurrentPlayer();
        assertEquals(DataSource.toDataSource(url), shadowOf(media()).getDataSource());
        assertEquals(3, player.currentState);
        assertTrue(media().isPlaying());
        assertTrue(media().isLooping());
        assertEquals(View.GONE, page.findViewById(R.id.thumb).getVisibility());
        // The toast warns that there is no Wi-Fi connection and that playback will use mobile
        // data.
        assertTrue(ShadowToast.showedToast("当前无WiFi连接，将使用流量播放"));
        assertEquals("视频甲的短视频", ((TextView) page.findViewById(R.id.describ)).getText().toString());
        assertEquals("视频甲", ((TextView) page.findViewById(R.id.nikename)).getText().toString());

        View surface = page.findViewById(R.id.surface_container);
        tap(surface, 0);   // a single tap pauses
        // The idle lets the pause take effect before the state and the MediaPlayer are checked.
        AppRunner.idle(500);
        assertEquals(5, player.currentState);
        assertFalse(media().isPlaying());
        player.startButton.performClick();   // the start button resumes
        assertEquals(3, player.currentState);
        assertTrue(media().isPlaying());

        SeekBar bar = page.findViewById(R.id.bottom_seek_progress);
        player.onStartTrackingTouch(bar);
        // Progress 50 must land at or past 30000 ms, half of the 60 s media.
        bar.setProgress(50);
        player.onStopTrackingTouch(bar);
        AppRunner.idle(200);
        assertTrue(media().getCurrentPosition() >= 30000);

        page.findViewById(R.id.like).performClick();
        AppRunner.idle(1000);
        assertEquals("1", ((TextView) page.findViewById(R.id.like_counts)).getText().toString());
        // likes reads the count on the Store, so the like was recorded there and not only shown on
        // screen.
        assertEquals(1, likes(p.id));
        page.findViewById(R.id.like).performClick();
        AppRunner.idle(1000);
        assertEquals(0, likes(p.id));

        // The 1000 ms offset keeps this tap clear of the earlier single taps, and 1100 ms puts the
        // second tap 100 ms after it.
        tap(surface, 1000);   // a double tap likes, with a splash
        tap(surface, 1100);
        assertEquals(View.VISIBLE, page.findViewById(R.id.like_splash).getVisibility());
        AppRunner.idle(1000);
        assertEquals(View.INVISIBLE, page.findViewById(R.id.like_splash).getVisibility());
        // A second double tap on a post already liked leaves the count at 1, both on screen and on
        // the Store.
        tap(surface, 2000);   // and never unlikes
        tap(surface, 2100);
        AppRunner.idle(1000);
        assertEquals("1", ((TextView) page.findViewById(R.id.like_counts)).getText().toString());
        assertEquals(1, likes(p.id));
    }

    @Test
    public void commentsShareAndFollow() {
        Store.Post p = videoPost("13811110020", "视频乙", "http://www.campus-video.example/v/share.mp4");
        synchronized (Store.I) {
            // The author comments on their own post, so the page should open with a comment count
            // of 1.
            Store.I.addComment(Store.I.user(p.author), p, null, "拍得真好", null);
        }
        AppRunner.signIn("13811110021");
        VideoActivity page = openByIntent(p.id);
        assertEquals("1", ((TextView) page.findViewById(R.id.comment_counts)).getText().toString());

        page.findViewById(R.id.share).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        View follow = page.findViewById(R.id.follow_at_video);
        assertEquals(View.VISIBLE, follow.getVisibility());
        follow.performClick();
        // Waits up to 5 s for the follow button to hide, which happens once the follow is
        // accepted.
        AppRunner.runUntil(() -> follow.getVisibility() == View.GONE, 5000);
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        // my_followee, read as served to this viewer, confirms that the follow was stored.
        assertTrue(served(p.id, "13811110021").getAsJsonObject("author").get("my_followee").getAsBoolean());

        page.findViewById(R.id.describ).performClick();   // the text opens the post
        // getNextStartedActivity consumes this intent, so it cannot be mistaken for the comments
        // page started next.
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.obbera.oneschool.module.News.activity.NewsDetailActivity", detail.getComponent().getClassName());
        assertEquals(p.id, detail.getLongExtra("pid", 0));

        page.findViewById(R.id.comment).performClick();
        VideoCommentsActivity comments = AppRunner.runUntilShown(VideoCommentsActivity.class, 5000);
        ArrayList<View> found = new ArrayList<>();
        AppRunner.runUntil(() -> {
            comments.getWindow().getDecorView().findViewsWithText(found, "拍得真好", View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        }, 5000);
        assertFalse(found.isEmpty());
    }

    @Test
    public void visitorIsSentToLoginAndErrorsAreShown() {
        Store.Post p = videoPost("13811110030", "视频丙", "http://www.campus-video.example/v/err.mp4");
        AppRunner.launch(null);
        AppRunner.runUntilShown(XiaoyouMainActivity.class, 10000);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, the page must toast network_broken and leave the player in state
        // -1; the saved network is restored afterwards.
        shadowOf(cm).setActiveNetworkInfo(null);
        VideoActivity offline = (VideoActivity) AppRunner.open(new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).putExtra("topicid", p.id));
        AppRunner.idle(1000);
        assertEquals(offline.getString(R.string.network_broken), ShadowToast.getTextOfLatestToast());
        assertEquals(-1, ((JZVideoPlayer) offline.findViewById(R.id.jz_video)).currentState);
        shadowOf(cm).setActiveNetworkInfo(network);

        VideoActivity page = openByIntent(p.id);
        page.findViewById(R.id.like).performClick();
        // Liking without a sign-in starts the login screen and leaves the count at 0, both on
        // screen and on the Store.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.obbera.oneschool.module.User.login.RegisterAndLoginActivity", next.getComponent().getClassName());
        assertEquals("0", ((TextView) page.findViewById(R.id.like_counts)).getText().toString());
        page.findViewById(R.id.follow_at_video).performClick();
        // A follow by a visitor also starts an activity; only the fact that one was started is
        // checked.
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(0, likes(p.id));

        // Signs in as the post's author, so the follow is refused with a toast and the follow
        // button stays.
        AppRunner.signIn("13811110030");   // the author, on their own video
        VideoActivity own = openByIntent(p.id);
        own.findViewById(R.id.follow_at_video).performClick();
        AppRunner.runUntil(() -> "不能关注自己".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("不能关注自己", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, own.findViewById(R.id.follow_at_video).getVisibility());
    }

    @Test
    public void leavingBeforeTheVideoArrivesLoadsNothing() {
        Store.Post p = videoPost("13811110040", "视频丁", "http://www.campus-video.example/v/left.mp4");
        AppRunner.launch(null);
        AppRunner.runUntilShown(XiaoyouMainActivity.class, 10000);
        // Finishing inside the lock closes the page before its request can be answered; once the
        // lock is released, 1.5 s of idling gives any late response time to land.
        synchronized (Store.I) {   // the stand-in holds the video until the page is closed
            VideoActivity page = (VideoActivity) AppRunner.open(new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).putExtra("topicid", p.id));
            page.finish();
            AppRunner.runUntil(() -> AppRunner.top() != page, 3000);
        }
        AppRunner.idle(1500);
        // An empty NewsCache shows that the late response was not stored for the closed page.
        assertTrue(NewsCache.getInstance().getNews().isEmpty());
    }
}
