/*
 * Binds one news card to a shared playback engine and draws its controls, overlay and touch
 * gestures inside a FrameLayout. setUp fills the like, comment, share, follow and author views
 * from an XYNews and builds a one-entry URL map. setUpDataSource stores that map and resets the
 * state to 0. startVideo releases other players, attaches the shared texture view, requests audio
 * focus, hands the URL to VideoPlayerHelper and registers this view with VideoPlayerManager.
 * Engine callbacks (onPrepared, onError, onAutoCompletion) then move currentState through the
 * codes listed on that field, while a 300 ms timer polls position and duration to refresh the seek
 * bar. Static fields such as the timer, audio manager, listener and orientation flags are shared
 * by all instances.
 */
package com.obbera.oneschool.module.Active.videoplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obbera.oneschool.R;
import com.obbera.oneschool.application.XiaoYouApp;
import com.obbera.oneschool.base.activity.ActivityLauncher;
import com.obbera.oneschool.base.bean.XYNews;
import com.obbera.oneschool.base.data.ErrorData;
import com.obbera.oneschool.base.define.ErrorCodeTable;
import com.obbera.oneschool.base.image.ImageCacheManager;
import com.obbera.oneschool.base.infoCard.InfoCardManager;
import com.obbera.oneschool.base.interfaces.BaseResponseJsonCallBack;
import com.obbera.oneschool.base.manager.BaseManager;
import com.obbera.oneschool.base.utils.CheckNetUtils;
import com.obbera.oneschool.base.utils.TopicAndNewsPrivacyUtil;
import com.obbera.oneschool.base.utils.UIHelper;
import com.obbera.oneschool.base.view.RoundedImageView;
import com.obbera.oneschool.base.view.SelectedOrUnSelectedImageview;
import com.obbera.oneschool.module.Active.activity.VideoCommentsActivity;
import com.obbera.oneschool.module.Active.cache.ActiveNewsCache;
import com.obbera.oneschool.module.Active.cache.NewsCache;
import com.obbera.oneschool.module.News.manager.NewsManager;
import com.obbera.oneschool.module.News.pop.NewsSharePopupHelper;
import com.obbera.oneschool.module.User.manager.UserManager;

import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Encapsulates fullscreen and tiny player logic
 */
public abstract class JZVideoPlayer extends FrameLayout implements View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Checked by restoreSystemUi; when true, the support action bar of an AppCompatActivity is
     * shown again.
     */
    public static boolean ACTION_BAR_EXIST = true;
    /**
     * Checked by restoreSystemUi; when true, FLAG_FULLSCREEN is cleared from the window.
     */
    public static boolean TOOL_BAR_EXIST = true;
    public static int FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
    /**
     * Orientation restored by releaseResources and exitFullscreenOrTiny; init overwrites it with
     * the activity's requested orientation when the new view is already the current data source.
     */
    public static int NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    public static boolean SAVE_PROGRESS = true;
    public static boolean LOOP_CODEC = false;
    public static int FULL_SCREEN_NORMAL_DELAY = 0;
    /**
     * Time of the last back press handled by handleBackPress; presses within 300 ms of it are
     * ignored.
     */
    public static long lastAutoFullscreenTime = 0;
    public static long lastTapFullscreenTime = 0;
    /**
     * Static, so each init replaces it with the service of the newest view's context; the volume
     * gesture reads and writes the music stream through it.
     */
    public static AudioManager mAudioManager;
    /**
     * One listener for all players; notifyUserAction forwards events only from the view that is
     * the current data source.
     */
    protected static PlayerEventListener userActionListener;
    /**
     * Static, so at most one polling timer runs across all instances; startProgressTimer always
     * cancels the old one before creating a new one.
     */
    protected static Timer progressTimer;
    /**
     * On permanent focus loss every player is released. On transient loss a playing current player
     * (state 3) gets a simulated start-button click, which onClick turns into a pause (state 5).
     * Regaining focus does nothing, so playback is not resumed here.
     */
    public static AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                    releaseAllVideos();
                    Log.d("JiaoZiVideoPlayer", "AUDIOFOCUS_LOSS [" + this.hashCode() + "]");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    try {
                        JZVideoPlayer jzvd = VideoPlayerManager.getCurrentPlayer();
                        if (jzvd.currentState == 3) {
                            jzvd.startButton.performClick();
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    Log.d("JiaoZiVideoPlayer", "AUDIOFOCUS_LOSS_TRANSIENT [" + this.hashCode() + "]");
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    break;
            }
        }
    };
    public RoundedImageView userIconView;
    protected int screenWidth;
    protected int screenHeight;
    protected ProgressTimerTask progressTask;
    /**
     * True from ACTION_DOWN to ACTION_UP on the surface; while set, setProgressAndText leaves the
     * seek bar untouched so polling does not overwrite the bar during a touch.
     */
    protected boolean touchActive;
    /**
     * Coordinates of ACTION_DOWN; every ACTION_MOVE measures its deltas from them, not from the
     * previous move.
     */
    protected float touchStartX;
    protected float touchStartY;
    /**
     * At most one of these three flags is set per touch, because ACTION_MOVE only picks a gesture
     * while all three are still false; ACTION_DOWN clears them.
     */
    protected boolean volumeChanging;
    protected boolean seekingByTouch;
    protected boolean brightnessChanging;
    /**
     * Playback position in ms when a horizontal drag began; the seek target is offset from it.
     */
    protected long seekStartPosition;
    protected int startVolume;
    /**
     * Kept on a 0–255 scale: read from the system setting, or from the window's 0–1 brightness
     * multiplied by 255.
     */
    protected float startBrightness;
    /**
     * Last seek target computed during the drag; it is only applied to the engine on ACTION_UP.
     */
    protected long seekTargetPosition;
    /**
     * These overlay views are only looked up when setUp is called with layout 1; with any other
     * layout they stay null.
     */
    protected SelectedOrUnSelectedImageview likeButton, likeSplashView;
    protected ImageView commentButton, shareButton;
    protected TextView likeCountView, commentCountView, descriptionView, nicknameView;
    /**
     * The constructor's context; activities are started from it, and the share popup is only shown
     * when it is an Activity.
     */
    private Context context;
    private XYNews news;
    /**
     * These three callbacks are handed to NewsSharePopupHelper when the share button is clicked.
     */
    private NewsManager.StickCallback stickCallback;
    private NewsManager.StickCallback announceCallback;
    private NewsManager.NewsResultCallback favouriteCallback;
    /**
     * Set by startVideo: false for "forhome", true for any other mode; also passed as the looping
     * flag to the helper.
     */
    private boolean fullscreenAllowed;
    /**
     * Layout parameters for the shared texture view, chosen by setUpLayout from the play mode and
     * the cover shape.
     */
    private LayoutParams videoLayoutParams;
    private TextView followTextView;
    public ImageView startButton;
    public SeekBar progressBar;
    public ImageView fullscreenButton;
    public TextView currentTimeView;
    public TextView totalTimeView;
    public ViewGroup surfaceContainer;
    public ViewGroup bottomLayout;
    /**
     * Array of URL maps read through JZUtils.getUrlAt with currentUrlIndex; setUp builds a single
     * LinkedHashMap keyed "URL_KEY_DEFAULT" at index 0.
     */
    public Object[] dataSource;
    // 0 normal, 1 preparing, 2 switching source, 3 playing, 5 paused, 6 completed, 7 error
    public int currentState = -1;
    /**
     * Stays -1 until setUpDataSource. Values 2 and 3 make onMeasure use the default measurement
     * and make a back press reset the player; only 2 enables drag gestures.
     */
    public int screenState = -1;
    /**
     * Position in ms applied once by seekToInitialPosition when the engine is prepared, then
     * cleared to 0; onStateSeeking sets it.
     */
    public long seekOnStart = 0;
    /**
     * When both are non-zero and screenState is neither 2 nor 3, onMeasure derives the height from
     * the width to keep this ratio.
     */
    public int videoWidth = 0;
    public int videoHeight = 0;
    public int currentUrlIndex = 0;
    /**
     * Copied into VideoPlayerHelper's playIndex by startVideo; releaseAllVideos resets the
     * helper's copy to -1.
     */
    public int playIndex = -1;
    /**
     * Applied to the shared texture view in onVideoSizeChanged only when non-zero.
     */
    public int videoRotation = 0;
    /**
     * Set by setUpDataSource when another view is the current player, plays the same source and
     * has screenState 3.
     */
    boolean reloadOnResume = false;
    /**
     * A single tap on the like button toggles the like with the type "single".
     */
    private View.OnClickListener likeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleLike(news, "single");
        }
    };
    /**
     * Opens the comment screen with the post id passed under "pid"; with no card bound it shows a
     * toast instead.
     */
    private View.OnClickListener commentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (news == null) {
                UIHelper.ToastBadMessage(R.string.toast_empty_card);
                return;
            }
            Intent intent = new Intent(context, VideoCommentsActivity.class);
            intent.putExtra("pid", news.getId());
            context.startActivity(intent);
        }
    };
    /**
     * Share needs an Activity to host the popup, so nothing happens for other context types.
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (news == null) {
                UIHelper.ToastBadMessage(R.string.toast_empty_card);
                return;
            }
            if (context != null && context instanceof Activity) {
                NewsSharePopupHelper popupHelper = new NewsSharePopupHelper((Activity) context);
                popupHelper.setAnnounceCallback(announceCallback);
                popupHelper.setStickCallback(stickCallback);
                popupHelper.setFavouriteCallback(favouriteCallback);
                popupHelper.showPopup(news);
            }
        }
    };
    /**
     * Opens the author's info card; nothing happens when the card or its user is missing.
     */
    private View.OnClickListener userClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (news == null || news.getUser() == null) return;
            InfoCardManager.openUserCard(context, news.getUser().getId());
        }
    };

    /**
     * Opens the detail page of the bound post, only when the post has a user.
     */
    private View.OnClickListener contentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (news.getUser() == null) return;
            ActivityLauncher.startToNewsDetailActivity( context, news.getId(), false);
        }
    };
    /**
     * Visitors are sent to login first and the follow is skipped. On success the user is marked as
     * followed locally and the follow label is hidden; on failure the first error's tip is shown.
     */
    private View.OnClickListener followClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (TopicAndNewsPrivacyUtil.loginIfVistor(context)) return;
            UserManager.getInstance().followUser(String.valueOf(news.getUser().getId()), new BaseManager.OperationCallback() {
                @Override
                public void onResponse(boolean val) {
                    if (val) {
                        UIHelper.ToastGoodMessage("关注成功");
                        news.getUser().setFollowed(true);
                        followTextView.setVisibility(GONE);
                    }
                }

                @Override
                public void onErrorResponse(ErrorData errorData) {
                    UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(errorData.getErrors().get(0)));
                }
            });
        }
    };

    /**
     * Both constructors inflate through init, which calls the abstract getLayoutId from the
     * superclass constructor, before any subclass field initializers have run.
     */
    public JZVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public JZVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The returned layout must contain the ids start, fullscreen, bottom_seek_progress, current,
     * total, layout_bottom and surface_container, because init casts them and attaches listeners
     * without null checks.
     */
    public abstract int getLayoutId();

    public void init(Context context) {
        this.context = context;
        View.inflate(context, getLayoutId(), this);
        startButton = (ImageView) findViewById(R.id.start);
        fullscreenButton = (ImageView) findViewById(R.id.fullscreen);
        progressBar = (SeekBar) findViewById(R.id.bottom_seek_progress);
        currentTimeView = (TextView) findViewById(R.id.current);
        totalTimeView = (TextView) findViewById(R.id.total);
        bottomLayout = (ViewGroup) findViewById(R.id.layout_bottom);
        surfaceContainer = (ViewGroup) findViewById(R.id.surface_container);

        startButton.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);
        progressBar.setOnSeekBarChangeListener(this);
        bottomLayout.setOnClickListener(this);
        surfaceContainer.setOnClickListener(this);
        surfaceContainer.setOnTouchListener(this);

        // Screen size is read once here; gesture scaling and setUpLayout keep using these values
        // even after a rotation.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
        mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // Records the activity's requested orientation only when this new view is already the
        // current data source; a context that is not an AppCompatActivity throws on the cast and
        // is swallowed by the catch.
        try {
            if (isCurrentDataSource()) {
                NORMAL_ORIENTATION = ((AppCompatActivity) context).getRequestedOrientation();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否是真正的在播放
     */
    public boolean isCurrentDataSource() {
        return isCurrentPlayer() && JZUtils.isCurrentSource(dataSource, VideoPlayerHelper.getCurrentIndex());
    }

    /**
     * 这是正在播放的JZVD
     */
    public boolean isCurrentPlayer() {
        return VideoPlayerManager.getCurrentPlayer() != null && VideoPlayerManager.getCurrentPlayer() == this;
    }

    /**
     * Returns true when the back press was consumed. With a fullscreen player, a source that
     * matches the list player sends event 8 or 10 (depending on whether the fullscreen screenState
     * is 2) and the list player takes over its state; otherwise everything is reset. Without one,
     * a list player in screenState 2 or 3 is reset. onAutoCompletion also calls this, and the 300
     * ms window drops repeats.
     */
    public static boolean handleBackPress() {
        Log.i("JiaoZiVideoPlayer", "backPress");
        if (System.currentTimeMillis() - lastAutoFullscreenTime < 300) {
            return false;
        }
        if (VideoPlayerManager.getFullscreenPlayer() != null) {
            lastAutoFullscreenTime = System.currentTimeMillis();
            if (JZUtils.isCurrentSource(VideoPlayerManager.getListPlayer().dataSource, VideoPlayerHelper.getCurrentIndex())) {
                JZVideoPlayer jzVideoPlayer1 = VideoPlayerManager.getFullscreenPlayer();
                jzVideoPlayer1.notifyUserAction(jzVideoPlayer1.screenState == 2 ? 8 : 10);
                VideoPlayerManager.getListPlayer().resumeFromOtherPlayer();
            } else {
                resetCurrentPlayer();
            }
            return true;
        } else if (VideoPlayerManager.getListPlayer() != null && (VideoPlayerManager.getListPlayer().screenState == 2 || VideoPlayerManager.getListPlayer().screenState == 3)) {
            lastAutoFullscreenTime = System.currentTimeMillis();
            resetCurrentPlayer();
            return true;
        }
        return false;
    }

    /**
     * Order matters: fullscreen or tiny views are removed and orientation and system UI restored
     * first, then the engine stops, then all players are released. A list player must be
     * registered, since it is dereferenced directly.
     */
    public static void resetCurrentPlayer() {
        VideoPlayerManager.getListPlayer().exitFullscreenOrTiny();
        VideoPlayerHelper.getInstance().stop();
        VideoPlayerManager.releaseAll();
    }

    /**
     * Replaces the single static listener for every player; passing null silences all events.
     */
    public static void setJzUserAction(PlayerEventListener listener) {
        userActionListener = listener;
    }

    /**
     * Unlike normal, error and completed, the paused state restarts the polling timer, so the bar
     * and time keep reflecting the engine's position while paused.
     */
    public void onStatePause() {
        Log.i("JiaoZiVideoPlayer", "onStatePause  [" + this.hashCode() + "] ");
        currentState = 5;
        startProgressTimer();
    }

    /**
     * Layout 1 binds the full social overlay; any other value only sets up the data source. A null
     * card leaves the previously bound news in place.
     */
    public void setUp(int layout, XYNews card, int screen) {
        if (card != null) this.news = card;
        if (layout == 1) {
            // The card is appended to the active cache on every call with layout 1; no duplicate
            // check is done here.
            ActiveNewsCache.getCachedNews().add(card);
            followTextView = (TextView) findViewById(R.id.follow_at_video);
            followTextView.setOnClickListener(followClickListener);
            // The follow label is visible only while the current user does not follow the author.
            followTextView.setVisibility(card.getUser().isFollowed() ? GONE : VISIBLE);
            likeButton = (SelectedOrUnSelectedImageview) findViewById(R.id.like);
            likeSplashView = (SelectedOrUnSelectedImageview) findViewById(R.id.like_splash);
            // The splash uses the double-like image with no selection tint; its selected state
            // starts equal to the card's like flag.
            likeSplashView.setNormalPictureResId(R.drawable.video_like_num_nor);
            likeSplashView.setSelectedPictureResId(R.drawable.video_doublelike_num_sel);
            likeSplashView.setHasSelectColor(false);
            likeSplashView.setSelectedAndRefresh(card.isLike());
            userIconView = (RoundedImageView) findViewById(R.id.usericon);
            shareButton = (ImageView) findViewById(R.id.share);
            commentButton = (ImageView) findViewById(R.id.comment);
            likeCountView = (TextView) findViewById(R.id.like_counts);
            commentCountView = (TextView) findViewById(R.id.comment_counts);
            descriptionView = (TextView) findViewById(R.id.describ);
            nicknameView = (TextView) findViewById(R.id.nikename);
            nicknameView.setOnClickListener(userClickListener);
            descriptionView.setOnClickListener(contentClickListener);
            likeButton.setNormalPictureResId(R.drawable.video_like_num_nor);
            likeButton.setSelectedPictureResId(R.drawable.video_like_num_sel);
            likeButton.setHasSelectColor(false);
            likeButton.setSelectedAndRefresh(card.isLike());
            likeButton.setOnClickListener(likeClickListener);
            userIconView.setOnClickListener(userClickListener);
            commentButton.setOnClickListener(commentClickListener);
            shareButton.setOnClickListener(shareClickListener);
            likeCountView.setText(String.valueOf(card.getLikeCount()));
            commentCountView.setText(String.valueOf(card.getCommentsCount()));
            // Line breaks are removed by splitting on "\n" and concatenating the parts, so "a\nb"
            // is shown as "ab".
            String text = card.getText();
            if (text.contains("\n") || text.contains("\r\n")) {
                String[] split = text.split("\n");
                text = "";
                for (int i = 0; i < split.length; i++) text += split[i];
            }
            descriptionView.setText(text);
            nicknameView.setText(card.getUser().getNickName());
            // The avatar is only loaded for a non-empty URL; otherwise the image view keeps
            // whatever it showed before.
            if (card.getUser().getAvatarUrl() != null &&
                    !TextUtils.isEmpty(card.getUser().getAvatarUrl())) {
                ImageCacheManager.getInstance().getImage(card.getUser().getAvatarUrl(), userIconView, R.drawable.default_146px_light, R.drawable.default_146px_light, R.drawable.default_146px_light);
            }
        }
        // Without a video URL on the card, the first news in NewsCache supplies the URL; if that
        // cache is empty, the map stays empty and later URL lookups find nothing.
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        if (card.getVideoUrl() == null) {
            if (NewsCache.getInstance().getNews() != null && NewsCache.getInstance().getNews().size() > 0) {
                linkedHashMap.put("URL_KEY_DEFAULT", ((XYNews) NewsCache.getInstance().getNews().get(0)).getVideoUrl());
                Log.d("asdfafasdfa","afad2"+linkedHashMap);
            }
        } else {
            linkedHashMap.put("URL_KEY_DEFAULT", card.getVideoUrl());
            Log.d("asdfafasdfa","afad3"+linkedHashMap);
        }
        // The map is wrapped in a one-element array and selected with index 0.
        Object[] dataSourceObjects = new Object[]{linkedHashMap};
        Log.d("asdfafasdfa","afad4"+linkedHashMap+"ihk"+dataSourceObjects);
        Log.d("asdfafasdfa","afad5"+linkedHashMap+"ihk"+dataSourceObjects);
        setUpDataSource(dataSourceObjects, 0, screen);
    }

    /**
     * If the URL at the current index equals the one already bound, the call returns early and the
     * state is not reset, so re-binding the same video keeps playback. When this view is playing
     * the same source, the engine is stopped before the new data is stored; the state always ends
     * at 0.
     */
    public void setUpDataSource(Object[] dataSourceObjects, int defaultUrlMapIndex, int screen) {
        if (this.dataSource != null && JZUtils.getUrlAt(dataSourceObjects, currentUrlIndex) != null && JZUtils.getUrlAt(dataSourceObjects, currentUrlIndex).equals(JZUtils.getUrlAt(this.dataSource, currentUrlIndex))) {
            return;
        }
        if (isCurrentPlayer() && JZUtils.isCurrentSource(dataSourceObjects, VideoPlayerHelper.getCurrentIndex())) {
            try {
                VideoPlayerHelper.getCurrentPosition();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            VideoPlayerHelper.getInstance().stop();
        } else if (!isCurrentPlayer() && JZUtils.isCurrentSource(dataSourceObjects, VideoPlayerHelper.getCurrentIndex())) {
            JZVideoPlayer currentPlayer = VideoPlayerManager.getCurrentPlayer();
            if (currentPlayer != null && currentPlayer.screenState == 3) {
                reloadOnResume = true;
            }
        }
        this.dataSource = dataSourceObjects;
        this.currentUrlIndex = defaultUrlMapIndex;
        this.screenState = screen;

        onStateNormal();
    }

    /**
     * Moves to state 0 and stops polling; the progress bar and time text are left as they are.
     */
    public void onStateNormal() {
        Log.i("JiaoZiVideoPlayer", "onStateNormal  [" + this.hashCode() + "] ");
        currentState = 0;
        cancelProgressTimer();
    }

    /**
     * Cancels the static timer and only this instance's task. A cancelled Timer cannot schedule
     * again, which is why startProgressTimer builds a new one each time.
     */
    public void cancelProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        if (progressTask != null) {
            progressTask.cancel();
        }
    }

    /**
     * 调用播放，按顺序
     */
    public void startVideo(String forHomeorDetail) {
        VideoPlayerManager.releaseAll();
        initTextureView();
        setUpLayout(forHomeorDetail);
        if (forHomeorDetail.equals("forhome")) {
            fullscreenAllowed = false;
        } else {
            Log.d("llllllll", "position" + NewsCache.getInstance().getIndex());
            JZVideoPlayerStandard.setOnDoubleClickListener(new JZVideoPlayerStandard.OnDoubleClickListener() {
                @Override
                public void onDoubleClick() {
                    if (TopicAndNewsPrivacyUtil.loginIfVistor(context)) return;
                    if (news == null) {
                        UIHelper.ToastBadMessage(R.string.toast_empty_card);
                        return;
                    }
                    // A double tap only likes a post that is not yet liked; when already liked, it
                    // just replays the splash, so a double tap never unlikes. The splash hides
                    // again after 500 ms.
                    if (!news.isLike()) {
                        likeSplashView.setVisibility(View.VISIBLE);
                        likeSplashView.setSelectedWithAnima(true);
                        toggleLike(news, "double");
                        likeSplashView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                likeSplashView.setVisibility(INVISIBLE);
                            }
                        }, 500);
                    } else {
                        likeSplashView.setVisibility(VISIBLE);
                        likeSplashView.setSelectedWithAnima(true);
                        likeSplashView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                likeSplashView.setVisibility(INVISIBLE);
                            }
                        }, 500);
                    }
                }
            });
            fullscreenAllowed = true;
        }

        VideoPlayerHelper.getInstance().setLooping(fullscreenAllowed);

        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // Transient focus is requested for music; the static listener pauses or releases playback
        // when focus is taken away.
        audioManager.requestAudioFocus(onAudioFocusChangeListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        // Keeps the screen on during playback; releaseResources clears the flag.
        JZUtils.getActivity(getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The helper gets both the whole URL array and the URL chosen by currentUrlIndex through
        // its two setDataSource overloads.
        VideoPlayerHelper.setDataSource(dataSource);
        VideoPlayerHelper.setDataSource(JZUtils.getUrlAt(dataSource, currentUrlIndex));
        VideoPlayerHelper.getInstance().playIndex = playIndex;
        // State 1 resets the bar and times to zero; onPrepared later moves the state to 3.
        onStatePreparing();

        VideoPlayerManager.setListPlayer(this);
    }

    /**
     * Events are only reported by the view that is the current data source and has a data source;
     * each carries the current URL and screenState.
     */
    public void notifyUserAction(int type) {
        if (userActionListener != null && isCurrentDataSource()) {
            if (dataSource == null) return;
            userActionListener.onPlayerEvent(type, JZUtils.getUrlAt(dataSource, currentUrlIndex), screenState);
        }
    }

    /**
     * 初始化textureview
     */
    public void initTextureView() {
        removeTextureView();
        if (VideoPlayerHelper.textureView == null)
            VideoPlayerHelper.textureView = new JZResizeTextureView(getContext());
        VideoPlayerHelper.textureView.setSurfaceTextureListener(VideoPlayerHelper.getInstance());
    }

    /**
     * "forhome" gets a centered square of 720 px when the screen width is at most 720, else 1200
     * px. Other modes fill the container when the cover is at least as wide as high; portrait
     * covers get a square of 2250 px on devices flagged with hasHeteromorphicScreen, the screen
     * height when it is below 2000 (1920 gives 1920×1920), or 2150 px otherwise.
     */
    public void setUpLayout(String homeOrDetail) {
        if (homeOrDetail.equals("forhome")) {
            if (screenWidth<=720){
                videoLayoutParams = new LayoutParams(720, 720, Gravity.CENTER);
            }else {
                videoLayoutParams = new LayoutParams(1200, 1200, Gravity.CENTER);
            }

        } else {
            if (news.getAnnotation().getVideoCoverWidth() >= news.getAnnotation().getVideoCoverHeight())
                videoLayoutParams = new LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                        Gravity.CENTER);
            else if (XiaoYouApp.getInstance().hasHeteromorphicScreen)
                videoLayoutParams = new LayoutParams(2250, 2250, Gravity.CENTER);
            else if (screenHeight < 2000)
                videoLayoutParams = new LayoutParams(screenHeight, screenHeight, Gravity.CENTER);
            else videoLayoutParams = new LayoutParams(2150, 2150, Gravity.CENTER);
        }
        VideoPlayerHelper.textureView.setLayoutParams(videoLayoutParams);
        surfaceContainer.addView(VideoPlayerHelper.textureView);
    }

    public void onStatePreparing() {
        Log.i("JiaoZiVideoPlayer", "onStatePreparing  [" + this.hashCode() + "] ");
        currentState = 1;
        resetProgressAndTime();
    }

    /**
     * Clears the helper's surface reference and detaches the shared view, without releasing the
     * surface.
     */
    public static void removeTextureView() {
        VideoPlayerHelper.surface = null;
        if (VideoPlayerHelper.textureView != null && VideoPlayerHelper.textureView.getParent() != null) {
            ((ViewGroup) VideoPlayerHelper.textureView.getParent()).removeView(VideoPlayerHelper.textureView);
        }
    }

    public void resetProgressAndTime() {
        progressBar.setProgress(0);
        progressBar.setSecondaryProgress(0);
        currentTimeView.setText(JZUtils.formatTime(0));
        totalTimeView.setText(JZUtils.formatTime(0));
    }

    /**
     * Updates the card and the UI right away and sends the request with no callback. A liked card
     * with 10 likes becomes unliked with 9; an unliked one with 10 becomes liked with 11.
     * likeButton and likeCountView must have been bound by setUp with layout 1.
     */
    private void toggleLike(XYNews card, String type) {
        if (TopicAndNewsPrivacyUtil.loginIfVistor(context)) return;
        if (card == null) {
            UIHelper.ToastBadMessage(R.string.toast_empty_card);
            return;
        }
        if (card.isLike()) {
            NewsManager.getInstance().unlikePost(card.getId(), (BaseResponseJsonCallBack) null);
            int likeCount = card.getLikeCount() - 1;
            card.setLike(false);
            card.setLikeCount(likeCount);
            likeButton.setSelectedWithAnima(false);
        } else {
            NewsManager.getInstance().likePost(card.getId(), (BaseResponseJsonCallBack) null);
            int likeCount = card.getLikeCount() + 1;
            card.setLike(true);
            card.setLikeCount(likeCount);
            likeButton.setSelectedWithAnima(true);
        }
        likeCountView.setText(String.valueOf(card.getLikeCount()));
    }

    /**
     * Requests the same transient focus as startVideo, or abandons it; both use the shared static
     * listener.
     */
    public void setAudioFocus(boolean focus) {
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        if (focus)
            audioManager.requestAudioFocus(onAudioFocusChangeListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        else
            audioManager.abandonAudioFocus(onAudioFocusChangeListener);
    }

    /**
     * touch 快进和滑动的touch各种touch事件
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        int id = v.getId();
        if (id == R.id.surface_container) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Log.i("JiaoZiVideoPlayer", "onTouch surfaceContainer actionDown [" + this.hashCode() + "] ");
                    touchActive = true;
                    touchStartX = x;
                    touchStartY = y;
                    volumeChanging = false;
                    seekingByTouch = false;
                    brightnessChanging = false;

                    break;
                case MotionEvent.ACTION_MOVE:
                    Log.i("JiaoZiVideoPlayer", "onTouch surfaceContainer actionMove [" + this.hashCode() + "] ");
                    float deltaX = x - touchStartX;
                    float deltaY = y - touchStartY;
                    float absDeltaX = Math.abs(deltaX);
                    float absDeltaY = Math.abs(deltaY);
                    // A gesture is chosen only in screenState 2, once per touch, after either axis
                    // moves more than 80 px.
                    if (screenState == 2) {
                        if (!seekingByTouch && !volumeChanging && !brightnessChanging && (absDeltaX > 80 || absDeltaY > 80)) {
                            cancelProgressTimer();
                            // Horizontal wins whenever X moved at least 80 px, even if Y moved
                            // more: dx 90 and dy 200 seek. No seek starts in the error state 7.
                            if (absDeltaX >= 80) {
                                if (currentState != 7) {
                                    seekingByTouch = true;
                                    seekStartPosition = getCurrentPositionWhenPlaying();
                                }
                            } else {
                                // A vertical drag starting on the left half changes brightness; on
                                // the right half it changes volume.
                                if (touchStartX < screenWidth * 0.5f) {
                                    brightnessChanging = true;
                                    android.view.WindowManager.LayoutParams lp = JZUtils.getWindow(getContext()).getAttributes();
                                    // A negative window brightness means the window follows the
                                    // system, so the 0–255 system setting is read instead.
                                    if (lp.screenBrightness < 0) {
                                        try {
                                            startBrightness = Settings.System.getInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                                            Log.i("JiaoZiVideoPlayer", "current system brightness: " + startBrightness);
                                        } catch (Settings.SettingNotFoundException e) {
                                            e.printStackTrace();
                                        }
                                    } else { startBrightness = lp.screenBrightness * 255f;
                                        Log.i("JiaoZiVideoPlayer", "current activity brightness: " + startBrightness);
                                    }

                                } else {
                                    volumeChanging = true;
                                    startVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                                }
                            }
                        }
                    }
                    if (seekingByTouch) {
                        long duration = getDuration();
                        // A drag across the full screen width spans the whole duration: start
                        // 10000 ms, duration 60000 ms, width 1080 and dx 270 give 25000 ms. The
                        // target is capped at the duration.
                        long toPosition = (int) (seekStartPosition + duration * deltaX / screenWidth);
                        if(toPosition > duration) {
                            toPosition = duration;
                        }
                        seekTargetPosition = toPosition;
                        String seekTime = JZUtils.formatTime(toPosition);
                        String totalTime = JZUtils.formatTime(duration);
                        onProgressGesture(deltaX, seekTime, toPosition, totalTime, duration);
                    }
                    if (volumeChanging) {
                        // Negated so an upward drag raises the volume; a third of the screen
                        // height covers the full range. With max 15, height 1920 and an upward
                        // drag of 640, the volume rises by 15 steps.
                        deltaY = -deltaY;
                        int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        int deltaVolume = (int) (max * deltaY * 3 / screenHeight);
                        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, startVolume + deltaVolume, 0);
                        int toVolume = (int) (startVolume * 100 / max + (deltaY * 3 * 100 / screenHeight));
                        onVolumeGesture(-deltaY, toVolume);
                    }

                    if (brightnessChanging) {
                        deltaY = -deltaY;
                        // Same threefold scale on 0–255, clamped to 1 at the top and 0.01 at the
                        // bottom. Start 128, height 1920 and an upward drag of 320 give +127, so
                        // 255/255 sets the window to 1.
                        int deltaBrightness = (int) (deltaY * 255 * 3 / screenHeight);
                        android.view.WindowManager.LayoutParams lp = JZUtils.getWindow(getContext()).getAttributes();
                        if ((startBrightness + deltaBrightness) / 255f >= 1) {
                            lp.screenBrightness = 1;
                        } else if ((startBrightness + deltaBrightness) / 255f <= 0) {
                            lp.screenBrightness = 0.01f;
                        } else {
                            lp.screenBrightness = (startBrightness + deltaBrightness) / 255.0f;
                        }

                        JZUtils.getWindow(getContext()).setAttributes(lp);
                        int toBrightness = (int) (startBrightness * 100 / 255f + (deltaY * 3 * 100 / screenHeight));
                        onBrightnessGesture(toBrightness);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    Log.i("JiaoZiVideoPlayer", "onTouch surfaceContainer actionUp [" + this.hashCode() + "] ");
                    touchActive = false;

                    // The end hooks run on every release, whichever gesture (if any) was active.
                    onSeekGestureEnd();
                    onVolumeGestureEnd();
                    onBrightnessGestureEnd();

                    // The seek is only sent to the engine on release; the bar is set as a percent,
                    // with a zero duration treated as 1 to avoid dividing by zero.
                    if (seekingByTouch) {
                        notifyUserAction(12);
                        VideoPlayerHelper.seekTo(seekTargetPosition);
                        long duration = getDuration();
                        long toPosition = seekTargetPosition;
                        int progress = (int) (toPosition * 100L / (duration == 0 ? 1 : duration));
                        progressBar.setProgress(progress);
                    }
                    if (volumeChanging) {
                        notifyUserAction(11);
                    }
                    // Restarts polling on every release; the timer was cancelled once a gesture
                    // began.
                    startProgressTimer();

                    break;
            }
        }
        return false;
    }

    /**
     * This hook and the ones below are empty here, so subclasses can draw gesture feedback; the
     * volume hook gets the original downward-positive delta.
     */
    public void onProgressGesture(float deltaX, String seekTime, long seekToPosition, String totalTime, long totalTimeDuration) {

    }

    public void onBrightnessGesture(int percent) {

    }

    public void onVolumeGesture(float deltaY, int percent) {

    }

    public void onSeekGestureEnd() {
    }

    public void onVolumeGestureEnd() {
    }

    public void onBrightnessGestureEnd() {
    }

    /**
     * Queries the engine only in states 3 and 5; any other state, or an IllegalStateException from
     * the engine, yields 0.
     */
    public long getCurrentPositionWhenPlaying() {
        long position = 0;
        if (currentState == 3 ||
                currentState == 5) {
            try {
                position = VideoPlayerHelper.getCurrentPosition();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                return 0;
            }
        }
        return position;
    }

    /**
     * An IllegalStateException from the engine yields a duration of 0, which callers guard against
     * before dividing.
     */
    public long getDuration() {
        long duration = 0;
        try {
            duration = VideoPlayerHelper.getDuration();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return 0;
        }
        return duration;
    }

    /**
     * The task runs immediately and then every 300 ms on the timer's own thread.
     */
    public void startProgressTimer() {
        Log.i("JiaoZiVideoPlayer", "startProgressTimer:  [" + this.hashCode() + "] ");
        cancelProgressTimer();
        progressTimer = new Timer();
        progressTask = new ProgressTimerTask();
        progressTimer.schedule(progressTask, 0, 300);
    }

    /**
     * Any pending start position is applied before the state becomes 3.
     */
    public void onPrepared() {
        Log.i("JiaoZiVideoPlayer", "onPrepared  [" + this.hashCode() + "] ");
        seekToInitialPosition();
        onStatePlaying();
    }

    public void seekToInitialPosition() {
        if (seekOnStart != 0) {
            VideoPlayerHelper.seekTo(seekOnStart);
            seekOnStart = 0;
        }
    }

    public void onStatePlaying() {
        Log.i("JiaoZiVideoPlayer", "onStatePlaying  [" + this.hashCode() + "] ");
        currentState = 3;
        startProgressTimer();
    }

    /**
     * Dispatches with URL index 0 and seek position 0.
     */
    public void setState(int state) {
        dispatchState(state, 0, 0);
    }

    /**
     * State values not listed, such as 4, fall through the switch and change nothing.
     */
    public void dispatchState(int state, int urlMapIndex, int seekToInAdvance) {
        switch (state) {
            case 0:
                onStateNormal();
                break;
            case 1:
                onStatePreparing();
                break;
            case 2:
                onStateSeeking(urlMapIndex, (long) seekToInAdvance);
                break;
            case 3:
                onStatePlaying();
                break;
            case 5:
                onStatePause();
                break;
            case 6:
                onStateAutoComplete();
                break;
            case 7:
                onStateError();
                break;
        }
    }

    /**
     * Switches to another URL index and restarts the engine on it; the stored seekOnStart is
     * applied once the engine reports it is prepared.
     */
    public void onStateSeeking(int urlMapIndex, long seekToInAdvance) {
        currentState = 2;
        currentUrlIndex = urlMapIndex;
        seekOnStart = seekToInAdvance;
        VideoPlayerHelper.setDataSource(dataSource);
        VideoPlayerHelper.setDataSource(JZUtils.getUrlAt(dataSource, currentUrlIndex));
        VideoPlayerHelper.getInstance().start();
    }

    /**
     * Stops polling, fills the bar to 100 and copies the total time text into the current time
     * view.
     */
    public void onStateAutoComplete() {
        Log.i("JiaoZiVideoPlayer", "onStateAutoComplete  [" + this.hashCode() + "] ");
        currentState = 6;
        cancelProgressTimer();
        progressBar.setProgress(100);
        currentTimeView.setText(totalTimeView.getText());
    }

    public void onInfo(int what, int extra) {
        Log.d("JiaoZiVideoPlayer", "onInfo what - " + what + " extra - " + extra);
    }

    /**
     * Errors whose what or extra code is ±38, or whose extra is -19, are only logged. Others move
     * this view to state 7 and stop the engine only if this view is the current data source.
     */
    public void onError(int what, int extra) {
        Log.e("JiaoZiVideoPlayer", "onError " + what + " - " + extra + " [" + this.hashCode() + "] ");
        if (what != 38 && extra != -38 && what != -38 && extra != 38 && extra != -19) {
            onStateError();
            if (isCurrentDataSource()) {
                VideoPlayerHelper.getInstance().stop();
            }
        }
    }

    public void onStateError() {
        Log.i("JiaoZiVideoPlayer", "onStateError  [" + this.hashCode() + "] ");
        currentState = 7;
        cancelProgressTimer();
    }

    /**
     * Only the start id is handled in this class. Start-button actions by state: 0 starts, 3
     * pauses, 5 resumes and 6 replays; states 1, 2 and 7 ignore the click.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.start) {
            // A missing data source or URL shows a deleted-video toast instead of playing.
            if (dataSource ==null ||JZUtils.getUrlAt(dataSource, currentUrlIndex)== null){
                Toast.makeText(context, "该视频已删除", Toast.LENGTH_SHORT).show();
                return;
            }
            if (currentState == 0) {
                // URLs starting with "file" or "/" are played without a network check; any other
                // URL needs a network.
                if (!JZUtils.getUrlAt(dataSource, currentUrlIndex).toString().startsWith("file") && !JZUtils.getUrlAt(dataSource, currentUrlIndex).toString().startsWith("/")
                        && !CheckNetUtils.getInstance().checkNetworkState()) {
                    UIHelper.ToastBadMessage("请检查网络~");
                    return;
                }
                // On a non-WiFi network playback still starts, after a warning toast.
                if (CheckNetUtils.getInstance().checkNetworkState() && !CheckNetUtils.getInstance().isWifiContected()) {
                    Toast.makeText(context, "当前无WiFi连接，将使用流量播放", Toast.LENGTH_SHORT).show();
                }
                startVideo("forlist");
                notifyUserAction(0);
            } else if (currentState == 3) {
                notifyUserAction(3);
                Log.d("JiaoZiVideoPlayer", "pauseVideo [" + this.hashCode() + "] ");
                VideoPlayerHelper.pause();
                onStatePause();
            } else if (currentState == 5) {
                notifyUserAction(4);
                VideoPlayerHelper.resume();
                onStatePlaying();
            } else if (currentState == 6) {
                notifyUserAction(0);
                startVideo("forlist");
            }
        }
    }

    /**
     * Outside screenState 2 and 3, once the video size is known, the height follows the width:
     * width 1080 with a 1920×1080 video gives 1080 × 1080 / 1920 = 607. Only the first child is
     * measured in that case.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (screenState == 2 || screenState == 3) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else if (videoWidth != 0 && videoHeight != 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = (int) ((float) width * videoHeight / videoWidth);
            setMeasuredDimension(width, height);
            final int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            getChildAt(0).measure(childWidthMeasureSpec, childHeightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Moves to state 6, lets handleBackPress leave screenState 2 or 3, then stops the engine.
     */
    public void onAutoCompletion() {
        Runtime.getRuntime().gc();
        Log.i("JiaoZiVideoPlayer", "onAutoCompletion  [" + this.hashCode() + "] ");
        notifyUserAction(6);
        onVolumeGestureEnd();
        onSeekGestureEnd();
        onBrightnessGestureEnd();

        onStateAutoComplete();

        if (screenState == 2 || screenState == 3) {
            handleBackPress();
        }

        VideoPlayerHelper.getInstance().stop();
    }

    public void onUiReset() {
        // Called by VideoMediaPlayer once a seek completes; the progress timer redraws the bar.
    }

    /**
     * Order: stop polling, reset to state 0, detach the texture view, clear the helper's video
     * size, abandon audio focus, clear keep-screen-on, remove fullscreen and tiny views, restore
     * orientation, release the engine and surface. The static texture view and surface are set to
     * null, so the next initTextureView creates a new view.
     */
    public void releaseResources() {
        if (currentState == 3 || currentState == 5) {
            getCurrentPositionWhenPlaying();
        }
        cancelProgressTimer();
        onStateNormal();
        surfaceContainer.removeView(VideoPlayerHelper.textureView);

        VideoPlayerHelper.getInstance().videoWidth = 0;
        VideoPlayerHelper.getInstance().videoHeight = 0;

        AudioManager mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
        JZUtils.getActivity(getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        resetFullscreenViews();
        JZUtils.setScreenOrientation(getContext(), NORMAL_ORIENTATION);

        if (VideoPlayerHelper.mediaPlayer != null) {
            VideoPlayerHelper.mediaPlayer.release();
        }
        if (VideoPlayerHelper.surface != null) {
            VideoPlayerHelper.surface.release();
        }
        VideoPlayerHelper.textureView = null;
        VideoPlayerHelper.surface = null;
    }

    /**
     * Fullscreen and tiny views are found by their fixed ids in the activity's content root;
     * removing them also restores the system UI.
     */
    public void resetFullscreenViews() {
        ViewGroup fullViews = (ViewGroup) JZUtils.getActivity(getContext()).findViewById(android.R.id.content);
        View full = fullViews.findViewById(R.id.jz_fullscreen_id);
        View tiny = fullViews.findViewById(R.id.jz_tiny_id);
        if (full != null) {
            fullViews.removeView(full);
        }

        if (tiny != null) {
            fullViews.removeView(tiny);
        }
        restoreSystemUi(getContext());

    }

    /**
     * The action bar is shown without animation; FLAG_FULLSCREEN is cleared when TOOL_BAR_EXIST.
     */
    @SuppressLint("RestrictedApi")
    public static void restoreSystemUi(Context context) {
        if (ACTION_BAR_EXIST && JZUtils.getAppCompActivity(context) != null) {
            ActionBar ab = JZUtils.getAppCompActivity(context).getSupportActionBar();
            if (ab != null) {
                ab.setShowHideAnimationEnabled(false); // prevent appearing from top
                ab.show();
            }
        }
        if (TOOL_BAR_EXIST) {
            JZUtils.getWindow(context).clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

    }

    /**
     * Players are released before the texture view is detached; the helper's play index is reset
     * to -1 and its engine stopped.
     */
    public static void releaseAllVideos() {
        Log.d("JiaoZiVideoPlayer", "releaseAllVideos");
        VideoPlayerManager.releaseAll();
        removeTextureView();
        VideoPlayerHelper.getInstance().playIndex = -1;
        VideoPlayerHelper.getInstance().stop();
    }

    /**
     * Besides removing the fullscreen and tiny views, the shared texture view is detached from
     * them so another container can add it again; the manager's fullscreen player is cleared.
     */
    public void exitFullscreenOrTiny() {
        JZUtils.setScreenOrientation(getContext(), NORMAL_ORIENTATION);
        restoreSystemUi(this.getContext());
        ViewGroup vp = (ViewGroup) (JZUtils.getActivity(getContext())).findViewById(android.R.id.content);
        JZVideoPlayer fullJzvd = (JZVideoPlayer) vp.findViewById(R.id.jz_fullscreen_id);
        JZVideoPlayer tinyJzvd = (JZVideoPlayer) vp.findViewById(R.id.jz_tiny_id);
        if (fullJzvd != null) {
            vp.removeView(fullJzvd);
            if (fullJzvd.surfaceContainer != null) {
                fullJzvd.surfaceContainer.removeView(VideoPlayerHelper.textureView);
            }
        }
        if (tinyJzvd != null) {
            vp.removeView(tinyJzvd);
            if (tinyJzvd.surfaceContainer != null) {
                tinyJzvd.surfaceContainer.removeView(VideoPlayerHelper.textureView);
            }
        }
        VideoPlayerManager.setFullscreenPlayer(null);
    }

    /**
     * Rotation is set only for a non-zero value; the view then resizes to the helper's reported
     * video size.
     */
    public void onVideoSizeChanged() {
        Log.i("JiaoZiVideoPlayer", "onVideoSizeChanged  [" + this.hashCode() + "] ");
        if (VideoPlayerHelper.textureView != null) {
            if (videoRotation != 0) {
                VideoPlayerHelper.textureView.setRotation(videoRotation);
            }
            VideoPlayerHelper.textureView.setVideoSize(VideoPlayerHelper.getInstance().videoWidth, VideoPlayerHelper.getInstance().videoHeight);
        }
    }

    /**
     * A progress of 0 leaves the bar unchanged and a position of 0 leaves the current time
     * unchanged; the total time is always written.
     */
    public void setProgressAndText(int progress, long position, long duration) {
        if (!touchActive) {
            if (progress != 0) progressBar.setProgress(progress);
        }
        if (position != 0) currentTimeView.setText(JZUtils.formatTime(position));
        totalTimeView.setText(JZUtils.formatTime(duration));
    }

    /**
     * A buffer value of 0 leaves the secondary progress unchanged.
     */
    public void setBufferProgress(int bufferProgress) {
        if (bufferProgress != 0) progressBar.setSecondaryProgress(bufferProgress);
    }

    /**
     * Only user drags update the preview time; progress is a percent, so 50 of a 120000 ms video
     * shows 60000 ms.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            long duration = getDuration();
            currentTimeView.setText(JZUtils.formatTime(progress * duration / 100L));
        }
    }

    /**
     * Polling stops during the drag, and every ancestor is told not to intercept touches so a
     * scrolling parent cannot take over the drag.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Log.i("JiaoZiVideoPlayer", "bottomProgress onStartTrackingTouch [" + this.hashCode() + "] ");
        cancelProgressTimer();
        ViewParent vpdown = getParent();
        while (vpdown != null) {
            vpdown.requestDisallowInterceptTouchEvent(true);
            vpdown = vpdown.getParent();
        }
    }

    /**
     * Interception is re-enabled and polling restarted before the state check. The seek happens
     * only in states 3 and 5: progress 25 of a 200000 ms video seeks to 50000 ms.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Log.i("JiaoZiVideoPlayer", "bottomProgress onStopTrackingTouch [" + this.hashCode() + "] ");
        notifyUserAction(5);
        startProgressTimer();
        ViewParent vpup = getParent();
        while (vpup != null) {
            vpup.requestDisallowInterceptTouchEvent(false);
            vpup = vpup.getParent();
        }
        if (currentState != 3 &&
                currentState != 5) return;
        long time = seekBar.getProgress() * getDuration() / 100;
        VideoPlayerHelper.seekTo(time);
        Log.i("JiaoZiVideoPlayer", "seekTo " + time + " [" + this.hashCode() + "] ");
    }

    /**
     * if fullscreen or tiny windows is in playing ,
     * when playing in list, this jzvd is used to resume the fullscreen or tiny windows
     */
    public void resumeFromOtherPlayer() {
        Log.i("JiaoZiVideoPlayer", "playOnThisJzvd  [" + this.hashCode() + "] ");
        currentState = VideoPlayerManager.getFullscreenPlayer().currentState;
        currentUrlIndex = VideoPlayerManager.getFullscreenPlayer().currentUrlIndex;
        exitFullscreenOrTiny();
        setState(currentState);
    }


    /**
     * Runs on the timer thread and only checks the state there; reading the engine and updating
     * the views happen in a Runnable posted to the UI thread. Position 30000 ms of 120000 ms gives
     * a progress of 25.
     */
    public class ProgressTimerTask extends TimerTask {
        @Override
        public void run() {
            if (currentState == 3 || currentState == 5) {
                JZVideoPlayer.this.post(new Runnable() {
                    @Override
                    public void run() {
                        long position = getCurrentPositionWhenPlaying();
                        long duration = getDuration();
                        int progress = (int) (100L * position / (duration == 0 ? 1 : duration));
                        setProgressAndText(progress, position, duration);
                    }
                });
            }
        }
    }
}
